/*
 * Runs a cone-shaped shockwave as a per-tick hazard. Each tick grows a shell radius by speed and
 * asks the brain for victims in a cube around the origin. It keeps those whose body center lies
 * inside both the shell and the cone, and damages each one at most once, using the hit set. The
 * hazard stays alive while the radius is below max.
 */
package com.gartavia.urghast.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A thin expanding ring that only strikes creatures caught within a cone ahead of it. Each creature is hit at most
 * once.
 */
public final class ConeWave implements BossHazard {
    private final Vec3 origin;
    private final Vec3 dir;
    private final double cosHalf;
    private final double speed;
    private final double max;
    private final double thickness;
    private final double multiplier;
    private final int slowness;
    /**
     * Entity ids already struck. They are checked before any geometry, so a victim the ring passes
     * over again on later ticks is skipped.
     */
    private final Set<Integer> hit = new HashSet<>();
    private int age;

    public ConeWave(Vec3 origin, Vec3 dir, double halfAngleRad, double speed, double max,
            double thickness, int delay, double multiplier, int slowness) {
        this.origin = origin;
        this.dir = dir.normalize();
        this.cosHalf = Math.cos(halfAngleRad);
        this.speed = speed;
        this.max = max;
        this.thickness = thickness;
        this.multiplier = multiplier;
        this.slowness = slowness;
        // Starting negative makes the first delay ticks pass with no effect; with delay 5, age
        // starts at -5 and the wave first measures a radius on the sixth tick.
        this.age = -delay;
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        age++;
        if (age <= 0) return true;

        // With speed 0.5, the fifth active tick gives radius 2.5; with thickness 0.4 the shell
        // spans 2.1 to 2.9.
        double radius = age * speed;
        double inner = Math.max(0, radius - thickness);
        double outer = radius + thickness;

        for (LivingEntity victim : brain.victims(new AABB(origin, origin).inflate(outer))) {
            if (hit.contains(victim.getId())) continue;
            Vec3 to = victim.position().add(0, victim.getBbHeight() * 0.5, 0).subtract(origin);
            double dist = to.length();
            // The outer bound is widened by the victim's width so broad bodies at the edge are
            // caught. The tiny-distance check keeps the next line from dividing by zero.
            if (dist < inner || dist > outer + victim.getBbWidth() || dist < 1.0E-3) continue;
            // The unit offset dotted with the normalized direction is the cosine of the angle
            // between them, so this passes only when that angle is at most the half angle.
            if (to.scale(1.0 / dist).dot(dir) < cosHalf) continue;
            // The id is marked before damage, so a hit that brain.damage refuses still uses up
            // that victim.
            hit.add(victim.getId());
            if (brain.damage(victim, multiplier)) {
                brain.knock(victim, dir.x, dir.z, 0.30, 0.10);
                if (slowness > 0) {
                    victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, slowness, 1));
                }
            }
        }
        return radius < max;
    }
}
