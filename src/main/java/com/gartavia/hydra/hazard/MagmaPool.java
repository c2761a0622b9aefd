package com.gartavia.hydra.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;
import com.gartavia.hydra.HydraFx;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A lasting puddle of lava left where a {@link MagmaShell} lands. While it lives it pulses damage
 * onto every victim standing in it and sets them on fire, until its duration runs out.
 */
public final class MagmaPool implements BossHazard {
    /** How often the pool burns a pulse, in ticks. */
    private static final int PULSE = 10;

    private final Vec3 center;
    private final double radius;
    private final int duration;
    private final double multiplier;

    private int age;

    public MagmaPool(Vec3 center, double radius, int duration, double multiplier) {
        this.center = center;
        this.radius = radius;
        this.duration = duration;
        this.multiplier = multiplier;
    }

    public void announce(BossBrain<?> brain) {
        HydraFx.pool(brain, this.center, this.radius, this.duration);
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        this.age++;
        // The age is counted before this check, so the first pulse lands on the tenth tick, never
        // on the tick the pool appears.
        if (this.age % PULSE == 0) {
            for (LivingEntity victim : brain.victimsAround(this.center, this.radius, 1.2)) {
                if (brain.damage(victim, this.multiplier)) {
                    // Fire is set only on victims the damage call reports as hit.
                    victim.setRemainingFireTicks(40);
                }
            }
        }
        // A duration of 30 pulses at ages 10, 20 and 30, then the pool expires. A duration under
        // 10 never pulses.
        return this.age < this.duration;
    }
}
