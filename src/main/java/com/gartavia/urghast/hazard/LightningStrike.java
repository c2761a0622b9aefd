/*
 * Waits out a countdown as a one-shot hazard. In its final tick it damages and knocks back victims
 * around the spot, draws the bolt from sky to spot, shakes the view and plays impact and thunder
 * sounds.
 */
package com.gartavia.urghast.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;
import com.gartavia.urghast.UrGhastFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** A delayed ground-strike: waits out its delay, then lightning drops on the spot. */
public final class LightningStrike implements BossHazard {
    private final Vec3 spot;
    private final Vec3 sky;
    private final double radius;
    private final double multiplier;
    private int delay;

    public LightningStrike(Vec3 spot, Vec3 sky, double radius, int delay, double multiplier) {
        this.spot = spot;
        this.sky = sky;
        this.radius = radius;
        this.delay = delay;
        this.multiplier = multiplier;
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        // Pre-decrement means a delay of 18 strikes on the 18th tick, and a delay of 0 or 1
        // strikes on the very first tick.
        if (--delay > 0) {
            return true;
        }
        for (LivingEntity victim : brain.victimsAround(spot, radius, 3.0)) {
            if (brain.damage(victim, multiplier)) {
                brain.knockFrom(victim, spot, 0.35, 0.30);
            }
        }
        UrGhastFx.bolt(brain, spot, sky, radius);
        brain.shake(spot, 0.35F, 18.0F, 8);
        brain.level().playSound(null, spot.x, spot.y, spot.z, SoundEvents.LIGHTNING_BOLT_IMPACT,
                SoundSource.HOSTILE, 2.0F, 0.8F);
        brain.level().playSound(null, spot.x, spot.y, spot.z, SoundEvents.LIGHTNING_BOLT_THUNDER,
                SoundSource.HOSTILE, 1.2F, 1.3F);
        // Always false at this point, so the strike happens exactly once.
        return false;
    }
}
