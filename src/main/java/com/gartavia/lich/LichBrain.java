/*
 * Runs the Lich's extra skills from tick(), which is called once per game tick and does nothing
 * for shadow clones. On the first run it applies the health and attack modifiers. After that it
 * checks for shield drops and rage, which can force a skill, and then either advances the running
 * skill or picks a new one. Only one skill runs at a time, held in current and currentId. While a
 * skill runs, cooldowns do not count down and the vanilla attacks of the Lich and its clones are
 * held back. endCurrent hands out per-skill and global cooldowns, which rage scales.
 */
package com.gartavia.lich;

import com.gartavia.GartaVia;
import com.gartavia.common.BossBrain;
import com.gartavia.config.LichConfig;
import com.gartavia.lich.skill.CorpseDetonation;
import com.gartavia.lich.skill.LichSkill;
import com.gartavia.lich.skill.LifeDrain;
import com.gartavia.lich.skill.ShadowBlink;
import com.gartavia.lich.skill.ShadowCrossfire;
import com.gartavia.lich.skill.ShieldBacklash;
import com.gartavia.lich.skill.SoulPrison;
import com.gartavia.lich.skill.TwilightCollapse;
import com.gartavia.lich.skill.TwilightConstellation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import twilightforest.entity.boss.Lich;
import twilightforest.entity.monster.LichMinion;

/**
 * Skill controller for the Twilight Lich. Applies the configured stat modifiers, reacts to shield
 * breaks and the rage threshold with forced skills, and otherwise picks a random ready skill by
 * phase, distance and line of sight. While a skill runs, the Lich's own attacks are held back.
 */
public final class LichBrain extends BossBrain<Lich> {

    /**
     * The ordinals index the cooldowns array. Twilight Collapse has no id, so it never gets a
     * per-skill cooldown.
     */
    private enum SkillId {
        SHADOW_CROSSFIRE,
        CONSTELLATION,
        SHIELD_BACKLASH,
        CORPSE_DETONATION,
        LIFE_DRAIN,
        SOUL_PRISON,
        SHADOW_BLINK
    }

    /**
     * Fixed ids for the health and attack modifiers applied in initialize.
     */
    private static final UUID HEALTH_UUID = UUID.fromString("2b6f4d0e-7a1c-4e93-8d52-6c0a9f3e1b44");
    private static final UUID ATTACK_UUID = UUID.fromString("9e3a1c75-4d2b-4f6e-a0b8-3f7c2d5e9a55");
    /**
     * Beyond this distance selectSkill starts nothing; several skills also have tighter distance
     * limits.
     */
    private static final double SKILL_RANGE = 32.0;
    /** Minimum attack cooldown kept on the Lich and its clones while a skill runs. */
    private static final int HOLD_COOLDOWN = 70;
    /** Attack cooldown given back to the Lich when a skill ends. */
    private static final int RESUME_COOLDOWN = 40;

    /**
     * Ticks left per skill, indexed by SkillId ordinal; these count down only on ticks when no
     * skill is running.
     */
    private final int[] cooldowns = new int[SkillId.values().length];
    @Nullable
    private LichSkill current;
    @Nullable
    private SkillId currentId;
    /**
     * Only selectSkill waits on this; the forced skills in checkTriggers ignore it. The starting
     * value of 40 delays the first skill after the brain is created.
     */
    private int globalCooldown = 40;
    private boolean initialized;
    /**
     * Set in initialize or checkTriggers and never cleared here; it scales the cooldowns in
     * endCurrent.
     */
    private boolean enraged;
    /** Last observed shield strength, used to detect a shield dropping. */
    private int lastShield = -1;

    public LichBrain(Lich mob) {
        super(mob);
    }

    @Override
    protected double skillKnockback() { return LichConfig.SKILL_KNOCKBACK.get(); }

    @Override
    protected boolean isAlly(LivingEntity entity) {
        return entity instanceof Lich || entity instanceof LichMinion;
    }

