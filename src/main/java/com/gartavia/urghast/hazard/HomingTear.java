/*
 * Flies one projectile per tick. It first bends its heading toward the target's body center, then
 * tests the straight step for a block and then for victims along it. It bursts at the first thing
 * found, or at its own position once its life runs out. A burst damages and knocks back those
 * around the point, then plays the effect and sound. Each path that bursts also returns false,
 * which ends the hazard.
 */
package com.gartavia.urghast.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;
import com.gartavia.urghast.UrGhastFx;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A tear that gently turns toward its intended victim while flying. It hit-scans between ticks so it can't pop
 * through walls, and it bursts on whatever it meets first, a creature, a block, or its timer.
 */
public final class HomingTear implements BossHazard {
    public static final double RADIUS = 1.8;

    /**
     * Used only to tag the burst effect.
     */
    private final int id;
    private final double speed;
    private final double turn;
    private final int life;
    private final double multiplier;
    @Nullable
    private final LivingEntity target;

    private Vec3 pos;
    private Vec3 dir;
    private int age;

    public HomingTear(int id, Vec3 pos, Vec3 dir, double speed, double turn, int life,
            @Nullable LivingEntity target, double multiplier) {
        this.id = id;
        this.pos = pos;
        this.dir = dir.normalize();
        this.speed = speed;
        this.turn = turn;
        this.life = life;
        this.target = target;
        this.multiplier = multiplier;
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        age++;
        if (target != null && target.isAlive()) {
            Vec3 want = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(pos);
            if (want.lengthSqr() > 1.0E-6) {
                // Lerping by turn moves the heading only that fraction of the way; with turn 0.06
                // it closes 6% of the gap each tick, so sharp turns take many ticks. The length
                // checks skip steering when the target overlaps the tear or the blend cancels out
                // to nothing.
                Vec3 steered = dir.lerp(want.normalize(), turn);
                if (steered.lengthSqr() > 1.0E-6) dir = steered.normalize();
            }
        }

        Vec3 next = pos.add(dir.scale(speed));

        // Blocks are tested before creatures, so a victim behind a wall on the same step is not
        // struck; the burst then happens at the block's hit point.
        HitResult block = brain.level().clip(new ClipContext(
                pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, brain.mob()));
        if (block.getType() != HitResult.Type.MISS) {
            burst(brain, block.getLocation());
            return false;
        }

        // A victim anywhere on the step bursts the tear at the step's end point, not at the victim
        // itself.
        if (!brain.victimsOnSegment(pos, next, 0.6).isEmpty()) {
            burst(brain, next);
            return false;
        }

        pos = next;
        // Life is checked after moving, so with life 90 the tear makes 90 steps and bursts where
        // the last one ended.
        if (age >= life) {
            burst(brain, pos);
            return false;
        }
        return true;
    }

    private void burst(BossBrain<?> brain, Vec3 at) {
        for (LivingEntity victim : brain.victimsAround(at, RADIUS, RADIUS + 1.0)) {
            if (brain.damage(victim, multiplier)) brain.knockFrom(victim, at, 0.30, 0.20);
        }
        UrGhastFx.tearBurst(brain, id, at, RADIUS);
        brain.level().playSound(null, at.x, at.y, at.z, SoundEvents.AMETHYST_CLUSTER_BREAK,
                SoundSource.HOSTILE, 1.4F, 0.7F);
    }
}
