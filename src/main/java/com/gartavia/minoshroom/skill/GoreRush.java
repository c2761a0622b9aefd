/*
 * Runs a charge attack as a loop of aim, wind-up and dash. aim locks a flat heading and line
 * length towards the target and draws the lane. tick then holds the boss still for windup ticks,
 * switches to driving its velocity along that heading, and hits each entity it meets once per
 * dash. When a dash covers its length, aim runs again while charges remain. Hitting a wall ends
 * the whole rush through impact, which asks the brain for a stun.
 */
package com.gartavia.minoshroom.skill;

import com.gartavia.GartaVia;
import com.gartavia.config.MinoConfig;
import com.gartavia.minoshroom.MinoBrain;
import com.gartavia.minoshroom.MinoFx;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Rush: locks a heading, holds still through a wind-up, then rams in a straight line. It may chain
 * several dashes before ending. Players who block with their shield get the shield disabled instead
 * of being hit; running into a wall stuns the boss.
 */
public final class GoreRush extends MinoSkill {

    /**
     * Passed to the track telegraph as the width of the drawn lane.
     */
    private static final double WIDTH = 2.6;
    /**
     * Horizontal blocks moved per dash tick, and also added to travelled each tick: a 15-block
     * line takes 16 dash ticks, since 15 × 0.95 = 14.25 falls short and 16 × 0.95 = 15.2 does not.
     */
    private static final double SPEED = 0.95;
    /**
     * Bounds for the line length, which aim sets to the flat distance to the target plus 5: a
     * target 10 away gives 15, one 2 away gives 8 and one 30 away gives 22.
     */
    private static final double MIN_LENGTH = 8;
    private static final double MAX_LENGTH = 22;
    private static final int MAX_DASH = 40;

    private final int windup;
    /**
     * Ids of entities struck during the current dash. Each aim clears the set, so a victim is hit
     * at most once per dash but can be hit again by a chained dash.
     */
    private final Set<Integer> hit = new HashSet<>();
    /**
     * Dashes not yet started. aim decrements it before each dash, so charges of 2 give two dashes,
     * while 0 or 1 still give one.
     */
    private int remaining;
    /**
     * Stays the Vec3.ZERO instance until aim finds a target; tick compares by reference and
     * returns false at once if the first aim found none.
     */
    private Vec3 direction = Vec3.ZERO;
    private double length;
    private double travelled;
    private boolean dashing;
    /**
     * Counts wind-up ticks, then restarts at 0 to count dash ticks.
     */
    private int timer;

    public GoreRush(MinoBrain brain, int windup, int charges) {
        super(brain);
        this.windup = windup;
        this.remaining = charges;
    }

    @Override
    public String name() {
        return "GoreRush";
    }

    @Override
    public boolean blocksMelee() {
        return true;
    }

    @Override
    public void start() {
        super.start();
        aim();
    }

    /** Locks a new line towards the current target. False when there is nothing to charge at. */
    private boolean aim() {
        LivingEntity target = target();
        if (target == null) {
            remaining = 0;
            return false;
        }
        Vec3 from = mino.position();
        Vec3 flat = new Vec3(target.getX() - from.x, 0, target.getZ() - from.z);
        double dist = flat.length();
        // A target straight above or below leaves a near-zero flat vector with no usable
        // direction. In that case the body's current heading is used with distance 1, which clamps
        // to the minimum 8-block line.
        if (dist < 0.001) {
            flat = forward();
            dist = 1;
        }
        direction = flat.normalize();
        length = Mth.clamp(dist + 5, MIN_LENGTH, MAX_LENGTH);
        travelled = 0;
        dashing = false;
        timer = 0;
        hit.clear();
        remaining--;
        faceDirection(direction);
        // Draws the lane from the current position to the line's end, lasting the wind-up.
        MinoFx.track(brain, mino, from, from.add(direction.scale(length)), WIDTH, windup, 1);
        sound(TFSounds.MINOSHROOM_AMBIENT.get(), from, 2.0F, 0.7F);
        return true;
    }

