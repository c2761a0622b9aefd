// Stand-in for the boss mod's twilightforest.entity.boss.AlphaYeti: the great yeti. It walks to its target and
// grabs it with its ThrowRiderGoal (the target rides it, then is thrown); out of reach it lobs an ice bomb at it
// (performRangedAttack) every 60 ticks. A tired yeti stands still for 100 ticks.
package twilightforest.entity.boss;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.ai.goal.ThrowRiderGoal;
import twilightforest.entity.monster.Yeti;
import twilightforest.init.TFSounds;

public class AlphaYeti extends Monster implements RangedAttackMob {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final EntityType<IceBomb> ICE_BOMB = new EntityType<>("ice_bomb", 0.6F, 0.6F);
    private boolean tired;
    private int tiredTicks;
    private int rangedCooldown = 20;

    public AlphaYeti(EntityType<? extends AlphaYeti> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(95.0D);
        setHealth(getMaxHealth());
        goalSelector.addGoal(1, new ThrowRiderGoal(this, 1.0D, false));
    }

    public boolean isTired() { return tired; }

    public void setTired(boolean tired) {
        this.tired = tired;
        tiredTicks = tired ? 100 : 0;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // No early return: the mod's mixin injects at the tail of aiStep.
        LivingEntity target = getTarget();
        if (tired) {
            if (--tiredTicks <= 0) tired = false;
        } else if (target != null && target.isAlive() && !isVehicle() && --rangedCooldown <= 0
                && !isWithinMeleeAttackRange(target) && hasLineOfSight(target)) {
            rangedCooldown = 60;
            performRangedAttack(target, 1.0F);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (tired) LOGGER.info("Alpha Yeti {} takes {} damage while tired", getId(), amount);
        return super.hurtServer(level, source, amount);
    }

    /** Lobs an ice bomb from above its head that comes down on the target's feet 20 ticks later. */
    @Override
    public void performRangedAttack(LivingEntity target, float distanceFactor) {
        Vec3 from = position().add(0.0D, getBbHeight(), 0.0D);
        Vec3 gap = target.position().subtract(from);
        level().addFreshEntity(new IceBomb(this, from, new Vec3(gap.x / 20.0D, (gap.y + 0.05D * 190.0D) / 20.0D, gap.z / 20.0D)));
        playSound(TFSounds.ALPHA_YETI_THROW.get(), 1.5F, 1.0F);
        LOGGER.info("Alpha Yeti {} throws an ice bomb at {}", getId(), target.getId());
    }

    /** Falls 0.05 more each tick; on the floor or on a living thing other than a yeti it bursts: 4 damage and
     * 80 frozen ticks to those within 2 blocks. */
    public static class IceBomb extends Entity {
        private final AlphaYeti owner;

        IceBomb(AlphaYeti owner, Vec3 from, Vec3 velocity) {
            super(ICE_BOMB, owner.level());
            this.owner = owner;
            setPos(from);
            setDeltaMovement(velocity);
        }

        @Override
        public void tick() {
            super.tick();
            Vec3 v = getDeltaMovement();
            setPos(position().add(v));
            setDeltaMovement(v.x, v.y - 0.05D, v.z);
            ServerLevel level = (ServerLevel) level();
            if (getY() > level.floorHeight() && tickCount < 100 && level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox(), e -> !(e instanceof AlphaYeti || e instanceof Yeti)).isEmpty()) return;
            for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(2.0D),
                    e -> !(e instanceof AlphaYeti || e instanceof Yeti))) {
                hit.hurtServer(level, damageSources().mobAttack(owner), 4.0F);
                hit.setTicksFrozen(hit.getTicksFrozen() + 80);
            }
            playSound(TFSounds.ALPHA_YETI_ICE.get(), 1.0F, 1.0F);
            discard();
        }
    }
}
