/*
 * Keeps, on the client, the latest pose message for each entity id so code holding an entity can
 * look up its pose timing. record accepts only pose messages for entities the level currently
 * holds, and get returns a stored state only while the entity's age stays near its window.
 */
package com.gartavia.client.vfx;

import com.gartavia.queen.QueenFx;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class QueenPose {
    /**
     * Extra ticks a state stays valid after its duration ends.
     */
    private static final int RECOVER = 10;
    private static final Map<Integer, State> STATES = new HashMap<>();

    private QueenPose() {
    }

    static void record(ClientLevel level, int type, CompoundTag data) {
        if (type != QueenFx.POSE) {
            return;
        }
        int id = data.getIntOr("id", 0);
        Entity entity = level.getEntity(id);
        if (entity == null) {
            return;
        }
        // Drops entries whose entities have left the level, so the map doesn't grow with stale
        // ids.
        STATES.entrySet().removeIf(e -> level.getEntity(e.getKey()) == null);
        // Windup is at least 1 and duration at least windup: windup 0 with d 5 stores 1 and 5, and
        // d 0 stores duration 1.
        int windup = Math.max(1, data.getIntOr("windup", 0));
        STATES.put(id, new State(data.getIntOr("kind", 0), entity.tickCount, windup, Math.max(windup, data.getIntOr("d", 0))));
    }

    @Nullable
    public static State get(Entity entity, float age) {
        State state = STATES.get(entity.getId());
        if (state == null) {
            return null;
        }
        float t = age - state.start;
        // With start 100 and duration 20, ages 99 through 130 return the state; anything outside
        // removes it.
        if (t < -1.0F || t > state.duration + RECOVER) {
            STATES.remove(entity.getId());
            return null;
        }
        return state;
    }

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
}
