// Stand-in scene (the loader's, no game code): hydra fight for the start command.
package standin.scene;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.Hydra;

public class HydraScene implements BossScene {
    @Override
    public List<? extends LivingEntity> spawn(ServerLevel level, ServerPlayer player, Vec3 at) {
        Hydra hydra = new Hydra(new EntityType<>("hydra", 6.0F, 8.0F), level);
        hydra.snapTo(at.x, at.y, at.z, 90.0F, 0.0F);
        hydra.setTarget(player);
        // The stand-in player wears no armour: more health keeps it in the fight through phase three.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(400.0D);
        player.setHealth(400.0F);
        level.addFreshEntity(hydra);
        return List.of(hydra);
    }
}
