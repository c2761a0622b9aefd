// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl: turns a mob's head
// (and pitch) towards a point by at most the given degrees a tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private double wantedX, wantedY, wantedZ;
    private float yMaxRotSpeed, xMaxRotAngle;
    private boolean looking;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float yMax, float xMax) {
        setLookAt(entity.getX(), entity.getEyePosition().y, entity.getZ(), yMax, xMax);
    }

    /** Looks at a point at the mob's own turning speeds (10 degrees of yaw and 40 of pitch a tick). */
    public void setLookAt(double x, double y, double z) {
        setLookAt(x, y, z, 10.0F, 40.0F);
    }

    public void setLookAt(double x, double y, double z, float yMax, float xMax) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.yMaxRotSpeed = yMax;
        this.xMaxRotAngle = xMax;
        this.looking = true;
    }

    public void tick() {
        if (!looking) return;
        looking = false;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getEyePosition().y;
        double dz = wantedZ - mob.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        float pitch = (float) -(Mth.atan2(dy, horizontal) * (180.0D / Math.PI));
        mob.yHeadRot = Mth.approachDegrees(mob.yHeadRot, yaw, yMaxRotSpeed);
        mob.setXRot(Mth.approachDegrees(mob.getXRot(), pitch, xMaxRotAngle));
    }
}
