package com.gartavia.minoshroom.skill;

import com.gartavia.config.MinoConfig;
import com.gartavia.minoshroom.MinoBrain;
import com.gartavia.minoshroom.MinoFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Close-range combo: a wide horizontal sweep in front of the boss, then a narrow overhead chop along
 * its heading that cracks the ground where it lands.
 */
public final class AxeCleave extends MinoSkill {

    private static final int SWEEP_WINDUP = 10;
    private static final double SWEEP_REACH = 4.5;
    /** Degrees to each side of the facing; 75 gives a 150 degree arc. */
    private static final double SWEEP_HALF = 75;
    /** The chop is announced 4 ticks after the sweep lands. */
    private static final int CHOP_START = SWEEP_WINDUP + 4;
    private static final int CHOP_WINDUP = 12;
    private static final int CHOP = CHOP_START + CHOP_WINDUP;
    private static final double CHOP_REACH = 5.5;
    private static final double CHOP_HALF = 18;
    private static final double CRACK_RADIUS = 1.6;

    public AxeCleave(MinoBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "AxeCleave";
    }

    @Override
    public boolean blocksMelee() {
        return true;
    }

    @Override
    public void start() {
        super.start();
        MinoFx.cleave(brain, mino, SWEEP_REACH, SWEEP_HALF, SWEEP_WINDUP, 0);
        sound(TFSounds.MINOSHROOM_ATTACK.get(), mino.position(), 1.8F, 0.9F);
    }

    @Override
    protected boolean tick() {
        holdStill();
        LivingEntity target = target();
        // Turning stops 2 ticks before each blow, so the sector shown is the one struck.
        boolean aiming = age < SWEEP_WINDUP - 2 || (age >= CHOP_START && age < CHOP - 2);
        if (target != null && aiming) {
            face(target.position(), 12);
        }

        if (age == SWEEP_WINDUP) {
            strike(SWEEP_REACH, SWEEP_HALF, MinoConfig.AXE_CLEAVE.multiplier.get(), 0.6, 0.2);
            swing();
            sound(SoundEvents.PLAYER_ATTACK_SWEEP, mino.position(), 1.5F, 0.7F);
        }
        if (age == CHOP_START) {
            MinoFx.cleave(brain, mino, CHOP_REACH, CHOP_HALF, CHOP_WINDUP, 1);
        }
        if (age == CHOP) {
            strike(CHOP_REACH, CHOP_HALF, MinoConfig.CHOP_MULTIPLIER.get(), 0.2, 0.4);
            swing();
            Vec3 at = brain.ground(mino.position().add(forward().scale(CHOP_REACH * 0.6)));
            MinoFx.crack(brain, at, CRACK_RADIUS);
            brain.shake(at, 0.6F, 12, 8);
            sound(TFSounds.MINOSHROOM_SLAM.get(), at, 2.0F, 1.1F);
        }
        // Lingers 8 ticks after the chop, as long as the client's swing.
        return age < CHOP + 8;
    }

    /** Hits everyone within reach whose horizontal bearing lies within half degrees of the facing. */
    private void strike(double reach, double half, double multiplier, double out, double up) {
        Vec3 origin = mino.position();
        Vec3 facing = forward();
        double cone = Math.cos(Math.toRadians(half));
        for (LivingEntity victim : brain.victimsAround(origin, reach, 3.0)) {
            double dx = victim.getX() - origin.x;
            double dz = victim.getZ() - origin.z;
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Anyone within a block is hit whatever the bearing, which also keeps the division away
            // from a near-zero distance.
            if (distance > 1.0 && (dx * facing.x + dz * facing.z) / distance < cone) {
                continue;
            }
            if (brain.damage(victim, multiplier)) {
                brain.knock(victim, dx, dz, out, up);
            }
        }
    }
}
