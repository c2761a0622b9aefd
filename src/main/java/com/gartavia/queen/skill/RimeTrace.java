/*
 * For RISE ticks the Queen flies toward a spot 5.5 blocks above her. On the first local tick a
 * RimeTrail hazard is created and registered with the brain. After that, each tick moves the trail
 * head toward the target, every second tick adds a node, and after draw ticks the trail is closed.
 * RECOVER more ticks pass before tick stops returning true.
 */
package com.gartavia.queen.skill;

import com.gartavia.config.SnowQueenConfig;
import com.gartavia.queen.QueenBrain;
import com.gartavia.queen.QueenFx;
import com.gartavia.queen.hazard.RimeTrail;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * The Queen rises, then draws a {@link RimeTrail} along the ground that
 * moves toward her target.
 */
public final class RimeTrace extends QueenSkill {
	private static final int RISE = 14;
	private static final int RECOVER = 10;
	private static final int BLOOM = 16;
	private static final double RADIUS = 1.3D;

	/**
	 * Ticks spent drawing, 60 when enraged; with nodes on even ticks that gives 25 nodes (local 0
	 * to 48), or 30.
	 */
	private int draw = 50;
	/**
	 * Largest horizontal distance in blocks the trail head moves per tick.
	 */
	private double speed = 0.24D;
	private Vec3 spot = Vec3.ZERO;
	private Vec3 point = Vec3.ZERO;
	@Nullable
	private RimeTrail trail;

	public RimeTrace(QueenBrain brain) {
		super(brain);
	}

	@Override
	public String name() {
		return "rime_trace";
	}

	@Override
	public void start() {
		super.start();
		if (brain.enraged()) {
			draw = 60;
			speed = 0.27D;
		}

		spot = above(mob.position(), 5.5D);
		QueenFx.pose(brain, mob, QueenFx.POSE_BREATH, RISE, RISE + draw);
		sound(TFSounds.SNOW_QUEEN_AMBIENT.get(), mob.position(), 2.0F, 0.8F);
	}

	@Override
	protected boolean tick() {
		LivingEntity target = target();

		if (age < RISE) {
			brain.fly(spot, 0.40D, 0.30D);
			faceTarget(15.0F);
			return true;
		}

		brain.brake();
		int local = age - RISE;

		if (local == 0) {
			Vec3 from = mob.position();
			Vec3 aim = target != null ? target.position() : from;
			Vec3 start = from.lerp(aim, 0.4D);
			// Start the trail on the ground, part of the way from her toward the target.
			point = brain.ground(new Vec3(start.x, Math.max(from.y - 2.0D, aim.y + 1.0D), start.z));
			trail = new RimeTrail(RADIUS, SnowQueenConfig.RIME_TRACE.multiplier.get());
			brain.addHazard(trail);

			QueenFx.trace(brain, mob, draw);
			sound(SoundEvents.POWDER_SNOW_STEP, point, 2.0F, 0.6F);
		}

		if (local < draw && trail != null) {
			if (target != null) {
				// Move the trail point toward the target at a fixed speed, snapped to the ground.
				Vec3 flat = new Vec3(target.getX() - point.x, 0.0D, target.getZ() - point.z);
				double distance = flat.length();
				if (distance > 0.001D) {
					// The step is capped at the remaining distance so the head lands on the target
					// instead of overshooting: at 0.1 blocks away the scale is min(0.24, 0.1) /
					// 0.1 = 1, a full step onto the target.
					Vec3 step = flat.scale(Math.min(speed, distance) / distance);
					// The ground probe starts one block above the higher of the head and the
					// target.
					double reference = Math.max(point.y, target.getY()) + 1.0D;
					double x = point.x + step.x;
					double z = point.z + step.z;
					point = new Vec3(x, brain.groundY(x, z, reference), z);
				}
			}

			brain.faceToward(point, 12.0F);

			if (local % 2 == 0) {
				trail.add(point, BLOOM);
				QueenFx.traceNode(brain, mob, point, BLOOM, RADIUS);
			}
			if (local % 8 == 0) {
				sound(SoundEvents.POWDER_SNOW_STEP, point, 1.4F, 0.8F);
			}
		}

		if (local == draw && trail != null) {
			trail.close();
		}

		// Unenraged this stays true until local 60, which is age 74.
		return local < draw + RECOVER;
	}

	@Override
	public void end() {
		// Closing here as well covers a skill cut short before local reaches draw.
		if (trail != null) {
			trail.close();
		}
	}
}
