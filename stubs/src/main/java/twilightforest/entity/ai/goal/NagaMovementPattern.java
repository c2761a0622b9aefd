// Stand-in for the boss mod's twilightforest.entity.ai.goal.NagaMovementPattern: the Naga's movement goal.
// It circles the target, then charges in and bites it in melee; a daze (logged) holds it still for a while.
package twilightforest.entity.ai.goal;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

import twilightforest.entity.boss.Naga;

public class NagaMovementPattern extends Goal {
    public enum MovementState { CIRCLE, CHARGE, DAZE }

    private static final Logger LOGGER = LogUtils.getLogger();

    private final Naga naga;
    private MovementState state = MovementState.CIRCLE;
    private int stateTicks;

    public NagaMovementPattern(Naga naga) {
        this.naga = naga;
    }

    public MovementState getState() { return state; }

    @Override
    public boolean canUse() {
        LivingEntity target = naga.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public void stop() {
        if (state == MovementState.CHARGE) setState(MovementState.CIRCLE);
    }

    public void doDaze() {
        LOGGER.info("Naga {} is dazed", naga.getId());
        setState(MovementState.DAZE);
    }

    private void setState(MovementState state) {
        this.state = state;
        this.stateTicks = 0;
        naga.setCharging(state == MovementState.CHARGE);
    }

    @Override
    public void tick() {
        LivingEntity target = naga.getTarget();
        stateTicks++;
        switch (state) {
            case DAZE -> {
                naga.getNavigation().stop();
                if (stateTicks >= 60) setState(MovementState.CIRCLE);
            }
            case CIRCLE -> {
                // Aims at a point a little further round an 8-block ring about the target.
                double angle = Math.atan2(naga.getZ() - target.getZ(), naga.getX() - target.getX()) + 0.6D;
                naga.getNavigation().moveTo(target.getX() + 8.0D * Math.cos(angle), target.getY(),
                        target.getZ() + 8.0D * Math.sin(angle), 1.0D);
                if (stateTicks >= 80) setState(MovementState.CHARGE);
            }
            case CHARGE -> {
                naga.getNavigation().moveTo(target, 1.6D);
                if (naga.isWithinMeleeAttackRange(target)) {
                    naga.doHurtTarget((ServerLevel) naga.level(), target);
                    setState(MovementState.CIRCLE);
                } else if (stateTicks >= 40) {
                    setState(MovementState.CIRCLE);
                }
            }
        }
    }
}
