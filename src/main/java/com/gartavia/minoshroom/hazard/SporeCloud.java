package com.gartavia.minoshroom.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;
import com.gartavia.minoshroom.MinoFx;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A lingering cloud of spores. While it lasts, everyone inside is hurt at each pulse and kept slowed
 * and weakened.
 */
public final class SporeCloud implements BossHazard {
    /**
     * Pulse interval in ticks. The effects last two pulses, so they hold while the victim stays in.
     */
    private static final int PULSE = 10;
    private static final int EFFECT_TICKS = 2 * PULSE;
    private static final double RADIUS = 2.5;

    private final Vec3 center;
    private final int lifetime;
    private final double potency;
    private int age;

    public SporeCloud(Vec3 center, int lifetime, double potency) {
        this.center = center;
        this.lifetime = lifetime;
        this.potency = potency;
    }

    public void announce(BossBrain<?> brain) {
        MinoFx.cloud(brain, center, RADIUS, lifetime);
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        age++;
        // Ages 10, 20, 30 and so on, so nothing is hit on the tick the cloud appears.
        if (age % PULSE == 0) {
            for (LivingEntity victim : brain.victimsAround(center, RADIUS, 2.0)) {
                // The effects apply even when the damage is refused. Slowness II and Weakness I;
                // the boss is the source.
                victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, EFFECT_TICKS, 1), brain.mob());
                victim.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, EFFECT_TICKS, 0), brain.mob());
                brain.damage(victim, potency);
            }
        }
        // A lifetime of 120 pulses at 10 to 120, then the cloud is gone, as on the client.
        return age < lifetime;
    }
}
