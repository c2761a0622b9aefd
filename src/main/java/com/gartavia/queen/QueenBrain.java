/*
 * Runs the Snow Queen's fight each tick on top of the shared boss brain. It scales her health
 * once, tracks two one-way health stages, runs at most one skill object at a time, and otherwise
 * orbits the target while picking the next skill. tick() is the entry point: it checks the config
 * switch, initialises lazily, ticks hazards, then lets a stage change override everything,
 * advances the running skill, or idles, counts down cooldowns and selects. Skills reach back into
 * the brain through setShell and the freeze, frost, fly and face helpers. Every skill ends through
 * endCurrent, which sets its cooldown and the global gap.
 */
package com.gartavia.queen;

import com.gartavia.GartaVia;
import com.gartavia.common.BossBrain;
import com.gartavia.config.SnowQueenConfig;
import com.gartavia.queen.skill.AuroraMirrors;
import com.gartavia.queen.skill.CrystalCourt;
import com.gartavia.queen.skill.FrostWaltz;
import com.gartavia.queen.skill.GlacialCoffin;
import com.gartavia.queen.skill.MirrorShell;
import com.gartavia.queen.skill.QueenSkill;
import com.gartavia.queen.skill.RimeTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.SnowQueen;
import twilightforest.entity.monster.IceCrystal;

/**
 * The Snow Queen's combat brain.
 *
 * <p>One skill at a time. Stage two and three are one-way.
 */
public final class QueenBrain extends BossBrain<SnowQueen> {

    /**
     * Fixed id passed with the max-health modifier, so the modifier is applied under the same UUID
     * every time.
     */
    private static final UUID HEALTH_UUID = UUID.fromString("c4a19e72-58b3-4d0f-9e26-71f3b8a5d903");

    /**
     * Beyond this 3D distance to the target no skill is selected, though checkStages can still
     * force a stage skill at any range.
     */
    private static final double SKILL_RANGE = 32.0;
    /**
     * Horizontal distance from the target to the idle orbit point.
     */
    private static final double ORBIT_RADIUS = 6.0;

    private enum SkillId {
        FROST_WALTZ, MIRROR_SHELL, RIME_TRACE, GLACIAL_COFFIN, CRYSTAL_COURT, AURORA_MIRRORS
    }

    /**
     * Ticks left per skill, indexed by SkillId ordinal. They count down only on idle ticks and are
     * raised, never lowered, in endCurrent.
     */
    private final int[] cooldowns = new int[SkillId.values().length];

    @Nullable
    private QueenSkill current;

    @Nullable
    private SkillId currentId;

    /**
     * Ticks before any skill may be chosen. It starts at 40, so the first skill waits 40 idle
     * ticks, and it is overwritten each time a skill ends.
     */
    private int globalCooldown = 40;

    // Idle orbiting around the target.
    private double orbitAngle;
    /**
     * Either +1 or -1; it gives the sign of the step added to orbitAngle on each idle tick.
     */
    private int orbitDir = 1;

    /**
     * Set on the first enabled tick, so initialize runs once per brain.
     */
    private boolean initialized;

    /**
     * These flags are only ever set to true, so healing back above a threshold does not leave a
     * stage.
     */
    private boolean stageTwo;
    private boolean stageThree;

    /**
     * shellActive switches on the damage reduction and is cleared whenever any skill ends.
     * shellStruck records the first hostile living hit and is reset only when a shell is switched
     * on.
     */
    private boolean shellActive;
    private boolean shellStruck;

    public QueenBrain(SnowQueen queen) {
        super(queen);
    }

    // ---------------------------------------------------------------- Environment

    @Override
    protected double skillKnockback() {
        return SnowQueenConfig.SKILL_KNOCKBACK.get();
    }

    @Override
    protected boolean isAlly(LivingEntity entity) {
        return entity instanceof SnowQueen || entity instanceof IceCrystal;
    }

    @Override
    public double attack() {
        // The configured multiplier scales the base attack; for example, 10 with a multiplier of
        // 1.5 gives 15.
        return super.attack() * SnowQueenConfig.ATTACK_MULTIPLIER.get();
    }

