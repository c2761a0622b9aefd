// Stand-in scene (the loader's, no game code): minoshroom fight for the start command.
package standin.scene;

import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import twilightforest.client.model.entity.MinoshroomModel;
import twilightforest.client.state.entity.MinoshroomRenderState;
import twilightforest.entity.boss.Minoshroom;

/** The boss in a walled labyrinth room, 3 blocks high, 5 blocks behind the player, so a long rush rams a wall. */
public class MinoshroomScene implements BossScene {
    private static final BlockState WALL = new BlockState("maze_stone", true);

    @Override
    public List<? extends LivingEntity> spawn(ServerLevel level, ServerPlayer player, Vec3 at) {
        int west = -5, east = (int) at.x + 6, north = -7, south = 7;
        for (int y = Level.FLOOR_Y; y < Level.FLOOR_Y + 3; y++) {
            for (int x = west; x <= east; x++) {
                level.setBlock(new BlockPos(x, y, north), WALL);
                level.setBlock(new BlockPos(x, y, south), WALL);
            }
            for (int z = north; z <= south; z++) {
                level.setBlock(new BlockPos(west, y, z), WALL);
                level.setBlock(new BlockPos(east, y, z), WALL);
            }
        }
        Minoshroom mino = new Minoshroom(new EntityType<>("minoshroom", 1.5F, 3.0F), level);
        mino.snapTo(at.x, at.y, at.z, 90.0F, 0.0F);
        mino.setTarget(player);
        level.addFreshEntity(mino);
        return List.of(mino);
    }

    @Override
    public HumanoidModel<?> model() {
        return new MinoshroomModel();
    }

    @Override
    public EntityRenderState renderState(LivingEntity boss, float partialTick) {
        MinoshroomRenderState state = new MinoshroomRenderState();
        state.ageInTicks = boss.tickCount + partialTick;
        state.attackTime = boss.swinging ? (boss.swingTime + partialTick) / 6.0F : 0.0F;
        return state;
    }
}
