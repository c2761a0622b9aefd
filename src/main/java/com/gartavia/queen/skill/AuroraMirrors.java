/*
 * Runs as a timeline: for the first RISE ticks the queen flies to a point 7 blocks above the
 * ground under the target, and at the first tick after that plan() builds every beam with its own
 * start tick measured from that moment. Each later tick walks all beams to trigger warning
 * effects, fire sounds and damage on their scheduled ticks. The beam loop depends on plan() having
 * run, which the local == 0 check guarantees. The skill ends once local reaches finish.
 */
package com.gartavia.queen.skill;

import com.gartavia.config.SnowQueenConfig;
import com.gartavia.queen.QueenBrain;
import com.gartavia.queen.QueenFx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Mirror crown: six mirrors ring the target and beams are fired between them in alternating
 * hexagram and hexagon patterns, each lane warned before it fires.
 */
public final class AuroraMirrors extends QueenSkill {
    private static final int RISE = 16;
    private static final int STEP = 6;
    private static final int WARN = 16;
    private static final int FIRE = 6;
    private static final int GAP = 10;
    private static final int RECOVER = 14;
    private static final double RADIUS = 9.0D;
    private static final double HEIGHT = 1.1D;
    /**
     * Each pair is {from mirror, to mirror}; -1 is the crown. The hexagram draws the triangles
     * 0-2-4 and 1-3-5, each entered from the crown.
     */
    private static final int[][] HEXAGRAM = {
            {-1, 0}, {0, 2}, {2, 4}, {4, 0}, {-1, 1}, {1, 3}, {3, 5}, {5, 1}
    };
    /**
     * Hexagon pattern: from the crown to mirror 0, then around all six edges back to 0.
     */
    private static final int[][] HEXAGON = {
            {-1, 0}, {0, 1}, {1, 2}, {2, 3}, {3, 4}, {4, 5}, {5, 0}
    };

    private final List<Beam> beams = new ArrayList<>();
    private Vec3 center = Vec3.ZERO;
    private Vec3 spot = Vec3.ZERO;
    private int finish;

    public AuroraMirrors(QueenBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "aurora_mirrors";
    }

    @Override
    public void start() {
        super.start();
        LivingEntity target = target();
        Vec3 around = target != null ? target.position() : mob.position();
        center = brain.ground(around.add(0, 0.5, 0));
        spot = center.add(0, 7.0D, 0);
        QueenFx.pose(brain, mob, QueenFx.POSE_RAISE, RISE, 36);
        sound(TFSounds.SNOW_QUEEN_AMBIENT.get(), mob.position(), 3.0F, 0.5F);
    }

    private void plan() {
        // Six mirrors on a ring around the center; edge index -1 stands for the crown above the queen.
        double offset = mob.getRandom().nextDouble() * (float) (Math.PI * 2D);
        Vec3[] gate = new Vec3[6];
        for (int i = 0; i < 6; i++) {
            double angle = offset + (float) (Math.PI * 2D) * i / 6D;
            double x = center.x + Math.cos(angle) * RADIUS;
            double z = center.z + Math.sin(angle) * RADIUS;
            gate[i] = new Vec3(x, brain.groundY(x, z, center.y + 2.0D) + HEIGHT, z);
        }
        Vec3 crown = spot.add(0, 1.5D, 0);
        int start = 20;
        int cycles = SnowQueenConfig.MIRROR_CYCLES.get();
        for (int cycle = 0; cycle < cycles; cycle++) {
            int[][] edges = cycle % 2 == 0 ? HEXAGRAM : HEXAGON;
            for (int i = 0; i < edges.length; i++) {
                Vec3 from = edges[i][0] < 0 ? crown : gate[edges[i][0]];
                // Beams within a cycle start STEP ticks apart; tint alternates 0 and 1 per cycle,
                // shifting the chime pitch and the beam visuals.
                beams.add(new Beam(from, gate[edges[i][1]], start + i * STEP, cycle % 2));
            }
            // Worked: a hexagram cycle has 8 edges, so the next cycle starts 7*6+16+6+10 = 74
            // ticks later (first at 20, second at 94); a hexagon cycle adds 6*6+32 = 68.
            start += (edges.length - 1) * STEP + WARN + FIRE + GAP;
        }
        // Removes the trailing GAP and adds RECOVER: with one hexagram cycle the last beam starts
        // at 62, stops firing at 84, and finish is 94-10+14 = 98.
        finish = start - GAP + RECOVER;
        QueenFx.mirrors(brain, center, RADIUS, offset, HEIGHT, finish);
        sound(SoundEvents.AMETHYST_BLOCK_RESONATE, center, 3.0F, 0.5F);
    }

    @Override
    protected boolean tick() {
        if (age < RISE) {
            brain.fly(spot, 0.5D, 0.3D);
            faceTarget(15.0F);
            return true;
        }
        brain.fly(spot, 0.2D, 0.2D);
        int local = age - RISE;
        if (local == 0) plan();

        double multiplier = SnowQueenConfig.AURORA_MIRRORS.multiplier.get();
        for (Beam beam : beams) {
            // A beam damages each victim once; its lane is always warned before it fires.
            if (local == beam.start) {
                QueenFx.mirrorBeam(brain, beam.from, beam.to, WARN, FIRE, beam.tint);
                sound(SoundEvents.AMETHYST_BLOCK_CHIME, beam.to, 1.6F, 0.8F + beam.tint * 0.3F);
            }
            if (local == beam.start + WARN) {
                sound(SoundEvents.BEACON_DEACTIVATE, beam.to, 1.4F, 1.6F);
                brain.faceToward(beam.to, 30.0F);
            }
            // The damage window is [start+WARN, start+WARN+FIRE), so a beam starting at 20 can hit
            // on local ticks 36 to 41.
            if (local < beam.start + WARN || local >= beam.start + WARN + FIRE) continue;
            for (LivingEntity victim : brain.victimsOnSegment(beam.from, beam.to, 0.55D)) {
                // The hit set belongs to the beam, so a victim can still be hit by other beams.
                if (beam.hit.add(victim.getId())) {
                    brain.frost(victim, multiplier, beam.from, 0.3D, 0.2D);
                }
            }
        }
        return local < finish;
    }

    private static final class Beam {
        final Vec3 from;
        final Vec3 to;
        final int start;
        final int tint;
        final Set<Integer> hit = new HashSet<>();

        Beam(Vec3 from, Vec3 to, int start, int tint) {
            this.from = from;
            this.to = to;
            this.start = start;
            this.tint = tint;
        }
    }
}
