/*
 * Shared base for the boss's skills. It holds the victim, swapping a dead or removed one for the
 * brain's current focus, and gives helpers to damp the boss's motion, face a point, play sounds
 * from the boss's sound source and aim at a body center. start does nothing unless overridden.
 */
package com.gartavia.urghast.skill;

import com.gartavia.common.BossSkill;
import com.gartavia.urghast.UrGhastBrain;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.UrGhast;

/** Base for the boss's skills: tracks/refreshes the victim and centralizes the small presentation helpers. */
public abstract class UrGhastSkill extends BossSkill<UrGhast, UrGhastBrain> {
    @Nullable
    protected LivingEntity victim;

    protected UrGhastSkill(UrGhastBrain brain, @Nullable LivingEntity target) {
        super(brain);
        this.victim = target;
    }

    @Override
    public void start() {
    }

    protected boolean valid() {
        // The replacement from focus may itself be null, in which case this returns false and
        // callers stop.
        if (victim == null || !victim.isAlive() || victim.isRemoved()) {
            victim = brain.focus();
        }
        return victim != null;
    }

    /** Damp residual movement so the boss holds its spot. */
    protected void hover() {
        // Scaling by 0.6 every tick leaves about 8% of the speed after five ticks (0.6^5 ≈ 0.078).
        mob.setDeltaMovement(mob.getDeltaMovement().scale(0.6));
    }

    /** Looks at the point and turns the body to face it horizontally. */
    protected void stare(Vec3 point) {
        mob.getLookControl().setLookAt(point.x, point.y, point.z, 10.0F, 500.0F);
        double dx = point.x - mob.getX();
        double dz = point.z - mob.getZ();
        if (dx * dx + dz * dz > 1.0E-4) {
            // atan2 gives the angle from +x; subtracting 90 turns it into a yaw where 0 faces +z.
            // The distance check skips turning when the point is almost straight above or below.
            setYaw((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        }
    }

    protected void sound(Holder<SoundEvent> sound, Vec3 at, float volume, float pitch) {
        sound(sound.value(), at, volume, pitch);
    }

    protected void sound(SoundEvent sound, Vec3 at, float volume, float pitch) {
        brain.level().playSound(null, at.x, at.y, at.z, sound, mob.getSoundSource(), volume, pitch);
    }

    protected Vec3 aim(LivingEntity target) {
        // Aims at the target's mid-height rather than its feet.
        return target.position().add(0, target.getBbHeight() * 0.5, 0);
    }
}
