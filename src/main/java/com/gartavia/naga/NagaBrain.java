/*
 * Runs the Naga's skill system, driven by one tick() call per tick. The first enabled tick applies
 * health and attack modifiers and restores phases from current health. Later ticks advance
 * hazards, check for phase changes, and run at most one skill until its update returns false.
 * endCurrent then sets that skill's cooldown and a global cooldown. Per-skill and global cooldowns
 * count down only on ticks with no skill running, and a new skill is picked only when both allow
 * it. Phase transitions can force a skill, interrupting whatever runs.
 */
package com.gartavia.naga;

import com.gartavia.GartaVia;
import com.gartavia.common.BossBrain;
import com.gartavia.config.NagaConfig;
import com.gartavia.naga.skill.BurrowAmbush;
import com.gartavia.naga.skill.FangSnap;
import com.gartavia.naga.skill.FrenziedHiss;
import com.gartavia.naga.skill.NagaSkill;
import com.gartavia.naga.skill.QuakeSlam;
import com.gartavia.naga.skill.SerpentLunge;
import com.gartavia.naga.skill.TailLash;
import com.gartavia.naga.skill.VenomBreath;
import com.gartavia.naga.skill.VenomSpit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.entity.PartEntity;

import twilightforest.entity.ai.goal.NagaMovementPattern;
import twilightforest.entity.boss.Naga;

public final class NagaBrain extends BossBrain<Naga> {
	private static final UUID HEALTH_UUID = UUID.fromString("5d3b7a52-6f0e-4b8e-9b1a-2a7c1e0f4a11");
	private static final UUID ATTACK_UUID = UUID.fromString("8a1f2c34-0b6d-4e2a-9f3c-7d5e6b4a2c22");
	private static final UUID RAGE_SPEED_UUID = UUID.fromString("c7e4d9a1-3f2b-4c8d-a6e5-1b9f0d3c4e33");
	/**
	 * Targets farther than this many blocks never trigger a skill.
	 */
	private static final double SKILL_RANGE = 40.0D;

	private final Naga naga;
	/**
	 * Indexed by SkillId ordinal.
	 */
	private final int[] cooldowns = new int[SkillId.values().length];

	@Nullable
	private NagaSkill current;
	@Nullable
	private SkillId currentId;
	/**
	 * Starting at 40 delays the first skill by 40 idle ticks after the brain is created.
	 */
	private int globalCooldown = 40;
	private boolean initialized;
	private boolean stageTwo;
	private boolean stageThree;
	private boolean pendingDaze;

	public NagaBrain(Naga naga) {
		super(naga);
		this.naga = naga;
	}

	@Override
	protected double skillKnockback() {
		return NagaConfig.SKILL_KNOCKBACK.get();
	}

	@Override
	protected boolean isAlly(LivingEntity entity) {
		return entity instanceof Naga;
	}

	public Naga naga() {
		return naga;
	}

	public boolean busy() {
		return current != null;
	}

	public boolean invulnerable() {
		return current != null && current.invulnerable();
	}

	public boolean blocksMelee() {
		return current != null && current.blocksMelee();
	}

	public boolean enraged() {
		return stageThree;
	}

	public void tick() {
		if (!NagaConfig.ENABLED.get()) {
			if (current != null) endCurrent();
			return;
		}

		if (!initialized) initialize();

		// Hazards keep ticking even while the Naga is dying; only skills are stopped.
		tickHazards();

		if (naga.isDeadOrDying()) {
			if (current != null) endCurrent();
			return;
		}

		// Phase three shows an aura every 100 ticks.
		if (stageThree && naga.tickCount % 100 == 0) {
			NagaFx.aura(this, naga, 120);
		}

		// A phase change that forces a skill returns here, so that skill's first update waits
		// until the next tick.
		if (checkStages()) return;

		if (current != null) {
			if (!current.update()) endCurrent();
			return;
		}

		if (pendingDaze) {
			pendingDaze = false;
			naga.getMovementPattern().doDaze();
		}

		// Cooldowns only count down while no skill runs, so time spent in a skill does not shorten
		// them.
		for (int i = 0; i < cooldowns.length; i++) {
			if (cooldowns[i] > 0) cooldowns[i]--;
		}
		if (globalCooldown > 0) globalCooldown--;

		selectSkill();
	}

