/*
 * A one-shot falling-star hazard: announce paints the warning once, then each tick call counts age
 * up and returns true until age reaches fuse. On that call it damages everything within RADIUS in
 * the vertical band, plays the impact sounds and returns false.
 */
package com.gartavia.lich.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;
import com.gartavia.lich.LichFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A star called down from above onto a spot of ground, warned for the whole fuse before it lands.
 */
public final class StarFall implements BossHazard {

    public static final double RADIUS = 2.2;
    private static final double HEIGHT = 7.0;

    private final Vec3 center;
    private final int fuse;
    private final double multiplier;
    private int age;

    public StarFall(Vec3 center, int fuse, double multiplier) {
        this.center = center;
        this.fuse = fuse;
        this.multiplier = multiplier;
    }

    /** Paint the falling-star warning. */
    public void announce(BossBrain<?> brain) {
        LichFx.star(brain, center, RADIUS, HEIGHT, fuse);
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        age++;

        // With a fuse of 20, calls 1 to 19 return here and the 20th call resolves the strike.
        if (age < fuse) return true;

        for (LivingEntity entity : brain.victimsAround(center, RADIUS, HEIGHT)) {
            // Entities below one block under the centre or above the column top are skipped.
            if (entity.getY() < center.y - 1.0 || entity.getY() > center.y + HEIGHT) continue;
            if (brain.damage(entity, multiplier)) {
                // Knockback only follows a damage call that returns true.
                brain.knockFrom(entity, center, 0.2, 0.55);
            }
        }

        brain.level().playSound(null, center.x, center.y, center.z,
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.HOSTILE, 2.0F, 0.6F);
        brain.level().playSound(null, center.x, center.y, center.z,
                SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.HOSTILE, 1.2F, 0.5F);

        return false;
    }
}
