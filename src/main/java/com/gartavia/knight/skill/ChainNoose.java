/*
 * start fixes the center at floor(victim position) and takes up to five non-busy living knights
 * nearest the victim. It rolls a spin sign and a starting angle and records each knight's health.
 * tick places each knight on evenly spaced slots of a ring sized by radius(), checks each knight
 * for breaking, lashes along intact adjacent links, and finally calls snap. ring, broken and
 * startHealth stay aligned by index for the whole move, because broken knights keep their index
 * and are only flagged.
 */
package com.gartavia.knight.skill;

import com.gartavia.config.KnightConfig;
import com.gartavia.knight.KnightBrain;
import com.gartavia.knight.KnightFx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.KnightPhantom;
import twilightforest.init.TFSounds;

/**
 * The nearest free knights form a spinning ring around the victim and tighten it. Chains between
 * adjacent knights hurt grounded victims they cross; a knight that loses enough health breaks its
 * link and leaves the ring. The move ends early when no chain remains, otherwise the noose snaps
 * at its center once fully tightened.
 */
public final class ChainNoose extends KnightSkill {

    public static final int MIN_KNIGHTS = 3;
    private static final int MAX_KNIGHTS = 5;

    private static final int GATHER = 26;
    private static final int TIGHTEN = 80;
    private static final double END_RADIUS = 1.6;
    private static final double CHAIN_HEIGHT = 0.35; // chain anchors sit just above the floor
    private static final int HIT_COOLDOWN = 12;

    /**
     * Only start adds to ring, so its size is fixed for the whole move.
     */
    private final List<KnightPhantom> ring = new ArrayList<>();
    /**
     * Keyed by victim id and shared by every link, so a victim crossing two chains within
     * HIT_COOLDOWN ticks is struck only once.
     */
    private final Map<Integer, Integer> lastHit = new HashMap<>();
    private boolean[] broken = new boolean[0];
    private float[] startHealth = new float[0];
    private Vec3 center = Vec3.ZERO;
    private double startRadius;
    private double spin;
    private double offset;

    public ChainNoose(KnightBrain brain, LivingEntity victim) {
        super(brain, victim);
    }

    @Override
    public String name() {
        return "ChainNoose";
    }

    @Override
    public void start() {
        center = floor(victim.position());
        var all = brain.alive();
        all.sort(Comparator.comparingDouble(knight -> knight.distanceToSqr(victim)));
        for (KnightPhantom knight : all) {
            if (ring.size() >= MAX_KNIGHTS) {
                break;
            }
            if (!KnightBrain.of(knight).busy()) {
                ring.add(knight);
            }
        }
        // The start radius is 7, or 8 in stage two. spin is radians added to offset each tick:
        // 0.022, or 0.032 when enraged, with a random sign.
        startRadius = 7.0;
        spin = 0.022;
        if (brain.stageTwo()) {
            startRadius += 1.0;
        }
        if (brain.enraged()) {
            spin = 0.032;
        }
        if (mob.getRandom().nextBoolean()) {
            spin = -spin;
        }
        offset = mob.getRandom().nextDouble() * Mth.TWO_PI;
        broken = new boolean[ring.size()];
        startHealth = new float[ring.size()];
        for (int i = 0; i < ring.size(); i++) {
            enlist(ring.get(i));
            startHealth[i] = ring.get(i).getHealth();
        }
        KnightFx.noose(brain, center, ring, GATHER, TIGHTEN, startRadius, END_RADIUS);
        sound(TFSounds.KNIGHT_PHANTOM_AMBIENT.get(), center, 2.0f, 0.5f);
        sound(SoundEvents.CHAIN_PLACE, center, 2.0f, 0.5f);
    }

    /** Current spread of the ring: held, then easing to its closed radius. */
    private double radius() {
        if (age < GATHER) {
            return startRadius;
        }
        // At age 66 (40 ticks into tightening), t is 0.5, smoothstep keeps 0.5, and the radius is
        // 7 + 0.5 × (1.6 − 7) = 4.3.
        float t = Mth.clamp((age - GATHER) / (float) TIGHTEN, 0, 1);
        t = t * t * (3 - 2 * t); // smoothstep
        return Mth.lerp(t, startRadius, END_RADIUS);
    }

    private Vec3 anchor(KnightPhantom knight) {
        // Chain anchor at the knight, just above the ring's floor level.
        return new Vec3(knight.getX(), center.y + CHAIN_HEIGHT, knight.getZ());
    }

