package com.gartavia.minoshroom.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;
import com.gartavia.minoshroom.MinoFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A rock shaken loose from the roof. Its spot is marked for the whole fuse; when the fuse runs out it
 * lands and hurts everyone standing under it, once.
 */
public final class FallingRubble implements BossHazard {
    /**
     * Ticks from the warning to the impact. The client shows the rock dropping over the last 12.
     */
    private static final int FUSE = 30;
    private static final double RADIUS = 1.5;

    private final Vec3 center;
    private final double multiplier;
    private int age;

    public FallingRubble(Vec3 center, double multiplier) {
        this.center = center;
        this.multiplier = multiplier;
    }

    public void announce(BossBrain<?> brain) {
        MinoFx.rubble(brain, center, RADIUS, FUSE);
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        age++;
        // Nothing happens before the fuse runs out; the impact is on the 30th tick.
        if (age < FUSE) {
            return true;
        }
        // The vertical reach of 2.5 covers anyone standing on the spot, not those far above it.
        for (LivingEntity victim : brain.victimsAround(center, RADIUS, 2.5)) {
            brain.damage(victim, multiplier);
        }
        brain.level().playSound(null, center.x, center.y, center.z,
            SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 0.6F, 1.6F);
        brain.shake(center, 0.3F, 8.0F, 5);
        // The rock lands once, then the hazard is removed.
        return false;
    }
}
