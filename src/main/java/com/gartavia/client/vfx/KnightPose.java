/*
 * Stores, per entity id, the attack pose a knight phantom is in and when it began, for model code
 * to read. record maps each knight packet type to one or more poses through put, which stamps the
 * entity's current tickCount as the start; get returns the pose while rendering until it is past
 * its duration plus RECOVER, then drops it. The map is static and shared by all knights on the
 * client.
 */
package com.gartavia.client.vfx;

import com.gartavia.knight.KnightFx;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

// Client cache of knight phantom attack poses keyed by entity id
public final class KnightPose {
    public static final int SLASH = 0;
    public static final int RAISE = 1;
    public static final int THROW = 2;
    public static final int LANCE = 3;
    public static final int OATH = 4;
    public static final int CHAINS = 5;

    /**
     * Extra ticks after duration during which get still returns the state.
     */
    private static final int RECOVER = 10;
    private static final Map<Integer, State> STATES = new HashMap<>();

    /**
     * Times are in ticks counted from start; dir is read from the packet only for slashes, every
     * other pose stores 1.
     */
    public static final class State {
        public final int kind;
        public final int start;
        public final int windup;
        public final int duration;
        public final int dir;

        State(int kind, int start, int windup, int duration, int dir) {
            this.kind = kind;
            this.start = start;
            this.windup = windup;
            this.duration = duration;
            this.dir = dir;
        }
    }

    private KnightPose() {
    }

    /**
     * Ids the level can't resolve are ignored. Windup is raised to at least 1 and duration to at
     * least windup, so a slash with windup 0 stores windup 1 and duration 6; a new pose replaces
     * the knight's old one.
     */
    private static void put(ClientLevel level, int id, int kind, int windup, int duration, int dir) {
        Entity entity = level.getEntity(id);

        if (entity == null) {
            return;
        }

        // Drop states of knights that left the range so the map stays bounded
        STATES.entrySet().removeIf(entry -> level.getEntity(entry.getKey()) == null);
        STATES.put(id, new State(kind, entity.tickCount, Math.max(1, windup), Math.max(windup, duration), dir));
    }

    static void record(ClientLevel level, int type, CompoundTag d) {
        switch (type) {
            case KnightFx.SLASH -> {
                // Echo slashes record no pose; otherwise duration is windup plus 6, so windup 8
                // gives 14.
                if (!d.getBooleanOr("echo", false)) {
                    put(level, d.getIntOr("id", 0), SLASH, d.getIntOr("windup", 0), d.getIntOr("windup", 0) + 6, d.getIntOr("dir", 0));
                }
            }
            case KnightFx.GATHER -> put(level, d.getIntOr("id", 0), RAISE, d.getIntOr("d", 0), d.getIntOr("d", 0), 1);
            case KnightFx.AXE -> put(level, d.getIntOr("id", 0), THROW, d.getIntOr("windup", 0), d.getIntOr("windup", 0) + d.getIntOr("out", 0) + d.getIntOr("back", 0), 1);
            case KnightFx.HOOK -> put(level, d.getIntOr("id", 0), THROW, 1, 14, 1);
            case KnightFx.TETHER -> put(level, d.getIntOr("id", 0), LANCE, 1, d.getIntOr("d", 0), 1);
            case KnightFx.NOOSE -> {
                // Every listed knight gets the same pose; a missing ids array records nothing.
                for (int id : d.getIntArray("ids").orElseGet(() -> new int[0])) {
                    put(level, id, CHAINS, d.getIntOr("gather", 0), d.getIntOr("gather", 0) + d.getIntOr("d", 0), 1);
                }
            }
            case KnightFx.NOOSE_BREAK -> {
                // Clears the pose at once instead of letting it expire.
                STATES.remove(d.getIntOr("id", 0));
            }
            case KnightFx.PHALANX -> {
                for (int id : d.getIntArray("ids").orElseGet(() -> new int[0])) {
                    put(level, id, LANCE, d.getIntOr("gather", 0), d.getIntOr("gather", 0) + d.getIntOr("charge", 0), 1);
                }
            }
            case KnightFx.OATH -> {
                for (int id : d.getIntArray("ids").orElseGet(() -> new int[0])) {
                    put(level, id, OATH, d.getIntOr("gather", 0), d.getIntOr("gather", 0) + d.getIntOr("form", 0) + 30, 1);
                }
            }
            default -> {
            }
        }
    }

    @Nullable
    public static State get(Entity entity, float age) {
        State state = STATES.get(entity.getId());

        if (state == null) {
            return null;
        }

        // Valid from one tick before start; with duration 14 the state is returned until t exceeds
        // 24, then removed so later calls return null.
        float t = age - state.start;

        if (t < -1 || t > state.duration + RECOVER) {
            STATES.remove(entity.getId());
            return null;
        }

        return state;
    }
}
