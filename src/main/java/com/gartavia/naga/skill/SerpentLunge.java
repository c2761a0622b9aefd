/*
 * Runs a straight-line dash at the target as a small state machine driven by tick. aim fixes a
 * flat direction and a lane length, draws the lane and resets the per-dash state; tick then holds
 * the naga still for windup ticks before pushing it along that direction each tick and striking
 * each entity in its path once. A dash ends when the lane is covered, a wall is hit or the tick
 * cap runs out, and it re-aims while lunges remain. A shield facing the naga ends everything at
 * once through blocked.
 */
package com.gartavia.naga.skill;

import com.gartavia.naga.NagaBrain;
import com.gartavia.naga.NagaFx;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * The naga holds still, telegraphs a lane toward its target, then dashes
 * along it in a straight line, hitting anything in the way. Walls end it,
 * shields deflect it. With more than one lunge it chains ("serpent chain"),
 * re-aiming after each dash.
 */
public final class SerpentLunge extends NagaSkill {
    /**
     * Horizontal blocks per tick; travelled grows by this each dash tick, so a 22-block lane takes
     * 17 ticks (22 / 1.35 rounds up).
     */
    private static final double SPEED = 1.35D;
    private static final double MIN_LENGTH = 10.0D;
    private static final double MAX_LENGTH = 22.0D;
    /**
     * Used only for the telegraph; hits are found with the naga's bounding box inflated by 0.9 on
     * each side.
     */
    private static final double WIDTH = 2.8D;

    private final int windup;
    private final double multiplier;
    /**
     * Entity ids already struck in the current dash; aim clears it, so a victim takes at most one
     * hit per dash but can be hit again by a later chained dash.
     */
    private final Set<Integer> hit = new HashSet<>();

    /**
     * Lunges not yet aimed; name() reads it, so the reported name can change once aim decrements
     * it.
     */
    private int remaining;
    private boolean dashing;
    private int timer;
    private Vec3 direction = Vec3.ZERO;
    private double length;
    private double travelled;

    public SerpentLunge(NagaBrain brain, int lunges, int windup, double multiplier) {
        super(brain);
        this.remaining = lunges; this.windup = windup; this.multiplier = multiplier;
    }

    @Override public String name() { return remaining > 1 ? "serpent_chain" : "serpent_lunge"; }

    /**
     * aim's result is discarded here.
     */
    @Override public void start() { super.start(); aim(); }

    /** Lock onto the current target and telegraph the line. */
    private boolean aim() {
        LivingEntity target = target();
        if (target == null) return false;
        Vec3 from = naga.position();
        // Height is dropped so the dash stays horizontal and its length ignores vertical distance.
        Vec3 to = new Vec3(target.getX() - from.x, 0.0, target.getZ() - from.z);
        double dist = to.length();
        // A target standing almost exactly on the naga gives no usable direction, so the naga's
        // current yaw is used and dist becomes 1, which the clamp turns into a 10-block lane.
        if (dist < 0.001) { to = Vec3.directionFromRotation(0.0F, naga.getYRot()); dist = 1.0; }
        direction = to.normalize();
        // Overshoots the target by 6 blocks: 8 away gives 14, 2 away gives 10 (raised to
        // MIN_LENGTH), 20 away gives 22 (capped).
        length = Mth.clamp(dist + 6.0, MIN_LENGTH, MAX_LENGTH);
        travelled = 0.0;
        dashing = false;
        timer = 0;
        hit.clear();
        // Decremented on each aim, so three lunges mean start plus two re-aims from tick.
        remaining--;
        // Converts the direction to yaw: for (0, 0, 1), atan2 gives 90, minus 90 gives yaw 0.
        setYaw((float) (Math.toDegrees(Math.atan2(direction.z, direction.x)) - 90.0));

        Vec3 end = from.add(direction.scale(length));
        NagaFx.lunge(brain, new Vec3(from.x, brain.groundY(from.x, from.z, from.y), from.z),
                new Vec3(end.x, brain.groundY(end.x, end.z, from.y), end.z), WIDTH, windup);
        naga.playSound(TFSounds.NAGA_RATTLE.get(), 3.0F, 1.1F + naga.getRandom().nextFloat() * 0.2F);
        return true;
    }

