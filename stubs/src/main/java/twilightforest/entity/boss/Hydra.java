// Stand-in for the boss mod's twilightforest.entity.boss.Hydra: a stationary many-headed boss with seven
// head containers (three active at first) that turns to its target and sends its heads to bite and breathe.
package twilightforest.entity.boss;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Hydra extends Mob {
    private static final float BITE_RANGE = 12.0F;

    public HydraHeadContainer[] hc = new HydraHeadContainer[7];

    public Hydra(EntityType<? extends Hydra> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0D);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(6.0D);
        setHealth(getMaxHealth());
        for (int i = 0; i < hc.length; i++) hc[i] = new HydraHeadContainer(this, i, i < 3);
    }

    /** Walks up to its target and turns to it, attacks it every 20 ticks and breathes every 30, then ticks the heads. */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()) {
            float yaw = (float) Math.toDegrees(Mth.atan2(target.getZ() - getZ(), target.getX() - getX())) - 90.0F;
            setYRot(Mth.approachDegrees(getYRot(), yaw, 10.0F));
            yBodyRot = getYRot();
            if (distanceTo(target) > 7.0F) getNavigation().moveTo(target, 0.6D);
            else getNavigation().stop();
            if (tickCount % 20 == 0) attackEntity(target, distanceTo(target));
            if (tickCount % 30 == 15) secondaryAttacks();
        }
        for (HydraHeadContainer head : hc) head.tick();
    }

    /** A free head bites a near target, or breathes at a far one. */
    protected void attackEntity(Entity target, float distance) {
        send(distance < BITE_RANGE ? HydraHeadContainer.State.BITE_BEGINNING : HydraHeadContainer.State.FLAME_BEGINNING);
    }

    /** Another free head breathes fire at the target. */
    protected void secondaryAttacks() {
        send(HydraHeadContainer.State.FLAME_BEGINNING);
    }

    private void send(HydraHeadContainer.State state) {
        List<HydraHeadContainer> free = new ArrayList<>();
        for (HydraHeadContainer head : hc) if (head.isActive() && head.isIdle()) free.add(head);
        if (free.isEmpty()) return;
        HydraHeadContainer head = free.get(getRandom().nextInt(free.size()));
        head.setNextState(state);
        head.endCurrentAction();
    }
}
