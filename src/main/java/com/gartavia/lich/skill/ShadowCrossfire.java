/*
 * In start, the lich and its clones become casters, and each one aims at a point that leads the
 * target. Each caster stores a block-clipped segment from its eye into lines, at the same index as
 * in casters. Each tick keeps the living casters still and looking at their line's end. At age ==
 * windup every line resolves once, with a shared hit set so that each victim is struck at most
 * once across all lines. The skill lasts until windup + AFTER.
 */
package com.gartavia.lich.skill;

import com.gartavia.config.LichConfig;
import com.gartavia.lich.LichBrain;
import com.gartavia.lich.LichColors;
import com.gartavia.lich.LichFx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.Lich;
import twilightforest.init.TFSounds;

/**
 * Shadow Crossfire: the lich and his clones each lay a telegraphed line of dark light toward the target.
 * When the windup ends, anyone standing on a line is hit once.
 */
public final class ShadowCrossfire extends LichSkill {

    private static final double RANGE = 26.0;
    private static final double BEAM_RADIUS = 0.7;
    /**
     * The beams linger this many ticks after they resolve, and it also extends the skill's length.
     */
    private static final int AFTER = 10;

    private final int windup;
    private final List<Lich> casters = new ArrayList<>();
    /**
     * Each entry is {eye, clipped end}. Index i pairs with casters index i, which tick relies on.
     */
    private final List<Vec3[]> lines = new ArrayList<>();
    /**
     * The set is shared by every line, so a spot where lines cross still hits only once.
     */
    private final Set<Integer> hit = new HashSet<>();

    public ShadowCrossfire(LichBrain brain) {
        super(brain);

        this.windup = LichConfig.CROSSFIRE_WINDUP.get();
    }

    @Override
    public String name() {
        return "ShadowCrossfire";
    }

    @Override
    public void start() {
        super.start();

        LivingEntity target = target();
        // With no target, lines stays empty and the first tick ends the skill.
        if (target == null) return;

        casters.add(lich);
        casters.addAll(brain.clones());

        // Lead the target by its current horizontal motion.
        Vec3 aim = chest(target).add(target.getDeltaMovement().multiply(6.0, 0.0, 6.0));

        for (Lich caster : casters) {
            caster.getNavigation().stop();
            caster.getLookControl().setLookAt(target, 100.0F, 100.0F);

            Vec3 eye = caster.getEyePosition();
            Vec3 direction = aim.subtract(eye).normalize();
            // The beam stops at the first block collider within RANGE, ignoring fluids.
            Vec3 end = clip(eye, eye.add(direction.scale(RANGE)));

            lines.add(new Vec3[]{eye, end});
            LichFx.beam(brain, eye, end, 1.4, windup, windup + AFTER, LichColors.TWILIGHT);
            caster.swing(InteractionHand.MAIN_HAND);
        }

        sound(TFSounds.LICH_AMBIENT.get(), lich.position(), 2.0F, 0.6F);
    }

    @Override
    protected boolean tick() {
        if (lines.isEmpty()) return false;

        holdStill();

        // Keep every living caster in place, looking down its own line.
        for (int i = 0; i < casters.size(); i++) {
            Lich caster = casters.get(i);
            // A dead clone is skipped here but keeps its index, so its line still resolves.
            if (!caster.isAlive()) continue;

            caster.getNavigation().stop();
            caster.getLookControl().setLookAt(lines.get(i)[1].x, lines.get(i)[1].y, lines.get(i)[1].z);
        }

        if (age == windup) {
            for (Vec3[] line : lines) {
                // Only the clipped segment hurts, so stepping off it before it resolves works.
                for (LivingEntity victim : brain.victimsOnSegment(line[0], line[1], BEAM_RADIUS)) {
                    // hit.add runs first, so a victim struck by an earlier line is skipped. A
                    // victim whose damage call returns false is still marked as hit.
                    if (hit.add(victim.getId())
                            && brain.damage(victim, LichConfig.SHADOW_CROSSFIRE.multiplier.get())) {
                        // The push runs along the line's unnormalised horizontal direction, away
                        // from the caster.
                        Vec3 pushed = line[1].subtract(line[0]);
                        brain.knock(victim, pushed.x, pushed.z, 0.45, 0.2);
                    }
                }

                sound(TFSounds.LICH_SHOOT.get(), line[0], 1.6F, 0.7F);
            }

            brain.shake(lich.position(), 0.5F, 20.0F, 8);
        }

        // With a windup of 20, the beams resolve at age 20 and the skill ends once age reaches 30.
        return age < windup + AFTER;
    }
}
