// Stand-in for the boss mod's twilightforest.entity.ai.goal.ThrowRiderGoal: the Alpha Yeti's grab. It chases
// its target like a MeleeAttackGoal; in reach it strikes it (doHurtTarget) and lifts it as its rider, holds it
// for 20 ticks, then throws it forward and up. It grabs again no sooner than 100 ticks later.
package twilightforest.entity.ai.goal;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.AlphaYeti;
import twilightforest.init.TFSounds;

public class ThrowRiderGoal extends MeleeAttackGoal {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int HOLD = 20;
    private static final int REST = 100;
    private LivingEntity held;
    private int timer;

    public ThrowRiderGoal(PathfinderMob mob, double speed, boolean pause) {
        super(mob, speed, pause);
    }

    @Override
    public boolean canUse() {
        return super.canUse() && !(mob instanceof AlphaYeti yeti && yeti.isTired());
    }

    @Override
    public void stop() {
        super.stop();
        if (held != null) throwRider();
    }

    @Override
    protected void checkAndPerformAttack(LivingEntity target) {
        if (held != null) {
            if (++timer >= HOLD || held.getVehicle() != mob || !held.isAlive()) throwRider();
        } else if (timer > 0) {
            timer--;
        } else if (!mob.isVehicle() && mob.isWithinMeleeAttackRange(target)) {
            mob.swing();
            if (mob.doHurtTarget((ServerLevel) mob.level(), target) && target.startRiding(mob)) {
                held = target;
                LOGGER.info("Alpha Yeti {} grabs {}", mob.getId(), target.getId());
            }
        }
    }

    private void throwRider() {
        Vec3 dir = Vec3.directionFromRotation(0.0F, mob.getYRot());
        if (held.getVehicle() == mob) {
            held.stopRiding();
            held.push(dir.x * 1.5D, 0.9D, dir.z * 1.5D);
            held.hurtMarked = true;
            mob.playSound(TFSounds.ALPHA_YETI_THROW.get(), 2.0F, 1.0F);
            LOGGER.info("Alpha Yeti {} throws {}", mob.getId(), held.getId());
        }
        held = null;
        timer = REST;
    }
}
