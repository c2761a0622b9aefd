package com.gartavia.common;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * One boss attack, ticked until it reports that it has finished.
 */
public abstract class BossSkill<E extends Mob, B extends BossBrain<E>> {
    protected final B brain;
    protected final E mob;
    protected int age;

    protected BossSkill(B brain) {
        this.brain = brain;
        this.mob = brain.mob();
    }

    public abstract String name();

    public void start() {
        mob.getNavigation().stop();
    }

    /** @return false once the skill has expired */
    public final boolean update() {
        // tick sees age before the increment, so the first tick runs at age 0.
        boolean running = tick();
        age++;
        return running;
    }

    protected abstract boolean tick();

    public void end() {
    }

    /** Whether the boss is invulnerable while this skill runs; false by default. */
    public boolean invulnerable() {
        return false;
    }

    /** Whether this skill blocks melee; false by default. */
    public boolean blocksMelee() {
        return false;
    }

    protected void holdStill() {
        mob.getNavigation().stop();
        Vec3 velocity = mob.getDeltaMovement();
        // Vertical velocity is kept so the mob still falls.
        mob.setDeltaMovement(0.0D, velocity.y, 0.0D);
    }

    protected void face(Vec3 target, float maxStep) {
        double dx = target.x - mob.getX();
        double dz = target.z - mob.getZ();
        // Targets almost directly on the mob leave yaw unchanged, since atan2 is unstable there.
        if (dx * dx + dz * dz < 1.0E-4D) return;
        // Subtracting 90 gives yaw 0 when facing +Z: dx 0, dz 1 yields atan2 90, so yaw 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
        float current = mob.getYRot();
        // Wrapping picks the shorter turn. A 350 degree gap becomes -10, then the clamp limits it
        // to maxStep per call.
        float delta = Mth.wrapDegrees(yaw - current);
        float clamped = Mth.clamp(delta, -maxStep, maxStep);
        setYaw(current + clamped);
    }

    /** Sets the entity, body and head yaw together. */
    protected void setYaw(float yaw) {
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
        mob.yHeadRot = yaw;
    }

    protected LivingEntity target() {
        return brain.target();
    }
}
