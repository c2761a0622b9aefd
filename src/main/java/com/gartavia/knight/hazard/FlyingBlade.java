/*
 * Each tick moves the blade one speed step further along origin + dir × travelled, capped at
 * range, and strikes living victims within 0.7 of the segment just swept, pushing them along dir.
 * tick returns false once range is reached.
 */
package com.gartavia.knight.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A blade travelling in a straight line, hitting each victim at most once.
 */
public final class FlyingBlade implements BossHazard {

    private final Vec3 origin;
    private final Vec3 dir;
    private final double speed;
    private final double range;
    private final double multiplier;
    /**
     * Ids are added before damage is tried, so a victim whose damage call returns false is never
     * tried again.
     */
    private final Set<Integer> hit = new HashSet<>();
    private double travelled;

    public FlyingBlade(Vec3 origin, Vec3 dir, double speed, double range, double multiplier) {
        this.origin = origin;
        this.dir = dir;
        this.speed = speed;
        this.range = range;
        this.multiplier = multiplier;
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        Vec3 a = origin.add(dir.scale(travelled));
        // The last step is partial: speed 1.5 and range 4 give 1.5, 3, 4, ending on the third
        // tick.
        travelled = Math.min(range, travelled + speed);
        Vec3 b = origin.add(dir.scale(travelled));
        for (LivingEntity v : brain.victimsOnSegment(a, b, 0.7)) {
            if (hit.add(v.getId()) && brain.damage(v, multiplier)) {
                brain.knock(v, dir.x, dir.z, 0.35, 0.15);
            }
        }
        return travelled < range;
    }
}
