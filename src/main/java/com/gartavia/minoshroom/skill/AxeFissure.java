package com.gartavia.minoshroom.skill;

import com.gartavia.config.MinoConfig;
import com.gartavia.minoshroom.MinoBrain;
import com.gartavia.minoshroom.MinoFx;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Axe slam: after a wind-up the axe hits the ground in front of the boss and a fissure races forward
 * along it, launching every grounded target it passes. Anyone in the air as the front passes is
 * spared.
 */
public final class AxeFissure extends MinoSkill {

    private static final int WINDUP = 20;
    private static final double LENGTH = 14;
    /** Blocks the fissure front advances per tick. */
    private static final double SPEED = 0.9;
    private static final double WIDTH = 1.6;
    /**
     * Maximum height above the floor for the fissure to hit, as for the quake.
     */
    private static final double CLEARANCE = 0.6;
    /** A rise of more than this between two blocks of the line is a wall that ends the fissure. */
    private static final double STEP = 1.1;

    /** Entity ids already launched, so each is hit at most once. */
    private final Set<Integer> hit = new HashSet<>();
    private Vec3 direction = Vec3.ZERO;
    private Vec3 front = Vec3.ZERO;
    private double reach;
    private double travelled;

    public AxeFissure(MinoBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "AxeFissure";
    }

    @Override
    public boolean blocksMelee() {
        return true;
    }

    @Override
    public void start() {
        super.start();
        // The charge also poses the boss raising the axe, brought down when it ends.
        MinoFx.axeCharge(brain, mino, mino.getBbHeight() + 0.3, WINDUP);
        sound(TFSounds.MINOSHROOM_AMBIENT.get(), mino.position(), 2.0F, 0.9F);
    }

    @Override
    protected boolean tick() {
        holdStill();
        if (age < WINDUP) {
            LivingEntity target = target();
            // Turning stops 3 ticks before the slam, so the line is fixed as the axe comes down.
            if (target != null && age < WINDUP - 3) {
                face(target.position(), 15);
            }
            if (age == WINDUP - 3) {
                swing();
            }
            return true;
        }
        if (age == WINDUP) {
            slam();
        }
        advance();
        // The skill ends with the fissure; a wall right in front ends both on the slam tick.
        return travelled < reach;
    }

    /** Locks the line along the current facing, as far as the ground runs without a wall. */
    private void slam() {
        direction = forward();
        Vec3 start = brain.ground(mino.position().add(direction.scale(1.5)));
        Vec3 end = start;
        // The line is walked a block at a time. Example: a wall 6 blocks ahead gives a reach of 5.
        while (reach < LENGTH) {
            Vec3 next = brain.ground(end.add(direction));
            if (next.y > end.y + STEP) {
                break;
            }
            end = next;
            reach++;
        }
        front = start;
        MinoFx.slam(brain, start, 2.0);
        // Style 0 draws a crack spreading along the line, in step with the front below.
        MinoFx.track(brain, mino, start, end, WIDTH, (int) Math.ceil(reach / SPEED), 0);
        brain.shake(start, 0.8F, 16, 10);
        sound(TFSounds.MINOSHROOM_SLAM.get(), start, 2.5F, 0.9F);
    }

    /** Moves the front one step along the line and launches the grounded targets it crosses. */
    private void advance() {
        double step = Math.min(SPEED, reach - travelled);
        travelled += step;
        Vec3 next = brain.ground(front.add(direction.scale(step)));
        for (LivingEntity victim : brain.victimsOnSegment(front, next, WIDTH * 0.5)) {
            double rise = victim.getY() - brain.groundY(victim.getX(), victim.getZ(), victim.getY());
            // Airborne victims are skipped but not recorded, so one landing on the next step is
            // still caught.
            if (rise > CLEARANCE || !hit.add(victim.getId())) {
                continue;
            }
            if (brain.damage(victim, MinoConfig.AXE_FISSURE.multiplier.get())) {
                brain.knock(victim, direction.x, direction.z, 0.2, 0.8);
            }
        }
        // Rocks burst out of the crack every third step.
        if ((age - WINDUP) % 3 == 0) {
            MinoFx.crack(brain, next, 1.1);
        }
        front = next;
    }
}
