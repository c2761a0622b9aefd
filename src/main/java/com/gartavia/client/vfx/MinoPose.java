/*
 * Keeps per-entity attack poses for minoshrooms on the client. record maps the relevant packet
 * types to a pose kind and timing and stores it with the entity's current tickCount as start, and
 * get returns it while rendering until it has aged past duration plus RECOVER, then drops it. It
 * works like the knight cache but has no direction.
 */
package com.gartavia.client.vfx;

import com.gartavia.GartaVia;
import com.gartavia.minoshroom.MinoFx;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

// Client cache of minoshroom attack poses keyed by entity id
public final class MinoPose {
    public static final int CHOP = 0;
    public static final int SWEEP = 1;
    public static final int WHIRL = 2;
    public static final int PAW = 3;

    private static final int RECOVER = 16;
    private static final Map<Integer, State> STATES = new HashMap<>();

    public static final class State {
        public final int kind;
        public final int start;
        public final int windup;
        public final int duration;

        State(int kind, int start, int windup, int duration) {
            this.kind = kind;
            this.start = start;
            this.windup = windup;
            this.duration = duration;
        }
    }

    private MinoPose() {
    }

    static void record(ClientLevel level, int type, CompoundTag d) {
        int kind;
        int windup;
        int duration;

        switch (type) {
            case MinoFx.AXE_CHARGE -> {
                kind = CHOP;
                windup = duration = d.getIntOr("d", 0);
            }
            case MinoFx.CLEAVE -> {
                // Style 1 is a chop, any other style a sweep.
                kind = d.getIntOr("style", 0) == 1 ? CHOP : SWEEP;
                windup = duration = d.getIntOr("windup", 0);
            }
            case MinoFx.TRACK -> {
                // Only style 1 records a pose; other styles leave any existing pose in place.
                if (d.getIntOr("style", 0) != 1) {
                    return;
                }
                kind = PAW;
                windup = duration = d.getIntOr("d", 0);
            }
            case MinoFx.WHIRL -> {
                kind = WHIRL;
                windup = d.getIntOr("windup", 0);
                duration = d.getIntOr("d", 0);
            }
            // Unknown types return before the entity lookup, so the map is untouched.
            default -> {
                return;
            }
        }

        int id = d.getIntOr("id", 0);
        Entity entity = level.getEntity(id);

        if (entity == null) {
            return;
        }

        STATES.entrySet().removeIf(entry -> level.getEntity(entry.getKey()) == null);
        // Windup 10 with d 6 stores windup 10 and duration 10, since duration is raised to windup;
        // the debug line logs the raw values.
        STATES.put(id, new State(kind, entity.tickCount, Math.max(1, windup), Math.max(windup, duration)));
        GartaVia.debug("Minoshroom {} pose {} windup {} duration {}", id, kind, windup, duration);
    }

    @Nullable
    public static State get(Entity entity, float age) {
        State state = STATES.get(entity.getId());

        if (state == null) {
            return null;
        }

        float t = age - state.start;

        // Stays readable 16 ticks past duration, so duration 10 lasts until t passes 26.
        if (t < -1 || t > state.duration + RECOVER) {
            STATES.remove(entity.getId());
            return null;
        }

        return state;
    }
}
