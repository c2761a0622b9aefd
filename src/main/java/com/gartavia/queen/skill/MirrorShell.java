/*
 * The Snow Queen stands still behind a guarding shell, then bursts it with frost around her: early
 * and at full strength when the shell is struck, or weaker when the hold time runs out. start
 * plays the pose and shell effect for RAISE + hold ticks, tick raises the shell at RAISE, and
 * burst records burstAge so that later ticks only count down the recovery.
 */
package com.gartavia.queen.skill;

import com.gartavia.config.SnowQueenConfig;
import com.gartavia.queen.QueenBrain;
import com.gartavia.queen.QueenFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

public final class MirrorShell extends QueenSkill {
	private static final int RAISE = 8;
	private static final int RECOVER = 12;

	/**
	 * Ticks the shell stays up after raising, cut to 26 by start when enraged. Unenraged, the
	 * timeout burst comes at age 38 and tick stops returning true at age 50.
	 */
	private int hold = 30;
	/**
	 * -1 means no burst yet; once set, tick only waits out RECOVER.
	 */
	private int burstAge = -1;

	public MirrorShell(QueenBrain brain) {
		super(brain);
	}

	@Override
	public String name() {
		return "mirror_shell";
	}

	@Override
	public void start() {
		super.start();
		if (brain.enraged()) {
			hold = 26;
		}

		QueenFx.pose(brain, mob, QueenFx.POSE_GUARD, RAISE, RAISE + hold);
		QueenFx.shell(brain, mob, RAISE + hold);
		sound(SoundEvents.AMETHYST_BLOCK_CHIME, mob.position(), 2.0F, 0.7F);
	}

	@Override
	protected boolean tick() {
		brain.brake();
		faceTarget(10.0F);

		if (burstAge >= 0) {
			return age < burstAge + RECOVER;
		}

		if (age == RAISE) {
			brain.setShell(true);
			sound(SoundEvents.GLASS_PLACE, mob.position(), 2.0F, 0.6F);
		}

		// A hit only counts after the raising tick. Returning right after the struck burst keeps
		// the timeout check from firing a second burst in the same tick.
		if (age > RAISE && brain.shellStruck()) {
			burst(5.5D, 1.0D, 0.80D, 0.35D);
			return true;
		}

		if (age >= RAISE + hold) {
			burst(3.5D, 0.50D, 0.40D, 0.20D);
		}

		return true;
	}

	private void burst(double radius, double scale, double horizontal, double vertical) {
		burstAge = age;
		brain.setShell(false);

		Vec3 center = mob.position().add(0.0D, 1.2D, 0.0D);
		double multiplier = SnowQueenConfig.MIRROR_SHELL.multiplier.get() * scale;
		for (LivingEntity victim : brain.victimsAround(center, radius, 3.5D)) {
			brain.frost(victim, multiplier, center, horizontal, vertical);
		}

		QueenFx.shellBurst(brain, mob, center, radius);
		// Shake strength is 0.6 for the struck burst and 0.4 for the timeout one.
		brain.shake(center, (float) (0.40D * scale + 0.20D), 16.0F, 8);
		sound(TFSounds.SNOW_QUEEN_BREAK.get(), center, 2.0F, 1.0F);
		sound(SoundEvents.GLASS_BREAK, center, 2.0F, 0.7F);
	}

	@Override
	public void end() {
		// The shell flag is cleared here too, so a skill cut short before any burst does not leave
		// the brain shelled.
		brain.setShell(false);
	}
}
