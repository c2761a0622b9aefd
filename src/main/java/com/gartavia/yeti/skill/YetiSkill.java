/*
 * Gathers the helpers that every yeti move uses on top of BossSkill: playing sounds at a point in
 * the mob's own sound source, the flat facing vector, turning towards the target, and picking a
 * grounded leap landing. It also reports that every yeti move blocks melee.
 */
package com.gartavia.yeti.skill;

import com.gartavia.common.BossSkill;
import com.gartavia.yeti.YetiBrain;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.AlphaYeti;

/**
 * Base for the Alpha Yeti's moves, carrying the helpers they share.
 */
public abstract class YetiSkill extends BossSkill<AlphaYeti, YetiBrain> {
    protected YetiSkill(YetiBrain brain) {
        super(brain);
    }

    /** Every move is a swing it commits to. */
    @Override
    public boolean blocksMelee() {
        return true;
    }

    protected void sound(Holder<SoundEvent> sound, Vec3 at, float volume, float pitch) {
        sound(sound.value(), at, volume, pitch);
    }

    protected void sound(SoundEvent sound, Vec3 at, float volume, float pitch) {
        this.brain.level().playSound(null, at.x, at.y, at.z, sound, this.mob.getSoundSource(), volume, pitch);
    }

    protected Vec3 forward() {
        // A pitch of 0 gives a horizontal unit vector taken from the yaw alone.
        return Vec3.directionFromRotation(0.0F, this.mob.getYRot());
    }

    protected void faceTarget(float maxStep) {
        LivingEntity target = target();
        if (target != null) {
            face(target.position(), maxStep);
        }
    }

    /** A landing spot aimed at the target, standing on the real ground. */
    protected Vec3 landing(LivingEntity target, double maxDistance) {
        Vec3 from = this.mob.position();
        Vec3 flat = new Vec3(target.getX() - from.x, 0.0D, target.getZ() - from.z);
        double d = flat.length();
        // Clamps only the horizontal offset: a target 30 blocks away with a maximum of 22 gives a
        // spot 22 blocks out on the same bearing, at the target's height before grounding.
        if (d > maxDistance) {
            flat = flat.scale(maxDistance / d);
        }
        return this.brain.ground(new Vec3(from.x + flat.x, target.getY(), from.z + flat.z));
    }
}
