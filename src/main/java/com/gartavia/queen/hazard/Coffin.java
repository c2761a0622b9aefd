package com.gartavia.queen.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;
import com.gartavia.queen.QueenBrain;
import com.gartavia.queen.QueenFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Glacial Coffin: a warning ring of ice, then a loud delayed eruption. If the field survives to
 * close, it crushes and freezes only on the closing frame.
 */
public final class Coffin implements BossHazard {
    /** Fraction of the warning after which the ring starts pushing inward. */
    private static final double LOCK = 0.6D;

    private final Vec3 center;
    private final double radius;
    /**
     * Tick on which the coffin fires; ticks 1 to close - 1 are the warning. A close of 1 or less
     * fires on the first tick.
     */
    private final int close;
    private final double angle;
    private final double multiplier;
    private final int slow;

    private int age;

    public Coffin(Vec3 center, double radius, int close, double angle, double multiplier,
                  int slow) {
        this.center = center;
        this.radius = radius;
        this.close = close;
        this.angle = angle;
        this.multiplier = multiplier;
        this.slow = slow;
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        age++;
        if (age < close) {
            // Locked in: the ring squeezes inward so standing in it cannot keep ahead of the field.
            if (age >= close * LOCK) {
                // The extra 0.2 also catches victims standing just outside the rim, so they are
                // pulled in too.
                for (LivingEntity hit : brain.victimsAround(center, radius + 0.2D, 3.5D)) {
                    double dx = hit.getX() - center.x;
                    double dz = hit.getZ() - center.z;
                    double reach = Math.sqrt(dx * dx + dz * dz);
                    // Only victims within 0.6 of the rim or beyond it are nudged. The negated
                    // offset points back toward the center; anyone near the middle is left alone.
                    if (reach > radius - 0.6D) {
                        brain.knock(hit, -dx, -dz, 0.14D, 0.0D);
                    }
                }
            }
            if (age % 6 == 0) {
                brain.level().playSound(null, center.x, center.y, center.z,
                        SoundEvents.GLASS_PLACE, SoundSource.HOSTILE, 1.2F, 0.5F + (float) age / close);
            }
            return true;
        }

        // Warning complete. Damage lands on this same frame; knockback or visual delay must not
        // allow a victim to evade the finished coffin.
        for (LivingEntity hit : brain.victimsAround(center, radius, 3.5D)) {
            // Victims whose damage did not land get no pin, freeze or slow.
            if (!brain.damage(hit, multiplier)) continue;
            // Horizontal motion is cleared and only downward vertical speed is kept, so knockback
            // cannot carry a victim away. hurtMarked sends the new velocity to the client.
            hit.setDeltaMovement(0.0D, Math.min(0.0D, hit.getDeltaMovement().y), 0.0D);
            hit.hurtMarked = true;
            if (brain instanceof QueenBrain queenBrain) queenBrain.freeze(hit, 2.0D);
            if (slow > 0) hit.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, slow, 2));
        }
        QueenFx.coffinShatter(brain, center, radius, angle);
        brain.shake(center, 0.5F, 14.0F, 8);
        brain.level().playSound(null, center.x, center.y, center.z, TFSounds.SNOW_QUEEN_BREAK.get(),
                SoundSource.HOSTILE, 2.0F, 0.8F);
        brain.level().playSound(null, center.x, center.y, center.z, SoundEvents.GLASS_BREAK,
                SoundSource.HOSTILE, 2.0F, 0.6F);
        // Fires once, then the hazard ends.
        return false;
    }
}
