// Stand-in for Minecraft's net.minecraft.world.entity.Mob: a living entity with a target, goals,
// navigation, move and look control, and a melee attack.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Runs only one goal selector, with no target selector, sensing or jump control, so a target comes
 * only from setTarget.
 */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final MoveControl moveControl = new MoveControl(this);
    protected final LookControl lookControl = new LookControl(this);
    protected final PathNavigation navigation = new PathNavigation(this);
    @Nullable
    private LivingEntity target;
    @Nullable
    private GlobalPos restrictionPoint;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Nullable
    public LivingEntity getTarget() { return target; }
    public void setTarget(@Nullable LivingEntity target) { this.target = target; }

    public PathNavigation getNavigation() { return navigation; }
    public MoveControl getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }

    @Nullable
    public GlobalPos getRestrictionPoint() { return restrictionPoint; }
    public void restrictTo(BlockPos pos) { this.restrictionPoint = new GlobalPos(pos); }

    /** Goals, then navigation, movement and looking, then the subclass's own AI. */
    @Override
    protected void serverAiStep() {
        ServerLevel level = (ServerLevel) level();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep(level);
        moveControl.tick();
        lookControl.tick();
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    /** Hits the target with the attack damage attribute and knocks it away from the mob. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Damage is the attack damage attribute alone, with no enchantment bonus as in the game.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hit = target.hurtServer(level, damageSources().mobAttack(this), damage);
        if (hit) {
            double knockback = 0.4D;
            if (target instanceof LivingEntity living) {
                knockback *= Math.max(0.0D, 1.0D - living.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            }
            Vec3 away = new Vec3(target.getX() - getX(), 0.0D, target.getZ() - getZ()).normalize();
            target.push(away.x * knockback, knockback > 0.0D ? 0.1D : 0.0D, away.z * knockback);
            target.hurtMarked = true;
        }
        return hit;
    }

    /**
     * Reach here is a distance worked out from the two widths, whereas the game tests the mob's
     * widened attack box against the target's box.
     */
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        double reach = getBbWidth() * 2.0D + target.getBbWidth() * 0.5D + 0.5D;
        return distanceToSqr(target) <= reach * reach;
    }
}
