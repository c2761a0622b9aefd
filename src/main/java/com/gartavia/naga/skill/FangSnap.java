/*
 * Schedules a number of bites in a cone ahead of the Naga, read from config when the skill is
 * built. Each bite damages, poisons and pushes back living targets. start sends one bite effect
 * that describes the whole schedule. tick keeps the Naga in place, turns it toward the target, and
 * fires snap when age reaches each slot.
 */
package com.gartavia.naga.skill;

import com.gartavia.config.NagaConfig;
import com.gartavia.naga.NagaBrain;
import com.gartavia.naga.NagaFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Short, wide, fast. A series of poisoning bites in a cone in front of the Naga.
 */
public final class FangSnap extends NagaSkill {
	/** Engage range. */
	public static final double TRIGGER_RANGE = 5.0;
	private static final double REACH = 4.6;
	private static final double HALF_ANGLE = 55.0;
	private static final int WINDUP = 10;
	private static final int INTERVAL = 9;

	/**
	 * The count is read once per instance. The same count feeds both the effect and the schedule.
	 */
	private final int snaps = NagaConfig.FANG_SNAPS.get();
	private int done;

	public FangSnap(NagaBrain brain) {
		super(brain);
	}

	@Override
	public String name() {
		return "fang_snap";
	}

	@Override
	public void start() {
		super.start();

		LivingEntity target = target();
		if (target != null) {
			face(target.position(), 360);
		}

		NagaFx.bite(brain, naga, REACH, HALF_ANGLE, WINDUP, INTERVAL, snaps);
		naga.playSound(TFSounds.NAGA_RATTLE.get(), 2.5F, 1.6F);
	}

	@Override
	protected boolean tick() {
		holdStill();
		LivingEntity target = target();
		if (target != null) {
			face(target.position(), 9);
		}

		// With snaps = 3, bites fall at age 10, 19 and 28, and tick returns false from age 36.
		// With snaps = 0 no bite fires and the skill ends at age 9.
		if (done < snaps && age == WINDUP + done * INTERVAL) {
			snap();
			done++;
		}

		return age < WINDUP + (snaps - 1) * INTERVAL + 8;
	}

	private void snap() {
		Vec3 origin = naga.position();
		Vec3 forward = Vec3.directionFromRotation(0, naga.getYRot());
		// The cosine of 55 degrees is about 0.574.
		double cos = Math.cos(Math.toRadians(HALF_ANGLE));

		for (LivingEntity victim : brain.victimsAround(origin, REACH, 3.0)) {
			double dx = victim.getX() - origin.x;
			double dz = victim.getZ() - origin.z;
			double distance = Math.sqrt(dx * dx + dz * dz);
			// Targets within 0.8 blocks horizontally are always hit. Farther ones need the cosine
			// between their flat offset and the unit facing vector to be at least cos, which means
			// within 55 degrees either side of facing.
			if (distance > 0.8 && (dx * forward.x + dz * forward.z) / distance < cos) {
				continue;
			}

			if (!brain.damage(victim, NagaConfig.FANG_SNAP.multiplier.get())) {
				continue;
			}

			victim.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0), naga);
			// Knocks along the offset from the Naga, so victims are pushed outward.
			brain.knock(victim, dx, dz, 0.35, 0.15);
		}

		// Here done still holds the count before this bite, so the pitch runs 0.6, 0.75, 0.9 over
		// three snaps.
		naga.playSound(SoundEvents.EVOKER_FANGS_ATTACK, 2.0F, 0.6F + done * 0.15F);
		naga.playSound(TFSounds.NAGA_HISS.get(), 1.5F, 1.3F);
	}
}
