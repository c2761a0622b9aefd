/*
 * Sweeps a wall along a flat heading, moving it from start by speed each tick. Victims in a box
 * around the wall's center are tested against its thickness, length, safe gap and height range.
 * Anyone inside the wall but outside the gap is damaged and nudged along the motion, at most once
 * per HIT_COOLDOWN ticks each. The wall ends after life ticks.
 */
package com.gartavia.urghast.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A moving wall of tears with a single safe gap that sweeps across the arena. */
public final class RainCurtain implements BossHazard {
    /** The wall's full height above its center. */
    public static final double HEIGHT = 6.0;

    private static final double THICKNESS = 0.7;
    private static final int HIT_COOLDOWN = 10;

    private final Vec3 start;
    private final Vec3 motion;
    private final Vec3 side;
    private final double length;
    private final double gap;
    private final double gapWidth;
    private final double speed;
    private final int life;
    private final double multiplier;
    private final Map<Integer, Integer> hits = new HashMap<>();
    private int age;

    public RainCurtain(Vec3 start, Vec3 motion, double length, double gap, double gapWidth,
            double speed, int life, double multiplier) {
        this.start = start;
        // The vertical part is dropped so the wall travels flat; side is the horizontal
        // perpendicular, the axis along the wall's length.
        this.motion = new Vec3(motion.x, 0, motion.z).normalize();
        this.side = new Vec3(-this.motion.z, 0, this.motion.x);
        this.length = length;
        this.gap = gap;
        this.gapWidth = gapWidth;
        this.speed = speed;
        this.life = life;
        this.multiplier = multiplier;
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        age++;
        Vec3 center = start.add(motion.scale(age * speed));
        double half = length * 0.5;
        // The box reaches half the length on both horizontal axes, which holds the wall at any
        // heading, and runs from 3 below the center to HEIGHT above.
        AABB box = new AABB(center.subtract(half, 3.0, half), center.add(half, HEIGHT, half));
        for (LivingEntity victim : brain.victims(box)) {
            Vec3 rel = victim.position().subtract(center);
            double across = rel.dot(motion);
            double along = rel.dot(side);
            if (Math.abs(across) > THICKNESS + victim.getBbWidth() * 0.5) continue;
            if (Math.abs(along) > half) continue;
            // The gap is an offset along the wall from its center; with gap 2 and width 3, a
            // victim whose along value is between 0.5 and 3.5 is spared.
            if (Math.abs(along - gap) < gapWidth * 0.5) continue;
            if (rel.y < -3.0 || rel.y > HEIGHT) continue;

            Integer last = hits.get(victim.getId());
            // A victim recorded at age 20 can be hit again from age 30. The time is stored even
            // when the damage is refused.
            if (last != null && age - last < HIT_COOLDOWN) continue;
            hits.put(victim.getId(), age);
            if (brain.damage(victim, multiplier)) {
                brain.knock(victim, motion.x, motion.z, 0.15, 0.05);
            }
        }
        return age < life;
    }
}
