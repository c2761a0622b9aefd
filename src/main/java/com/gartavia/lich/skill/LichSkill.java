package com.gartavia.lich.skill;

import com.gartavia.common.BossSkill;
import com.gartavia.lich.LichBrain;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.Lich;

/**
 * Shared footing for the lich's attacks: a typed handle on the caster, and the small actions (facing,
 * casting, sounding) every cast repeats.
 */
public abstract class LichSkill extends BossSkill<Lich, LichBrain> {

    /**
     * Held from construction, so the handle never changes during a cast.
     */
    protected final Lich lich;

    protected LichSkill(LichBrain brain) {
        super(brain);

        this.lich = brain.lich();
    }

    /** Turn body and head toward the target. */
    protected void lookAt(LivingEntity target) {
        face(target.position(), 30.0F);
        // Body and head both turn at most 30 degrees per call.
        lich.getLookControl().setLookAt(target, 30.0F, 30.0F);
    }

    /** The cast flourish: a main-hand swing. */
    protected void cast() {
        lich.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * Unwraps registry holders so both overloads play the same way.
     */
    protected void sound(Holder<SoundEvent> sound, Vec3 at, float volume, float pitch) {
        sound(sound.value(), at, volume, pitch);
    }

    protected void sound(SoundEvent sound, Vec3 at, float volume, float pitch) {
        // A null player sends the sound to every nearby player, in the lich's own sound category.
        brain.level().playSound(null, at.x, at.y, at.z, sound, lich.getSoundSource(), volume, pitch);
    }

    /** Where a beam from {@code from} to {@code to} actually carries, given walls. */
    protected Vec3 clip(Vec3 from, Vec3 to) {
        // Stops at the first block collider and ignores fluids. When nothing is hit the result is
        // {@code to} itself.
        return brain.level()
                .clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, lich))
                .getLocation();
    }

    /** Chest height of an entity. */
    protected static Vec3 chest(LivingEntity entity) {
        // 0.55 of the box height. A 1.8-block-tall entity gives 0.99 above its feet.
        return entity.position().add(0.0, entity.getBbHeight() * 0.55, 0.0);
    }
}