    // ---------------------------------------------------------------- Accessors

    public SnowQueen queen() {
        return mob;
    }

    public boolean busy() {
        return current != null;
    }

    /**
     * Whether the running skill refuses melee.
     */
    public boolean blocksMelee() {
        return current != null && current.blocksMelee();
    }

    public boolean stageTwo() {
        return stageTwo;
    }

    public boolean enraged() {
        return stageThree;
    }

    public void setShell(boolean active) {
        // Turning the shell on starts a fresh strike window. Turning it off leaves shellStruck as
        // it is, so the skill can still read it.
        shellActive = active;
        if (active) {
            shellStruck = false;
        }
    }

    /**
     * Whether the mirror shell has been struck since it formed.
     */
    public boolean shellStruck() {
        return shellStruck;
    }

    /**
     * Scales damage through the mirror shell.
     */
    public float damageScale(float amount) {
        // The reduction is a fraction; for example, with 0.4 a 10-point hit becomes 10 × 0.6 = 6.
        // The config switch is checked as well, so while the boss is disabled she takes full
        // damage.
        if (shellActive && SnowQueenConfig.ENABLED.get()) {
            return (float) (amount * (1.0 - SnowQueenConfig.SHELL_DAMAGE_REDUCTION.get()));
        }
        return amount;
    }

    public void onHurt(DamageSource source) {
        // Only the first qualifying hit per shell is recorded; later hits return here.
        if (!shellActive || shellStruck) {
            return;
        }
        Entity entity = source.getEntity();
        // Sources with no living attacker, self-damage and hits from allies all leave the shell
        // unstruck.
        if (entity instanceof LivingEntity living && living != mob && !isAlly(living)) {
            shellStruck = true;
            GartaVia.debug("Snow Queen {} mirror shell struck by {}",
                    mob.getId(), entity.getName().getString());
        }
    }

    // ---------------------------------------------------------------- Actions

    /** Fills the victim's freeze bar directly, capped a little past fully frozen. */
    public void freeze(LivingEntity victim, double scale) {
        // scale multiplies the configured tick count before truncation; for example, 140 × 0.5
        // adds 70. A small scale can round to 0, and then nothing happens.
        int add = (int) (SnowQueenConfig.FREEZE_TICKS.get() * scale);
        if (add <= 0 || !victim.canFreeze()) {
            return;
        }
        // The total is capped at 120 ticks past the freeze threshold; for example, a threshold of
        // 140 caps at 260 however many hits land.
        victim.setTicksFrozen(Math.min(
                victim.getTicksFrozen() + add,
                victim.getTicksRequiredToFreeze() + 120));
    }

    /** Damage, a push and a first layer of freeze in one. */
    public boolean frost(LivingEntity victim, double multiplier, Vec3 from, double strength, double up) {
        // If damage reports false, neither the push nor the freeze is applied.
        if (!damage(victim, multiplier)) {
            return false;
        }
        knockFrom(victim, from, strength, up);
        freeze(victim, 1.0);
        return true;
    }

    /**
     * Flies toward a point by steering velocity rather than navigation.
     */
    public void fly(Vec3 dest, double maxSpeed, double accel) {
        Vec3 delta = dest.subtract(mob.position());
        double len = delta.length();
        Vec3 goal = Vec3.ZERO;
        // Target speed is the smaller of maxSpeed and 30% of the remaining distance, so she slows
        // near dest. For example, 2 blocks away with maxSpeed 0.28 gives min(0.28, 0.6) = 0.28,
        // and 0.5 blocks away gives 0.15. Within 0.001 of dest the goal is zero.
        if (len > 0.001) {
            goal = delta.scale(Math.min(maxSpeed, len * 0.3) / len);
        }
        Vec3 cur = mob.getDeltaMovement();
        // accel is the lerp fraction per call: 0.12 moves the velocity 12% of the way toward the
        // goal each tick.
        mob.setDeltaMovement(cur.lerp(goal, accel));
    }

