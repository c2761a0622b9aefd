// Stand-in for the boss mod's twilightforest.entity.boss.UrGhast: the great ghast boss, a CarminiteGhastguard
// (it flies and its goal shoots fireballs). Taking 24 damage outside a tantrum throws it into a 100-tick
// tantrum: it summons two ghastlings, takes half damage, and every 20 ticks its tears hurt those below it.
package twilightforest.entity.boss;

import com.mojang.logging.LogUtils;

import java.util.List;

import org.slf4j.Logger;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import twilightforest.entity.monster.CarminiteGhastguard;
import twilightforest.entity.monster.CarminiteGhastling;
import twilightforest.init.TFSounds;

public class UrGhast extends CarminiteGhastguard {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final EntityType<CarminiteGhastling> GHASTLING = new EntityType<>("carminite_ghastling", 1.2F, 1.2F);
    private static final float TANTRUM_DAMAGE = 24.0F;
    private float damageTaken;
    private int tantrumTicks;

    public UrGhast(EntityType<? extends UrGhast> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(80.0D);
        setHealth(getMaxHealth());
    }

    public boolean isInTantrum() { return tantrumTicks > 0; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, isInTantrum() ? amount * 0.5F : amount);
        if (hurt && !isInTantrum() && (damageTaken += amount) >= TANTRUM_DAMAGE) startTantrum(level);
        return hurt;
    }

    private void startTantrum(ServerLevel level) {
        tantrumTicks = 100;
        damageTaken = 0.0F;
        playSound(TFSounds.UR_GHAST_TANTRUM.get(), 8.0F, 1.0F);
        for (int side = -1; side <= 1; side += 2) {
            CarminiteGhastling ghastling = new CarminiteGhastling(GHASTLING, level);
            ghastling.snapTo(getX() + side * 3.0D, getY(), getZ(), getYRot(), 0.0F);
            ghastling.setTarget(getTarget());
            level.addFreshEntity(ghastling);
        }
        LOGGER.info("Ur-Ghast {} falls into a tantrum and summons two ghastlings", getId());
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (tantrumTicks > 0 && --tantrumTicks % 20 == 0) doTantrumDamageEffects(level);
    }

    /** Its tears fall on the ground below: 4 damage to those within 10 blocks across and 24 down. */
    protected void doTantrumDamageEffects(ServerLevel level) {
        List<LivingEntity> below = level.getEntitiesOfClass(LivingEntity.class,
                new AABB(getX() - 10.0D, getY() - 24.0D, getZ() - 10.0D, getX() + 10.0D, getY(), getZ() + 10.0D),
                e -> !(e instanceof CarminiteGhastguard));
        for (LivingEntity victim : below) victim.hurtServer(level, damageSources().mobAttack(this), 4.0F);
        LOGGER.info("Ur-Ghast {} tantrum tears fall on {} below", getId(), below.size());
    }
}
