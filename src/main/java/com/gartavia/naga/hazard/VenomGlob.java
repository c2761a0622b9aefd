/*
 * Runs a venom projectile as a hazard that only counts ticks until its flight time is up. Then it
 * splashes, poisons and leaves a VenomPool at the landing point. The arc is sent solely by
 * announce, and tick never resends it.
 */
package com.gartavia.naga.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;
import com.gartavia.naga.NagaFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A ballistic venom blob. Server-side it only tracks the clock; the arc that players see is one VFX packet
 * carrying the whole parabola, emitted by {@link #announce(BossBrain)}.
 */
public final class VenomGlob implements BossHazard {
	/**
	 * The splash damage, the glob effect and the follow-up pool all use this radius, so the splash
	 * and the pool cover the same circle.
	 */
	public static final double SPLASH_RADIUS = 2.6;

	private final Vec3 origin;
	private final Vec3 velocity;
	private final double gravity;
	private final int flight;
	private final Vec3 landing;
	private final double splashMultiplier;
	private final double poolMultiplier;
	private final int poolTicks;
	private int age;

	public VenomGlob(Vec3 origin, Vec3 velocity, double gravity, int flight, Vec3 landing,
			double splashMultiplier, double poolMultiplier, int poolTicks) {
		this.origin = origin;
		this.velocity = velocity;
		this.gravity = gravity;
		this.flight = flight;
		this.landing = landing;
		this.splashMultiplier = splashMultiplier;
		this.poolMultiplier = poolMultiplier;
		this.poolTicks = poolTicks;
	}

	public void announce(BossBrain<?> brain) {
		NagaFx.glob(brain, origin, velocity, gravity, flight, landing, SPLASH_RADIUS);
	}

	@Override
	public boolean tick(BossBrain<?> brain) {
		// With flight = 20, ticks 1 to 19 return true and tick 20 lands. A flight of zero or less
		// lands on the first tick.
		age++;
		if (age < flight) {
			return true;
		}

		// Splash first, then leave a pool at the landing point.
		for (LivingEntity victim : brain.victimsAround(landing, SPLASH_RADIUS, 2.5)) {
			// Poison for 60 ticks at amplifier 0 is added only when damage reports a hit, with the
			// mob credited as its source.
			if (brain.damage(victim, splashMultiplier)) {
				victim.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0), brain.mob());
			}
		}

		brain.level().playSound(null, this.landing.x, this.landing.y, this.landing.z,
				SoundEvents.SLIME_SQUISH, SoundSource.HOSTILE, 1.5F, 0.6F);

		// The pool gets the glob's pool multiplier and lifetime. Returning false afterwards
		// reports the glob done after its single landing tick.
		VenomPool pool = new VenomPool(this.landing, SPLASH_RADIUS, poolTicks, poolMultiplier);
		brain.addHazard(pool);
		pool.announce(brain);
		return false;
	}
}
