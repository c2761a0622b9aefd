// Stand-in for the boss mod's twilightforest.entity.boss.HydraHead: one head of the Hydra, a part entity
// placed and turned by its container; alive while its container is active (not severed); hits on it go
// to the container.
package twilightforest.entity.boss;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.entity.PartEntity;

public class HydraHead extends PartEntity<Hydra> {
    private final HydraHeadContainer container;

    public HydraHead(Hydra hydra, HydraHeadContainer container) {
        super(hydra, "hydra_head", 3.0F, 3.0F);
        this.container = container;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && container.isActive();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return container.hurt(level, source, amount);
    }
}
