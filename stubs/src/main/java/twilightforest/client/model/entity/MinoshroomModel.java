// Stand-in for the boss mod's twilightforest.client.model.entity.MinoshroomModel: a biped torso
// set forward on a four-legged body, its front legs apart from the biped parts.
package twilightforest.client.model.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

import twilightforest.client.state.entity.MinoshroomRenderState;

public class MinoshroomModel extends HumanoidModel<MinoshroomRenderState> {
    final ModelPart rightFrontLeg;
    final ModelPart leftFrontLeg;

    public MinoshroomModel() {
        this(HumanoidModel.createMesh(0, -9, 2, 12)
                .addChild("right_front_leg", new ModelPart(-4, 12, -5))
                .addChild("left_front_leg", new ModelPart(4, 12, -5)));
    }

    private MinoshroomModel(ModelPart root) {
        super(root);
        this.rightFrontLeg = root.getChild("right_front_leg");
        this.leftFrontLeg = root.getChild("left_front_leg");
    }

    @Override
    public void setupAnim(MinoshroomRenderState state) {
        super.setupAnim(state);
        rightFrontLeg.resetPose();
        leftFrontLeg.resetPose();
        // The axe is carried low in front.
        rightArm.xRot = -0.3F;
    }
}
