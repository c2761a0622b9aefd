// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl: each tick walks the
// mob towards a wanted position and turns it that way.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    private static final float MAX_TURN = 90.0F;
    private final Mob mob;
    private double wantedX, wantedY, wantedZ;
    private double speedModifier;
    private boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.hasWanted = true;
    }

    /**
     * The walking speed in blocks per tick is the movement speed attribute times the speed
     * modifier; a mob without gravity also moves vertically. A zero speed just stands.
     */
    public void tick() {
        if (!hasWanted) return;
        hasWanted = false;
        double speed = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        Vec3 to = new Vec3(wantedX - mob.getX(), mob.isNoGravity() ? wantedY - mob.getY() : 0.0D, wantedZ - mob.getZ());
        double distance = to.length();
        if (speed <= 0.0D || distance < 1.0E-3D) return;
        Vec3 step = to.scale(Math.min(speed, distance) / distance);
        mob.setMoveInput(step);
        if (step.horizontalDistanceSqr() > 1.0E-6D) {
            float yaw = (float) (Mth.atan2(step.z, step.x) * (180.0D / Math.PI)) - 90.0F;
            mob.setYRot(Mth.wrapDegrees(Mth.approachDegrees(mob.getYRot(), yaw, MAX_TURN)));
            mob.yBodyRot = mob.getYRot();
        }
    }
}
