/*
 * Runs the Ur-Ghast's three-wave cone attack. During a 20-tick inhale it keeps staring at the
 * victim's aim point. On tick 20 it locks one direction from the mouth. It then fires waves along
 * that direction every 8 ticks. The skill ends once the third wave is out or the target stops
 * being valid.
 */
package com.gartavia.urghast.skill;

import com.gartavia.config.UrGhastConfig;
import com.gartavia.urghast.UrGhastBrain;
import com.gartavia.urghast.UrGhastFx;
import com.gartavia.urghast.hazard.ConeWave;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * The Wailing: after an inhale the Ur-Ghast locks its aim once and sends three cone waves from its
 * mouth along that direction, one every few ticks.
 */
public final class WailingCone extends UrGhastSkill {
    public static final double RANGE = 34;
    private static final int INHALE = 20;
    private static final int WAVES = 3;
    private static final int GAP = 8;
    /**
     * An 18 degree half-angle, about 0.314 radians.
     */
    private static final float HALF = (float) Math.toRadians(18);
    private static final double SPEED = 1.20;
    private static final double MAX = 36;
    private static final double THICKNESS = 1.5;

    private Vec3 dir = Vec3.ZERO;
    private int waves;

    public WailingCone(UrGhastBrain brain, LivingEntity target) {
        super(brain, target);
    }

    @Override
    public String name() {
        return "wailing_cone";
    }

    @Override
    public void start() {
        mob.setCharging(true);
        UrGhastFx.inhale(brain, mob, brain.mouth(), INHALE);
        sound(TFSounds.UR_GHAST_WARN.get(), brain.center(), 8, 0.5f);
    }

    @Override
    protected boolean tick() {
        if (!valid()) return false;
        hover();
        if (age < INHALE) {
            stare(aim(victim));
            return true;
        }
        // The direction is set only on this tick and is not re-aimed afterwards, so later waves
        // ignore the victim's movement.
        if (age == INHALE) dir = aim(victim).subtract(brain.mouth()).normalize();
        stare(brain.mouth().add(dir.scale(10)));
        // Waves fire at ages 20, 28 and 36. Their pitches are 0.8, 0.95 and 1.1.
        if ((age - INHALE) % GAP == 0 && waves < WAVES) {
            Vec3 mouth = brain.mouth();
            brain.addHazard(new ConeWave(mouth, dir, HALF, SPEED, MAX, THICKNESS, 0,
                    UrGhastConfig.WAILING_CONE.multiplier.get(), UrGhastConfig.WAIL_SLOWNESS_TICKS.get()));
            UrGhastFx.wail(brain, mouth, dir, HALF, SPEED, MAX, 0);
            sound(TFSounds.UR_GHAST_TANTRUM.get(), mouth, 10, 0.8f + waves * 0.15f);
            waves++;
        }
        // Returns false on the tick the third wave is added, which ends the skill at age 36.
        return waves < WAVES;
    }
}