	private void initialize() {
		initialized = true;
		naga.setInvisible(false);

		// The config multiplier minus one is the modifier amount: a multiplier of 1.5 gives 0.5.
		applyModifier(Attributes.MAX_HEALTH, HEALTH_UUID, "Twilight Boss Plus health",
				NagaConfig.HEALTH_MULTIPLIER.get() - 1.0D, true);
		applyModifier(Attributes.ATTACK_DAMAGE, ATTACK_UUID, "Twilight Boss Plus attack",
				NagaConfig.ATTACK_MULTIPLIER.get() - 1.0D, false);

		// Restore the phases from the current health, e.g. after the boss was loaded.
		float ratio = healthRatio();
		// Setting the flags here, for example ratio 0.5 against a phase-two threshold of 0.6,
		// stops checkStages from replaying that phase's forced skill.
		stageTwo = ratio <= NagaConfig.PHASE_TWO_HEALTH.get();
		stageThree = ratio <= NagaConfig.PHASE_THREE_HEALTH.get();

		if (stageThree) applyRageSpeed();
	}

	private void applyRageSpeed() {
		applyTransient(Attributes.MOVEMENT_SPEED, RAGE_SPEED_UUID, "Twilight Boss Plus rage speed",
				NagaConfig.RAGE_SPEED_BONUS.get());
	}

	private boolean checkStages() {
		float ratio = healthRatio();

		// If the burrow cannot be forced, the flag is still set and the phase-three check runs
		// this tick. If health crossed both thresholds at once and the burrow starts, phase three
		// fires next tick and interrupts it.
		if (!stageTwo && ratio <= NagaConfig.PHASE_TWO_HEALTH.get()) {
			stageTwo = true;
			GartaVia.debug("Naga {} entered phase two at health ratio {}", naga.getId(), ratio);
			if (NagaConfig.BURROW_AMBUSH.enabled.get() && target() != null) {
				forceSkill(SkillId.BURROW_AMBUSH, new BurrowAmbush(this));
				return true;
			}
		}

		if (!stageThree && ratio <= NagaConfig.PHASE_THREE_HEALTH.get()) {
			stageThree = true;
			applyRageSpeed();
			GartaVia.debug("Naga {} entered phase three at health ratio {}", naga.getId(), ratio);
			if (NagaConfig.FRENZIED_HISS.enabled.get()) {
				// A null id means ending the hiss sets only the global cooldown.
				forceSkill(null, new FrenziedHiss(this));
				return true;
			}
		}

		return false;
	}

	private void forceSkill(@Nullable SkillId id, NagaSkill skill) {
		// The running skill is ended first so its end() and cooldowns still run.
		if (current != null) endCurrent();
		startSkill(id, skill);
	}

	private void selectSkill() {
		if (globalCooldown > 0) return;

		LivingEntity target = target();
		if (target == null || naga.isDazed() || naga.isCharging()) return;

		double distance = naga.distanceTo(target);
		if (distance > SKILL_RANGE) return;

		// Tail lash and fang snap may start in any movement state; the rest only while circling.
		if (ready(SkillId.TAIL_LASH, NagaConfig.TAIL_LASH) && TailLash.shouldTrigger(this)) {
			startSkill(SkillId.TAIL_LASH, new TailLash(this));
			return;
		}

		if (ready(SkillId.FANG_SNAP, NagaConfig.FANG_SNAP) && distance < FangSnap.TRIGGER_RANGE) {
			startSkill(SkillId.FANG_SNAP, new FangSnap(this));
			return;
		}

		if (naga.getMovementPattern().getState() != NagaMovementPattern.MovementState.CIRCLE) return;

		List<SkillId> options = new ArrayList<>();
		// Distance windows: lunge beyond 7, spit beyond 5, quake under 14, breath under 12, chain
		// beyond 6; the burrow has none.
		if (ready(SkillId.SERPENT_LUNGE, NagaConfig.SERPENT_LUNGE) && distance > 7.0D) options.add(SkillId.SERPENT_LUNGE);
		if (ready(SkillId.VENOM_SPIT, NagaConfig.VENOM_SPIT) && distance > 5.0D) options.add(SkillId.VENOM_SPIT);
		if (stageTwo) {
			if (ready(SkillId.QUAKE_SLAM, NagaConfig.QUAKE_SLAM) && distance < 14.0D) options.add(SkillId.QUAKE_SLAM);
			if (ready(SkillId.BURROW_AMBUSH, NagaConfig.BURROW_AMBUSH)) options.add(SkillId.BURROW_AMBUSH);
		}
		if (stageThree) {
			if (ready(SkillId.VENOM_BREATH, NagaConfig.VENOM_BREATH) && distance < 12.0D) options.add(SkillId.VENOM_BREATH);
			if (ready(SkillId.SERPENT_CHAIN, NagaConfig.SERPENT_CHAIN) && distance > 6.0D) options.add(SkillId.SERPENT_CHAIN);
		}

		if (options.isEmpty()) return;

		// Each eligible skill is equally likely.
		SkillId chosen = options.get(naga.getRandom().nextInt(options.size()));
		startSkill(chosen, create(chosen));
	}

