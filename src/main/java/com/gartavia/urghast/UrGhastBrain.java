/*
 * Decides each tick what the Ur-Ghast boss does. It scales the boss's health once, tracks two
 * health-ratio stages, runs at most one skill at a time, and picks the next skill at random from
 * those off cooldown. tick advances hazards, then handles death, stage openers and any running
 * skill before cooldowns count down; a tantrum forces a tear storm, otherwise selectSkill may
 * start a skill. Every skill ends in endCurrent, which sets the per-skill and global cooldowns
 * that gate the next choice.
 */
package com.gartavia.urghast;

import com.gartavia.GartaVia;
import com.gartavia.common.BossBrain;
import com.gartavia.config.UrGhastConfig;
import com.gartavia.urghast.skill.CrimsonLightning;
import com.gartavia.urghast.skill.TearPrism;
import com.gartavia.urghast.skill.TearStorm;
import com.gartavia.urghast.skill.TearVolley;
import com.gartavia.urghast.skill.UrGhastSkill;
import com.gartavia.urghast.skill.WailingCone;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.UrGhast;
import twilightforest.entity.monster.CarminiteGhastguard;

public final class UrGhastBrain extends BossBrain<UrGhast> {
	private static final UUID HEALTH_UUID = UUID.fromString("e3a71c52-0f6d-4b9e-8c24-91d5b7a3f60e");
	private static final double SKILL_RANGE = 64.0D;

	private enum SkillId {
		TEAR_VOLLEY, WAILING_CONE, TEAR_PRISM, CRIMSON_LIGHTNING
	}

	/**
	 * Remaining ticks per skill, indexed by SkillId ordinal; they only count down on ticks with no
	 * skill running.
	 */
	private final int[] cooldowns = new int[SkillId.values().length];
	private @Nullable UrGhastSkill current;
	private @Nullable SkillId currentId;
	/**
	 * Starts at 60, so the boss waits at least 60 idle ticks before its first randomly chosen
	 * skill.
	 */
	private int globalCooldown = 60;
	private int tearIds;

	private boolean initialized;
	private boolean stageTwo;
	private boolean stageThree;

	public UrGhastBrain(UrGhast ghast) {
		super(ghast);
	}

	@Override
	protected double skillKnockback() {
		return UrGhastConfig.SKILL_KNOCKBACK.get();
	}

	@Override
	protected boolean isAlly(LivingEntity entity) {
		return entity instanceof CarminiteGhastguard;
	}

	@Override
	public double attack() {
		return UrGhastConfig.BASE_ATTACK.get() * UrGhastConfig.ATTACK_MULTIPLIER.get();
	}

	public UrGhast ghast() {
		return mob;
	}

	public boolean stageTwo() {
		return stageTwo;
	}

	public boolean enraged() {
		return stageThree;
	}

	/** An id for the next tear, derived from this boss's entity id. */
	public int nextTearId() {
		tearIds++;
		// Ids repeat every 1000 tears: for entity id 42 the first tear is 42001, and the 1001st is
		// 42001 again.
		return mob.getId() * 1000 + (tearIds % 1000);
	}

	public Vec3 center() {
		return mob.position().add(0.0D, mob.getBbHeight() * 0.5D, 0.0D);
	}

	/** A point in front of the body along the view direction. */
	public Vec3 mouth() {
		// A ghast 4 blocks wide puts this point 1.8 blocks ahead of its center.
		return center().add(mob.getViewVector(1.0F).scale(mob.getBbWidth() * 0.45D));
	}

