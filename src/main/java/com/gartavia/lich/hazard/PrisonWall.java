package com.gartavia.lich.hazard;

import com.gartavia.GartaVia;
import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Soul Prison: a ring-shaped wall that closes once the warmup has passed. Whoever stands inside at that
 * moment becomes a prisoner; the wall hurts from either side, pushing prisoners back in and everyone
 * else back out.
 */
public final class PrisonWall implements BossHazard {

    /**
     * Entities are found from 1.5 blocks below the centre up to this height above it.
     */
    private static final double HEIGHT = 5.0;
    private static final double EDGE = 0.8;
    private static final int HIT_COOLDOWN = 10;

    private final Vec3 center;
    private final double radius;
    private final int warmup;
    private final int duration;
    private final double multiplier;
    private final Set<Integer> prisoners = new HashSet<>();
    /**
     * Maps entity id to the age of its last hit, so each entity has its own cooldown.
     */
    private final Map<Integer, Integer> lastHit = new HashMap<>();
    private int age;

    public PrisonWall(Vec3 center, double radius, int warmup, int duration, double multiplier) {
        this.center = center;
        this.radius = radius;
        this.warmup = warmup;
        this.duration = duration;
        this.multiplier = multiplier;
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        age++;

        // Harmless during the warmup, but kept alive. Age is 1 on the first tick, so a warmup
        // below 1 never reaches the capture below.
        if (age < warmup) return true;

        // Prisoners are taken only on this one tick. Anyone who walks in later still counts as
        // outside.
        if (age == warmup) {
            // The wall closes around whoever is inside.
            for (LivingEntity entity : brain.victimsAround(center, radius, HEIGHT)) {
                prisoners.add(entity.getId());
            }
            GartaVia.debug("Soul Prison closed with {} prisoners", prisoners.size());
        }

        // Touch the wall from either side and you are shoved back away from the face that took you.
        for (LivingEntity entity : brain.victimsAround(center, radius + EDGE + 1.0, HEIGHT)) {
            if (entity.getY() < center.y - 1.5 || entity.getY() > center.y + HEIGHT) continue;

            double dx = entity.getX() - center.x;
            double dz = entity.getZ() - center.z;
            double distance = Math.sqrt(dx * dx + dz * dz);

            boolean inside = prisoners.contains(entity.getId());
            // Prisoners count as touching within EDGE inside the face, everyone else anywhere
            // closer than EDGE outside it. With radius 6: prisoners beyond 5.2, others inside 6.8,
            // which includes outsiders standing inside the ring.
            boolean touching = inside ? distance > radius - EDGE : distance < radius + EDGE;
            if (!touching) continue;

            Integer last = lastHit.get(entity.getId());
            // At most one hit per entity every HIT_COOLDOWN ticks.
            if (last != null && (age - last) < HIT_COOLDOWN) continue;

            lastHit.put(entity.getId(), age);
            brain.damage(entity, multiplier);
            if (inside) {
                // The negated offset pushes prisoners toward the centre. Outsiders are pushed away
                // from it.
                brain.knock(entity, -dx, -dz, 0.7, 0.15);
            } else {
                brain.knock(entity, dx, dz, 0.7, 0.15);
            }
            brain.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.SOUL_ESCAPE, SoundSource.HOSTILE, 1.5F, 0.6F);
        }

        // Lives warmup + duration ticks in all. The wall hurts from the closing tick to the last.
        return age < warmup + duration;
    }
}