    @Override
    protected boolean tick() {
        if (direction == Vec3.ZERO) {
            return false;
        }
        timer++;
        // During the wind-up the boss stays planted on the locked heading, with dust and a step
        // sound every fifth tick.
        if (!dashing) {
            holdStill();
            faceDirection(direction);
            if (timer % 5 == 0) {
                MinoFx.dust(brain, brain.ground(mino.position()), 0.8);
                sound(TFSounds.MINOSHROOM_STEP.get(), mino.position(), 1.5F, 0.6F);
            }
            // Resetting timer here makes dash ticks count from 1 for the wall check and the dust
            // cadence.
            if (timer >= windup) {
                dashing = true;
                timer = 0;
                mino.setCharging(true);
                mino.setSprinting(true);
                sound(TFSounds.MINOSHROOM_ATTACK.get(), mino.position(), 2.0F, 0.8F);
            }
            return true;
        }

        // Committed dash. Velocity is driven directly so goals cannot steer the rush.
        Vec3 motion = mino.getDeltaMovement();
        // Vertical velocity is kept, so gravity and falls still apply during the dash.
        mino.setDeltaMovement(direction.x * SPEED, motion.y, direction.z * SPEED);
        faceDirection(direction);
        travelled += SPEED;

        for (LivingEntity entity : brain.victims(mino.getBoundingBox().inflate(0.8, 0.3, 0.8))) {
            // add returns false for an id already in the set, which skips victims already handled
            // this dash.
            if (!hit.add(entity.getId())) {
                continue;
            }
            if (shieldBlocked(entity)) {
                // Non-players who block only get the weaker push. A held item without the
                // BLOCKS_ATTACKS component is not disabled.
                if (entity instanceof Player player) {
                    // Disable the active shield, as an axe would.
                    ItemStack blocking = player.getUseItem();
                    BlocksAttacks guard = blocking.get(DataComponents.BLOCKS_ATTACKS);
                    if (guard != null) {
                        guard.disable(brain.level(), player, 5, blocking);
                    }
                }
                brain.knock(entity, direction.x, direction.z, 0.9, 0.3);
                sound(SoundEvents.SHIELD_BREAK, entity.position(), 1.2F, 0.8F);
            } else if (brain.damage(entity, MinoConfig.GORE_RUSH.multiplier.get())) {
                brain.knock(entity, direction.x, direction.z, 1.0, 0.45);
                brain.shake(entity.position(), 0.6F, 12, 8);
            }
        }

        if (timer % 4 == 0) {
            MinoFx.dust(brain, brain.ground(mino.position()), 1.0);
        }

        // Collisions on the first three dash ticks are ignored. A wall met on the fourth tick or
        // later ends the whole rush, even with charges left.
        boolean wall = timer > 3 && mino.horizontalCollision;
        if (wall) {
            return impact();
        }
        // With charges left, aim locks a new line and sends tick back to the wind-up. If the
        // target is gone, aim returns false, which ends the rush.
        if (travelled >= length || timer > MAX_DASH) {
            stopDash();
            if (remaining > 0) {
                return aim();
            }
            return false;
        }
        return true;
    }

    /** Self-inflicted stun when the line ends in a solid wall. */
    private boolean impact() {
        // Pushes the boss back 0.4 against its heading and 0.25 upward, then requests the stun.
        // Returning false means no chained dash follows.
        stopDash();
        Vec3 at = mino.position().add(direction.scale(1.2));
        GartaVia.debug("Minoshroom {} rammed a wall and is stunned", mino.getId());
        MinoFx.slam(brain, brain.ground(at), 2.2);
        brain.shake(at, 1.0F, 18, 12);
        sound(SoundEvents.ANVIL_LAND, at, 1.6F, 0.5F);
        sound(TFSounds.MINOSHROOM_HURT.get(), at, 2.0F, 0.6F);
        Vec3 motion = mino.getDeltaMovement();
        mino.setDeltaMovement(-direction.x * 0.4, motion.y + 0.25, -direction.z * 0.4);
        brain.requestStun();
        return false;
    }

    private void stopDash() {
        mino.setCharging(false);
        mino.setSprinting(false);
        Vec3 motion = mino.getDeltaMovement();
        // Keeps 20% of the horizontal speed so the boss slides briefly instead of stopping dead.
        mino.setDeltaMovement(motion.x * 0.2, motion.y, motion.z * 0.2);
    }

    /** True when the victim is actively blocking in our direction and caught the hit on their shield. */
    private boolean shieldBlocked(LivingEntity victim) {
        if (!victim.isBlocking()) {
            return false;
        }
        Vec3 look = victim.getViewVector(1);
        Vec3 toUs = new Vec3(mino.getX() - victim.getX(), 0, mino.getZ() - victim.getZ()).normalize();
        // The dot product of the victim's look (vertical part ignored) with the flat direction to
        // the boss is positive only when the boss is within 90 degrees of where they face. A boss
        // at the same x and z gives a zero vector and counts as not blocked.
        return look.x * toUs.x + look.z * toUs.z > 0;
    }

    @Override
    public void end() {
        // Clears the charge flags here too, so a rush cut off mid-dash does not leave the boss
        // charging.
        mino.setCharging(false);
        mino.setSprinting(false);
    }
}
