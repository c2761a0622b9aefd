// Stand-in scene (the loader's, no game code): naga fight for the start command.
package standin.scene;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.Naga;

public class NagaScene implements BossScene {
    @Override
    public List<? extends LivingEntity> spawn(ServerLevel level, ServerPlayer player, Vec3 at) {
        Naga naga = new Naga(new EntityType<>("naga", 2.0F, 2.0F), level);
        naga.snapTo(at.x, at.y, at.z, 90.0F, 0.0F);
        naga.setTarget(player);
        level.addFreshEntity(naga);
        return List.of(naga);
    }
}
