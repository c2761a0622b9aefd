/*
 * Runs a Twilight Forest Hydra boss one tick at a time. On its first enabled tick it raises max
 * health and sets the phase flags from the current health ratio. After that, each tick ticks
 * hazards, stops everything once the hydra is dying, and forces a phase-entry skill when health
 * first falls past a threshold. Otherwise it advances the active skill until `update()` returns
 * false. While no skill runs, the per-skill and global cooldowns count down, and a random skill
 * allowed at the current target distance is started. Skills share per-head aim overrides with the
 * brain through `aim`, `release` and `mouth`; ending a skill clears every override and resets the
 * cooldowns, scaled down or up in phase three.
 */
package com.gartavia.hydra;

import com.gartavia.GartaVia;
import com.gartavia.common.BossBrain;
import com.gartavia.config.HydraConfig;
import com.gartavia.hydra.skill.EmberRain;
import com.gartavia.hydra.skill.FlameSweep;
import com.gartavia.hydra.skill.HydraSkill;
import com.gartavia.hydra.skill.InfernoCrown;
import com.gartavia.hydra.skill.JawStrike;
import com.gartavia.hydra.skill.MagmaStomp;
import com.gartavia.hydra.skill.MagmaVolley;
import com.gartavia.hydra.skill.RegrowthRoar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.Hydra;
import twilightforest.entity.boss.HydraHead;
import twilightforest.entity.boss.HydraHeadContainer;

public final class HydraBrain extends BossBrain<Hydra> {
    /**
     * Sizes the aim arrays and the loops that clear them; every head index passed to these methods
     * must also be valid for `mob.hc`, which is indexed without a bounds check.
     */
    public static final int HEADS = 7;

    /**
     * Fixed id handed to `applyModifier` for the max-health change made in `initialize`.
     */
    private static final UUID HEALTH_UUID = UUID.fromString("9b2f6c41-7d3e-4a58-b1c9-5e0a8d4f2c19");
    /**
     * `selectSkill` starts nothing while `distanceTo(target)` is above this value.
     */
    private static final double SKILL_RANGE = 32.0D;
    /**
     * Distance in blocks from the point above the head, along its facing, to the mouth point
     * returned by `mouth`.
     */
    private static final double MOUTH_OFFSET = 3.0D;

    /**
     * Ordinals index `cooldowns`, so the order of constants fixes which slot belongs to each
     * skill.
     */
    private enum SkillId { MAGMA_VOLLEY, FLAME_SWEEP, JAW_STRIKE, MAGMA_STOMP, INFERNO_CROWN, EMBER_RAIN }

    /**
     * Remaining ticks per skill, counted down only on ticks when no skill is running.
     */
    private final int[] cooldowns = new int[SkillId.values().length];
    /**
     * When a head's flag is false, `mouth` falls back to that head entity's own rotation instead
     * of the stored aimYaw/aimPitch.
     */
    private final boolean[] aiming = new boolean[HEADS];
    private final float[] aimYaw = new float[HEADS];
    private final float[] aimPitch = new float[HEADS];
    /**
     * `currentId` stays null for RegrowthRoar, which therefore never gets a per-skill cooldown.
     */
    @Nullable private HydraSkill current;
    @Nullable private SkillId currentId;
    /**
     * Counts down only while idle and must reach 0 before `selectSkill` acts, so the first skill
     * can start no earlier than the 60th idle tick.
     */
    private int globalCooldown = 60;
    private boolean initialized;
    /**
     * Both stage flags only ever go from false to true, so each phase entry fires once per brain.
     */
    private boolean stageTwo;
    private boolean stageThree;

    public HydraBrain(final Hydra hydra) {
        super(hydra);
    }

    @Override
    protected double skillKnockback() {
        return HydraConfig.SKILL_KNOCKBACK.get();
    }

    @Override
    protected boolean isAlly(final LivingEntity entity) {
        // Any Hydra counts as an ally, whichever instance it is.
        return entity instanceof Hydra;
    }

    @Override
    public double attack() {
        // Product of two config values, e.g. a base of 10 and a multiplier of 1.5 give 15.
        return HydraConfig.BASE_ATTACK.get() * HydraConfig.ATTACK_MULTIPLIER.get();
    }

    public Hydra hydra() {
        return this.mob;
    }

    public boolean enraged() {
        return this.stageThree;
    }

    public HydraHeadContainer head(int index) {
        return this.mob.hc[index];
    }

    public boolean headAlive(int index) {
        return HydraHeads.alive(this.mob.hc[index]);
    }

    /**
     * Keeps the given indices whose heads are alive, in order and with duplicates kept; e.g. (0,
     * 2, 5) with head 2 dead gives [0, 5], and no candidates gives an empty list.
     */
    public List<Integer> aliveHeads(int... candidates) {
        final List<Integer> result = new ArrayList<>();
        for(final int index : candidates) {
            if(this.headAlive(index)) {
                result.add(index);
            }
        }
        return result;
    }

    /**
     * The override lasts until `release`, `endCurrent` or `stopAll` clears it.
     */
    public void aim(int index, float yaw, float pitch) {
        this.aiming[index] = true;
        this.aimYaw[index] = yaw;
        this.aimPitch[index] = pitch;
    }

