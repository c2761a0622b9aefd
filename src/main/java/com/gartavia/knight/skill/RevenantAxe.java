package com.gartavia.knight.skill;

import com.gartavia.config.KnightConfig;
import com.gartavia.knight.KnightBrain;
import com.gartavia.knight.KnightColors;
import com.gartavia.knight.KnightFx;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.KnightPhantom;
import twilightforest.init.TFSounds;

/**
 * The thrown axe. It flies out along a curved arc past the target and returns along the opposite
 * side, hitting everything on its path. Damage and knockback are dealt by the thrower. In stage two
 * a second axe flies the mirrored arc with its own hit sets, so one target can be hit by both.
 */
public final class RevenantAxe extends KnightSkill {
	/**
	 * Ticks of wind-up before the throw; the flight tick count t is age minus this.
	 */
	private static final int WINDUP = 22;
	private static final double HIT_RADIUS = 1.3;

	private final KnightPhantom thrower;
	/**
	 * One hit set per pass and per axe, so each axe can hit a target once going out and once
	 * coming back.
	 */
	private final Set<Integer> hitOut = new HashSet<>();
	private final Set<Integer> hitBack = new HashSet<>();
	private final Set<Integer> hitOutTwin = new HashSet<>();
	private final Set<Integer> hitBackTwin = new HashSet<>();
	private Vec3 from = Vec3.ZERO, out = Vec3.ZERO, far = Vec3.ZERO, back = Vec3.ZERO, anchor = Vec3.ZERO;
	private int outTicks, backTicks;
	private boolean twin;

	public RevenantAxe(KnightBrain brain, KnightPhantom thrower, LivingEntity target) {
		super(brain, target);
		this.thrower = thrower;
	}

	@Override
	public String name() {
		return "RevenantAxe";
	}

	@Override
	public void start() {
		enlist(thrower);
		this.anchor = thrower.position();
		this.twin = brain.stageTwo();
		this.from = thrower.position().add(0, 1.8, 0);
		Vec3 aim = victim.position().add(0, 1.0, 0);
		// The arc bends sideways across the horizontal line of aim.
		Vec3 heading = horizontal(from, aim);
		// Horizontal distance only; height difference is ignored for sizing the arc and its
		// timing.
		double span = Math.sqrt(Math.pow(aim.x - from.x, 2) + Math.pow(aim.z - from.z, 2));
		this.far = new Vec3(aim.x + heading.x * 5, aim.y, aim.z + heading.z * 5); // the turn point, sails past the target
		Vec3 mid = from.add(far).scale(0.5);
		// Example: span 10 gives 4.5; span 4 gives 1.8, clamped up to 3; span 20 gives 9, clamped
		// to 8.
		double sweep = Mth.clamp(span * 0.45, 3.0, 8.0);           // how far the arc bends to the side
		if (mob.getRandom().nextBoolean()) sweep = -sweep;
		// Perpendicular to the horizontal aim direction; the random sign picks the left or right
		// arc.
		Vec3 side = new Vec3(-heading.z * sweep, 0, heading.x * sweep);
		this.out = mid.add(side);                                  // out along one side of the arc
		this.back = mid.subtract(side);                            // ...and home along the other
		// Example: span 10 gives 11, clamped up to 14 ticks; span 20 gives 22. The return leg
		// takes the same time.
		this.outTicks = Mth.clamp((int) (span * 1.1), 14, 26);
		this.backTicks = outTicks;
		KnightFx.gather(brain, thrower, WINDUP, KnightColors.KNIGHTMETAL);
		KnightFx.axe(brain, thrower, from, out, far, back, WINDUP, outTicks, backTicks, twin);
		sound(TFSounds.KNIGHT_PHANTOM_AMBIENT.get(), anchor, 1.5F, 0.6F);
		look(thrower, aim);
	}

	/** Quadratic Bezier curve from {@code a} to {@code c} with control point {@code b}. */
	public static Vec3 bezier(Vec3 a, Vec3 b, Vec3 c, double t) {
		double o = 1 - t;
		return a.scale(o * o).add(b.scale(2 * o * t)).add(c.scale(t * t));
	}

	/** Where the axe is after {@code t} flight ticks; {@code flip} mirrors the whole arc (the twin). */
	private Vec3 pos(int t, boolean flip) {
		Vec3 bend = flip ? back : out, home = flip ? out : back;
		// The outbound leg ends exactly at far when t equals outTicks.
		if (t <= outTicks) return bezier(from, bend, far, t / (double) outTicks);
		// The fraction is capped at 1, so any t past the full flight stays at from.
		return bezier(far, home, from, Math.min(1.0, (t - outTicks) / (double) backTicks));
	}

	@Override
	protected boolean tick() {
		if (!active(thrower)) return false;
		steer(thrower, anchor, 0.3);
		if (age < WINDUP) {
			if (valid()) look(thrower, victim.position());
			return true;
		}
		int t = age - WINDUP;
		if (t == 0) sound(TFSounds.KNIGHT_PHANTOM_THROW_AXE.get(), from, 2.0F, 0.5F);
		// The flight lasts outTicks + backTicks ticks; the tick where t equals that total still
		// sweeps the last segment.
		if (t > outTicks + backTicks) {
			sound(SoundEvents.ARMOR_EQUIP_IRON, from, 1.5F, 0.6F);
			return false;
		}
		// A sweep needs the position at t - 1, so tick 0 has no segment to check.
		if (t > 0) {
			sweep(t, false, hitOut, hitBack);
			if (twin) sweep(t, true, hitOutTwin, hitBackTwin);
		}
		if (t % 6 == 0) sound(SoundEvents.PLAYER_ATTACK_SWEEP, pos(t, false), 0.9F, 0.5F);
		look(thrower, pos(t, false));
		return true;
	}

	/** Damage every victim on this tick's flight segment. The outbound and homebound passes use
	 * separate hit sets, so each pass hits a target at most once (a target caught both ways is hit twice). */
	private void sweep(int t, boolean flip, Set<Integer> outSet, Set<Integer> backSet) {
		Vec3 prev = pos(t - 1, flip), cur = pos(t, flip);
		// The segment ending at t == outTicks still counts as outbound.
		Set<Integer> hit = t <= outTicks ? outSet : backSet;
		// The axe belongs to the thrower, so the thrower's brain deals the damage.
		KnightBrain owner = KnightBrain.of(thrower);
		Vec3 dir = cur.subtract(prev);
		for (LivingEntity e : brain.victimsOnSegment(prev, cur, HIT_RADIUS)) {
			// The id is recorded before the damage call, so a target whose damage fails is not
			// retried during this pass.
			if (!hit.add(e.getId())) continue;
			if (!owner.damage(e, KnightConfig.REVENANT_AXE.multiplier.get())) continue;
			owner.knock(e, dir.x, dir.z, 0.35, 0.15);
		}
	}
}
