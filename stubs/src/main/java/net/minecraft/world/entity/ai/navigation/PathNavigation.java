// Stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation: walks a mob
// straight towards a point or an entity (the flat world needs no path finding).
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private static final double ARRIVED = 0.5D;
    private final Mob mob;
    @Nullable
    private Vec3 goal;
    @Nullable
    private Entity followed;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.goal = new Vec3(x, y, z);
        this.followed = null;
        this.speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
        this.followed = entity;
        return true;
    }

    public void stop() {
        goal = null;
        followed = null;
    }

    public boolean isDone() {
        return goal == null;
    }

    /** Hands the (followed) goal to the move control, or finishes within half a block. */
    public void tick() {
        if (goal == null) return;
        if (followed != null) {
            if (!followed.isAlive()) {
                stop();
                return;
            }
            goal = followed.position();
        }
        double dx = goal.x - mob.getX();
        double dz = goal.z - mob.getZ();
        if (followed == null && dx * dx + dz * dz < ARRIVED * ARRIVED) {
            stop();
            return;
        }
        // A followed entity is walked up to, not into: the mob waits once their boxes nearly touch.
        double close = followed == null ? 0.0D : (mob.getBbWidth() + followed.getBbWidth()) * 0.5D + ARRIVED;
        if (dx * dx + dz * dz > close * close) mob.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, speedModifier);
    }
}
