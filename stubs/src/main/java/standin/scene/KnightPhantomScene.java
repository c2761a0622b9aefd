// Stand-in scene (the loader's, no game code): knight_phantom fight for the start command.
package standin.scene;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.client.model.entity.KnightPhantomModel;
import twilightforest.client.state.entity.KnightPhantomRenderState;
import twilightforest.entity.boss.KnightPhantom;

/** The squad: six knights numbered 0-5 (sword, axe, pick, sword, axe, pick) in a ring 2 blocks up. */
public class KnightPhantomScene implements BossScene {
    private static final EntityType<KnightPhantom> TYPE = new EntityType<>("knight_phantom", 0.6F, 1.8F);

    @Override
    public List<? extends LivingEntity> spawn(ServerLevel level, ServerPlayer player, Vec3 at) {
        List<KnightPhantom> squad = new ArrayList<>();
        for (int n = 0; n < 6; n++) {
            KnightPhantom knight = new KnightPhantom(TYPE, level);
            knight.setNumber(n);
            double angle = n * Math.PI / 3.0D;
            knight.snapTo(at.x + Math.cos(angle) * 3.0D, at.y + 2.0D, at.z + Math.sin(angle) * 3.0D, 90.0F, 0.0F);
            knight.restrictTo(BlockPos.containing(at.x, at.y, at.z));
            knight.setTarget(player);
            level.addFreshEntity(knight);
            squad.add(knight);
        }
        return squad;
    }

    @Override
    public HumanoidModel<?> model() {
        return new KnightPhantomModel();
    }

    @Override
    public EntityRenderState renderState(LivingEntity boss, float partialTick) {
        KnightPhantomRenderState state = new KnightPhantomRenderState();
        state.ageInTicks = boss.tickCount + partialTick;
        return state;
    }
}
