/*
 * Roar-then-stomp skill driven by the inherited age counter. start claims every living head,
 * begins the roar command and shows the danger warning and roar effects timed to the impact. At
 * age 8 the roar animation and sound play. At age 30 the stomp burns and knocks back victims
 * within 5.5 blocks and adds a ring-wave hazard with matching visuals. The skill keeps ticking
 * until age reaches 40.
 */
package com.gartavia.hydra.skill;

import com.gartavia.common.RingWave;
import com.gartavia.config.HydraConfig;
import com.gartavia.hydra.HydraBrain;
import com.gartavia.hydra.HydraColors;
import com.gartavia.hydra.HydraFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/** Roars, then slams the ground: burns and knocks back nearby victims and sends out a damaging ring wave. */
public final class MagmaStomp extends HydraSkill {
    public static final double TRIGGER_RANGE = 8.0;

    private static final int ROAR_START = 8;
    private static final int IMPACT = 30;
    private static final double RADIUS = 5.5;
    private static final double WAVE_SPEED = 0.55;
    private static final double WAVE_MAX = 16.0;
    private static final double WAVE_THICKNESS = 1.4;

    public MagmaStomp(HydraBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "MagmaStomp";
    }

    @Override
    public void start() {
        // Claims all of the seven head indices that are still alive, so every living head plays
        // the roar.
        heads.addAll(brain.aliveHeads(0, 1, 2, 3, 4, 5, 6));
        command("ROAR_START", ROAR_START);
        HydraFx.warn(brain, center(), RADIUS, IMPACT, HydraColors.DANGER);
        HydraFx.roar(brain, hydra, IMPACT);
    }

    @Override
    protected boolean tick() {
        // The roar animation lasts 28 ticks, which carries it past the impact at age 30.
        if (age == ROAR_START) {
            command("ROAR_RAWR", 28);
            sound(TFSounds.HYDRA_ROAR.get(), hydra.position(), 3.0F, 0.8F);
        }

        if (age == IMPACT) {
            Vec3 center = center();
            for (LivingEntity victim : brain.victimsAround(center, RADIUS, 3.0)) {
                // Only victims that actually take damage are set on fire for 60 ticks and knocked
                // back.
                if (brain.damage(victim, HydraConfig.MAGMA_STOMP.multiplier.get())) {
                    victim.setRemainingFireTicks(60);
                    brain.knockFrom(victim, center, 0.8, 0.4);
                }
            }
            // The wave starts as if it had already travelled past the stomp radius.
            int delay = (int) Math.ceil(RADIUS / WAVE_SPEED);
            // RADIUS / WAVE_SPEED is 5.5 / 0.55, about 10 ticks. The negated delay goes to both
            // the hazard and the visual wave, so the drawn ring stays in step with the damaging
            // one.
            brain.addHazard(new RingWave(center, WAVE_SPEED, WAVE_MAX, WAVE_THICKNESS,
                    -delay, HydraConfig.STOMP_WAVE_MULTIPLIER.get()));
            HydraFx.stomp(brain, center, RADIUS);
            HydraFx.wave(brain, center, WAVE_SPEED, WAVE_MAX, WAVE_THICKNESS, -delay);
            brain.shake(center, 1.0F, 24.0F, 14);
            sound(SoundEvents.GENERIC_EXPLODE, center, 2.5F, 0.6F);
        }
        // Returning false ends the skill, so it lingers 10 ticks after the impact for the effects
        // to finish.
        return age < 40;
    }
}
