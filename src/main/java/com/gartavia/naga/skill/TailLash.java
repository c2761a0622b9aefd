/*
 * Runs an area strike centred on the tail rather than the head. shouldTrigger fires when some
 * victim stands near the averaged position of the last three segments but more than 7 blocks from
 * the naga itself. start snaps that point to the ground and shows a warning ring. tick holds the
 * naga still, strikes every victim inside the ring once when age equals WINDUP, and keeps running
 * for six ticks more before returning false.
 */
package com.gartavia.naga.skill;

import com.gartavia.config.NagaConfig;
import com.gartavia.naga.NagaBrain;
import com.gartavia.naga.NagaColors;
import com.gartavia.naga.NagaFx;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Area sweep around the tail, used when a player crowds the tail while keeping
 * away from the head. The lash shows a ring for a beat, then sweeps it.
 */
public final class TailLash extends NagaSkill {
    /**
     * The 5.5 sweep radius exceeds the 4.5 trigger range.
     */
    private static final double RADIUS = 5.5D;
    private static final double TRIGGER_RANGE = 4.5D;
    private static final double HEAD_CLEARANCE = 7.0D;
    private static final int WINDUP = 14;

    private Vec3 pivot = Vec3.ZERO;

    public TailLash(NagaBrain brain) { super(brain); }

    /**
     * The point the tail actually is -- the centre of the last few segments --
     * or {@code null} when there are fewer than four active segments.
     */
    @Nullable
    public static Vec3 tailPivot(NagaBrain brain) {
        List<Entity> segments = brain.activeSegments();
        // With fewer than four segments there is no tail to speak of, and both shouldTrigger and
        // start treat the result as absent.
        if (segments.size() < 4) return null;
        // n is always 3 here because the size check above guarantees at least four segments.
        double x = 0.0D, y = 0.0D, z = 0.0D; int n = Math.min(3, segments.size());
        for (int i = segments.size() - n; i < segments.size(); i++) {
            Entity s = segments.get(i);
            x += s.getX(); y += s.getY(); z += s.getZ();
        }
        return new Vec3(x / n, y / n, z / n);
    }

    public static boolean shouldTrigger(NagaBrain brain) {
        Vec3 pivot = tailPivot(brain);
        if (pivot == null) return false;
        for (LivingEntity victim : brain.victimsAround(pivot, TRIGGER_RANGE, 3.0)) {
            // Distance is measured to the naga entity, so a victim close to both the tail and the
            // naga does not count.
            if (victim.distanceTo(brain.naga()) > HEAD_CLEARANCE) return true;
        }
        return false;
    }

    @Override public String name() { return "tail_lash"; }

    @Override
    public void start() {
        super.start();
        Vec3 found = tailPivot(brain);
        // Falls back to the naga's own position if the segment count has dropped below four since
        // the trigger check.
        if (found == null) found = naga.position();
        pivot = new Vec3(found.x, brain.groundY(found.x, found.z, found.y), found.z);
        NagaFx.warn(brain, pivot, RADIUS, WINDUP, NagaColors.WARNING);
        naga.playSound(TFSounds.NAGA_RATTLE.get(), 2.0F, 1.4F);
    }

    @Override
    protected boolean tick() {
        holdStill();
        // Equality makes this a single strike rather than damage on every tick.
        if (age == WINDUP) {
            for (LivingEntity victim : brain.victimsAround(pivot, RADIUS, 3.0)) {
                brain.damage(victim, NagaConfig.TAIL_LASH.multiplier.get());
                brain.knockFrom(victim, pivot, 0.7, 0.35);
            }
            NagaFx.lash(brain, pivot, RADIUS, naga.getYRot());
            naga.level().playSound(null, pivot.x, pivot.y, pivot.z,
                    net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP,
                    naga.getSoundSource(), 2.0F, 0.5F);
        }
        return age < WINDUP + 6;
    }
}
