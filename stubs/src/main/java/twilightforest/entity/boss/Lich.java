// Stand-in for the boss mod's twilightforest.entity.boss.Lich: the three-phase lich. Phase 1: shields
// that break one by one under hits (each holds 12 damage; the lich takes none) while two shadow clones
// (liches with a master) shoot beside it; phase 2: it shoots and summons minions; phase 3 (half health
// and below): it walks up to its target and strikes in melee.
package twilightforest.entity.boss;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import twilightforest.entity.monster.LichMinion;
import twilightforest.init.TFSounds;

public class Lich extends Monster {
    private static final int SHIELDS = 3;
    /** Damage one shield takes before it breaks. */
    private static final float SHIELD_HEALTH = 12.0F;
    private static final int CLONES = 2;
    private static final int MINIONS = 3;
    private static final EntityType<LichMinion> MINION = new EntityType<>("lich_minion", 0.6F, 1.95F);
    @Nullable
    private final Lich master;
    private final List<Lich> clones = new ArrayList<>();
    private int shieldStrength;
    private float shieldDamage;
    private int attackCooldown = 40;
    private boolean melee;

    public Lich(EntityType<? extends Lich> type, Level level) {
        this(type, level, null);
    }

    private Lich(EntityType<? extends Lich> type, Level level, @Nullable Lich master) {
        super(type, level);
        this.master = master;
        this.shieldStrength = master == null ? SHIELDS : 0;
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(master == null ? 70.0D : 10.0D);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(3.0D);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.3D);
        setHealth(getMaxHealth());
    }

    public boolean isShadowClone() { return master != null; }
    @Nullable
    public Lich getMaster() { return master; }
    /** The clones of this lich's master (its own when it is the master). */
    public List<Lich> getAllClones() { return master != null ? master.getAllClones() : clones; }
    public int getShieldStrength() { return shieldStrength; }
    public int getPhase() { return shieldStrength > 0 ? 1 : melee ? 3 : 2; }
    public int getAttackCooldown() { return attackCooldown; }
    public void setAttackCooldown(int ticks) { this.attackCooldown = ticks; }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        if (master != null && (!master.isAlive() || master.getPhase() != 1)) {
            discard();
            return;
        }
        if (master == null && getPhase() == 1 && clones.isEmpty()) {
            for (int i = 0; i < CLONES; i++) {
                @SuppressWarnings("unchecked")
                Lich clone = new Lich((EntityType<? extends Lich>) getType(), level, this);
                clone.snapTo(getX(), getY(), getZ() + (i == 0 ? 3.0D : -3.0D), getYRot(), 0.0F);
                clone.setTarget(getTarget());
                clones.add(clone);
                level.addFreshEntity(clone);
            }
        }
        if (!melee && shieldStrength <= 0 && getHealth() <= getMaxHealth() / 2.0F) melee = true;
        if (attackCooldown > 0) attackCooldown--;
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;
        getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (getPhase() == 3) {
            getNavigation().moveTo(target, 1.0D);
            if (attackCooldown <= 0 && isWithinMeleeAttackRange(target)) {
                attackCooldown = 20;
                swing();
                doHurtTarget(level, target);
            }
        } else if (attackCooldown <= 0 && hasLineOfSight(target)) {
            // The shadow bolt: a hit from afar.
            attackCooldown = 60;
            swing();
            playSound(TFSounds.LICH_SHOOT.get(), 1.0F, 1.0F);
            target.hurtServer(level, damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
        // Phase 2 keeps up to MINIONS minions, one summoned every 40 ticks.
        if (getPhase() == 2 && tickCount % 40 == 0 && level.getEntitiesOfClass(LichMinion.class,
                getBoundingBox().inflate(32.0D), m -> m.master == this && m.isAlive()).size() < MINIONS) {
            LichMinion minion = new LichMinion(MINION, level);
            minion.master = this;
            minion.snapTo(getX() + random.nextDouble() * 4.0D - 2.0D, getY(), getZ() + random.nextDouble() * 4.0D - 2.0D, getYRot(), 0.0F);
            minion.setTarget(target);
            level.addFreshEntity(minion);
            playSound(TFSounds.LICH_POP_MOB.get(), 1.0F, 1.0F);
        }
    }

    /** While shields are up, hits wear the current shield down instead of the lich (not the void or /kill). */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (shieldStrength <= 0 || source.is(DamageTypes.FELL_OUT_OF_WORLD) || source.is(DamageTypes.GENERIC_KILL)) {
            return super.hurtServer(level, source, amount);
        }
        shieldDamage += amount;
        if (shieldDamage >= SHIELD_HEALTH) {
            shieldDamage = 0.0F;
            shieldStrength--;
            playSound(TFSounds.SHIELD_BREAK.get(), 1.0F, 1.0F);
        }
        return false;
    }
}