	public @Nullable LivingEntity focus() {
		LivingEntity target = target();
		if (target != null) {
			return target;
		}

		// Without a target, fall back to the nearest eligible player in range.
		Player best = null;
		// Squared distances avoid a square root. The box is inflated by the same range, so players
		// in its corners farther than 64 blocks are filtered out here.
		double bestDistance = SKILL_RANGE * SKILL_RANGE;
		for (Player player : level().getEntitiesOfClass(Player.class, mob.getBoundingBox().inflate(SKILL_RANGE))) {
			if (!player.isAlive() || player.isCreative() || player.isSpectator()) {
				continue;
			}
			double distance = player.distanceToSqr(mob);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = player;
			}
		}
		return best;
	}

	/** Every living, non-creative, non-spectator player within {@code range}. */
	public List<Player> players(double range) {
		List<Player> result = new ArrayList<>();
		// Only the inflated bounding box limits this, so players near its corners can be farther
		// away than range.
		for (Player player : level().getEntitiesOfClass(Player.class, mob.getBoundingBox().inflate(range))) {
			if (player.isAlive() && !player.isCreative() && !player.isSpectator()) {
				result.add(player);
			}
		}
		return result;
	}

	public void tick() {
		if (!UrGhastConfig.ENABLED.get()) {
			if (current != null) {
				endCurrent();
			}
			return;
		}

		if (!initialized) {
			initialize();
		}

		// Hazards advance on every enabled tick, before the death check and even while a skill
		// runs.
		tickHazards();

		if (mob.isDeadOrDying()) {
			stopAll();
			return;
		}

		if (checkStages()) {
			return;
		}

		if (current != null) {
			// update returning false ends the skill; while a skill runs, the cooldowns below do
			// not count down.
			if (!current.update()) {
				endCurrent();
			}
			return;
		}

		for (int i = 0; i < cooldowns.length; i++) {
			if (cooldowns[i] > 0) {
				cooldowns[i]--;
			}
		}
		if (globalCooldown > 0) {
			globalCooldown--;
		}

		// A tantrum takes priority over the random pick and ignores the global cooldown. TearStorm
		// has no SkillId, so only the global cooldown is set when it ends.
		if (mob.isInTantrum()) {
			if (UrGhastConfig.TEAR_STORM.enabled.get()) {
				startSkill(null, new TearStorm(this));
			}
			return;
		}

		selectSkill();
	}

	private void initialize() {
		initialized = true;
		applyModifier(Attributes.MAX_HEALTH, HEALTH_UUID, "Twilight Boss Plus health",
				UrGhastConfig.HEALTH_MULTIPLIER.get() - 1.0D, true);

		// Stages are set from the current ratio without their openers, so a boss that starts below
		// a threshold does not force Tear Prism or Crimson Lightning.
		float ratio = healthRatio();
		stageTwo = ratio <= UrGhastConfig.PHASE_TWO_HEALTH.get();
		stageThree = ratio <= UrGhastConfig.PHASE_THREE_HEALTH.get();
	}

	private boolean checkStages() {
		float ratio = healthRatio();
		// If one hit drops the ratio below both thresholds, this branch forces Tear Prism and
		// returns. On the next tick stage three is set, and forceSkill cuts the prism short for
		// Crimson Lightning. If Tear Prism is disabled or there is no focus, the stage-three check
		// runs in this same tick.
		if (!stageTwo && ratio <= UrGhastConfig.PHASE_TWO_HEALTH.get()) {
			stageTwo = true;
			GartaVia.debug("Ur-Ghast {} entered phase two at health ratio {}", mob.getId(), ratio);

			// Phase two opens with Tear Prism.
			LivingEntity target = focus();
			if (UrGhastConfig.TEAR_PRISM.enabled.get() && target != null) {
				forceSkill(SkillId.TEAR_PRISM, new TearPrism(this, target));
				return true;
			}
		}

		if (!stageThree && ratio <= UrGhastConfig.PHASE_THREE_HEALTH.get()) {
			stageThree = true;
			GartaVia.debug("Ur-Ghast {} entered phase three at health ratio {}", mob.getId(), ratio);

			// Phase three opens with Crimson Lightning.
			LivingEntity target = focus();
			if (UrGhastConfig.CRIMSON_LIGHTNING.enabled.get() && target != null) {
				forceSkill(SkillId.CRIMSON_LIGHTNING, new CrimsonLightning(this, target));
				return true;
			}
		}
		return false;
	}

	private void forceSkill(SkillId id, UrGhastSkill skill) {
		if (current != null) {
			endCurrent();
		}
		startSkill(id, skill);
	}

	private void selectSkill() {
		if (globalCooldown > 0) {
			return;
		}

		LivingEntity target = focus();
		if (target == null) {
			return;
		}

		// Measured from the body center to the target's feet.
		double distance = center().distanceTo(target.position());
		if (distance > SKILL_RANGE) {
			return;
		}

		List<SkillId> options = new ArrayList<>();
		if (ready(SkillId.TEAR_VOLLEY, UrGhastConfig.TEAR_VOLLEY)) {
			options.add(SkillId.TEAR_VOLLEY);
		}
		if (ready(SkillId.WAILING_CONE, UrGhastConfig.WAILING_CONE) && distance < WailingCone.RANGE) {
			options.add(SkillId.WAILING_CONE);
		}
		if (stageTwo && ready(SkillId.TEAR_PRISM, UrGhastConfig.TEAR_PRISM) && distance < 48.0D) {
			options.add(SkillId.TEAR_PRISM);
		}
		if (stageThree && ready(SkillId.CRIMSON_LIGHTNING, UrGhastConfig.CRIMSON_LIGHTNING)) {
			options.add(SkillId.CRIMSON_LIGHTNING);
		}

		if (options.isEmpty()) {
			return;
		}

		// Each eligible skill is equally likely. WailingCone also needs the target closer than its
		// RANGE, and Tear Prism closer than 48 blocks.
		SkillId chosen = options.get(mob.getRandom().nextInt(options.size()));
		UrGhastSkill skill = switch (chosen) {
			case TEAR_VOLLEY -> new TearVolley(this, target);
			case WAILING_CONE -> new WailingCone(this, target);
			case TEAR_PRISM -> new TearPrism(this, target);
			case CRIMSON_LIGHTNING -> new CrimsonLightning(this, target);
		};
		startSkill(chosen, skill);
	}

	private UrGhastConfig.Skill config(SkillId id) {
		return switch (id) {
			case TEAR_VOLLEY -> UrGhastConfig.TEAR_VOLLEY;
			case WAILING_CONE -> UrGhastConfig.WAILING_CONE;
			case TEAR_PRISM -> UrGhastConfig.TEAR_PRISM;
			case CRIMSON_LIGHTNING -> UrGhastConfig.CRIMSON_LIGHTNING;
		};
	}

	private boolean ready(SkillId id, UrGhastConfig.Skill config) {
		return config.enabled.get() && cooldowns[id.ordinal()] <= 0;
	}

	/**
	 * id is null for TearStorm, which keeps it out of the per-skill cooldowns.
	 */
	private void startSkill(@Nullable SkillId id, UrGhastSkill skill) {
		current = skill;
		currentId = id;
		GartaVia.debug("Ur-Ghast {} starts skill {} at health ratio {}", mob.getId(), skill.name(), healthRatio());
		skill.start();
	}

	private void endCurrent() {
		UrGhastSkill skill = current;
		SkillId id = currentId;
		// Fields are cleared before end() runs, so the brain already counts as idle while the
		// skill cleans up.
		current = null;
		currentId = null;

		if (skill == null) {
			return;
		}
		skill.end();
		// Stop charging whether or not the skill finished.
		mob.setCharging(false);

		double multiplier = 1.0D;
		if (stageThree) {
			multiplier = UrGhastConfig.RAGE_COOLDOWN_MULTIPLIER.get();
		}
		if (id != null) {
			// max keeps a longer cooldown that is still pending. In stage three both cooldowns are
			// scaled: a 200-tick cooldown with a 0.5 multiplier becomes 100.
			cooldowns[id.ordinal()] = Math.max(cooldowns[id.ordinal()], (int) (config(id).cooldown.get() * multiplier));
		}
		globalCooldown = (int) (UrGhastConfig.SKILL_INTERVAL.get() * multiplier);
		GartaVia.debug("Ur-Ghast {} ends skill {}", mob.getId(), skill.name());
	}

	public void stopAll() {
		if (current != null) {
			endCurrent();
		}
		clearHazards();
	}
}