    /** Bleeds off momentum without dropping, so the boss settles instead of skating. */
    public void brake() {
        Vec3 cur = mob.getDeltaMovement();
        // Horizontal speed halves on each call. Vertical speed gets 0.05 added before halving, so
        // on its own it converges to +0.05 instead of falling.
        mob.setDeltaMovement(cur.x * 0.5, (cur.y + 0.05) * 0.5, cur.z * 0.5);
    }

    /** Turns the body toward a point by at most {@code maxStep} degrees. */
    public void faceToward(Vec3 point, float maxStep) {
        double dx = point.x - mob.getX();
        double dz = point.z - mob.getZ();
        // This skips when the point is almost straight above or below, where atan2 gives no stable
        // heading.
        if (dx * dx + dz * dz < 1.0e-4) {
            return;
        }
        // Minecraft yaw is measured from +Z, hence the 90-degree offset from atan2's angle
        // measured from +X.
        float wanted = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float current = mob.getYRot();
        // wrapDegrees takes the short way round: current 170 and wanted -170 gives +20, not -340.
        // The result is then clamped to ±maxStep.
        float delta = Mth.clamp(Mth.wrapDegrees(wanted - current), -maxStep, maxStep);
        float yaw = current + delta;
        mob.setYRot(yaw);
        // Body and head rotation are set with the yaw so the whole model turns together.
        mob.yBodyRot = yaw;
        mob.yHeadRot = yaw;
    }

    public List<Player> players(double radius) {
        List<Player> out = new ArrayList<>();
        for (Player player : level().getEntitiesOfClass(
                Player.class, mob.getBoundingBox().inflate(radius))) {
            // Dead, creative and spectator players are left out of the list.
            if (player.isAlive() && !player.isCreative() && !player.isSpectator()) {
                out.add(player);
            }
        }
        return out;
    }

    public int crystals() {
        // The search box grows her bounding box by 32 blocks horizontally and 16 vertically on
        // each side.
        return level().getEntitiesOfClass(IceCrystal.class,
                mob.getBoundingBox().inflate(32, 16, 32)).size();
    }

    // ---------------------------------------------------------------- Tick

    public void tick() {
        if (!SnowQueenConfig.ENABLED.get()) {
            if (current != null) {
                endCurrent();
            }
            return;
        }
        if (!initialized) {
            initialize();
        }

        // Hazards tick before the death check, so they still advance on this tick; stopAll then
        // clears them once she is dying.
        tickHazards();

        if (mob.isDeadOrDying()) {
            stopAll();
            return;
        }

        // Navigation is stopped every tick because all her movement comes from steering velocity
        // in fly and brake.
        mob.getNavigation().stop();

        // A stage change returns before the skill update and the cooldown countdown, so it owns
        // the whole tick.
        if (checkStages()) {
            return;
        }

        if (current != null) {
            // When update returns false the skill is finished and is ended on this tick; cooldowns
            // resume counting on the next idle tick.
            if (!current.update()) {
                endCurrent();
            }
            return;
        }

        idle();

        // Cooldowns tick only while no skill runs, so time spent inside a skill does not count
        // toward any cooldown.
        for (int i = 0; i < cooldowns.length; i++) {
            if (cooldowns[i] > 0) {
                cooldowns[i]--;
            }
        }
        if (globalCooldown > 0) {
            globalCooldown--;
        }

        selectSkill();
    }

    private void idle() {
        LivingEntity target = target();
        if (target == null) {
            brake();
            return;
        }

        // Occasionally reverse the orbit direction.
        if (mob.getRandom().nextInt(160) == 0) {
            orbitDir = -orbitDir;
        }
        // At 0.025 radians per tick, a full lap takes about 251 ticks unless the direction flips.
        orbitAngle += 0.025 * orbitDir;

        double x = target.getX() + Math.cos(orbitAngle) * ORBIT_RADIUS;
        double z = target.getZ() + Math.sin(orbitAngle) * ORBIT_RADIUS;
        // Hover height is measured from the higher of the target's feet and the ground groundY
        // reports for the orbit column, searched from 3 blocks above the target.
        double floor = Math.max(target.getY(), groundY(x, z, target.getY() + 3.0));
        Vec3 spot = new Vec3(x, floor + SnowQueenConfig.HOVER_HEIGHT.get(), z);

        // A gentle glide toward the orbit point rather than a snap.
        fly(spot, 0.28, 0.12);
        faceToward(target.position(), 20);
        mob.getLookControl().setLookAt(target, 30, 30);
    }

