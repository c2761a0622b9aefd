// Stand-in scene (the loader's, no game code): lich fight for the start command.
package standin.scene;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.Lich;

public class LichScene implements BossScene {
    @Override
    public List<? extends LivingEntity> spawn(ServerLevel level, ServerPlayer player, Vec3 at) {
        Lich lich = new Lich(new EntityType<>("lich", 0.6F, 2.5F), level);
        lich.snapTo(at.x, at.y, at.z, 90.0F, 0.0F);
        lich.setTarget(player);
        level.addFreshEntity(lich);
        return List.of(lich);
    }
}
