/*
 * Hazard ticked by the boss brain: after a delay, a ring grows by speed each tick. Victims
 * standing within the band between its inner and outer edges are damaged and pushed away from the
 * centre, once each. The wave ends once the radius reaches maxRadius.
 */
package com.gartavia.common;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.phys.Vec3;

/** An expanding ground shock wave; each victim is hit at most once and airborne victims are skipped. */
public final class RingWave implements BossHazard {
    /**
     * A victim more than this far above the ground under it counts as airborne and is skipped.
     */
    private static final double JUMP_CLEARANCE = 0.75D;
    private final Vec3 center;
    private final double speed;
    private final double maxRadius;
    private final double thickness;
    private final double multiplier;
    /**
     * Entity ids already struck by this wave.
     */
    private final Set<Integer> hit = new HashSet<>();
    private int age;

    public RingWave(Vec3 center, double speed, double maxRadius,
                    double thickness, int delay, double multiplier) {
        this.center = center;
        this.speed = speed;
        this.maxRadius = maxRadius;
        this.thickness = thickness;
        this.multiplier = multiplier;
        // A negative start age makes the first delay ticks do nothing.
        this.age = -delay;
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        age++;
        // With delay 3, ticks one to three end here, and the fourth tick starts with radius equal
        // to speed.
        if (age <= 0) return true;
        double radius = age * speed;
        // Radius 6 and thickness 2 give a band from 5 to 7.
        double inner = Math.max(0.0D, radius - thickness * 0.5D);
        double outer = radius + thickness * 0.5D;
        for (var victim : brain.victimsAround(center, outer, 4.0D)) {
            double dx = victim.getX() - center.x;
            double dz = victim.getZ() - center.z;
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Victims inside the inner edge have been passed by the wave.
            if (distance < inner || hit.contains(victim.getId())) continue;
            double floor = brain.groundY(victim.getX(), victim.getZ(), victim.getY());
            if (victim.getY() - floor > JUMP_CLEARANCE) continue;
            hit.add(victim.getId());
            brain.damage(victim, multiplier);
            brain.knock(victim, dx, dz, 0.50D, 0.35D);
        }
        // The tick on which the radius first reaches maxRadius still deals damage, then the hazard
        // is removed.
        return radius < maxRadius;
    }
}
