// Stand-in scene (the loader's, no game code): ur_ghast fight for the start command.
package standin.scene;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.UrGhast;

/** The Ur-Ghast starts 6 blocks up, over its spot, and flies from there. */
public class UrGhastScene implements BossScene {
    @Override
    public List<? extends LivingEntity> spawn(ServerLevel level, ServerPlayer player, Vec3 at) {
        UrGhast ghast = new UrGhast(new EntityType<>("ur_ghast", 4.0F, 4.0F), level);
        ghast.snapTo(at.x, at.y + 6.0D, at.z, 90.0F, 0.0F);
        ghast.setTarget(player);
        level.addFreshEntity(ghast);
        return List.of(ghast);
    }
}
