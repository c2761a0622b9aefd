/*
 * Keeps a poison patch alive for a set number of ticks. Every tenth tick it damages and poisons
 * living targets inside its radius. announce sends its visual once, using the same centre, radius
 * and duration.
 */
package com.gartavia.naga.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;
import com.gartavia.naga.NagaFx;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Venom lingering on the ground, ticking toxin into anyone crossing it. */
public final class VenomPool implements BossHazard {
	private static final int PULSE = 10;

	private final Vec3 center;
	private final double radius;
	private final int duration;
	private final double multiplier;
	private int age;

	public VenomPool(Vec3 center, double radius, int duration, double multiplier) {
		this.center = center;
		this.radius = radius;
		this.duration = duration;
		this.multiplier = multiplier;
	}

	public void announce(BossBrain<?> brain) {
		NagaFx.pool(brain, center, radius, duration);
	}

	@Override
	public boolean tick(BossBrain<?> brain) {
		age++;

		// With duration 100, pulses land at ages 10, 20 and so on through 100, ten in all. The
		// pulse check runs before the lifetime check on the final tick.
		if (age % PULSE == 0) {
			for (LivingEntity victim : brain.victimsAround(center, radius, 1.5)) {
				if (brain.damage(victim, multiplier)) {
					// Poison here lasts 40 ticks, shorter than the glob's 60, and follows only a
					// damage call that returns true.
					victim.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 0), brain.mob());
				}
			}
		}

		return age < duration;
	}
}
