// Stand-in for the boss mod's twilightforest.entity.boss.SnowQueen: the queen of the snow. She flies (no
// gravity) to her target and strikes it in melee every 20 ticks.
package twilightforest.entity.boss;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import twilightforest.init.TFSounds;

/**
 * Flies to its target and strikes it in melee at most once every 20 ticks; unlike the mod's Snow
 * Queen, it calls up no ice crystals and has no phases.
 */
public class SnowQueen extends Monster {
    private int attackCooldown;

    public SnowQueen(EntityType<? extends SnowQueen> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0D);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(7.0D);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.25D);
        setHealth(getMaxHealth());
        setNoGravity(true);
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        if (attackCooldown > 0) attackCooldown--;
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;
        getNavigation().moveTo(target, 1.0D);
        getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (attackCooldown <= 0 && isWithinMeleeAttackRange(target)) {
            attackCooldown = 20;
            swing();
            doHurtTarget(level, target);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return super.hurtServer(level, source, amount);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) playSound(TFSounds.SNOW_QUEEN_ATTACK.get(), 1.0F, 1.0F);
        return hit;
    }
}
