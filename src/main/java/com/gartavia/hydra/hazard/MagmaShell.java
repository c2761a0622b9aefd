package com.gartavia.hydra.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;
import com.gartavia.hydra.HydraFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A molten shell lobbed from a mouth along a gravity arc. It shows a preview arc through the air,
 * then detonates on its landing point with a ring burst and, optionally, a lingering {@link MagmaPool}.
 */
public final class MagmaShell implements BossHazard {
    /** Uniform gravity; lets us solve the launch velocity that lands on a target. */
    public static final double GRAVITY = 0.06;

    private final Vec3 origin;
    private final Vec3 velocity;
    private final int flight;
    private final Vec3 landing;
    private final double radius;
    private final double multiplier;
    private final double poolMultiplier;
    private final int poolTicks;

    private int age;

    public MagmaShell(Vec3 origin, Vec3 landing, int flight, double radius, double multiplier,
                      double poolMultiplier, int poolTicks) {
        this.origin = origin;
        this.landing = landing;
        // Flight is at least one tick, so the divisions below never divide by zero.
        this.flight = Math.max(1, flight);
        this.radius = radius;
        this.multiplier = multiplier;
        this.poolMultiplier = poolMultiplier;
        this.poolTicks = poolTicks;

        double t = this.flight;
        double vx = (landing.x - origin.x) / t;
        // This solves landing.y = origin.y + vy·t − ½·g·t². For a level shot over 30 ticks, vy =
        // 0.5 × 0.06 × 900 / 30 = 0.9 upward.
        double vy = (landing.y - origin.y + 0.5 * GRAVITY * t * t) / t;
        double vz = (landing.z - origin.z) / t;
        this.velocity = new Vec3(vx, vy, vz);
    }

    public void announce(BossBrain<?> brain) {
        HydraFx.shell(brain, this.origin, this.velocity, GRAVITY, this.flight, this.landing, this.radius);
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        this.age++;
        // The shell does nothing until its flight time is used up. With a flight of 30, it
        // detonates on the 30th tick.
        if (this.age < this.flight) {
            return true;
        }
        // Impact: burn and shove everyone in the impact ring, then leave a pool behind.
        for (LivingEntity victim : brain.victimsAround(this.landing, this.radius, 2.5)) {
            if (brain.damage(victim, this.multiplier)) {
                victim.setRemainingFireTicks(60);
                brain.knockFrom(victim, this.landing, 0.35, 0.25);
            }
        }
        brain.level().playSound(null, this.landing.x, this.landing.y, this.landing.z,
                SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 0.8F, 1.4F);
        HydraFx.burst(brain, this.landing, this.radius);
        brain.shake(this.landing, 0.35F, 10.0F, 6);

        // A pool length of zero or less leaves no pool.
        if (this.poolTicks > 0) {
            // The pool is slightly smaller than the blast ring: a 2.0 radius gives 1.7.
            MagmaPool pool = new MagmaPool(this.landing, this.radius * 0.85, this.poolTicks, this.poolMultiplier);
            brain.addHazard(pool);
            pool.announce(brain);
        }
        // Impact happens once; returning false retires the shell.
        return false;
    }
}
