/*
 * Drives one Alpha Yeti's combat each tick. The first enabled tick applies the health modifier.
 * After that, each tick runs the hazards, adds up health lost, and checks the phase thresholds,
 * which may force a skill. A running skill is updated until it returns false. When no skill is
 * running, the per-skill and global cooldowns count down and an eligible skill is picked at
 * random. The fields current and currentId always change together, and ending a skill is what sets
 * the cooldowns again.
 */
package com.gartavia.yeti;

import com.gartavia.GartaVia;
import com.gartavia.common.BossBrain;
import com.gartavia.config.YetiConfig;
import com.gartavia.yeti.skill.AvalanchePounce;
import com.gartavia.yeti.skill.FrostClap;
import com.gartavia.yeti.skill.PermafrostField;
import com.gartavia.yeti.skill.RollingSnowball;
import com.gartavia.yeti.skill.WhiteoutRampage;
import com.gartavia.yeti.skill.YetiSkill;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.AlphaYeti;
import twilightforest.entity.monster.Yeti;
import twilightforest.init.TFSounds;

/**
 * Selects and ticks Alpha Yeti skills, tracking health stages, damage taken, skill cooldowns and
 * snowball ids for the one yeti it belongs to.
 */
public final class YetiBrain extends BossBrain<AlphaYeti> {
    private static final UUID HEALTH_UUID = UUID.fromString("7b2e9c41-6d3a-4f85-a1c9-3e8b5d2f7a14");
    private static final double SKILL_RANGE = 32;

    /**
     * The ordinals index the cooldowns array. WhiteoutRampage has no id, so it starts with a null
     * id and only sets the global cooldown.
     */
    private enum SkillId {
        FROST_CLAP, AVALANCHE_POUNCE, ROLLING_SNOWBALL, PERMAFROST_FIELD
    }

    /**
     * These count down only on ticks with no active skill, while the yeti is neither tired nor
     * carrying a rider.
     */
    private final int[] cooldowns = new int[SkillId.values().length];
    @Nullable private YetiSkill current;
    @Nullable private SkillId currentId;
    /**
     * Starts at 40, so a fresh yeti waits 40 idle ticks before its first chosen skill.
     */
    private int globalCooldown = 40;
    private int ballIds;
    /**
     * Stays at -1 until initialize reads the real health.
     */
    private float lastHealth = -1;
    /**
     * Only drops in health add to this, so healing never lowers it. Starting a rampage resets it
     * to zero.
     */
    private float damageTaken;
    private boolean initialized;
    private boolean stage2, stage3;

    public YetiBrain(AlphaYeti mob) {
        super(mob);
    }

    @Override
    protected double skillKnockback() {
        return YetiConfig.SKILL_KNOCKBACK.get();
    }

    @Override
    protected boolean isAlly(LivingEntity entity) {
        return entity instanceof AlphaYeti || entity instanceof Yeti;
    }

    @Override
    public double attack() {
        return YetiConfig.BASE_ATTACK.get() * YetiConfig.ATTACK_MULTIPLIER.get();
    }

    public AlphaYeti yeti() {
        return mob;
    }

    public boolean busy() {
        return current != null;
    }

    public boolean blocksMelee() {
        return current != null && current.blocksMelee();
    }

    public boolean stageTwo() {
        return stage2;
    }

    public boolean enraged() {
        return stage3;
    }

    public int nextBallId() {
        // Ids are mob id times 1000 plus a counter taken modulo 1000. For mob id 42 the first call
        // gives 42001, and the 1000th call gives 42000. The 1001st call gives 42001 again.
        ballIds++;
        return mob.getId() * 1000 + ballIds % 1000;
    }

    /** Adds the configured freeze ticks, capped a little past the fully frozen threshold. */
    public void freeze(LivingEntity victim) {
        int add = YetiConfig.FREEZE_TICKS.get();
        // Returns without changing anything when the configured amount is zero or negative, or
        // when the victim cannot freeze.
        if (add <= 0 || !victim.canFreeze()) return;
        // With a requirement of 140 ticks, 200 frozen and 60 added, the result is min(260, 260) =
        // 260. Further hits stay at that cap.
        victim.setTicksFrozen(Math.min(victim.getTicksFrozen() + add, victim.getTicksRequiredToFreeze() + 120));
    }

    /** Damages, knocks back and freezes the victim; returns false if the hit did not land. */
    public boolean frost(LivingEntity victim, double multiplier, Vec3 blowFrom, double horizontal, double vertical) {
        // When the damage does not land, neither knockback nor freeze is applied.
        if (!damage(victim, multiplier)) return false;
        knockFrom(victim, blowFrom, horizontal, vertical);
        freeze(victim);
        return true;
    }

