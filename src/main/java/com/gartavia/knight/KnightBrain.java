/*
 * Per-Phantom brain that drives the whole squad from one member. Each tick it refreshes the squad
 * list every 10 ticks and drops any control claim that has gone unstamped. Phantoms that are not
 * leader only track the health stages. The leader first checks whether squad health crossed a
 * stage threshold, which can force a signature skill. Otherwise it advances the running skill, or
 * counts down cooldowns and picks a random ready skill. Skills move other Phantoms by calling
 * claim on their brains and must call stamp at least every few ticks to keep them.
 */
package com.gartavia.knight;

import com.gartavia.common.BossBrain;
import com.gartavia.config.KnightConfig;
import com.gartavia.knight.skill.ChainHook;
import com.gartavia.knight.skill.ChainNoose;
import com.gartavia.knight.skill.EchoSlash;
import com.gartavia.knight.skill.KnightSkill;
import com.gartavia.knight.skill.LancePhalanx;
import com.gartavia.knight.skill.Oathblade;
import com.gartavia.knight.skill.RevenantAxe;
import com.gartavia.mixin.KnightPhantomAccessor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.KnightPhantom;

/**
 * Brain of a single Phantom. Only the squad leader (lowest number, then lowest id) picks and runs
 * skills for the whole squad; a running skill can take control of any Phantom through claim().
 */
public final class KnightBrain extends BossBrain<KnightPhantom> {
    /**
     * Fixed id for the health modifier applied in initialize, so the same modifier is identified
     * on every call.
     */
    private static final UUID HEALTH_UUID = UUID.fromString("4c8e2a17-93b5-4f0d-a6e1-7d2b9c3f5e48");
    private static final double SKILL_RANGE = 40.0;
    /**
     * A claim lapses once more than 4 ticks pass since the last claim or stamp.
     */
    private static final int CONTROL_TIMEOUT = 4;

    private enum SkillId {
        ECHO_SLASH,
        REVENANT_AXE,
        CHAIN_HOOK,
        CHAIN_NOOSE,
        LANCE_PHALANX,
        OATHBLADE
    }

    /**
     * Per-skill cooldowns indexed by SkillId ordinal. They count down only on the leader, and only
     * while no skill runs.
     */
    private final int[] cooldowns = new int[SkillId.values().length];
    private List<KnightPhantom> squad = new ArrayList<>();
    /**
     * Largest squad size ever seen. It never shrinks, so dead Phantoms still count in the
     * squadRatio denominator.
     */
    private int known = 1;
    private @Nullable KnightSkill current;
    private @Nullable SkillId currentId;
    private @Nullable KnightSkill controller;
    private int controlStamp;
    /**
     * Starts at 80, so the leader picks no skill during its first 80 idle ticks.
     */
    private int globalCooldown = 80;
    private boolean initialized;
    private boolean stageTwo;
    private boolean stageThree;

    public KnightBrain(KnightPhantom knight) { super(knight); }

    public static KnightBrain of(KnightPhantom knight) {
        return ((KnightBrainHolder) knight).tbp$getBrain();
    }

    @Override protected double skillKnockback() { return KnightConfig.SKILL_KNOCKBACK.get(); }
    @Override protected boolean isAlly(LivingEntity entity) {
        return entity instanceof KnightPhantom;
    }
    @Override public double attack() { return KnightConfig.BASE_ATTACK.get() * KnightConfig.ATTACK_MULTIPLIER.get(); }

    public KnightPhantom knight() { return mob; }
    public boolean busy() { return controller != null; }
    public @Nullable KnightSkill controller() { return controller; }
    /**
     * The last surviving Phantom counts as enraged even before stage three.
     */
    public boolean enraged() { return stageThree || alive().size() <= 1; }
    public boolean stageTwo() { return stageTwo; }

    public List<KnightPhantom> alive() {
        List<KnightPhantom> living = new ArrayList<>();
        for (KnightPhantom knight : squad) {
            if (knight.isAlive() && !knight.isRemoved()) living.add(knight);
        }
        // Adds this Phantom when it is alive but missing from the cached squad, so the list always
        // includes itself while it lives.
        if (!living.contains(mob) && mob.isAlive()) living.add(mob);
        return living;
    }

