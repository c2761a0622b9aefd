// Stand-in for Minecraft's net.minecraft.client.model.geom.ModelPart: a pivot with a rotation and
// named children; resetPose returns it to the pose it was built with.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    private final float initialX;
    private final float initialY;
    private final float initialZ;
    private final Map<String, ModelPart> children = new HashMap<>();

    public ModelPart(float x, float y, float z) {
        this.initialX = x;
        this.initialY = y;
        this.initialZ = z;
        resetPose();
    }

    public ModelPart addChild(String name, ModelPart child) {
        children.put(name, child);
        return this;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new IllegalArgumentException("No child part named " + name);
        }
        return child;
    }

    /** Back to the built pivot, unrotated. */
    public void resetPose() {
        x = initialX;
        y = initialY;
        z = initialZ;
        xRot = 0;
        yRot = 0;
        zRot = 0;
    }
}
