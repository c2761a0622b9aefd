/*
 * Regrowth skill that restarts every inactive head and then stomps twice. start claims the living
 * heads, gives each missing head a respawn counter staggered by its order, and starts the roar,
 * aura and warning effects. tick shows a regrow effect per missing head at matching staggered
 * ages, roars at age 10, and releases two ring waves with stomp effects at ages 40 and 54. The
 * skill stops at age 64.
 */
package com.gartavia.hydra.skill;

import com.gartavia.GartaVia;
import com.gartavia.common.RingWave;
import com.gartavia.config.HydraConfig;
import com.gartavia.hydra.HydraBrain;
import com.gartavia.hydra.HydraColors;
import com.gartavia.hydra.HydraFx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.HydraHeadContainer;
import twilightforest.init.TFSounds;

/**
 * Roars and sets every missing head regrowing, each one REGROW_STEP ticks after the previous,
 * then sends out two damaging shockwaves.
 */
public final class RegrowthRoar extends HydraSkill {
    private static final int ROAR_START = 10;
    private static final int IMPACT = 40;
    private static final int REGROW_STEP = 5;
    private static final double WAVE_SPEED = 0.6;
    private static final double WAVE_MAX = 20.0;
    private static final double WAVE_THICKNESS = 1.4;
    private static final int SECOND_WAVE = 14;

    /**
     * Indices of heads set regrowing in start, kept in scan order so each list position sets the
     * timing of its own regrow effect.
     */
    private final List<Integer> regrowing = new ArrayList<>();

    public RegrowthRoar(HydraBrain brain) { super(brain); }

    @Override public String name() { return "RegrowthRoar"; }

    @Override
    public void start() {
        heads.addAll(brain.aliveHeads(0, 1, 2, 3, 4, 5, 6));
        for (int index = 0; index < HydraBrain.HEADS; index++) {
            HydraHeadContainer head = brain.head(index);
            if (!head.isActive()) {
                // The first missing head gets a counter of 2, the second 7, the third 12, each
                // REGROW_STEP later than the previous.
                head.setRespawnCounter(2 + regrowing.size() * REGROW_STEP);
                regrowing.add(index);
            }
        }
        GartaVia.debug("Hydra {} regrows heads {}", hydra.getId(), regrowing);
        command("ROAR_START", ROAR_START);
        HydraFx.roar(brain, hydra, 50);
        HydraFx.aura(brain, hydra, 160);
        HydraFx.warn(brain, center(), 6.0, IMPACT, HydraColors.RAGE);
    }

    @Override
    protected boolean tick() {
        for (int index = 0; index < regrowing.size(); index++) {
            // Regrow effects fire at ages 3, 8, 13 and so on, one per entry in regrowing order.
            if (age == 3 + index * REGROW_STEP) {
                HydraFx.regrow(brain, hydra, regrowing.get(index));
            }
        }
        if (age == ROAR_START) {
            command("ROAR_RAWR", 40);
            sound(TFSounds.HYDRA_ROAR.get(), hydra.position(), 4.0F, 0.6F);
        }
        // Both waves start from the hydra's current center with no delay, 14 ticks apart.
        if (age == IMPACT || age == IMPACT + SECOND_WAVE) {
            Vec3 center = center();
            brain.addHazard(new RingWave(center, WAVE_SPEED, WAVE_MAX, WAVE_THICKNESS, 0,
                    HydraConfig.REGROWTH_ROAR.multiplier.get()));
            HydraFx.wave(brain, center, WAVE_SPEED, WAVE_MAX, WAVE_THICKNESS, 0);
            HydraFx.stomp(brain, center, 4.0);
            brain.shake(center, 1.2F, 28.0F, 16);
            sound(SoundEvents.GENERIC_EXPLODE, center, 3.0F, 0.5F);
        }
        // Runs until age 64, ten ticks after the second wave.
        return age < IMPACT + 24;
    }
}