    public void release(int index) {
        this.aiming[index] = false;
    }

    public boolean aiming(int index) {
        return this.aiming[index];
    }

    public float aimYaw(int index) {
        return this.aimYaw[index];
    }

    public float aimPitch(int index) {
        return this.aimPitch[index];
    }

    public Vec3 headPos(int index) {
        return this.mob.hc[index].headEntity.position().add(0.0D, 1.0D, 0.0D);
    }

    /**
     * `directionFromRotation` takes pitch first; pitch 0 and yaw 0 give (0, 0, 1), so the mouth
     * sits 3 blocks along +Z from the point one block above the head.
     */
    public Vec3 mouth(int index) {
        float yaw = this.aimYaw[index];
        float pitch = this.aimPitch[index];
        if(!this.aiming[index]) {
            final HydraHead head = this.mob.hc[index].headEntity;
            yaw = head.getYRot();
            pitch = head.getXRot();
        }
        return this.headPos(index).add(Vec3.directionFromRotation(pitch, yaw).scale(MOUTH_OFFSET));
    }

    public void tick() {
        // With the hydra disabled, any running skill is ended so its cooldowns apply, but hazards,
        // stages and cooldown countdowns are left frozen.
        if(!HydraConfig.ENABLED.get()) {
            if(this.current != null) {
                this.endCurrent();
            }
            return;
        }

        if(!this.initialized) {
            this.initialize();
        }

        // Hazards are ticked before the death check, so they still advance on the tick the hydra
        // is found dying.
        this.tickHazards();
        if(this.mob.isDeadOrDying()) {
            this.stopAll();
            return;
        }

        // The 120-tick aura is resent every 100 ticks, so consecutive auras overlap by 20 ticks.
        if(this.stageThree && this.mob.tickCount % 100 == 0) {
            HydraFx.aura(this, this.mob, 120);
        }

        // A forced phase skill uses this whole tick: the running skill is not updated and no
        // cooldown counts down.
        if(this.checkStages()) {
            return;
        }

        // While a skill runs, the cooldowns are neither decremented nor checked.
        if(this.current != null) {
            if(!this.current.update()) {
                this.endCurrent();
            }
            return;
        }

        for(int i = 0; i < this.cooldowns.length; i++) {
            if(this.cooldowns[i] > 0) {
                this.cooldowns[i]--;
            }
        }
        if(this.globalCooldown > 0) {
            this.globalCooldown--;
        }

        this.selectSkill();
    }

    /**
     * Runs before the first `checkStages`. The health modifier is applied before the ratio is
     * read, and the flags are set from that ratio, so a hydra already below a threshold on its
     * first tick never gets that phase's entry skill. `HEALTH_MULTIPLIER` is passed minus one,
     * e.g. 2.0 becomes 1.0.
     */
    private void initialize() {
        this.initialized = true;
        this.applyModifier(Attributes.MAX_HEALTH, HEALTH_UUID, "Twilight Boss Plus health", HydraConfig.HEALTH_MULTIPLIER.get() - 1.0D, true);
        final float ratio = this.healthRatio();
        this.stageTwo = ratio <= HydraConfig.PHASE_TWO_HEALTH.get();
        this.stageThree = ratio <= HydraConfig.PHASE_THREE_HEALTH.get();
    }

    /**
     * Returns true only when a skill was forced. If the crown is disabled or there is no target,
     * stage two is set silently and stage three is checked on the same tick. If both thresholds
     * are crossed at once and the crown is forced, the stage three roar follows on a later tick.
     * The roar needs no target.
     */
    private boolean checkStages() {
        final float ratio = this.healthRatio();
        if(!this.stageTwo && ratio <= HydraConfig.PHASE_TWO_HEALTH.get()) {
            this.stageTwo = true;
            GartaVia.debug("Hydra {} entered phase two at health ratio {}", this.mob.getId(), ratio);
            if(HydraConfig.INFERNO_CROWN.enabled.get() && this.target() != null) {
                this.forceSkill(SkillId.INFERNO_CROWN, new InfernoCrown(this));
                return true;
            }
        }
        if(!this.stageThree && ratio <= HydraConfig.PHASE_THREE_HEALTH.get()) {
            this.stageThree = true;
            GartaVia.debug("Hydra {} entered phase three at health ratio {}", this.mob.getId(), ratio);
            if(HydraConfig.REGROWTH_ROAR.enabled.get()) {
                this.forceSkill(null, new RegrowthRoar(this));
                return true;
            }
        }
        return false;
    }

    /**
     * Ending the running skill first makes its cooldowns and the global interval apply before the
     * forced skill replaces it.
     */
    private void forceSkill(@Nullable final SkillId id, HydraSkill skill) {
        if(this.current != null) {
            this.endCurrent();
        }
        this.startSkill(id, skill);
    }

