/*
 * Moves a ground-hugging blade a fixed step per tick along a normalized direction, snapping its
 * height to the ground found under each new point. The owning brain calls tick once per tick, and
 * a false result retires the shard. That happens when the ground ahead rises more than 1.1 blocks,
 * on its first victim, or once the distance travelled reaches range.
 */
package com.gartavia.yeti.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;
import com.gartavia.yeti.YetiBrain;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A low ice blade that slides along the ground and frosts the first victim it
 * meets.
 */
public final class IceShard implements BossHazard {
    private final Vec3 dir;
    private final double speed;
    private final double range;
    private final double multiplier;
    private Vec3 pos;
    private double travelled;

    public IceShard(Vec3 start, Vec3 dir, double speed, double range, double multiplier) {
        this.pos = start;
        // Normalizing makes speed the distance covered per tick, whatever the length of the given
        // direction.
        this.dir = dir.normalize();
        this.speed = speed;
        this.range = range;
        this.multiplier = multiplier;
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        Vec3 next = this.pos.add(this.dir.scale(this.speed));
        double ground = brain.groundY(next.x, next.z, this.pos.y);
        if (ground > this.pos.y + 1.1D) {
            return false; // wall
        }
        this.pos = new Vec3(next.x, ground, next.z);
        this.travelled += this.speed;

        // Only the first victim listed is struck, and only a YetiBrain frosts it, with the origin
        // one unit back along the path; the shard ends there either way.
        for (LivingEntity victim : brain.victimsAround(this.pos, 0.9D, 1.5D)) {
            if (brain instanceof YetiBrain yetiBrain) {
                yetiBrain.frost(victim, this.multiplier, this.pos.subtract(this.dir), 0.3D, 0.2D);
            }
            return false;
        }
        return this.travelled < this.range;
    }
}
