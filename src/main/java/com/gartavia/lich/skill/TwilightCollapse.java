/*
 * Self-centred area skill in three timed phases driven by age. For RISE ticks the lich floats up
 * toward HOVER blocks above the ground point it started on, and for the next PULL ticks victims
 * are dragged toward that point. At age RISE + PULL a blast damages and throws nearby victims and
 * releases an expanding ring-wave hazard. The skill reports itself invulnerable and melee-blocking
 * for its whole run. Gravity is switched off in start and restored only in end, so end must run
 * whenever the skill stops.
 */
package com.gartavia.lich.skill;

import com.gartavia.common.RingWave;
import com.gartavia.config.LichConfig;
import com.gartavia.lich.LichBrain;
import com.gartavia.lich.LichColors;
import com.gartavia.lich.LichFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * "Twilight Collapse": the lich rises, becomes invulnerable, vacuums victims into
 * a crushing vortex, then detonates a ring of etched sigils.
 */
public final class TwilightCollapse extends LichSkill {

    private static final int RISE = 20;
    private static final int PULL = 50;
    private static final int AFTER = 20;
    private static final double HOVER = 3.5;
    private static final double PULL_RADIUS = 14.0;
    private static final double PULL_STRENGTH = 0.09;
    private static final double BLAST_RADIUS = 6.0;
    private static final double WAVE_SPEED = 0.6;
    private static final double WAVE_RADIUS = 16.0;
    private static final double WAVE_THICKNESS = 1.4;

    private Vec3 center = Vec3.ZERO;

    public TwilightCollapse(LichBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "TwilightCollapse";
    }

    @Override
    public boolean invulnerable() {
        return true;
    }

    @Override
    public boolean blocksMelee() {
        return true;
    }

    @Override
    public void start() {
        super.start();
        center = brain.ground(lich.position());
        lich.setNoGravity(true);
        // Ground effects last RISE + PULL = 70 ticks, matching the tick the collapse fires.
        LichFx.vortex(brain, center, PULL_RADIUS, RISE + PULL);
        LichFx.sigil(brain, center, BLAST_RADIUS, RISE + PULL, LichColors.DANGER, LichFx.SIGIL_SKULL);
        LichFx.orb(brain, lich, 1.1, 1.8, RISE + PULL, LichColors.VOID, LichFx.ORB_VOID);
        sound(TFSounds.LICH_AMBIENT.get(), lich.position(), 3.0F, 0.4F);
        sound(SoundEvents.BEACON_POWER_SELECT, lich.position(), 3.0F, 0.5F);
    }

    @Override
    protected boolean tick() {
        // ── phase 1: rise ──────────────────────────────────────────────
        if (age < RISE) {
            double wanted = center.y + HOVER;
            // Vertical speed is 20% of the remaining gap, so the lich eases in: 3.5 blocks below
            // the hover height it moves 0.7 up, then 0.56, and so on.
            lich.setDeltaMovement(0.0, (wanted - lich.getY()) * 0.20, 0.0);
        } else {
            // With gravity off, zero velocity keeps the lich hovering where the rise left it.
            lich.setDeltaMovement(0.0, 0.0, 0.0);
        }
        lich.getNavigation().stop();
        LivingEntity target = target();
        if (target != null) lookAt(target);

        // ── phase 2: vortex ────────────────────────────────────────────
        if (age >= RISE && age < RISE + PULL) {
            for (LivingEntity victim : brain.victimsAround(center, PULL_RADIUS, BLAST_RADIUS)) {
                double dx = center.x - victim.getX();
                double dz = center.z - victim.getZ();
                double distSqr = dx * dx + dz * dz;
                // Victims within one block horizontally of the center are not pulled further.
                if (distSqr < 1.0) continue;
                brain.knock(victim, dx, dz, PULL_STRENGTH, 0.0);
            }
            if (age % 10 == 0) {
                // Pitch climbs as the pull goes on: 0.5 at age 20, 0.7 at 30, up to 1.3 at 60.
                sound(SoundEvents.PORTAL_AMBIENT, center, 2.0F, 0.5F + (age - RISE) / (float) PULL);
            }
        }

        // ── phase 3: collapse ──────────────────────────────────────────
        if (age == RISE + PULL) {
            for (LivingEntity victim : brain.victimsAround(center, BLAST_RADIUS, BLAST_RADIUS)) {
                // Knockback is applied only when damage reports success.
                if (brain.damage(victim, LichConfig.TWILIGHT_COLLAPSE.multiplier.get())) {
                    brain.knockFrom(victim, center, 1.2, 0.5);
                }
            }
            brain.addHazard(new RingWave(center, WAVE_SPEED, WAVE_RADIUS, WAVE_THICKNESS, 4,
                LichConfig.COLLAPSE_WAVE_MULTIPLIER.get()));
            LichFx.runeWave(brain, center, WAVE_SPEED, WAVE_RADIUS, WAVE_THICKNESS, 4, LichColors.VOID);
            LichFx.blast(brain, center, BLAST_RADIUS, LichColors.VOID);
            LichFx.flame(brain, center, 2.4, 14.0, 22, LichColors.VOID);
            brain.shake(center, 1.6F, 32.0F, 20);
            cast();
            sound(SoundEvents.GENERIC_EXPLODE, center, 3.0F, 0.6F);
            sound(SoundEvents.WITHER_SHOOT, center, 2.0F, 0.5F);
        }

        // Twenty ticks of recovery follow the blast; the skill ends once age reaches 90.
        return age < RISE + PULL + AFTER;
    }

    @Override
    public void end() {
        // Gravity was turned off in start, so it is restored here however the skill stops.
        lich.setNoGravity(false);
    }
}