    private void initialize() {
        initialized = true;

        // The multiplier minus one is passed; for example, a configured 2.0 passes 1.0.
        applyModifier(Attributes.MAX_HEALTH, HEALTH_UUID, "Twilight Boss Plus health",
                SnowQueenConfig.HEALTH_MULTIPLIER.get() - 1.0, true);

        // Starting already below a threshold stages it immediately.
        float ratio = healthRatio();
        // Stages set here never force their entry skills, because checkStages forces a skill only
        // on a false-to-true change.
        stageTwo = ratio <= SnowQueenConfig.PHASE_TWO_HEALTH.get();
        stageThree = ratio <= SnowQueenConfig.PHASE_THREE_HEALTH.get();

        // She starts from a random angle in [0, 2π) around the target.
        orbitAngle = mob.getRandom().nextDouble() * (float) (Math.PI * 2.0);
    }

    /**
     * Stage changes are one-way and take priority over everything, including a skill in progress.
     *
     * @return true if a stage change just started and owns the tick
     */
    private boolean checkStages() {
        float ratio = healthRatio();

        // Both thresholds are tested in one call. If one hit drops health past both and Crystal
        // Court is forced, stage three waits until the next tick and then interrupts the court
        // with Aurora Mirrors.
        if (!stageTwo && ratio <= SnowQueenConfig.PHASE_TWO_HEALTH.get()) {
            stageTwo = true;
            GartaVia.debug("Snow Queen {} entered phase two at health ratio {}",
                    mob.getId(), ratio);
            // With the skill disabled or no target, the stage still advances but no skill is
            // forced, and the stage-three check runs in the same call.
            if (SnowQueenConfig.CRYSTAL_COURT.enabled.get() && target() != null) {
                forceSkill(SkillId.CRYSTAL_COURT, new CrystalCourt(this));
                return true;
            }
        }

        if (!stageThree && ratio <= SnowQueenConfig.PHASE_THREE_HEALTH.get()) {
            stageThree = true;
            GartaVia.debug("Snow Queen {} entered phase three at health ratio {}",
                    mob.getId(), ratio);
            if (SnowQueenConfig.AURORA_MIRRORS.enabled.get() && target() != null) {
                forceSkill(SkillId.AURORA_MIRRORS, new AuroraMirrors(this));
                return true;
            }
        }

        return false;
    }

    /** Ends whatever is running and starts a stage skill in its place. */
    private void forceSkill(SkillId id, QueenSkill skill) {
        // Ending first applies the interrupted skill's cooldown and drops the shell before the
        // stage skill starts.
        if (current != null) {
            endCurrent();
        }
        startSkill(id, skill);
    }

    // ---------------------------------------------------------------- Skills

