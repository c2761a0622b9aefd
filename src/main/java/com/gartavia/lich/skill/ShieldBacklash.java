package com.gartavia.lich.skill;

import com.gartavia.config.LichConfig;
import com.gartavia.lich.LichBrain;
import com.gartavia.lich.LichColors;
import com.gartavia.lich.LichFx;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Shield Backlash: the lich paints a ring on the ground around himself and, after a short windup,
 * detonates it, hurting and knocking back everyone inside. When cast for the final layer, the ring is
 * larger and the damage higher.
 */
public final class ShieldBacklash extends LichSkill {

    private static final int WINDUP = 14;
    private static final double RADIUS = 5.5;

    private static final double FINAL_SCALE = 1.5;

    private final boolean finalLayer;
    private final double radius;

    private Vec3 center = Vec3.ZERO;

    public ShieldBacklash(LichBrain brain, boolean finalLayer) {
        super(brain);

        this.finalLayer = finalLayer;
        // Final layer: 5.5 × 1.5 = 8.25 blocks.
        this.radius = finalLayer ? RADIUS * FINAL_SCALE : RADIUS;
    }

    @Override
    public String name() {
        return "ShieldBacklash";
    }

    @Override
    public void start() {
        super.start();

        // Fixed at cast time. Moving the lich afterwards does not move the ring.
        center = brain.ground(lich.position());

        // Show the full burst area for the whole windup.
        LichFx.sigil(brain, center, radius, WINDUP, LichColors.SHIELD, LichFx.SIGIL_HEXAGRAM);
        LichFx.orb(brain, lich, 1.2, 1.4, WINDUP, LichColors.SHIELD, LichFx.ORB_SHIELD);

        sound(TFSounds.SHIELD_ADD.get(), lich.position(), 2.0F, 0.6F);
    }

    @Override
    protected boolean tick() {
        holdStill();

        // The burst happens once, on the last windup tick.
        if (age == WINDUP) {
            double multiplier = LichConfig.SHIELD_BACKLASH.multiplier.get();
            // The final layer raises damage by the same 1.5 as the radius.
            if (finalLayer) multiplier *= FINAL_SCALE;

            for (LivingEntity victim : brain.victimsAround(center, radius, 4.0)) {
                if (brain.damage(victim, multiplier)) {
                    brain.knockFrom(victim, center, 0.9, 0.35);
                }
            }

            LichFx.blast(brain, center, radius, LichColors.SHIELD);
            LichFx.runeWave(brain, center, 0.9, radius, 1.0, 0, LichColors.SHIELD);
            brain.shake(center, 0.8F, 18.0F, 10);

            sound(TFSounds.SHIELD_BREAK.get(), lich.position(), 3.0F, 0.5F);
        }

        // Lingers 6 ticks after the burst.
        return age < WINDUP + 6;
    }
}
