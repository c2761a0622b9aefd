package com.gartavia.yeti.skill;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * A guided parabolic leap from the mob's position to a target point.
 */
public final class Leap {
    private final Mob mob;
    private final Vec3 from;
    private final Vec3 to;
    private final int flight;
    private final double apex;
    private int age;

    public Leap(Mob mob, Vec3 to, int flight, double apex) {
        this.mob = mob;
        this.from = mob.position();
        this.to = to;
        // The flight is never shorter than 4 ticks.
        this.flight = Math.max(4, flight);
        this.apex = apex;
    }

    public Vec3 target() {
        return this.to;
    }

    /** Steers one tick; {@code true} once it has come back down. */
    public boolean step() {
        this.age++;
        this.mob.getNavigation().stop();
        // Fall distance is cleared every tick so the drop from the arc builds no fall damage.
        this.mob.fallDistance = 0.0F;

        // Past the apex, touching the ground ends the flight early.
        if (this.age > this.flight / 2 && this.mob.onGround()) {
            return true;
        }
        if (this.age > this.flight) {
            // Past the planned flight the yeti is pushed straight down. After 12 more ticks the
            // leap reports landing anyway.
            this.mob.setDeltaMovement(0.0D, -0.6D, 0.0D);
            return this.age > this.flight + 12;
        }

        double f = this.age / (double) this.flight;
        // The arc height 4 * apex * f * (1 - f) peaks at apex when f is 0.5. For example, apex 6
        // at f 0.25 gives 4.5.
        Vec3 want = this.from.lerp(this.to, f).add(0.0D, 4.0D * this.apex * f * (1.0D - f), 0.0D);
        // The motion is the whole gap to the wanted point, so the mob is steered onto the curve
        // each tick.
        Vec3 motion = want.subtract(this.mob.position());
        // Non-finite motion is never applied. The leap is reported as finished instead.
        if (!Double.isFinite(motion.x) || !Double.isFinite(motion.y) || !Double.isFinite(motion.z)) {
            return true;
        }
        this.mob.setDeltaMovement(motion);
        this.mob.needsSync = true;
        return false;
    }
}