    private void selectSkill() {
        if (globalCooldown > 0) {
            return;
        }
        LivingEntity target = target();
        if (target == null) {
            return;
        }

        double dist = mob.distanceTo(target);
        if (dist > SKILL_RANGE) {
            return;
        }
        double dx = target.getX() - mob.getX();
        double dz = target.getZ() - mob.getZ();
        // flat is horizontal distance and gates the close-range skills, so hover height does not
        // rule them out; dist is the 3D distance used by the rest.
        double flat = Math.sqrt(dx * dx + dz * dz);
        boolean seen = mob.hasLineOfSight(target);

        List<SkillId> options = new ArrayList<>();
        // For example, a visible target 5 blocks away horizontally and 8 blocks in 3D makes Frost
        // Waltz, Mirror Shell, Rime Trace and Glacial Coffin all eligible.
        if (ready(SkillId.FROST_WALTZ) && flat < 9.0) {
            options.add(SkillId.FROST_WALTZ);
        }
        if (ready(SkillId.MIRROR_SHELL) && flat < 6.5) {
            options.add(SkillId.MIRROR_SHELL);
        }
        if (ready(SkillId.RIME_TRACE) && seen && dist > 3.0 && dist < 20.0) {
            options.add(SkillId.RIME_TRACE);
        }
        if (ready(SkillId.GLACIAL_COFFIN) && seen && dist < 26.0) {
            options.add(SkillId.GLACIAL_COFFIN);
        }
        // Only while fewer than two ice crystals are nearby.
        if (stageTwo && ready(SkillId.CRYSTAL_COURT) && crystals() < 2) {
            options.add(SkillId.CRYSTAL_COURT);
        }
        if (stageThree && ready(SkillId.AURORA_MIRRORS) && dist < 20.0) {
            options.add(SkillId.AURORA_MIRRORS);
        }

        if (options.isEmpty()) {
            return;
        }

        // Each eligible skill has the same chance; there is no weighting.
        SkillId chosen = options.get(mob.getRandom().nextInt(options.size()));
        QueenSkill skill = switch (chosen) {
            case FROST_WALTZ -> new FrostWaltz(this);
            case MIRROR_SHELL -> new MirrorShell(this);
            case RIME_TRACE -> new RimeTrace(this);
            case GLACIAL_COFFIN -> new GlacialCoffin(this);
            case CRYSTAL_COURT -> new CrystalCourt(this);
            case AURORA_MIRRORS -> new AuroraMirrors(this);
        };
        startSkill(chosen, skill);
    }

    private SnowQueenConfig.Skill config(SkillId id) {
        return switch (id) {
            case FROST_WALTZ -> SnowQueenConfig.FROST_WALTZ;
            case MIRROR_SHELL -> SnowQueenConfig.MIRROR_SHELL;
            case RIME_TRACE -> SnowQueenConfig.RIME_TRACE;
            case GLACIAL_COFFIN -> SnowQueenConfig.GLACIAL_COFFIN;
            case CRYSTAL_COURT -> SnowQueenConfig.CRYSTAL_COURT;
            case AURORA_MIRRORS -> SnowQueenConfig.AURORA_MIRRORS;
        };
    }

    private boolean ready(SkillId id) {
        // A skill disabled in config is never selected, whatever its cooldown.
        return config(id).enabled.get() && cooldowns[id.ordinal()] <= 0;
    }

    private void startSkill(SkillId id, QueenSkill skill) {
        // The skill is stored before start() runs, so busy() already reports true during start.
        current = skill;
        currentId = id;
        GartaVia.debug("Snow Queen {} starts skill {} at health ratio {}",
                mob.getId(), skill.name(), healthRatio());
        skill.start();
    }

    private void endCurrent() {
        QueenSkill ended = current;
        // The fields are cleared before end() runs, so busy() reports false while the skill tears
        // down.
        SkillId id = currentId;
        current = null;
        currentId = null;

        if (ended == null) {
            return;
        }
        ended.end();

        // The shell drops whenever any skill ends, including an interrupted Mirror Shell.
        shellActive = false;

        // In stage three both the skill cooldown and the global gap are scaled; for example, a
        // cooldown of 200 with a multiplier of 0.6 becomes 120.
        double scale = stageThree ? SnowQueenConfig.RAGE_COOLDOWN_MULTIPLIER.get() : 1.0;
        if (id != null) {
            // Math.max keeps a longer cooldown that is already in place.
            cooldowns[id.ordinal()] = Math.max(cooldowns[id.ordinal()],
                    (int) (config(id).cooldown.get() * scale));
        }
        // The global gap is overwritten, not maxed, so it always restarts from the scaled
        // interval.
        globalCooldown = (int) (SnowQueenConfig.SKILL_INTERVAL.get() * scale);

        GartaVia.debug("Snow Queen {} ends skill {}", mob.getId(), ended.name());
    }

    /** Ends the current skill and clears all hazards. */
    public void stopAll() {
        if (current != null) {
            endCurrent();
        }
        // Hazards are cleared even when no skill was running.
        clearHazards();
    }
}
