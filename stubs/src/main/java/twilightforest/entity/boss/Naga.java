// Stand-in for the boss mod's twilightforest.entity.boss.Naga: the serpent boss. Its movement pattern goal
// circles the target and charges in to bite; its body segments (parts) follow the head in a chain.
package twilightforest.entity.boss;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import twilightforest.entity.ai.goal.NagaMovementPattern;

public class Naga extends Monster {
    private static final double SPACING = 1.5D;
    private final NagaMovementPattern movementPattern = new NagaMovementPattern(this);
    private final PartEntity<?>[] parts = new PartEntity<?>[10];
    private boolean charging;

    public Naga(EntityType<? extends Naga> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(120.0D);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(4.0D);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.3D);
        setHealth(getMaxHealth());
        goalSelector.addGoal(1, movementPattern);
        for (int i = 0; i < parts.length; i++) parts[i] = new PartEntity<Naga>(this, "naga_segment", 1.6F, 1.6F) { };
    }

    public NagaMovementPattern getMovementPattern() { return movementPattern; }
    public boolean isDazed() { return movementPattern.getState() == NagaMovementPattern.MovementState.DAZE; }
    public boolean isCharging() { return charging; }
    public void setCharging(boolean charging) { this.charging = charging; }

    /** The body segments, head to tail. */
    public PartEntity<?>[] getParts() { return parts; }

    /** Drags each segment to SPACING behind the one before it (the head for the first). */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        Entity leader = this;
        for (PartEntity<?> part : parts) {
            Vec3 back = part.position().subtract(leader.position());
            if (back.length() < 1.0E-3D) back = Vec3.directionFromRotation(0.0F, leader.getYRot()).scale(-1.0D);
            part.setPos(leader.position().add(back.normalize().scale(SPACING)));
            leader = part;
        }
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source);
    }

    /** The bite: attack damage, then a push away from the head and up. */
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = target.hurtServer(level, damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        if (hit) {
            Vec3 away = new Vec3(target.getX() - getX(), 0.0D, target.getZ() - getZ()).normalize();
            target.push(away.x, 0.4D, away.z);
            target.hurtMarked = true;
        }
        return hit;
    }
}