    /** Hands this Phantom to a skill; control lapses unless the skill keeps stamping it. */
    public void claim(KnightSkill skill) {
        // The charging flag and noPhysics are set only on a fresh claim. A claim while already
        // controlled just swaps the controller and refreshes the stamp.
        boolean newClaim = controller == null;
        controller = skill;
        controlStamp = mob.tickCount;
        if (newClaim) {
            ((KnightPhantomAccessor) mob).tbp$setCharging(true);
            mob.noPhysics = true;
        }
    }

    public void stamp() { controlStamp = mob.tickCount; }

    /**
     * On release the Phantom stops, is steered to one block above where it stands, and returns to
     * waiting for the leader.
     */
    public void release() {
        if (controller == null) return;
        controller = null;
        mob.setDeltaMovement(Vec3.ZERO);
        mob.getMoveControl().setWantedPosition(mob.getX(), mob.getY() + 1.0, mob.getZ(), 0.5);
        mob.switchToFormation(KnightPhantom.Formation.WAITING_FOR_LEADER);
    }

    public void tick() {
        // With the feature disabled, any running skill is ended and control is dropped every tick.
        if (!KnightConfig.ENABLED.get()) {
            if (current != null) endCurrent();
            release();
            return;
        }
        if (!initialized) initialize();
        // A non-finite coordinate means the Phantom cannot be moved normally, so it is relocated
        // before anything else uses its position.
        if (!Double.isFinite(mob.getX()) || !Double.isFinite(mob.getY())
                || !Double.isFinite(mob.getZ())) recover();
        tickHazards();
        // Hazards still tick above, but a dying Phantom drops its skill, its control and its
        // hazards.
        if (mob.isDeadOrDying()) {
            stopAll();
            return;
        }
        if (squad.isEmpty() || mob.tickCount % 10 == 0) {
            squad = mob.getNearbyKnights();
            known = Math.max(known, squad.size());
        }
        // Controller skills that stop stamping lose this Phantom on their own, with no need for
        // end to be reached.
        if (controller != null && mob.tickCount - controlStamp > CONTROL_TIMEOUT) release();
        // Non-leaders still latch the stage flags, so a Phantom that later becomes leader does not
        // replay a transition the squad already passed.
        if (!leader()) {
            if (current != null) endCurrent();
            float ratio = squadRatio();
            stageTwo = stageTwo || ratio <= KnightConfig.PHASE_TWO_HEALTH.get();
            stageThree = stageThree || ratio <= KnightConfig.PHASE_THREE_HEALTH.get();
            return;
        }
        // A forced stage skill uses up this tick.
        if (checkStages()) return;
        if (current != null) {
            current.keep();
            // update returning false means the skill is finished; ending it here sets its
            // cooldowns.
            if (!current.update()) endCurrent();
            return;
        }
        // This runs only when no skill is active, so the running time of a skill does not shorten
        // any cooldown.
        for (int index = 0; index < cooldowns.length; index++) {
            if (cooldowns[index] > 0) cooldowns[index]--;
        }
        if (globalCooldown > 0) globalCooldown--;
        selectSkill();
    }

    /**
     * Tries the block position, then the restriction home if one is set, then the level's respawn
     * position if the result is still non-finite.
     */
    private void recover() {
        Vec3 safe = Vec3.atBottomCenterOf(mob.blockPosition());
        GlobalPos home = mob.getRestrictionPoint();
        if (home != null) safe = Vec3.atBottomCenterOf(home.pos());
        if (!Double.isFinite(safe.x) || !Double.isFinite(safe.y) || !Double.isFinite(safe.z)) {
            safe = level().getRespawnData().pos().getCenter();
        }
        mob.setDeltaMovement(Vec3.ZERO);
        mob.snapTo(safe.x, safe.y, safe.z, mob.getYRot(), 0.0F);
        mob.getMoveControl().setWantedPosition(safe.x, safe.y + 1.0, safe.z, 0.5);
    }

