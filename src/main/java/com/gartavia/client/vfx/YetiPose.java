/*
 * Keeps per-entity pose timing on the client. record turns a pose signal into a State keyed by
 * entity id, and get returns that State while the caller's age is within the signal's window,
 * discarding it once outside. The map is static and shared by both methods.
 */
package com.gartavia.client.vfx;

import com.gartavia.yeti.YetiFx;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * Client-side snow yeti pose timing, recorded from type 700 signals and read by the client model.
 */
public final class YetiPose {
    /**
     * Extra ticks after the duration during which get still returns the state; with start 100 and
     * duration 30, ages up to 140 pass.
     */
    private static final int RECOVER = 10;
    private static final Map<Integer, State> STATES = new HashMap<>();

    private YetiPose() {}

    static void record(ClientLevel level, int type, CompoundTag d) {
        if (type != YetiFx.POSE) return;
        int id = d.getIntOr("id", 0);
        Entity entity = level.getEntity(id);
        if (entity == null) return;
        // Entries whose entity is no longer found in this level are pruned on every recorded
        // signal.
        STATES.entrySet().removeIf(e -> level.getEntity(e.getKey()) == null);
        // windup is at least 1 and duration at least windup: windup 0 with d 5 gives 1 and 5,
        // windup 8 with d 3 gives 8 and 8.
        int windup = Math.max(1, d.getIntOr("windup", 0));
        // A newer signal for the same id replaces the earlier state.
        STATES.put(id, new State(d.getIntOr("kind", 0), entity.tickCount,
                windup, Math.max(windup, d.getIntOr("d", 0))));
    }

    /** {@code start} is the entity's tickCount when the signal arrived; stale states are dropped. */
    @Nullable
    public static State get(Entity entity, float age) {
        State s = STATES.get(entity.getId());
        if (s == null) return null;
        float t = age - s.start;
        // The window runs from one tick before start to duration plus RECOVER after it; outside,
        // the entry is removed, so later calls return null until a new signal is recorded.
        if (t < -1F || t > s.duration + RECOVER) {
            STATES.remove(entity.getId());
            return null;
        }
        return s;
    }

    public static final class State {
        public final int kind, start, windup, duration;

        State(int kind, int start, int windup, int duration) {
            this.kind = kind;
            this.start = start;
            this.windup = windup;
            this.duration = duration;
        }
    }
}