    @Override
    protected boolean tick() {
        // ring never shrinks, so this only ends the move when start found fewer than three free
        // knights.
        if (ring.size() < MIN_KNIGHTS) {
            return false;
        }
        double radiusNow = radius();
        if (age >= GATHER) {
            offset += spin;
        }
        int n = ring.size();
        for (int i = 0; i < n; i++) {
            KnightPhantom knight = ring.get(i);
            if (broken[i] || !active(knight)) {
                continue;
            }
            // Dividing by the full count, broken knights included, leaves their gaps open instead
            // of respacing the survivors.
            double a = offset + i * Mth.TWO_PI / n;
            Vec3 slot = new Vec3(center.x + Math.cos(a) * radiusNow, center.y,
                    center.z + Math.sin(a) * radiusNow);
            double step = 0.9;
            if (age >= GATHER) {
                step = 1.2; // keep up with the ring as it tightens
            }
            steer(knight, slot, step);
            look(knight, center);
            // Compares health lost since start with a share of max health: a ratio of 0.25 and max
            // health 40 break the link after 10 lost. Damage taken during the gather counts once
            // the check begins.
            if (age >= GATHER && startHealth[i] - knight.getHealth()
                    >= knight.getMaxHealth() * KnightConfig.NOOSE_BREAK_RATIO.get()) {
                broken[i] = true;
                KnightFx.nooseBreak(brain, knight);
                sound(SoundEvents.CHAIN_BREAK, knight.position(), 2.0f, 0.6f);
                dismiss(knight);
            }
        }

        // Damage lines run between adjacent surviving links.
        boolean anyChain = false;
        // Link checks start six ticks before the gather ends, so the move can end early then.
        // Lashing waits until age reaches GATHER.
        if (age >= GATHER - 6) {
            for (int i = 0; i < n; i++) {
                // Wraps so the last knight links to the first, giving n links for n knights.
                int j = (i + 1) % n;
                KnightPhantom a = ring.get(i);
                KnightPhantom b = ring.get(j);
                if (broken[i] || broken[j] || !active(a) || !active(b)) {
                    continue;
                }
                anyChain = true;
                if (age >= GATHER) { // chains only hurt once gathered
                    lash(anchor(a), anchor(b), a);
                }
            }
            if (!anyChain) {
                return false;
            }
        }
        if (age >= GATHER && age % 10 == 0) {
            sound(SoundEvents.CHAIN_STEP, center, 1.5f, 0.6f);
        }
        // Fires at age 106, when radius() has reached END_RADIUS, after this tick's lashes.
        if (age >= GATHER + TIGHTEN) {
            snap();
            return false;
        }
        return true;
    }

    private void lash(Vec3 a, Vec3 b, KnightPhantom owner) {
        KnightBrain ownerBrain = KnightBrain.of(owner);
        for (var v : brain.victimsOnSegment(a, b, 0.35)) {
            // Victims more than 0.9 above the ground clear the chain.
            double floor = brain.groundY(v.getX(), v.getZ(), v.getY());
            if (v.getY() - floor > 0.9) {
                continue;
            }
            Integer last = lastHit.get(v.getId());
            // A victim lashed at age 40 is skipped until age 52.
            if (last != null && age - last < HIT_COOLDOWN) {
                continue;
            }
            // Recorded before damage, so a damage call that returns false still starts the
            // cooldown.
            lastHit.put(v.getId(), age);
            // Damage and knockback go through the brain of the link's first knight, pushing away
            // from the ring center.
            if (ownerBrain.damage(v, KnightConfig.CHAIN_NOOSE.multiplier.get())) {
                ownerBrain.knockFrom(v, center, 0.3, 0.25);
            }
        }
    }

    private void snap() {
        double snapRadius = 2.6;
        // Hits every victim within 2.6 of the center through the skill's own brain.
        for (var v : brain.victimsAround(center, snapRadius, 3.0)) {
            if (brain.damage(v, KnightConfig.NOOSE_SNAP_MULTIPLIER.get())) {
                brain.knockFrom(v, center, 0.4, 0.35);
            }
        }
        KnightFx.nooseSnap(brain, center, snapRadius);
        brain.shake(center, 0.45f, 16, 12);
        sound(SoundEvents.CHAIN_BREAK, center, 2.5f, 0.4f);
        sound(SoundEvents.ANVIL_LAND, center, 1.2f, 0.5f);
    }
}
