// Stand-in for the boss mod's twilightforest.client.model.entity.SnowQueenModel: a biped holding
// its arms a little away from its sides.
package twilightforest.client.model.entity;

import net.minecraft.client.model.HumanoidModel;

import twilightforest.client.state.entity.SnowQueenRenderState;

public class SnowQueenModel extends HumanoidModel<SnowQueenRenderState> {
    public SnowQueenModel() {
        super(HumanoidModel.createMesh(0, 0, 2, 12));
    }

    @Override
    public void setupAnim(SnowQueenRenderState state) {
        super.setupAnim(state);
        rightArm.zRot += 0.2F;
        leftArm.zRot -= 0.2F;
    }
}
