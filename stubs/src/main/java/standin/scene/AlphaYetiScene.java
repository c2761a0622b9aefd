// Stand-in scene (the loader's, no game code): alpha_yeti fight for the start command.
package standin.scene;

import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.client.model.entity.AlphaYetiModel;
import twilightforest.client.state.entity.AlphaYetiRenderState;
import twilightforest.entity.boss.AlphaYeti;

public class AlphaYetiScene implements BossScene {
    @Override
    public List<? extends LivingEntity> spawn(ServerLevel level, ServerPlayer player, Vec3 at) {
        AlphaYeti yeti = new AlphaYeti(new EntityType<>("alpha_yeti", 2.0F, 4.0F), level);
        yeti.snapTo(at.x, at.y, at.z, 90.0F, 0.0F);
        yeti.setTarget(player);
        level.addFreshEntity(yeti);
        return List.of(yeti);
    }

    @Override
    public HumanoidModel<?> model() {
        return new AlphaYetiModel();
    }

    @Override
    public EntityRenderState renderState(LivingEntity boss, float partialTick) {
        AlphaYetiRenderState state = new AlphaYetiRenderState();
        // Only ageInTicks is set here, unlike the game's living-entity renderer, which also fills
        // rotations, position and limb swing before the model poses.
        state.ageInTicks = boss.tickCount + partialTick;
        return state;
    }
}
