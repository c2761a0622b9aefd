// Stand-in for the boss mod's twilightforest.entity.ai.goal.ChargeAttackGoal: a charge at the target. The
// charger faces its target for 20 ticks, then runs at the spot it last saw it on for 20 ticks, striking it
// (doHurtTarget) and stopping if it gets within reach.
package twilightforest.entity.ai.goal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.Minoshroom;

public class ChargeAttackGoal extends Goal {
    private static final int WINDUP = 20;
    private static final int RUN = 20;
    private final PathfinderMob charger;
    private final double speed;
    private Vec3 chargeAt = Vec3.ZERO;
    private int timer;
    private boolean struck;

    public ChargeAttackGoal(PathfinderMob charger, double speed) {
        this.charger = charger;
        this.speed = speed;
    }

    @Override
    public boolean canUse() {
        LivingEntity target = charger.getTarget();
        return target != null && target.isAlive() && charger.onGround() && charger.distanceToSqr(target) < 24.0D * 24.0D;
    }

    @Override
    public boolean canContinueToUse() {
        return timer < WINDUP + RUN && charger.getTarget() != null;
    }

    @Override
    public void start() {
        timer = 0;
        struck = false;
        charger.getNavigation().stop();
    }

    @Override
    public void stop() {
        setCharging(false);
        charger.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = charger.getTarget();
        if (target == null) return;
        if (++timer <= WINDUP) {
            charger.getLookControl().setLookAt(target, 30.0F, 30.0F);
            chargeAt = target.position();
            return;
        }
        if (struck) return;
        setCharging(true);
        charger.getNavigation().moveTo(chargeAt.x, chargeAt.y, chargeAt.z, speed);
        if (charger.isWithinMeleeAttackRange(target)) {
            charger.swing();
            charger.doHurtTarget((ServerLevel) charger.level(), target);
            struck = true;
            stop();
        }
    }

    private void setCharging(boolean charging) {
        if (charger instanceof Minoshroom mino) mino.setCharging(charging);
    }
}
