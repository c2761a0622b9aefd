// Stand-in scene (the loader's, no game code): snow_queen fight for the start command.
package standin.scene;

import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.client.model.entity.SnowQueenModel;
import twilightforest.client.state.entity.SnowQueenRenderState;
import twilightforest.entity.boss.SnowQueen;

/** The queen hovering 3 blocks above the floor. */
public class SnowQueenScene implements BossScene {
    @Override
    public List<? extends LivingEntity> spawn(ServerLevel level, ServerPlayer player, Vec3 at) {
        SnowQueen queen = new SnowQueen(new EntityType<>("snow_queen", 0.7F, 2.2F), level);
        queen.snapTo(at.x, at.y + 3.0D, at.z, 90.0F, 0.0F);
        queen.setTarget(player);
        level.addFreshEntity(queen);
        return List.of(queen);
    }

    @Override
    public HumanoidModel<?> model() {
        return new SnowQueenModel();
    }

    @Override
    public EntityRenderState renderState(LivingEntity boss, float partialTick) {
        SnowQueenRenderState state = new SnowQueenRenderState();
        state.ageInTicks = boss.tickCount + partialTick;
        return state;
    }
}
