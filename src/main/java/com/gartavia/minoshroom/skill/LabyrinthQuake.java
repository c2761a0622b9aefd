/*
 * Runs a ground slam with a fixed centre taken at start. tick holds the boss still and turns it
 * towards the target until the slam at age WINDUP. At that point only victims within CLEARANCE of
 * the floor take damage and are knocked away from the centre. After the slam, one piece of rubble
 * drops every RUBBLE_INTERVAL ticks until the configured count is reached. The skill's length
 * follows from that count.
 */
package com.gartavia.minoshroom.skill;

import com.gartavia.config.MinoConfig;
import com.gartavia.minoshroom.MinoBrain;
import com.gartavia.minoshroom.MinoColors;
import com.gartavia.minoshroom.MinoFx;
import com.gartavia.minoshroom.hazard.FallingRubble;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Ground slam: after a wind-up everyone standing near the floor within the radius is hit and
 * launched outwards, then rubble falls from the roof for a while.
 */
public final class LabyrinthQuake extends MinoSkill {

    /**
     * The slam lands at this age, and the swing starts 5 ticks before it at age 25.
     */
    private static final int WINDUP = 30;
    private static final double RADIUS = 7.5;
    /**
     * Maximum height above the floor below a victim for the slam to hit, so anyone jumping clear
     * of it is spared.
     */
    private static final double CLEARANCE = 0.6;
    private static final int RUBBLE_INTERVAL = 5;
    private static final double RUBBLE_RANGE = 16;

    private Vec3 center = Vec3.ZERO;
    /**
     * Rubble pieces dropped so far. It also picks the aiming mode, because even counts aim at a
     * victim.
     */
    private int dropped;

    public LabyrinthQuake(MinoBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "LabyrinthQuake";
    }

    @Override
    public boolean blocksMelee() {
        return true;
    }

    @Override
    public void start() {
        super.start();
        // The centre is fixed here, so the boss turning afterwards does not move the slam.
        center = brain.ground(mino.position());
        MinoFx.warn(brain, center, RADIUS, WINDUP, MinoColors.DANGER);
        MinoFx.axeCharge(brain, mino, mino.getBbHeight() + 0.3, WINDUP);
        sound(TFSounds.MINOSHROOM_AMBIENT.get(), mino.position(), 2.5F, 0.5F);
    }

    @Override
    protected boolean tick() {
        holdStill();
        LivingEntity target = target();
        if (target != null && age < WINDUP) {
            face(target.position(), 15);
        }

        if (age == 25) {
            swing();
        }

        if (age == WINDUP) {
            for (LivingEntity victim : brain.victimsAround(center, RADIUS, 3.0)) {
                double rise = victim.getY() - brain.groundY(victim.getX(), victim.getZ(), victim.getY());
                // Knockback only follows when damage returns true.
                if (rise <= CLEARANCE && brain.damage(victim, MinoConfig.LABYRINTH_QUAKE.multiplier.get())) {
                    brain.knockFrom(victim, center, 0.3, 0.55);
                }
            }
            MinoFx.slam(brain, center, 4.5);
            MinoFx.stompWave(brain, center, 1.2, RADIUS, 1.2, 0, MinoColors.EARTH);
            brain.shake(center, 1.4F, 30, 18);
            sound(TFSounds.MINOSHROOM_SLAM.get(), center, 3.0F, 0.8F);
        }

        // Rubble keeps falling after the slam.
        int total = MinoConfig.RUBBLE_COUNT.get();
        // Rubble count is read from config each tick. With a count of 6, pieces drop at ages 35,
        // 40, 45, 50, 55 and 60.
        if (age > WINDUP && dropped < total && (age - WINDUP) % RUBBLE_INTERVAL == 0) {
            dropRubble();
        }

        // With a count of 6 this returns true up to age 63 and false at 64, a few ticks after the
        // last drop.
        return age < WINDUP + total * RUBBLE_INTERVAL + 4;
    }

    private void dropRubble() {
        Vec3 at;
        List<LivingEntity> nearby = brain.victimsAround(center, RUBBLE_RANGE, 6.0);
        // Rubble numbers 0, 2, 4 and so on land on a random nearby victim, led by 8 ticks of its
        // horizontal velocity. Odd numbers, or any piece with nobody nearby, land on a random
        // point 3 to 12.6 blocks from the centre.
        if (!nearby.isEmpty() && dropped % 2 == 0) {
            // Aim ahead of a moving target.
            LivingEntity pick = nearby.get(mino.getRandom().nextInt(nearby.size()));
            Vec3 velocity = pick.getDeltaMovement();
            at = pick.position().add(velocity.x * 8, 0, velocity.z * 8);
        } else {
            double angle = mino.getRandom().nextDouble() * Math.PI * 2;
            double dist = 3 + mino.getRandom().nextDouble() * 9.6;
            at = center.add(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
        }
        FallingRubble rubble = new FallingRubble(brain.ground(at), MinoConfig.RUBBLE_MULTIPLIER.get());
        brain.addHazard(rubble);
        rubble.announce(brain);
        dropped++;
    }
}
