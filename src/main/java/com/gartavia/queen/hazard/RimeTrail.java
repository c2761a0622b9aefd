/*
 * Runs as a ticked hazard: callers queue bead positions with add(), each scheduled relative to the
 * trail's current age, and tick() advances age and blooms only the beads whose scheduled tick
 * equals it. A set of entity ids shared across all beads limits frosting to one per victim for the
 * whole trail, and frost is applied only when the brain is a QueenBrain. The caller must call
 * close() after adding beads, or tick() keeps returning true.
 */
package com.gartavia.queen.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;
import com.gartavia.queen.QueenBrain;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Beads of rime that each bloom at their scheduled tick, frosting every victim at most once over
 * the whole trail. The hazard ends once it is closed and no bead is still pending.
 */
public final class RimeTrail implements BossHazard {
    private final double radius;
    private final double multiplier;
    private final List<Vec3> nodes = new ArrayList<>();
    /**
     * Absolute bloom tick for the bead at the same index in nodes; add() appends to both lists
     * together, keeping them aligned.
     */
    private final List<Integer> blooms = new ArrayList<>();
    private final Set<Integer> hit = new HashSet<>();

    private int age;
    private boolean closed;

    public RimeTrail(double radius, double multiplier) {
        this.radius = radius;
        this.multiplier = multiplier;
    }

    /**
     * The delay is added to the current age, so a bead added at age 10 with delay 3 blooms when
     * tick() reaches 13; a delay of zero or less never blooms, because tick() increments age
     * before comparing.
     */
    public void add(Vec3 pos, int delay) {
        nodes.add(pos);
        blooms.add(age + delay);
    }

    public void close() {
        closed = true;
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        age++;
        boolean pending = false;
        for (int i = 0; i < nodes.size(); i++) {
            int bloom = blooms.get(i);
            if (bloom > age) {
                pending = true;
                continue;
            }
            // Past beads are skipped, so each bead blooms on exactly one tick.
            if (bloom != age) continue;

            Vec3 pos = nodes.get(i);
            for (LivingEntity victim : brain.victimsAround(pos, radius, 2.5D)) {
                // Set.add returns false for an id already present, so a victim frosted by an
                // earlier bead is skipped.
                if (!hit.add(victim.getId())) continue;
                if (brain instanceof QueenBrain queenBrain) {
                    queenBrain.frost(victim, multiplier, pos, 0.25D, 0.45D);
                }
            }
            // Plays on bead indexes 0, 3, 6 and so on, with pitch stepping by 0.08 over the index
            // mod 5.
            if (i % 3 == 0) {
                brain.level().playSound(null, pos.x, pos.y, pos.z,
                        SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.HOSTILE,
                        1.4F, 1.1F + (i % 5) * 0.08F);
            }
        }
        return pending || !closed;
    }
}
