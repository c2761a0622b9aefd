// Stand-in for Minecraft's net.minecraft.client.Camera: the viewer's position and facing. The
// loader places it with setup; left and up follow from yaw and pitch in degrees.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private final Vector3f left = new Vector3f(1, 0, 0);
    private final Vector3f up = new Vector3f(0, 1, 0);

    /** Yaw 0 looks towards +Z and 90 towards -X; a positive pitch looks down. */
    public void setup(Vec3 position, float yRot, float xRot) {
        this.position = position;
        this.yRot = yRot;
        this.xRot = xRot;
        float yaw = yRot * Mth.DEG_TO_RAD;
        float pitch = xRot * Mth.DEG_TO_RAD;
        Vector3f forward = new Vector3f(-Mth.sin(yaw) * Mth.cos(pitch), -Mth.sin(pitch), Mth.cos(yaw) * Mth.cos(pitch));
        left.set(Mth.cos(yaw), 0, Mth.sin(yaw));
        forward.cross(left, up).normalize();
    }

    public Vec3 position() {
        return position;
    }

    public Vector3f leftVector() {
        return left;
    }

    public Vector3f upVector() {
        return up;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }
}
