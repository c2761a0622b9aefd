// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel: the biped parts of a model,
// posed each frame from a render state.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.Mth;

public class HumanoidModel<S extends EntityRenderState> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        this.head = root.getChild("head");
        this.hat = head.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /** A root with head (and hat) and body at the body pivot, arms 5 to each side, legs 1.9 to each side. */
    public static ModelPart createMesh(float bodyY, float bodyZ, float armY, float legY) {
        return new ModelPart(0, 0, 0)
                .addChild("head", new ModelPart(0, bodyY, bodyZ).addChild("hat", new ModelPart(0, bodyY, bodyZ)))
                .addChild("body", new ModelPart(0, bodyY, bodyZ))
                .addChild("right_arm", new ModelPart(-5, armY, bodyZ))
                .addChild("left_arm", new ModelPart(5, armY, bodyZ))
                .addChild("right_leg", new ModelPart(-1.9F, legY, 0))
                .addChild("left_leg", new ModelPart(1.9F, legY, 0));
    }

    /** Starts from the built pose, then lets the arms sway slowly with age. */
    public void setupAnim(S state) {
        for (ModelPart part : new ModelPart[] {head, hat, body, rightArm, leftArm, rightLeg, leftLeg}) {
            part.resetPose();
        }
        float sway = Mth.sin(state.ageInTicks * 0.1F) * 0.05F;
        rightArm.zRot = 0.05F + sway;
        leftArm.zRot = -0.05F - sway;
    }
}
