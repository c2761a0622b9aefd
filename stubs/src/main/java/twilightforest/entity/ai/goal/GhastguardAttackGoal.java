// Stand-in for the boss mod's twilightforest.entity.ai.goal.GhastguardAttackGoal: the ghastguard's attack.
// While its target is alive and in sight within 64 blocks it looks at it, charges for 10 ticks and shoots a
// fireball, every 60 ticks.
package twilightforest.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import twilightforest.entity.monster.CarminiteGhastguard;

public class GhastguardAttackGoal extends Goal {
    private final CarminiteGhastguard ghast;
    private int attackTimer;

    public GhastguardAttackGoal(CarminiteGhastguard ghast) {
        this.ghast = ghast;
    }

    @Override
    public boolean canUse() {
        LivingEntity target = ghast.getTarget();
        return target != null && target.isAlive() && ghast.distanceToSqr(target) < 64.0D * 64.0D
                && ghast.hasLineOfSight(target);
    }

    @Override
    public void stop() {
        attackTimer = 0;
        ghast.setCharging(false);
    }

    @Override
    public void tick() {
        LivingEntity target = ghast.getTarget();
        ghast.getLookControl().setLookAt(target, 10.0F, 10.0F);
        ghast.setCharging(++attackTimer > 10);
        if (attackTimer == 20) {
            ghast.shootFireball(target);
            attackTimer = -40;
        }
    }
}
