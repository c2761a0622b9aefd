/*
 * Holds the Naga in place for 32 ticks, invulnerable throughout. At age 12 it blasts every living
 * target within 10 blocks of its ground point with damage and knockback. start plays the rattle
 * and sends the aura and a ground warning timed to expire on the blast tick.
 */
package com.gartavia.naga.skill;

import com.gartavia.config.NagaConfig;
import com.gartavia.naga.NagaBrain;
import com.gartavia.naga.NagaColors;
import com.gartavia.naga.NagaFx;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * The enrage: a rattle, then a hiss blast that damages and knocks back everyone around the Naga.
 */
public final class FrenziedHiss extends NagaSkill {
	private static final int BLAST_TICK = 12;
	private static final int DURATION = 32;
	private static final double RADIUS = 10.0;

	public FrenziedHiss(NagaBrain brain) {
		super(brain);
	}

	@Override
	public String name() {
		return "frenzied_hiss";
	}

	@Override
	public void start() {
		super.start();
		naga.playSound(TFSounds.NAGA_RATTLE.get(), 5.0F, 0.55F);
		// The aura lasts 120 ticks, outliving the 32-tick skill by 88.
		NagaFx.aura(brain, naga, DURATION + 88);
		Vec3 pos = naga.position();
		// The warning lasts BLAST_TICK ticks at the ground-snapped position, ending as the blast
		// fires at age 12.
		NagaFx.warn(brain, new Vec3(pos.x, brain.groundY(pos.x, pos.z, pos.y), pos.z), RADIUS, BLAST_TICK, NagaColors.RAGE);
	}

	@Override
	public boolean invulnerable() {
		return true;
	}

	@Override
	protected boolean tick() {
		holdStill();

		if (age == BLAST_TICK) {
			Vec3 pos = naga.position();
			// The centre is recomputed at blast time rather than reused from start.
			Vec3 center = new Vec3(pos.x, brain.groundY(pos.x, pos.z, pos.y), pos.z);

			for (LivingEntity victim : brain.victimsAround(center, RADIUS, 4.0)) {
				// Knockback follows whether or not the damage lands. The hiss effect then uses the
				// same centre and radius.
				brain.damage(victim, NagaConfig.FRENZIED_HISS.multiplier.get());
				brain.knockFrom(victim, center, 0.9, 0.4);
			}

			NagaFx.hiss(brain, center, RADIUS);
			brain.shake(center, 1.4F, 28.0F, 18);
			naga.playSound(TFSounds.NAGA_HISS.get(), 5.0F, 0.5F);
		}

		return age < DURATION;
	}
}
