// Stand-in for the boss mod's twilightforest.client.model.entity.KnightPhantomModel: a biped
// holding its weapon forward.
package twilightforest.client.model.entity;

import net.minecraft.client.model.HumanoidModel;

import twilightforest.client.state.entity.KnightPhantomRenderState;

public class KnightPhantomModel extends HumanoidModel<KnightPhantomRenderState> {
    public KnightPhantomModel() {
        super(HumanoidModel.createMesh(0, 0, 2, 12));
    }

    @Override
    public void setupAnim(KnightPhantomRenderState state) {
        super.setupAnim(state);
        rightArm.xRot = -0.4F;
    }
}
