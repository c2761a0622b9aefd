/*
 * Crouches in place for crouch ticks, then builds a Leap towards a landing spot at most MAX blocks
 * away. It steps that leap each tick until it touches down, slams at the landing point, and then
 * holds still for RECOVER ticks. If there is no target when the crouch ends, tick returns false
 * and the move stops before leaping.
 */
package com.gartavia.yeti.skill;

import com.gartavia.config.YetiConfig;
import com.gartavia.yeti.YetiBrain;
import com.gartavia.yeti.YetiFx;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

import twilightforest.init.TFSounds;

/**
 * Crouch, then leap at the target and crash down into a slam.
 */
public final class AvalanchePounce extends YetiSkill {
    public static final double RADIUS = 4.5D;

    private static final int FLIGHT = 18;
    private static final int RECOVER = 12;
    private static final double MAX = 22.0D;

    private final int crouch;
    @Nullable
    private Leap leap;
    private int landedAt = -1;

    public AvalanchePounce(YetiBrain brain) {
        super(brain);
        // Enraged yetis crouch 10 ticks instead of 14.
        this.crouch = brain.enraged() ? 10 : 14;
    }

    @Override
    public String name() {
        return "avalanche_pounce";
    }

    @Override
    public void start() {
        super.start();
        faceTarget(360.0F);
        YetiFx.pose(this.brain, this.mob, YetiFx.POSE_CROUCH, this.crouch, this.crouch + FLIGHT);
        sound(TFSounds.ALPHA_YETI_GROWL.get(), this.mob.position(), 2.0F, 0.7F);
    }

    @Override
    protected boolean tick() {
        if (this.age < this.crouch) {
            holdStill();
            faceTarget(20.0F);
            return true;
        }
        if (this.leap == null) {
            LivingEntity target = target();
            if (target == null) {
                return false;
            }
            // The apex grows with distance: a target 10 blocks away gives 4 + 1.8 = 5.8.
            this.leap = new Leap(this.mob, landing(target, MAX), FLIGHT, 4.0D + this.mob.distanceTo(target) * 0.18D);
            face(this.leap.target(), 360.0F);
            YetiFx.mark(this.brain, this.leap.target(), RADIUS, FLIGHT);
            YetiFx.leap(this.brain, this.mob, FLIGHT);
            sound(TFSounds.ALPHA_YETI_ALERT.get(), this.mob.position(), 2.5F, 0.8F);
        }

        if (this.landedAt < 0) {
            if (this.leap.step()) {
                // Recording the landing tick stops further leap steps and starts the recovery
                // count from this age.
                this.landedAt = this.age;
                this.brain.slam(this.mob.position(), RADIUS, YetiConfig.AVALANCHE_POUNCE.multiplier.get());
            }
            return true;
        }
        holdStill();
        return this.age < this.landedAt + RECOVER;
    }
}