    private void initialize() {
        initialized = true;
        // Passes the multiplier minus one, so a multiplier of 1.0 leaves health unchanged and 2.0
        // adds 1.0.
        applyModifier(Attributes.MAX_HEALTH, HEALTH_UUID,
                "Twilight Boss Plus health", KnightConfig.HEALTH_MULTIPLIER.get() - 1.0, true);
        squad = mob.getNearbyKnights();
        known = Math.max(1, squad.size());
        float ratio = squadRatio();
        // Stage flags start from the health already lost, so a squad that begins below a threshold
        // never gets that forced skill.
        stageTwo = ratio <= KnightConfig.PHASE_TWO_HEALTH.get();
        stageThree = ratio <= KnightConfig.PHASE_THREE_HEALTH.get();
    }

    /**
     * Ties on number go to the lower entity id. Example: numbers 0, 1, 2 make number 0 the leader,
     * and dead members are ignored.
     */
    private boolean leader() {
        for (KnightPhantom other : squad) {
            if (other == mob || !other.isAlive()) continue;
            if (other.getNumber() < mob.getNumber()) return false;
            if (other.getNumber() == mob.getNumber() && other.getId() < mob.getId()) return false;
        }
        return true;
    }

    /**
     * Example: scaled max health 100 with known 3 and two survivors at 50 and 40 gives 90 / 300 =
     * 0.3. The floor of 1 prevents division by zero.
     */
    public float squadRatio() {
        float health = 0.0F;
        for (KnightPhantom knight : alive()) health += knight.getHealth();
        return health / Math.max(1.0F, mob.getMaxHealth() * known);
    }

    /**
     * Each transition fires at most once. If its skill is disabled or there is no target, the flag
     * is still set and the skill is skipped. Phase two also needs two living Phantoms. Returning
     * after phase two leaves phase three for a later tick.
     */
    private boolean checkStages() {
        float ratio = squadRatio();
        if (!stageTwo && ratio <= KnightConfig.PHASE_TWO_HEALTH.get()) {
            stageTwo = true;
            if (KnightConfig.LANCE_PHALANX.enabled.get() && target() != null && alive().size() >= 2) {
                forceSkill(SkillId.LANCE_PHALANX, new LancePhalanx(this, target()));
                return true;
            }
        }
        if (!stageThree && ratio <= KnightConfig.PHASE_THREE_HEALTH.get()) {
            stageThree = true;
            if (KnightConfig.OATHBLADE.enabled.get() && target() != null) {
                forceSkill(SkillId.OATHBLADE, new Oathblade(this, target()));
                return true;
            }
        }
        return false;
    }

    private void forceSkill(SkillId id, KnightSkill skill) {
        if (current != null) endCurrent();
        startSkill(id, skill);
    }

    /**
     * Sorts Phantoms not under a skill's control by distance to the target, then returns the
     * nearest with the wanted weapon. If none has it, the nearest free Phantom of any weapon is
     * used; null only when every Phantom is busy.
     */
    private @Nullable KnightPhantom performer(Predicate<KnightPhantom> weapon,
                                              LivingEntity target) {
        List<KnightPhantom> free = new ArrayList<>();
        for (KnightPhantom knight : alive()) if (!KnightBrain.of(knight).busy()) free.add(knight);
        free.sort(Comparator.comparingDouble(knight -> knight.distanceToSqr(target)));
        for (KnightPhantom knight : free) if (weapon.test(knight)) return knight;
        return free.isEmpty() ? null : free.get(0);
    }

