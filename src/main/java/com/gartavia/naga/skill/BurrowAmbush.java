/*
 * Runs a four-stage ambush: the Naga dives, chases its target while hidden, telegraphs an eruption
 * point, then bursts out there and recovers. The fields stage and stageAge drive the switch in
 * tick, and next advances the stage and resets the counter. Both lockEruption and erupt call next.
 * The flag hidden is read by invulnerable and blocksMelee and is set only through hide, which also
 * toggles invisibility and sends the burrow effect.
 */
package com.gartavia.naga.skill;

import com.gartavia.config.NagaConfig;
import com.gartavia.naga.NagaBrain;
import com.gartavia.naga.NagaColors;
import com.gartavia.naga.NagaFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Dive, pursue underground, erupt under the target.
 *
 * <p>While burrowed the Naga is invisible, invulnerable and cannot be hit in melee.
 */
public final class BurrowAmbush extends NagaSkill {
	/**
	 * All durations count stageAge, which reads 1 on the first tick of each stage.
	 */
	private static final int DIVE_TICKS = 10;
	private static final int MAX_CHASE = 70;
	private static final int WARN_TICKS = 24;
	private static final int RECOVER_TICKS = 12;
	private static final double RADIUS = 3.5;
	private static final double CHASE_SPEED = 1.5;

	private int stage;
	private int stageAge;
	private Vec3 eruption = Vec3.ZERO;
	private boolean hidden;

	public BurrowAmbush(NagaBrain brain) {
		super(brain);
	}

	@Override
	public String name() {
		return "burrow_ambush";
	}

	@Override
	public void start() {
		super.start();
		// The dive burst uses a fixed radius of 2.5 and big = false, unlike the full-radius
		// eruption.
		NagaFx.erupt(brain, brain.ground(naga.position()), 2.5, false);
		naga.playSound(SoundEvents.ROOTED_DIRT_BREAK, 2.0F, 0.6F);
		naga.playSound(TFSounds.NAGA_HISS.get(), 2.0F, 0.7F);
	}

	@Override
	public boolean invulnerable() {
		return hidden;
	}

	@Override
	public boolean blocksMelee() {
		return hidden;
	}

	@Override
	protected boolean tick() {
		stageAge++;
		LivingEntity target = target();

		switch (stage) {
			case 0 -> {
				holdStill();
				// Hides at stageAge 5, halfway through the dive, so the Naga stays visible for the
				// first ticks of it.
				if (stageAge == DIVE_TICKS / 2) {
					hide(true);
				}
				if (stageAge >= DIVE_TICKS) {
					next();
				}
			}
			case 1 -> {
				// Without a target, the eruption locks onto the Naga's own position at once.
				if (target == null) {
					lockEruption(naga.position());
					return true;
				}

				// Repaths on stageAge 1, 6, 11 and so on, not every tick.
				if (stageAge % 5 == 1) {
					naga.getNavigation().moveTo(target, CHASE_SPEED);
				}

				double dx = target.getX() - naga.getX();
				double dz = target.getZ() - naga.getZ();
				// Locks when the squared horizontal distance drops under 6.25, which is within 2.5
				// blocks, or after 70 chase ticks. Height is ignored.
				if (dx * dx + dz * dz < 2.5 * 2.5 || stageAge >= MAX_CHASE) {
					lockEruption(target.position());
				}
			}
			case 2 -> {
				// Move toward the eruption point while the warning runs.
				naga.getNavigation().moveTo(eruption.x, eruption.y, eruption.z, CHASE_SPEED);
				// WARN_TICKS is also the lifetime of the warning, so the eruption fires on the
				// tick the telegraph expires.
				if (stageAge >= WARN_TICKS) {
					erupt();
				}
			}
			default -> {
				// Recovery after the eruption.
				if (stageAge >= RECOVER_TICKS) {
					return false;
				}
			}
		}

		return true;
	}

	private void next() {
		stage++;
		stageAge = 0;
	}

	private void lockEruption(Vec3 pos) {
		// The y is replaced with brain.groundY for that column, passing the position's own y as
		// its third argument.
		this.eruption = new Vec3(pos.x, brain.groundY(pos.x, pos.z, pos.y), pos.z);
		NagaFx.warn(brain, this.eruption, RADIUS, WARN_TICKS, NagaColors.DANGER);
		naga.playSound(TFSounds.NAGA_RATTLE.get(), 3.0F, 0.9F);
		next();
	}

	private void erupt() {
		naga.getNavigation().stop();
		// The teleport puts the Naga on the warned spot, the upward velocity of 0.85 gives the
		// hop, and needsSync flags the changed motion.
		naga.teleportTo(eruption.x, eruption.y, eruption.z);
		naga.setDeltaMovement(0, 0.85, 0);
		naga.needsSync = true;
		hide(false);

		for (LivingEntity victim : brain.victimsAround(eruption, RADIUS, 3.0)) {
			// Knockback is applied whether or not damage reports a hit, unlike the poison in the
			// venom hazards.
			brain.damage(victim, NagaConfig.BURROW_AMBUSH.multiplier.get());
			brain.knockFrom(victim, eruption, 0.35, 0.75);
		}

		NagaFx.erupt(brain, eruption, RADIUS, true);
		brain.shake(eruption, 1.2F, 20.0F, 12);
		naga.level().playSound(null, eruption.x, eruption.y, eruption.z,
				SoundEvents.GENERIC_EXPLODE, naga.getSoundSource(), 1.2F, 0.8F);
		naga.playSound(TFSounds.NAGA_HURT.get(), 2.5F, 0.6F);
		next();
	}

	private void hide(boolean value) {
		// The early return stops repeated calls, such as end after erupt, from resending the
		// burrow effect or toggling invisibility again.
		if (hidden == value) {
			return;
		}

		this.hidden = value;
		naga.setInvisible(value);
		NagaFx.burrow(brain, naga, value);
	}

	@Override
	public void end() {
		// Clears hidden if the skill stops while burrowed, so the Naga does not stay invisible and
		// invulnerable.
		hide(false);
		naga.getNavigation().stop();
	}
}
