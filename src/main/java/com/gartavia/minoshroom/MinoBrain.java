/*
 * Per-boss controller driven by tick: it applies health and attack multipliers once, tracks two
 * health thresholds that unlock stages, and runs at most one skill at a time. Queued stun and rush
 * requests, forced stage-entry skills and random selection all go through startSkill, and every
 * finish goes through endCurrent, which sets the per-skill and global cooldowns. Cooldowns count
 * down only on ticks when no skill is running. Stage three scales them by the rage multiplier
 * while adding a speed bonus and extra rush charges.
 */
package com.gartavia.minoshroom;

import com.gartavia.GartaVia;
import com.gartavia.common.BossBrain;
import com.gartavia.config.MinoConfig;
import com.gartavia.minoshroom.skill.AxeCleave;
import com.gartavia.minoshroom.skill.AxeFissure;
import com.gartavia.minoshroom.skill.BullRage;
import com.gartavia.minoshroom.skill.GoreRush;
import com.gartavia.minoshroom.skill.LabyrinthQuake;
import com.gartavia.minoshroom.skill.MinoSkill;
import com.gartavia.minoshroom.skill.MyceliumSnare;
import com.gartavia.minoshroom.skill.SporeBurst;
import com.gartavia.minoshroom.skill.Stunned;
import com.gartavia.minoshroom.skill.Whirlwind;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import twilightforest.entity.boss.Minoshroom;

public final class MinoBrain extends BossBrain<Minoshroom> {

    private static final UUID HEALTH_UUID = UUID.fromString("4c1e7b93-2d5a-4f08-b6e1-8a3d9c2f5b66");
    private static final UUID ATTACK_UUID = UUID.fromString("e7a24d18-5b3c-4a9f-8e2d-1c6b0f4a7d77");
    private static final UUID RAGE_SPEED_UUID = UUID.fromString("1f8d3a6c-9e2b-4d71-a5c4-6b0e2d9f3a88");
    private static final double SKILL_RANGE = 32.0;

    /**
     * Ordinals index the cooldowns array; Stunned and BullRage run without an id and so leave no
     * per-skill cooldown.
     */
    private enum SkillId {
        GORE_RUSH, AXE_FISSURE, SPORE_BURST, WHIRLWIND, LABYRINTH_QUAKE, MYCELIUM_SNARE, AXE_CLEAVE
    }

    private final int[] cooldowns = new int[SkillId.values().length];

    @Nullable
    private MinoSkill current;
    @Nullable
    private SkillId currentId;
    /**
     * Starts at 40, so no skill is picked until 40 idle ticks have passed after the brain is
     * created.
     */
    private int globalCooldown = 40;
    private boolean initialized;
    private boolean stageTwo;
    private boolean stageThree;
    private boolean pendingStun;
    private boolean pendingRush;

    public MinoBrain(Minoshroom mino) {
        super(mino);
    }