    /** Ground impact: frosts everything around the center, then plays the landing effects and sounds. */
    public void slam(Vec3 center, double radius, double multiplier) {
        // Knockback comes from the slam center, at 0.4 horizontal and 0.5 vertical. The effects
        // and sounds below play even when nothing is hit.
        for (LivingEntity victim : victimsAround(center, radius, 3)) {
            frost(victim, multiplier, center, 0.4, 0.5);
        }
        YetiFx.landing(this, center, radius);
        shake(center, 0.8f, 20, 10);
        level().playSound(null, center.x, center.y, center.z, TFSounds.ALPHA_YETI_ICE.get(),
                SoundSource.HOSTILE, 2f, 0.6f);
        level().playSound(null, center.x, center.y, center.z, SoundEvents.GLASS_BREAK, SoundSource.HOSTILE, 1.6f, 0.5f);
    }

    public void tick() {
        // When disabled, any active skill is ended, which still sets its cooldowns. Hazards are
        // then left unticked.
        if (!YetiConfig.ENABLED.get()) {
            if (current != null) endCurrent();
            return;
        }
        if (!initialized) initialize();
        // Hazards are ticked before the death check, so they advance one last time before stopAll
        // clears them.
        tickHazards();
        if (mob.isDeadOrDying()) {
            stopAll();
            return;
        }
        float health = mob.getHealth();
        // For example, with lastHealth 300 and current health 280, damageTaken grows by 20.
        if (health < lastHealth) damageTaken += lastHealth - health;
        lastHealth = health;
        // Phase checks run before the current skill updates, so crossing a threshold can cut that
        // skill short.
        if (checkStages()) return;
        if (current != null) {
            if (!current.update()) endCurrent();
            return;
        }
        // A tired or ridden yeti skips everything below, so its cooldowns pause.
        if (mob.isTired() || mob.isVehicle()) return;
        for (int i = 0; i < cooldowns.length; i++) if (cooldowns[i] > 0) cooldowns[i]--;
        if (globalCooldown > 0) globalCooldown--;
        // With max health 400 and a ratio of 0.25, the rampage starts after 100 damage. This check
        // ignores the global cooldown.
        if (YetiConfig.WHITEOUT_RAMPAGE.enabled.get()
                && damageTaken >= mob.getMaxHealth() * YetiConfig.RAMPAGE_DAMAGE_RATIO.get()
                && target() != null && mob.onGround()) {
            damageTaken = 0;
            startSkill(null, new WhiteoutRampage(this));
            return;
        }
        selectSkill();
    }

    private void initialize() {
        initialized = true;
        // The amount is the multiplier minus one, so a multiplier of 1.0 adds nothing and 2.0 adds
        // 1.
        applyModifier(Attributes.MAX_HEALTH, HEALTH_UUID, "Twilight Boss Plus health",
                YetiConfig.HEALTH_MULTIPLIER.get() - 1, true);
        lastHealth = mob.getHealth();
        float ratio = healthRatio();
        // Stages already passed at spawn are set here without forcing a skill, because checkStages
        // forces one only when a flag changes.
        stage2 = ratio <= YetiConfig.PHASE_TWO_HEALTH.get();
        stage3 = ratio <= YetiConfig.PHASE_THREE_HEALTH.get();
    }

    private boolean checkStages() {
        float ratio = healthRatio();
        // Each flag flips once even when no skill can be forced. If both thresholds are crossed on
        // one tick and PermafrostField is forced, the method returns early. The stage-three check
        // then runs on the next tick, and its forced rampage ends the field.
        if (!stage2 && ratio <= YetiConfig.PHASE_TWO_HEALTH.get()) {
            stage2 = true;
            GartaVia.debug("Alpha Yeti {} entered phase two at health ratio {}", mob.getId(), ratio);
            if (YetiConfig.PERMAFROST_FIELD.enabled.get() && target() != null && !mob.isVehicle()) {
                forceSkill(SkillId.PERMAFROST_FIELD, new PermafrostField(this));
                return true;
            }
        }
        if (!stage3 && ratio <= YetiConfig.PHASE_THREE_HEALTH.get()) {
            stage3 = true;
            GartaVia.debug("Alpha Yeti {} entered phase three at health ratio {}", mob.getId(), ratio);
            if (YetiConfig.WHITEOUT_RAMPAGE.enabled.get() && target() != null && !mob.isVehicle()) {
                // Clearing the damage total stops the damage-based rampage trigger in tick from
                // firing right after this forced one.
                damageTaken = 0;
                forceSkill(null, new WhiteoutRampage(this));
                return true;
            }
        }
        return false;
    }

