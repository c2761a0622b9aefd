/*
 * Holds the Naga still while it faces its target and launches it upward at age 10. It slams once
 * the Naga lands, or after a timeout, damaging targets near the landing and spawning three ring
 * hazards. The only extra state is slamTick, where -1 means still winding up or airborne. Once
 * slam records the age, tick switches to an 8-tick recovery.
 */
package com.gartavia.naga.skill;

import com.gartavia.common.RingWave;
import com.gartavia.config.NagaConfig;
import com.gartavia.naga.NagaBrain;
import com.gartavia.naga.NagaColors;
import com.gartavia.naga.NagaFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Leap and slam down.
 *
 * <p>The shockwave is three {@link RingWave} hazards with staggered delays.
 */
public final class QuakeSlam extends NagaSkill {
	private static final int LEAP_TICK = 10;
	private static final int MAX_AIR = 30;
	private static final double CENTER_RADIUS = 3.5;
	private static final double WAVE_SPEED = 0.55;
	private static final double WAVE_RADIUS = 16.0;
	private static final double WAVE_THICKNESS = 1.4;
	/**
	 * The same delays go to the RingWave constructors and to the quake effect, so editing them
	 * changes damage timing and visuals together.
	 */
	private static final int[] WAVE_DELAYS = { 0, 9, 18 };

	private int slamTick = -1;

	public QuakeSlam(NagaBrain brain) {
		super(brain);
	}

	@Override
	public String name() {
		return "quake_slam";
	}

	@Override
	public void start() {
		super.start();
		Vec3 pos = naga.position();
		// The warning lasts LEAP_TICK + 14 = 24 ticks from start.
		NagaFx.warn(brain, new Vec3(pos.x, brain.groundY(pos.x, pos.z, pos.y), pos.z), CENTER_RADIUS, LEAP_TICK + 14, NagaColors.DANGER);
		naga.playSound(TFSounds.NAGA_RATTLE.get(), 3.0F, 0.7F);
	}

	@Override
	protected boolean tick() {
		if (slamTick < 0) {
			holdStill();
			LivingEntity target = target();
			if (target != null) {
				face(target.position(), 10);
			}

			if (age == LEAP_TICK) {
				Vec3 motion = naga.getDeltaMovement();
				// Only the vertical velocity is replaced; horizontal motion is kept.
				naga.setDeltaMovement(motion.x, 0.9, motion.z);
				naga.needsSync = true;
			}

			// Slam on landing, or after a timeout if she never lands.
			boolean landed = age > LEAP_TICK + 4 && naga.onGround();
			if (landed || age > LEAP_TICK + MAX_AIR) {
				slam();
			}
			return true;
		}

		holdStill();
		// With a slam at age 20, the skill ends from age 28.
		return age < slamTick + 8;
	}

	private void slam() {
		this.slamTick = age;
		Vec3 pos = naga.position();
		Vec3 center = new Vec3(pos.x, brain.groundY(pos.x, pos.z, pos.y), pos.z);

		for (LivingEntity victim : brain.victimsAround(center, CENTER_RADIUS, 3.0)) {
			brain.damage(victim, NagaConfig.QUAKE_SLAM.multiplier.get());
			brain.knockFrom(victim, center, 0.6, 0.45);
		}

		double waveMultiplier = NagaConfig.QUAKE_WAVE_MULTIPLIER.get();
		for (int delay : WAVE_DELAYS) {
			// Adds one wave per delay, each sharing centre, speed, reach, thickness and the config
			// multiplier. The waves are handed to the brain, not ticked here.
			brain.addHazard(new RingWave(center, WAVE_SPEED, WAVE_RADIUS, WAVE_THICKNESS, delay, waveMultiplier));
		}

		NagaFx.quake(brain, center, CENTER_RADIUS, WAVE_SPEED, WAVE_RADIUS, WAVE_DELAYS);
		brain.shake(center, 1.0F, 24.0F, 14);
		naga.level().playSound(null, center.x, center.y, center.z,
				SoundEvents.GENERIC_EXPLODE, naga.getSoundSource(), 1.4F, 0.6F);
	}
}
