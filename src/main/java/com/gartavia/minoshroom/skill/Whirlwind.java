/*
 * Runs a spin attack in two phases. For WINDUP ticks the boss stands still facing the target. For
 * the next SPIN ticks it turns TURN degrees per tick and creeps towards the target. Every PULSE
 * ticks during the spin it damages and knocks back everyone within RADIUS of itself. end clears
 * horizontal motion so the creep does not carry on afterwards.
 */
package com.gartavia.minoshroom.skill;

import com.gartavia.config.MinoConfig;
import com.gartavia.minoshroom.MinoBrain;
import com.gartavia.minoshroom.MinoFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Spin attack: after a short wind-up the boss spins while slowly moving towards the target, hitting
 * everyone around it at regular pulses.
 */
public final class Whirlwind extends MinoSkill {

    private static final int WINDUP = 12;
    private static final int SPIN = 50;
    private static final int PULSE = 8;
    private static final double RADIUS = 3.6;
    /**
     * Horizontal speed per tick while creeping towards the target.
     */
    private static final double CHASE = 0.16;
    /** Degrees turned per tick while spinning. */
    private static final float TURN = 40;

    public Whirlwind(MinoBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "Whirlwind";
    }

    @Override
    public boolean blocksMelee() {
        return true;
    }

    @Override
    public void start() {
        super.start();
        MinoFx.whirl(brain, mino, RADIUS, WINDUP, WINDUP + SPIN, PULSE);
        sound(TFSounds.MINOSHROOM_AMBIENT.get(), mino.position(), 2.0F, 1.1F);
    }

    @Override
    protected boolean tick() {
        LivingEntity target = target();
        if (age < WINDUP) {
            holdStill();
            if (target != null) {
                face(target.position(), 20);
            }
            return true;
        }

        // Navigation is stopped every tick, so pathing cannot override the velocity set below.
        mino.getNavigation().stop();
        setYaw(mino.getYRot() + TURN);

        Vec3 motion = mino.getDeltaMovement();
        if (target != null) {
            Vec3 chase = new Vec3(target.getX() - mino.getX(), 0, target.getZ() - mino.getZ());
            // Creeps only while the target is more than 1 block away horizontally. Closer than
            // that it stops, and with no target the current motion is left unchanged.
            if (chase.lengthSqr() > 1) {
                chase = chase.normalize().scale(CHASE);
                mino.setDeltaMovement(chase.x, motion.y, chase.z);
            } else {
                mino.setDeltaMovement(0, motion.y, 0);
            }
        }

        // Pulses fall at ages 12, 20, 28, 36, 44, 52 and 60, seven in all before the spin ends at
        // age 62.
        if ((age - WINDUP) % PULSE == 0) {
            Vec3 center = mino.position();
            for (LivingEntity victim : brain.victimsAround(center, RADIUS, 2.5)) {
                if (brain.damage(victim, MinoConfig.WHIRLWIND.multiplier.get())) {
                    // Knockback only follows when damage returns true.
                    brain.knockFrom(victim, center, 0.55, 0.2);
                }
            }
            swing();
            sound(SoundEvents.PLAYER_ATTACK_SWEEP, center, 1.4F, 0.6F + mino.getRandom().nextFloat() * 0.2F);
        }
        return age < WINDUP + SPIN;
    }

    @Override
    public void end() {
        Vec3 motion = mino.getDeltaMovement();
        mino.setDeltaMovement(0, motion.y, 0);
    }
}