    public Minoshroom mino() {
        return mob;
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

    @Override
    protected double skillKnockback() {
        return MinoConfig.SKILL_KNOCKBACK.get();
    }

    @Override
    protected boolean isAlly(LivingEntity entity) {
        return entity instanceof Minoshroom;
    }

    public boolean stunned() {
        return current instanceof Stunned;
    }

    public boolean enraged() {
        return stageThree;
    }

    /** Queues a stun that starts once no skill is running. */
    public void requestStun() {
        pendingStun = true;
    }

    /** Queues a quick gore rush that starts once no skill is running. */
    public void requestRush() {
        pendingRush = true;
    }

    public void tick() {
        // While disabled, a running skill is ended and nothing else runs, including hazard ticks.
        if (!MinoConfig.ENABLED.get()) {
            if (current != null) endCurrent();
            return;
        }
        if (!initialized) initialize();
        // Hazards tick before the death check; on death stopAll ends the skill and clears them.
        tickHazards();
        if (mob.isDeadOrDying()) {
            stopAll();
            return;
        }

        // The aura lasts 120 ticks and is renewed every 100, so it overlaps without gaps.
        if (stageThree && mob.tickCount % 100 == 0) {
            MinoFx.aura(this, mob, 120);
        }

        if (checkStages()) return;

        if (current != null) {
            // While a skill runs nothing counts down and no other skill can start.
            if (!current.update()) endCurrent();
            return;
        }

        // A queued stun beats and drops a queued rush; with STUN_TICKS at zero or below the
        // request is discarded and the tick goes on.
        if (pendingStun) {
            pendingStun = false;
            pendingRush = false;
            if (MinoConfig.STUN_TICKS.get() > 0) {
                startSkill(null, new Stunned(this, MinoConfig.STUN_TICKS.get()));
                return;
            }
        }
        if (pendingRush) {
            pendingRush = false;
            if (target() != null) {
                // A requested rush has a fixed windup of 8 and one charge but is filed under
                // GORE_RUSH, so it still sets that skill's cooldown; without a target the request
                // is simply dropped.
                startSkill(SkillId.GORE_RUSH, new GoreRush(this, 8, 1));
                return;
            }
        }

        for (int i = 0; i < cooldowns.length; i++) {
            if (cooldowns[i] > 0) cooldowns[i]--;
        }
        if (globalCooldown > 0) globalCooldown--;
        selectSkill();
    }

    private void initialize() {
        initialized = true;
        // Config values are whole multipliers, so 1.0 is subtracted to get the bonus: a multiplier
        // of 2.0 gives an amount of 1.0.
        applyModifier(Attributes.MAX_HEALTH, HEALTH_UUID, "Twilight Boss Plus health",
            MinoConfig.HEALTH_MULTIPLIER.get() - 1.0, true);
        applyModifier(Attributes.ATTACK_DAMAGE, ATTACK_UUID, "Twilight Boss Plus attack",
            MinoConfig.ATTACK_MULTIPLIER.get() - 1.0, false);
        // Stage flags are set from current health without forcing the stage skills, so a boss that
        // is already hurt on its first tick skips them.
        float ratio = healthRatio();
        stageTwo = ratio <= MinoConfig.PHASE_TWO_HEALTH.get();
        stageThree = ratio <= MinoConfig.PHASE_THREE_HEALTH.get();
        if (stageThree) applyRageSpeed();
    }

    private void applyRageSpeed() {
        applyTransient(Attributes.MOVEMENT_SPEED, RAGE_SPEED_UUID,
            "Twilight Boss Plus rage speed", MinoConfig.RAGE_SPEED_BONUS.get());
    }

    private boolean checkStages() {
        float ratio = healthRatio();
        if (!stageTwo && ratio <= MinoConfig.PHASE_TWO_HEALTH.get()) {
            stageTwo = true;
            GartaVia.debug("Minoshroom {} entered phase two at health ratio {}", mob.getId(), ratio);
            // Without a target or with the quake disabled, phase two is entered silently and the
            // phase-three check still runs this tick.
            if (MinoConfig.LABYRINTH_QUAKE.enabled.get() && target() != null) {
                forceSkill(SkillId.LABYRINTH_QUAKE, new LabyrinthQuake(this));
                return true;
            }
        }
        // If both thresholds are crossed at once and the quake is forced, this check runs next
        // tick and, if BullRage is enabled, it then ends the quake.
        if (!stageThree && ratio <= MinoConfig.PHASE_THREE_HEALTH.get()) {
            stageThree = true;
            applyRageSpeed();
            GartaVia.debug("Minoshroom {} entered phase three at health ratio {}", mob.getId(), ratio);
            if (MinoConfig.BULL_RAGE.enabled.get()) {
                forceSkill(null, new BullRage(this));
                return true;
            }
        }
        return false;
    }

    /**
     * Ending the running skill first lets its cooldowns apply before the forced one starts; queued
     * stun and rush are dropped.
     */
    private void forceSkill(@Nullable SkillId id, MinoSkill skill) {
        if (current != null) endCurrent();
        pendingStun = false;
        pendingRush = false;
        startSkill(id, skill);
    }

    private void selectSkill() {
        if (globalCooldown > 0) return;
        LivingEntity target = target();
        // Skills are only chosen while the boss stands on the ground.
        if (target == null || !mob.onGround()) return;
        double distance = mob.distanceTo(target);
        if (distance > SKILL_RANGE) return;
        boolean sight = mob.hasLineOfSight(target);

        List<SkillId> options = new ArrayList<>();
        // Each skill has its own distance window; at 10 blocks with line of sight in stage one,
        // the options are GORE_RUSH, AXE_FISSURE and SPORE_BURST.
        if (ready(SkillId.GORE_RUSH, MinoConfig.GORE_RUSH) && sight
            && distance > 5.0 && distance < 22.0) {
            options.add(SkillId.GORE_RUSH);
        }
        if (ready(SkillId.AXE_FISSURE, MinoConfig.AXE_FISSURE) && distance < 14.0) {
            options.add(SkillId.AXE_FISSURE);
        }
        if (ready(SkillId.SPORE_BURST, MinoConfig.SPORE_BURST) && distance < 18.0) {
            options.add(SkillId.SPORE_BURST);
        }
        if (ready(SkillId.AXE_CLEAVE, MinoConfig.AXE_CLEAVE) && distance < 4.5) {
            options.add(SkillId.AXE_CLEAVE);
        }
        if (stageTwo) {
            if (ready(SkillId.WHIRLWIND, MinoConfig.WHIRLWIND) && distance < 10.0) {
                options.add(SkillId.WHIRLWIND);
            }
            if (ready(SkillId.LABYRINTH_QUAKE, MinoConfig.LABYRINTH_QUAKE) && distance < 12.0) {
                options.add(SkillId.LABYRINTH_QUAKE);
            }
            if (ready(SkillId.MYCELIUM_SNARE, MinoConfig.MYCELIUM_SNARE) && sight
                && distance > 4.0 && distance < 18.0) {
                options.add(SkillId.MYCELIUM_SNARE);
            }
        }
        if (options.isEmpty()) return;

        SkillId chosen = options.get(mob.getRandom().nextInt(options.size()));
        startSkill(chosen, create(chosen));
    }

    private MinoSkill create(SkillId id) {
        int charges = 1;
        // Stage three gives the gore rush two charges instead of one.
        if (stageThree) charges = 2;
        return switch (id) {
            case GORE_RUSH -> new GoreRush(this, MinoConfig.RUSH_WINDUP.get(), charges);
            case AXE_FISSURE -> new AxeFissure(this);
            case SPORE_BURST -> new SporeBurst(this);
            case WHIRLWIND -> new Whirlwind(this);
            case LABYRINTH_QUAKE -> new LabyrinthQuake(this);
            case MYCELIUM_SNARE -> new MyceliumSnare(this);
            case AXE_CLEAVE -> new AxeCleave(this);
        };
    }

    /**
     * Must cover every SkillId, matching the config passed to ready in selectSkill.
     */
    private MinoConfig.Skill config(SkillId id) {
        return switch (id) {
            case GORE_RUSH -> MinoConfig.GORE_RUSH;
            case AXE_FISSURE -> MinoConfig.AXE_FISSURE;
            case SPORE_BURST -> MinoConfig.SPORE_BURST;
            case WHIRLWIND -> MinoConfig.WHIRLWIND;
            case LABYRINTH_QUAKE -> MinoConfig.LABYRINTH_QUAKE;
            case MYCELIUM_SNARE -> MinoConfig.MYCELIUM_SNARE;
            case AXE_CLEAVE -> MinoConfig.AXE_CLEAVE;
        };
    }

    private boolean ready(SkillId id, MinoConfig.Skill config) {
        return config.enabled.get() && cooldowns[id.ordinal()] <= 0;
    }

    /**
     * Fields are set before start so the skill sees the brain as busy while starting.
     */
    private void startSkill(@Nullable SkillId id, MinoSkill skill) {
        current = skill;
        currentId = id;
        GartaVia.debug("Minoshroom {} starts skill {}", mob.getId(), skill.name());
        skill.start();
    }

    private void endCurrent() {
        MinoSkill skill = current;
        SkillId id = currentId;
        // Fields are cleared before end is called, so the brain already reads as idle inside it.
        current = null;
        currentId = null;
        if (skill == null) return;
        skill.end();

        double multiplier = 1.0;
        if (stageThree) multiplier = MinoConfig.RAGE_COOLDOWN_MULTIPLIER.get();
        if (id != null) {
            // Math.max keeps a longer cooldown already in place; in stage three a cooldown of 200
            // with a multiplier of 0.5 becomes 100, truncated to whole ticks.
            cooldowns[id.ordinal()] = Math.max(cooldowns[id.ordinal()],
                (int) (config(id).cooldown.get() * multiplier));
        }
        // The global cooldown is overwritten, not maxed, after every skill including stuns.
        globalCooldown = (int) (MinoConfig.SKILL_INTERVAL.get() * multiplier);
        GartaVia.debug("Minoshroom {} ends skill {}", mob.getId(), skill.name());
    }

    public void stopAll() {
        if (current != null) endCurrent();
        clearHazards();
    }
}