    public Lich lich() {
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

    public boolean enraged() {
        return enraged;
    }

    public void tick() {
        // Only the real Lich drives skills; shadow clones do nothing here.
        if (mob.isShadowClone()) return;
        // When disabled at runtime, end the running skill and start nothing new.
        if (!LichConfig.ENABLED.get()) {
            if (current != null) endCurrent();
            return;
        }
        // tickHazards runs before the death check, so hazards still update on the dying tick
        // before stopAll clears them.
        if (!initialized) initialize();
        tickHazards();
        if (mob.isDeadOrDying()) {
            stopAll();
            return;
        }
        // When a trigger forces a skill, the rest of the tick is skipped, so the new skill's first
        // update comes on the next tick.
        if (checkTriggers()) return;
        if (current != null) {
            holdVanillaAttacks();
            // update returns false once the skill is done; endCurrent then sets its cooldowns.
            if (!current.update()) endCurrent();
            return;
        }
        for (int i = 0; i < cooldowns.length; i++) {
            if (cooldowns[i] > 0) cooldowns[i]--;
        }
        if (globalCooldown > 0) globalCooldown--;
        selectSkill();
    }

    private void initialize() {
        initialized = true;
        // The multiplier minus one is the fraction added, so a health multiplier of 1.5 becomes a
        // modifier of 0.5.
        applyModifier(Attributes.MAX_HEALTH, HEALTH_UUID, "Twilight Boss Plus health",
                LichConfig.HEALTH_MULTIPLIER.get() - 1.0, true);
        applyModifier(Attributes.ATTACK_DAMAGE, ATTACK_UUID, "Twilight Boss Plus attack",
                LichConfig.ATTACK_MULTIPLIER.get() - 1.0, false);
        // lastShield is seeded from the current strength so that a Lich that already has fewer
        // shields does not fire Backlash on its first tick. Rage is computed directly, so a Lich
        // that is already past the threshold is marked enraged without forcing Twilight Collapse.
        this.lastShield = mob.getShieldStrength();
        this.enraged = mob.getShieldStrength() <= 0
                && healthRatio() <= LichConfig.RAGE_HEALTH.get();
    }

    /**
     * Returns true only when it forced a skill. Example: shields going 3 to 2 while Backlash is
     * cooling down force nothing. Shields going 1 to 0 force Backlash even then, with the
     * final-break flag set, and because that returns true, the rage check runs on a later tick.
     */
    private boolean checkTriggers() {
        int shield = mob.getShieldStrength();
        int before = lastShield;
        lastShield = shield;
        // A shield drop forces Shield Backlash (always when the last shield breaks), unless Backlash
        // or Twilight Collapse is already running.
        if (shield < before && !(current instanceof ShieldBacklash)
                && !(current instanceof TwilightCollapse)) {
            GartaVia.debug("Lich {} shield broke {} -> {}", mob.getId(), before, shield);
            if (ready(SkillId.SHIELD_BACKLASH, LichConfig.SHIELD_BACKLASH) || shield <= 0) {
                forceSkill(SkillId.SHIELD_BACKLASH, new ShieldBacklash(this, shield <= 0));
                return true;
            }
        }
        // If Twilight Collapse is disabled, the Lich still becomes enraged and only the cooldown
        // scaling changes. The null id means endCurrent sets no per-skill cooldown for Collapse.
        if (!enraged && shield <= 0
                && healthRatio() <= LichConfig.RAGE_HEALTH.get()) {
            enraged = true;
            GartaVia.debug("Lich {} entered rage at health ratio {}", mob.getId(), healthRatio());
            if (LichConfig.TWILIGHT_COLLAPSE.enabled.get()) {
                forceSkill(null, new TwilightCollapse(this));
                return true;
            }
        }
        return false;
    }

    /** Keeps the attack cooldown of the Lich and its clones at least {@link #HOLD_COOLDOWN}. */
    private void holdVanillaAttacks() {
        // Math.max keeps any longer cooldown the Lich already has instead of shortening it.
        mob.setAttackCooldown(Math.max(mob.getAttackCooldown(), HOLD_COOLDOWN));
        for (Lich c : clones()) c.setAttackCooldown(Math.max(c.getAttackCooldown(), HOLD_COOLDOWN));
    }

    /** The living shadow clones whose master is this Lich. */
    public List<Lich> clones() {
        List<Lich> out = new ArrayList<>();
        for (Lich c : lich().getAllClones()) {
            // Leaves out the Lich itself, clones serving another Lich, and dead clones.
            if (c != mob && c.isShadowClone() && c.getMaster() == mob && c.isAlive()) out.add(c);
        }
        return out;
    }

    /** The living minions of this Lich within the nearby area. */
    public List<LichMinion> minions() {
        // Searches a box grown by 32 blocks sideways and 16 up and down around the Lich, keeping
        // only living minions whose master is this Lich.
        return level().getEntitiesOfClass(LichMinion.class, mob.getBoundingBox().inflate(32.0, 16.0, 32.0),
                m -> m.master == mob && m.isAlive());
    }

    /** Ends any running skill and starts the given one immediately. */
    private void forceSkill(@Nullable SkillId id, LichSkill skill) {
        if (current != null) endCurrent();
        startSkill(id, skill);
    }

    /**
     * Builds the list of ready skills that fit the phase, distance and line of sight, then picks
     * one at random with equal odds. Example: in phase 2 at distance 18, with the target visible,
     * everything ready and minions present, Constellation, Soul Prison and Corpse Detonation
     * qualify (Life Drain needs under 16), so each has a one-in-three chance.
     */
    private void selectSkill() {
        if (globalCooldown > 0) return;
        LivingEntity target = target();
        if (target == null) return;
        double distance = mob.distanceTo(target);
        if (distance > SKILL_RANGE) return;
        boolean visible = mob.hasLineOfSight(target);
        int phase = mob.getPhase();
        List<SkillId> options = new ArrayList<>();
        if (ready(SkillId.CONSTELLATION, LichConfig.CONSTELLATION) && distance < 24.0) {
            options.add(SkillId.CONSTELLATION);
        }
        if (phase == 1) {
            if (ready(SkillId.SHADOW_CROSSFIRE, LichConfig.SHADOW_CROSSFIRE) && visible && distance < 22.0) {
                options.add(SkillId.SHADOW_CROSSFIRE);
            }
        } else {
            if (ready(SkillId.LIFE_DRAIN, LichConfig.LIFE_DRAIN) && visible && distance < 16.0) {
                options.add(SkillId.LIFE_DRAIN);
            }
            if (ready(SkillId.SOUL_PRISON, LichConfig.SOUL_PRISON) && distance < 20.0) {
                options.add(SkillId.SOUL_PRISON);
            }
        }
        if (phase == 2 && ready(SkillId.CORPSE_DETONATION, LichConfig.CORPSE_DETONATION)
                && !minions().isEmpty()) {
            options.add(SkillId.CORPSE_DETONATION);
        }
        if (phase == 3 && ready(SkillId.SHADOW_BLINK, LichConfig.SHADOW_BLINK)) {
            options.add(SkillId.SHADOW_BLINK);
        }
        if (options.isEmpty()) return;
        SkillId chosen = options.get(mob.getRandom().nextInt(options.size()));
        startSkill(chosen, create(chosen));
    }

    /**
     * Only selectSkill calls this, and it never offers SHIELD_BACKLASH, so that case is not
     * reached from here.
     */
    private LichSkill create(SkillId id) {
        return switch (id) {
            case SHADOW_CROSSFIRE -> new ShadowCrossfire(this);
            case CONSTELLATION -> new TwilightConstellation(this);
            case SHIELD_BACKLASH -> new ShieldBacklash(this, false);
            case CORPSE_DETONATION -> new CorpseDetonation(this);
            case LIFE_DRAIN -> new LifeDrain(this);
            case SOUL_PRISON -> new SoulPrison(this);
            case SHADOW_BLINK -> new ShadowBlink(this);
        };
    }

    /**
     * Used by endCurrent to look up the configured cooldown of the skill that just finished.
     */
    private LichConfig.Skill config(SkillId id) {
        return switch (id) {
            case SHADOW_CROSSFIRE -> LichConfig.SHADOW_CROSSFIRE;
            case CONSTELLATION -> LichConfig.CONSTELLATION;
            case SHIELD_BACKLASH -> LichConfig.SHIELD_BACKLASH;
            case CORPSE_DETONATION -> LichConfig.CORPSE_DETONATION;
            case LIFE_DRAIN -> LichConfig.LIFE_DRAIN;
            case SOUL_PRISON -> LichConfig.SOUL_PRISON;
            case SHADOW_BLINK -> LichConfig.SHADOW_BLINK;
        };
    }

    private boolean ready(SkillId id, LichConfig.Skill config) {
        // A disabled skill is never ready, whatever its cooldown.
        return config.enabled.get() && cooldowns[id.ordinal()] <= 0;
    }

    private void startSkill(@Nullable SkillId id, LichSkill skill) {
        this.current = skill;
        this.currentId = id;
        GartaVia.debug("Lich {} starts skill {} in phase {}", mob.getId(), skill.name(),
                mob.getPhase());
        holdVanillaAttacks(); // hold the Lich's own attacks from the first tick of the skill
        skill.start();
    }

    private void endCurrent() {
        // The fields are cleared before end() runs, so busy(), invulnerable() and blocksMelee()
        // already report no skill while the old skill ends.
        LichSkill finished = current;
        SkillId finishedId = currentId;
        current = null;
        currentId = null;
        if (finished == null) return;
        finished.end();
        // The int cast truncates. Example: a cooldown of 200 with a rage multiplier of 0.5 gives
        // 100 ticks.
        double cdMult = enraged ? LichConfig.RAGE_COOLDOWN_MULTIPLIER.get() : 1.0;
        if (finishedId != null) {
            cooldowns[finishedId.ordinal()] = (int) (config(finishedId).cooldown.get() * cdMult);
        }
        globalCooldown = (int) (LichConfig.SKILL_INTERVAL.get() * cdMult);
        // The Lich gets 40 ticks, and each clone gets 40 to 59.
        mob.setAttackCooldown(RESUME_COOLDOWN);
        // The random offset keeps the clones from attacking in unison.
        for (Lich c : clones()) c.setAttackCooldown(RESUME_COOLDOWN + mob.getRandom().nextInt(20));
        GartaVia.debug("Lich {} ends skill {}", mob.getId(), finished.name());
    }

    /**
     * Also clears hazards, which endCurrent alone leaves in place; tick calls this when the Lich
     * is dead or dying.
     */
    public void stopAll() {
        if (current != null) endCurrent();
        clearHazards();
    }
}
