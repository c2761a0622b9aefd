/*
 * Ground-targeted trap skill: on start it marks the ground under the target with a sigil,
 * registers a prison-wall hazard there with a warmup of WARMUP ticks and the configured duration,
 * and shows a charging orb. Each tick the lich holds still facing that spot. At the warmup tick it
 * plays the prison visuals, casts and shakes the area, then finishes a few ticks later.
 */
package com.gartavia.lich.skill;

import com.gartavia.config.LichConfig;
import com.gartavia.lich.LichBrain;
import com.gartavia.lich.LichColors;
import com.gartavia.lich.LichFx;
import com.gartavia.lich.hazard.PrisonWall;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Traps the victim inside a towering ward of souls. */
public final class SoulPrison extends LichSkill {

    private static final double RADIUS = 6.0;
    private static final double HEIGHT = 5.0;
    private static final int WARMUP = 24;

    private Vec3 center = Vec3.ZERO;

    public SoulPrison(LichBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "SoulPrison";
    }

    @Override
    public void start() {
        super.start();
        LivingEntity target = target();
        // Without a target, center keeps its ZERO value, which makes tick end the skill at once.
        if (target == null) return;
        center = brain.ground(target.position());
        int duration = LichConfig.PRISON_TICKS.get();
        LichFx.sigil(brain, center, RADIUS, WARMUP, LichColors.SOUL, LichFx.SIGIL_HEXAGRAM);
        brain.addHazard(new PrisonWall(center, RADIUS, WARMUP, duration,
            LichConfig.SOUL_PRISON.multiplier.get()));
        LichFx.orb(brain, lich, 2.5, 0.55, WARMUP, LichColors.SOUL, LichFx.ORB_SOUL);
        sound(SoundEvents.EVOKER_PREPARE_WOLOLO, lich.position(), 1.6F, 0.6F);
    }

    @Override
    protected boolean tick() {
        if (center == Vec3.ZERO) return false;
        holdStill();
        face(center, 20f);
        if (age == WARMUP) {
            LichFx.prison(brain, center, RADIUS, HEIGHT, LichConfig.PRISON_TICKS.get());
            cast();
            sound(SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, center, 2.0F, 0.5F);
            brain.shake(center, 0.5F, 16.0F, 8);
        }
        // Runs four ticks past the warmup: returns false once age reaches 28.
        return age < WARMUP + 4;
    }
}
