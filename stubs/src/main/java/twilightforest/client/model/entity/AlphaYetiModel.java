// Stand-in for the boss mod's twilightforest.client.model.entity.AlphaYetiModel: a tall biped
// whose shoulders sit 20 units above the body pivot.
package twilightforest.client.model.entity;

import net.minecraft.client.model.HumanoidModel;

import twilightforest.client.state.entity.AlphaYetiRenderState;

public class AlphaYetiModel extends HumanoidModel<AlphaYetiRenderState> {
    public AlphaYetiModel() {
        super(HumanoidModel.createMesh(0, 0, -20, 0));
    }

    @Override
    public void setupAnim(AlphaYetiRenderState state) {
        super.setupAnim(state);
        // Arms hang a little forward.
        rightArm.xRot = -0.3F;
        leftArm.xRot = -0.3F;
    }
}