    private void forceSkill(@Nullable SkillId id, YetiSkill skill) {
        // Ending the current skill first runs its end() and applies its cooldowns before the
        // replacement starts.
        if (current != null) endCurrent();
        if (mob.isTired()) mob.setTired(false);
        startSkill(id, skill);
    }

    private void selectSkill() {
        // Skills are picked only when the global cooldown is zero, a target exists, the yeti is on
        // the ground and the target is within 32 blocks.
        if (globalCooldown > 0) return;
        LivingEntity target = target();
        if (target == null || !mob.onGround()) return;
        double distance = mob.distanceTo(target);
        if (distance > SKILL_RANGE) return;
        boolean sight = mob.hasLineOfSight(target);
        List<SkillId> options = new ArrayList<>();
        // For example, at distance 8 with line of sight in stage two, and nothing on cooldown, the
        // pounce, snowball and field are all options. The clap is also an option if its trigger
        // exceeds 8.
        if (ready(SkillId.FROST_CLAP, YetiConfig.FROST_CLAP) && distance < FrostClap.TRIGGER) options.add(SkillId.FROST_CLAP);
        if (ready(SkillId.AVALANCHE_POUNCE, YetiConfig.AVALANCHE_POUNCE) && sight
                && distance < 22) options.add(SkillId.AVALANCHE_POUNCE);
        if (ready(SkillId.ROLLING_SNOWBALL, YetiConfig.ROLLING_SNOWBALL) && sight
                && distance > 5 && distance < 30) options.add(SkillId.ROLLING_SNOWBALL);
        if (stage2 && ready(SkillId.PERMAFROST_FIELD, YetiConfig.PERMAFROST_FIELD)
                && distance < 13) options.add(SkillId.PERMAFROST_FIELD);
        if (options.isEmpty()) return;
        // Each option has the same chance of being picked.
        SkillId chosen = options.get(mob.getRandom().nextInt(options.size()));
        YetiSkill skill = switch (chosen) {
            case FROST_CLAP -> new FrostClap(this);
            case AVALANCHE_POUNCE -> new AvalanchePounce(this);
            case ROLLING_SNOWBALL -> new RollingSnowball(this);
            case PERMAFROST_FIELD -> new PermafrostField(this);
        };
        startSkill(chosen, skill);
    }

    private YetiConfig.Skill config(SkillId id) {
        return switch (id) {
            case FROST_CLAP -> YetiConfig.FROST_CLAP;
            case AVALANCHE_POUNCE -> YetiConfig.AVALANCHE_POUNCE;
            case ROLLING_SNOWBALL -> YetiConfig.ROLLING_SNOWBALL;
            case PERMAFROST_FIELD -> YetiConfig.PERMAFROST_FIELD;
        };
    }

    private boolean ready(SkillId id, YetiConfig.Skill config) {
        return config.enabled.get() && cooldowns[id.ordinal()] <= 0;
    }

    /**
     * Does not end any previous skill. Callers reach this only when current is null or right after
     * endCurrent.
     */
    private void startSkill(@Nullable SkillId id, YetiSkill skill) {
        current = skill;
        currentId = id;
        GartaVia.debug("Alpha Yeti {} starts skill {} at health ratio {}", mob.getId(), skill.name(), healthRatio());
        skill.start();
    }

    private void endCurrent() {
        YetiSkill skill = current;
        SkillId id = currentId;
        // Both fields are cleared before end(), so a repeat call stops at the null check.
        current = null;
        currentId = null;
        if (skill == null) return;
        skill.end();
        double multiplier = stage3 ? YetiConfig.RAGE_COOLDOWN_MULTIPLIER.get() : 1;
        if (id != null) {
            // With a cooldown of 200 and a rage multiplier of 0.5, the result is 100. Math.max
            // keeps any longer remaining value.
            cooldowns[id.ordinal()] = Math.max(cooldowns[id.ordinal()], (int) (config(id).cooldown.get() * multiplier));
        }
        // Set after every skill, including the rampage, and scaled by the same rage multiplier.
        globalCooldown = (int) (YetiConfig.SKILL_INTERVAL.get() * multiplier);
        GartaVia.debug("Alpha Yeti {} ends skill {}", mob.getId(), skill.name());
    }

    public void stopAll() {
        // Ends the skill with the usual cooldowns, then clears every hazard.
        if (current != null) endCurrent();
        clearHazards();
    }
}