    private void selectSkill() {
        // When the leader has no target, the first living peer that has one lends it.
        if (globalCooldown > 0) return;
        LivingEntity target = target();
        if (target == null) {
            for (KnightPhantom knight : alive()) {
                LivingEntity peer = KnightBrain.of(knight).target();
                if (peer != null) {
                    target = peer;
                    break;
                }
            }
        }
        if (target == null) return;
        List<KnightPhantom> knights = alive();
        double nearest = Double.MAX_VALUE;
        for (KnightPhantom knight : knights) nearest = Math.min(nearest, knight.distanceTo(target));
        // Skills start only when some Phantom is within 40 blocks of the target.
        if (nearest > SKILL_RANGE) return;

        List<SkillId> options = new ArrayList<>();
        KnightPhantom sword = performer(KnightPhantom::isSwordKnight, target);
        KnightPhantom axe = performer(KnightPhantom::isAxeKnight, target);
        KnightPhantom pick = performer(KnightPhantom::isPickKnight, target);
        // The performer null checks gate each option, so the constructors below never receive a
        // null performer.
        if (sword != null && ready(SkillId.ECHO_SLASH, KnightConfig.ECHO_SLASH)
                && sword.distanceTo(target) < 18.0) options.add(SkillId.ECHO_SLASH);
        if (axe != null && ready(SkillId.REVENANT_AXE, KnightConfig.REVENANT_AXE)
                && axe.distanceTo(target) > 3.0 && axe.distanceTo(target) < 24.0) {
            options.add(SkillId.REVENANT_AXE);
        }
        if (pick != null && ready(SkillId.CHAIN_HOOK, KnightConfig.CHAIN_HOOK)
                && pick.distanceTo(target) < 18.0) options.add(SkillId.CHAIN_HOOK);
        if (knights.size() >= 3 && ready(SkillId.CHAIN_NOOSE, KnightConfig.CHAIN_NOOSE)
                && nearest < 20.0) options.add(SkillId.CHAIN_NOOSE);
        if (stageTwo && knights.size() >= 2 && ready(SkillId.LANCE_PHALANX, KnightConfig.LANCE_PHALANX)) {
            options.add(SkillId.LANCE_PHALANX);
        }
        if (stageThree && ready(SkillId.OATHBLADE, KnightConfig.OATHBLADE)) {
            options.add(SkillId.OATHBLADE);
        }
        if (options.isEmpty()) return;

        // Every ready option has an equal chance.
        SkillId chosen = options.get(mob.getRandom().nextInt(options.size()));
        KnightSkill skill = switch (chosen) {
            case ECHO_SLASH -> new EchoSlash(this, sword, target);
            case REVENANT_AXE -> new RevenantAxe(this, axe, target);
            case CHAIN_HOOK -> new ChainHook(this, pick, target);
            case CHAIN_NOOSE -> new ChainNoose(this, target);
            case LANCE_PHALANX -> new LancePhalanx(this, target);
            case OATHBLADE -> new Oathblade(this, target);
        };
        startSkill(chosen, skill);
    }

    private KnightConfig.Skill config(SkillId id) {
        return switch (id) {
            case ECHO_SLASH -> KnightConfig.ECHO_SLASH;
            case REVENANT_AXE -> KnightConfig.REVENANT_AXE;
            case CHAIN_HOOK -> KnightConfig.CHAIN_HOOK;
            case CHAIN_NOOSE -> KnightConfig.CHAIN_NOOSE;
            case LANCE_PHALANX -> KnightConfig.LANCE_PHALANX;
            case OATHBLADE -> KnightConfig.OATHBLADE;
        };
    }

    private boolean ready(SkillId id, KnightConfig.Skill config) {
        return config.enabled.get() && cooldowns[id.ordinal()] <= 0;
    }

    private void startSkill(SkillId id, KnightSkill skill) {
        current = skill;
        currentId = id;
        skill.start();
    }

    /**
     * Fields are cleared before the early return, so a call with no skill only resets the id.
     */
    private void endCurrent() {
        KnightSkill skill = current;
        SkillId id = currentId;
        current = null;
        currentId = null;
        if (skill == null) return;
        skill.end();
        double rage = enraged() ? KnightConfig.RAGE_COOLDOWN_MULTIPLIER.get() : 1.0;
        if (id != null) {
            // Math.max keeps a longer cooldown that is already running. Example: a cooldown of 200
            // with a rage multiplier of 0.5 sets 100 while enraged.
            cooldowns[id.ordinal()] = Math.max(cooldowns[id.ordinal()],
                    (int) (config(id).cooldown.get() * rage));
        }
        globalCooldown = (int) (KnightConfig.SKILL_INTERVAL.get() * rage);
    }

    /**
     * Unlike release, this drops control without resetting movement or formation, and it also
     * clears hazards.
     */
    public void stopAll() {
        if (current != null) endCurrent();
        controller = null;
        clearHazards();
    }
}
