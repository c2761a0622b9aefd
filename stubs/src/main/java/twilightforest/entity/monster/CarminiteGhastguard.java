// Stand-in for the boss mod's twilightforest.entity.monster.CarminiteGhastguard: a flying ghast that hovers
// 6 blocks above its target, 8 blocks out, and shoots fireballs at it through its GhastguardAttackGoal.
package twilightforest.entity.monster;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.ai.goal.GhastguardAttackGoal;
import twilightforest.entity.boss.BaseTFBoss;
import twilightforest.init.TFSounds;

public class CarminiteGhastguard extends BaseTFBoss {
    private static final EntityType<Fireball> FIREBALL = new EntityType<>("fireball", 1.0F, 1.0F);
    private boolean charging;

    public CarminiteGhastguard(EntityType<? extends CarminiteGhastguard> type, Level level) {
        super(type, level);
        setNoGravity(true);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(30.0D);
        setHealth(getMaxHealth());
        goalSelector.addGoal(1, new GhastguardAttackGoal(this));
    }

    public void setCharging(boolean charging) { this.charging = charging; }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive()) return;
        Vec3 out = new Vec3(getX() - target.getX(), 0.0D, getZ() - target.getZ());
        out = out.lengthSqr() < 1.0E-4D ? new Vec3(1.0D, 0.0D, 0.0D) : out.normalize();
        moveControl.setWantedPosition(target.getX() + out.x * 8.0D, target.getY() + 6.0D, target.getZ() + out.z * 8.0D, 1.0D);
    }

    /** A fireball from the front of the body straight at the target's middle, one block a tick. */
    public void shootFireball(LivingEntity target) {
        Vec3 center = position().add(0.0D, getBbHeight() * 0.5D, 0.0D);
        Vec3 dir = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D).subtract(center).normalize();
        level().addFreshEntity(new Fireball(this, center.add(dir.scale(getBbWidth() * 0.5D + 0.6D)), dir));
        playSound(TFSounds.UR_GHAST_SHOOT.get(), 3.0F, 1.0F);
    }

    /** Flies straight; the first living thing it meets other than a ghast takes 5 damage and burns. */
    public static class Fireball extends Entity {
        private final CarminiteGhastguard owner;

        Fireball(CarminiteGhastguard owner, Vec3 from, Vec3 velocity) {
            super(FIREBALL, owner.level());
            this.owner = owner;
            setPos(from);
            setDeltaMovement(velocity);
        }

        @Override
        public void tick() {
            super.tick();
            // The fireball moves straight through blocks and never explodes; the only things that
            // end it are hitting a living entity, its tick limit or the floor height. The mod's
            // ghastguard instead shoots vanilla-style large fireballs, which stop at the first
            // block or entity they hit and explode.
            setPos(position().add(getDeltaMovement()));
            ServerLevel level = (ServerLevel) level();
            for (LivingEntity hit : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox(),
                    e -> !(e instanceof CarminiteGhastguard))) {
                hit.hurtServer(level, damageSources().mobAttack(owner), 5.0F);
                hit.setRemainingFireTicks(60);
                discard();
                return;
            }
            if (tickCount > 100 || getY() <= level.floorHeight()) discard();
        }
    }
}
