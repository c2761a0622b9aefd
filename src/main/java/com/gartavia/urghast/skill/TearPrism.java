/*
 * Runs a skill in phases counted by age. start fixes a ground center under the victim and a random
 * heading, then RISE ticks pass. Each cycle then telegraphs for warn ticks, burns for FIRE ticks
 * and rests REST ticks. cycleStart marks the tick each cycle begins, and hit is cleared at every
 * cycle start, so each victim is damaged at most once per cycle. After the last cycle the prism
 * shatters and the skill ends.
 */
package com.gartavia.urghast.skill;

import com.gartavia.config.UrGhastConfig;
import com.gartavia.urghast.UrGhastBrain;
import com.gartavia.urghast.UrGhastFx;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Plants a beam prism under the victim: each cycle, three beams crossing through its center are telegraphed, then
 * fire briefly, burning anything in their path once per cycle. Every later cycle turns the beams to a new heading.
 * Enraged shortens the warning.
 */
public final class TearPrism extends UrGhastSkill {
    public static final double RADIUS = 10.0;
    public static final double BEAM_HEIGHT = 1.1;

    private static final int RISE = 20;
    private static final int FIRE = 8;
    private static final int REST = 4;

    private final int cycles;
    private final int warn;

    private Vec3 center = Vec3.ZERO;
    private double angle;
    private int cycle;
    private int cycleStart;
    private final Set<Integer> hit = new HashSet<>();

    public TearPrism(UrGhastBrain brain, LivingEntity target) {
        super(brain, target);
        this.cycles = UrGhastConfig.PRISM_CYCLES.get();
        // Enraged state is read once at construction, so it cannot change the warning mid-skill.
        this.warn = brain.enraged() ? 12 : 16;
    }

    @Override
    public String name() {
        return "tear_prism";
    }

    @Override
    public void start() {
        mob.setCharging(true);
        center = brain.ground(victim.position());
        // The start heading is random in [0, π); three beams spaced π/3 apart already cover a half
        // turn, so this range reaches every layout.
        angle = mob.getRandom().nextDouble() * Math.PI;
        cycleStart = RISE;
        // The effect is given a duration for the whole skill; with 3 cycles and warn 16 that is 20
        // + 3 × 28 = 104 ticks.
        UrGhastFx.prism(brain, center, RADIUS, angle, RISE + cycles * (warn + FIRE + REST));
        sound(TFSounds.UR_GHAST_WARN.get(), brain.center(), 8.0F, 0.6F);
        sound(SoundEvents.AMETHYST_BLOCK_RESONATE, center, 3.0F, 0.6F);
    }

    @Override
    protected boolean tick() {
        hover();
        stare(center);
        if (age < RISE) return true;

        int local = age - cycleStart;
        if (local == 0) {
            // each later cycle turns the beams to a new heading
            if (cycle > 0) angle += Math.PI / 6.0 + mob.getRandom().nextDouble() * Math.PI / 6.0;
            hit.clear();
            UrGhastFx.prismCycle(brain, center, RADIUS, angle, warn, FIRE);
            sound(SoundEvents.AMETHYST_BLOCK_CHIME, center, 3.0F, 0.5F);
        }
        if (local == warn) {
            sound(SoundEvents.BEACON_POWER_SELECT, center, 3.0F, 1.6F);
        }
        // With warn 16, burning runs on local ticks 16 through 23.
        if (local >= warn && local < warn + FIRE) {
            burn();
        }
        if (local >= warn + FIRE + REST) {
            cycle++;
            // The next cycle begins on the following tick, so a cycle spans local 0 through warn +
            // FIRE + REST; with warn 16 that is 29 ticks.
            cycleStart = age + 1;
            if (cycle >= cycles) {
                UrGhastFx.prismShatter(brain, center, RADIUS);
                sound(SoundEvents.AMETHYST_CLUSTER_BREAK, center, 3.0F, 0.5F);
                return false;
            }
        }
        return true;
    }

    private void burn() {
        double multiplier = UrGhastConfig.TEAR_PRISM.multiplier.get();
        for (int i = 0; i < 3; i++) {
            // Three beams 60° apart, each a diameter of length 2 × RADIUS at BEAM_HEIGHT above the
            // center, all crossing at the center.
            double a = angle + i * (Math.PI / 3.0);
            Vec3 offset = new Vec3(Math.cos(a) * RADIUS, BEAM_HEIGHT, Math.sin(a) * RADIUS);
            Vec3 from = center.add(offset);
            Vec3 to = center.add(-offset.x, BEAM_HEIGHT, -offset.z);
            for (LivingEntity target : brain.victimsOnSegment(from, to, 0.5)) {
                // hit.add returns false for repeats, so a victim on two crossing beams or across
                // several burning ticks is tried only once per cycle, even if that damage was
                // refused.
                if (hit.add(target.getId()) && brain.damage(target, multiplier)) {
                    brain.knockFrom(target, center, 0.20, 0.15);
                }
            }
        }
    }
}
