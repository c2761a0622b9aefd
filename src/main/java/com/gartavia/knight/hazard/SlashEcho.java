/*
 * Counts down a delay, then strikes once. On that tick it plays a sweep sound at the center,
 * damages each entity EchoSlash.sector returns for the stored angle, sweep and radius, and knocks
 * those hit away from the center. It then returns false, so the hazard runs for exactly one
 * strike.
 */
package com.gartavia.knight.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;
import com.gartavia.knight.skill.EchoSlash;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A delayed repeat of a slash sector that strikes once when its delay runs out.
 */
public final class SlashEcho implements BossHazard {

    private final Vec3 center;
    private final float angle;
    private final float sweep;
    private final float radius;
    private final double multiplier;
    private int delay;

    public SlashEcho(Vec3 center, float angle, float sweep, float radius, int delay, double multiplier) {
        this.center = center;
        this.angle = angle;
        this.sweep = sweep;
        this.radius = radius;
        this.delay = delay;
        this.multiplier = multiplier;
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        // Pre-decrement puts the strike on tick number delay: a delay of 3 waits two ticks and
        // strikes on the third, while 0 or 1 strikes on the first tick.
        if (--delay > 0) {
            return true;
        }
        // A null player argument excludes no one from hearing the sound.
        brain.level().playSound(null, center.x, center.y, center.z,
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.0f, 0.55f);
        for (LivingEntity v : EchoSlash.sector(brain, center, angle, sweep, radius)) {
            if (brain.damage(v, multiplier)) {
                brain.knockFrom(v, center, 0.3, 0.15);
            }
        }
        return false;
    }
}