    /**
     * Each skill has its own distance band. At 10 blocks in stage one, for example, volley (above
     * 6) and sweep (below 20) qualify if ready, while jaw and stomp depend on their own range
     * constants. Stage two adds crown below 18 blocks and ember rain at any distance within
     * `SKILL_RANGE`.
     */
    private void selectSkill() {
        if(this.globalCooldown > 0) {
            return;
        }
        final LivingEntity target = this.target();
        if(target == null) {
            return;
        }
        final double distance = this.mob.distanceTo(target);
        if(distance > SKILL_RANGE) {
            return;
        }

        final List<SkillId> options = new ArrayList<>();
        if(this.ready(SkillId.MAGMA_VOLLEY, HydraConfig.MAGMA_VOLLEY) && distance > 6.0D) {
            options.add(SkillId.MAGMA_VOLLEY);
        }
        if(this.ready(SkillId.FLAME_SWEEP, HydraConfig.FLAME_SWEEP) && distance < 20.0D) {
            options.add(SkillId.FLAME_SWEEP);
        }
        if(this.ready(SkillId.JAW_STRIKE, HydraConfig.JAW_STRIKE) && distance > JawStrike.MIN_RANGE && distance < JawStrike.MAX_RANGE) {
            options.add(SkillId.JAW_STRIKE);
        }
        if(this.ready(SkillId.MAGMA_STOMP, HydraConfig.MAGMA_STOMP) && distance < MagmaStomp.TRIGGER_RANGE) {
            options.add(SkillId.MAGMA_STOMP);
        }
        if(this.stageTwo) {
            if(this.ready(SkillId.INFERNO_CROWN, HydraConfig.INFERNO_CROWN) && distance < 18.0D) {
                options.add(SkillId.INFERNO_CROWN);
            }
            if(this.ready(SkillId.EMBER_RAIN, HydraConfig.EMBER_RAIN)) {
                options.add(SkillId.EMBER_RAIN);
            }
        }
        if(options.isEmpty()) {
            return;
        }

        // Every eligible skill has the same chance.
        final SkillId chosen = options.get(this.mob.getRandom().nextInt(options.size()));
        this.startSkill(chosen, this.create(chosen));
    }

    private HydraSkill create(SkillId id) {
        return switch(id) {
            case MAGMA_VOLLEY -> new MagmaVolley(this);
            case FLAME_SWEEP -> new FlameSweep(this);
            case JAW_STRIKE -> new JawStrike(this);
            case MAGMA_STOMP -> new MagmaStomp(this);
            case INFERNO_CROWN -> new InfernoCrown(this);
            case EMBER_RAIN -> new EmberRain(this);
        };
    }

    private HydraConfig.Skill config(SkillId id) {
        return switch(id) {
            case MAGMA_VOLLEY -> HydraConfig.MAGMA_VOLLEY;
            case FLAME_SWEEP -> HydraConfig.FLAME_SWEEP;
            case JAW_STRIKE -> HydraConfig.JAW_STRIKE;
            case MAGMA_STOMP -> HydraConfig.MAGMA_STOMP;
            case INFERNO_CROWN -> HydraConfig.INFERNO_CROWN;
            case EMBER_RAIN -> HydraConfig.EMBER_RAIN;
        };
    }

    /**
     * A skill is ready only if it is enabled in config and its own cooldown has reached zero; the
     * global cooldown is checked separately in `selectSkill`.
     */
    private boolean ready(SkillId id, HydraConfig.Skill config) {
        return config.enabled.get() && this.cooldowns[id.ordinal()] <= 0;
    }

    private void startSkill(@Nullable SkillId id, HydraSkill skill) {
        this.current = skill;
        this.currentId = id;
        GartaVia.debug("Hydra {} starts skill {}", this.mob.getId(), skill.name());
        skill.start();
    }

    /**
     * The fields are cleared before `skill.end()`, so any call back into the brain from `end()`
     * sees no active skill.
     */
    private void endCurrent() {
        final HydraSkill skill = this.current;
        final SkillId id = this.currentId;
        this.current = null;
        this.currentId = null;
        if(skill == null) {
            return;
        }

        skill.end();
        for(int i = 0; i < HEADS; i++) {
            this.aiming[i] = false;
        }

        // In phase three both cooldowns are scaled by the rage multiplier, e.g. a 200-tick
        // cooldown with 0.5 becomes 100. `Math.max` keeps a longer cooldown that is already
        // pending. The global interval is reset even when there is no id, as with RegrowthRoar.
        double multiplier = 1.0D;
        if(this.stageThree) {
            multiplier = HydraConfig.RAGE_COOLDOWN_MULTIPLIER.get();
        }
        if(id != null) {
            this.cooldowns[id.ordinal()] = Math.max(this.cooldowns[id.ordinal()], (int)(this.config(id).cooldown.get() * multiplier));
        }
        this.globalCooldown = (int)(HydraConfig.SKILL_INTERVAL.get() * multiplier);
        GartaVia.debug("Hydra {} ends skill {}", this.mob.getId(), skill.name());
    }

    /**
     * Aim is cleared even when no skill was running, and hazards are cleared last.
     */
    public void stopAll() {
        if(this.current != null) {
            this.endCurrent();
        }
        for(int i = 0; i < HEADS; i++) {
            this.aiming[i] = false;
        }
        this.clearHazards();
    }
}