	private NagaSkill create(SkillId id) {
		return switch (id) {
			case SERPENT_LUNGE -> new SerpentLunge(this, 1, NagaConfig.LUNGE_WINDUP.get(),
					NagaConfig.SERPENT_LUNGE.multiplier.get());
			// The chain uses three fifths of the lunge windup in integer math, at least 6. A
			// windup of 20 gives 12; a windup of 8 gives 4, raised to 6.
			case SERPENT_CHAIN -> new SerpentLunge(this, NagaConfig.CHAIN_COUNT.get(),
					Math.max(6, NagaConfig.LUNGE_WINDUP.get() * 3 / 5), NagaConfig.SERPENT_CHAIN.multiplier.get());
			case VENOM_SPIT -> new VenomSpit(this);
			case TAIL_LASH -> new TailLash(this);
			case QUAKE_SLAM -> new QuakeSlam(this);
			case BURROW_AMBUSH -> new BurrowAmbush(this);
			case VENOM_BREATH -> new VenomBreath(this);
			case FANG_SNAP -> new FangSnap(this);
		};
	}

	private boolean ready(SkillId id, NagaConfig.Skill config) {
		return config.enabled.get() && cooldowns[id.ordinal()] <= 0;
	}

	private void startSkill(@Nullable SkillId id, NagaSkill skill) {
		current = skill;
		currentId = id;
		GartaVia.debug("Naga {} starts skill {}", naga.getId(), skill.name());
		skill.start();
	}

	private void endCurrent() {
		// Fields are cleared before end() so busy() is false during it and a nested endCurrent or
		// stopAll does nothing.
		NagaSkill skill = current;
		SkillId id = currentId;
		current = null;
		currentId = null;
		if (skill == null) return;

		skill.end();

		// The rage multiplier scales both cooldowns, truncated to int: a cooldown of 100 at 0.5
		// becomes 50.
		double multiplier = stageThree ? NagaConfig.RAGE_COOLDOWN_MULTIPLIER.get() : 1.0D;
		if (id != null) cooldowns[id.ordinal()] = (int) (config(id).cooldown.get() * multiplier);
		globalCooldown = (int) (NagaConfig.SKILL_INTERVAL.get() * multiplier);
		GartaVia.debug("Naga {} ends skill {}", naga.getId(), skill.name());
	}

	private NagaConfig.Skill config(SkillId id) {
		return switch (id) {
			case SERPENT_LUNGE -> NagaConfig.SERPENT_LUNGE;
			case VENOM_SPIT -> NagaConfig.VENOM_SPIT;
			case TAIL_LASH -> NagaConfig.TAIL_LASH;
			case QUAKE_SLAM -> NagaConfig.QUAKE_SLAM;
			case BURROW_AMBUSH -> NagaConfig.BURROW_AMBUSH;
			case VENOM_BREATH -> NagaConfig.VENOM_BREATH;
			case SERPENT_CHAIN -> NagaConfig.SERPENT_CHAIN;
			case FANG_SNAP -> NagaConfig.FANG_SNAP;
		};
	}

	/**
	 * The daze is deferred until the first tick with no skill running.
	 */
	public void requestDaze() {
		pendingDaze = true;
	}

	public void stopAll() {
		if (current != null) endCurrent();
		clearHazards();
	}

	public List<Entity> activeSegments() {
		List<Entity> result = new ArrayList<>();
		PartEntity<?>[] parts = naga.getParts();
		if (parts == null) return result;
		for (PartEntity<?> part : parts) {
			// Only parts wider than 0.1 are counted as active segments.
			if (part.getBbWidth() > 0.1F) result.add(part);
		}
		return result;
	}

	/**
	 * The ordinals index cooldowns. Both exhaustive switches must gain a case for any new constant
	 * or they will not compile.
	 */
	private enum SkillId {
		SERPENT_LUNGE,
		VENOM_SPIT,
		TAIL_LASH,
		QUAKE_SLAM,
		BURROW_AMBUSH,
		VENOM_BREATH,
		SERPENT_CHAIN,
		FANG_SNAP
	}
}
