/*
 * Shared base for Snow Queen skills. It binds the generic boss skill to the SnowQueen and its
 * QueenBrain and reports that melee is blocked while a skill runs. It also gives subclasses
 * helpers for playing a sound at a point, turning toward the target, and lifting a point above the
 * ground.
 */
package com.gartavia.queen.skill;

import com.gartavia.common.BossSkill;
import com.gartavia.queen.QueenBrain;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.SnowQueen;

public abstract class QueenSkill extends BossSkill<SnowQueen, QueenBrain> {
	protected QueenSkill(QueenBrain brain) {
		super(brain);
	}

	@Override
	public boolean blocksMelee() {
		return true;
	}

	protected void sound(Holder<SoundEvent> sound, Vec3 at, float volume, float pitch) {
		sound(sound.value(), at, volume, pitch);
	}

	protected void sound(SoundEvent sound, Vec3 at, float volume, float pitch) {
		// A null player excludes no one from hearing the sound, which plays on the mob's own sound
		// source.
		brain.level().playSound(null, at.x, at.y, at.z, sound, mob.getSoundSource(), volume, pitch);
	}

	protected void faceTarget(float step) {
		LivingEntity target = target();
		if (target != null) {
			brain.faceToward(target.position(), step);
		}
	}

	/** {@code height} blocks above the point or the ground below it, whichever is higher. */
	protected Vec3 above(Vec3 point, double height) {
		// For a point at y 64 over ground at 66 with height 5.5, floor is 66 and the result sits
		// at y 71.5.
		double floor = Math.max(point.y, brain.groundY(point.x, point.z, point.y + 3.0D));
		return new Vec3(point.x, floor + height, point.z);
	}
}