    @Override
    protected boolean tick() {
        timer++;
        if (!dashing) {
            holdStill();
            setYaw((float) (Math.toDegrees(Math.atan2(direction.z, direction.x)) - 90.0));
            if (timer >= windup) {
                dashing = true;
                // timer restarts here, so during the dash it counts dash ticks, which the wall
                // check and the 40-tick cap rely on.
                timer = 0;
                naga.setCharging(true);
                naga.playSound(TFSounds.NAGA_HISS.get(), 2.5F, 0.8F);
            }
            return true;
        }

        // dashing -- carry straight, crushing anything in the lane
        Vec3 cur = naga.getDeltaMovement();
        // Vertical velocity is kept so the naga still falls or climbs while dashing.
        naga.setDeltaMovement(direction.x * SPEED, cur.y, direction.z * SPEED);
        setYaw((float) (Math.toDegrees(Math.atan2(direction.z, direction.x)) - 90.0));
        travelled += SPEED;

        for (LivingEntity victim : brain.victims(naga.getBoundingBox().inflate(0.9, 0.3, 0.9))) {
            if (!hit.add(victim.getId())) continue;
            // The first blocking victim ends the whole skill, including remaining chained lunges;
            // any later victims in this tick's list go unhit.
            if (shieldBlocked(victim)) return blocked(victim);
            brain.damage(victim, multiplier);
            brain.knock(victim, direction.x, direction.z, 0.7, 0.3);
        }

        // Collisions in the first three dash ticks are ignored.
        boolean wall = timer > 3 && naga.horizontalCollision;
        if (travelled >= length || wall || timer > 40) {
            naga.setCharging(false);
            if (wall) brain.shake(naga.position(), 0.5F, 16.0F, 8);
            // If the target is gone, aim returns false and the chain stops.
            if (remaining > 0) return aim();
            return false;
        }
        return true;
    }

    /** A shield facing the naga turns the dash into a stagger. */
    private boolean shieldBlocked(LivingEntity victim) {
        if (!victim.isBlocking()) return false;
        Vec3 look = victim.getViewVector(1.0F);
        Vec3 toNaga = new Vec3(naga.getX() - victim.getX(), 0.0, naga.getZ() - victim.getZ()).normalize();
        // Flat dot product of the victim's look with the direction to the naga; a positive value
        // means the shield faces within 90 degrees of the naga.
        return look.x * toNaga.x + look.z * toNaga.z > 0.0;
    }

    private boolean blocked(LivingEntity victim) {
        if (victim instanceof ServerPlayer player) {
            player.getUseItem().hurtAndBreak(5, player,
                    player.getUsedItemHand() == InteractionHand.MAIN_HAND
                            ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        if (victim instanceof Player) brain.knock(victim, direction.x, direction.z, 0.6, 0.25);
        naga.level().playSound(null, victim.blockPosition(), SoundEvents.SHIELD_BLOCK.value(),
                SoundSource.PLAYERS, 1.0F, 0.8F + naga.getRandom().nextFloat() * 0.4F);
        Vec3 cur = naga.getDeltaMovement();
        // Bounces the naga back along the lane at 0.6 and lifts it by 0.3.
        naga.setDeltaMovement(-direction.x * 0.6, cur.y + 0.3, -direction.z * 0.6);
        naga.setCharging(false);
        brain.shake(victim.position(), 0.6F, 12.0F, 8);
        brain.requestDaze();
        return false;
    }

    /**
     * Clears the charging flag even when the skill stops mid-dash.
     */
    @Override public void end() { naga.setCharging(false); }
}
