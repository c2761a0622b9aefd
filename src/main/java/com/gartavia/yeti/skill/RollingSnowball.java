/*
 * Holds the yeti still through a 20-tick windup, turning towards the target until four ticks
 * before release. On the release tick it spawns one Snowball hazard, or three when enraged, each
 * with a matching effect that carries the same id and parameters. The move ends at WINDUP + 8.
 */
package com.gartavia.yeti.skill;

import com.gartavia.config.YetiConfig;
import com.gartavia.yeti.YetiBrain;
import com.gartavia.yeti.YetiFx;
import com.gartavia.yeti.hazard.Snowball;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Rolls a snowball along the ground towards the target. It grows as it rolls
 * and bursts into frost at the end.
 */
public final class RollingSnowball extends YetiSkill {
    private static final int WINDUP = 20;
    private static final double SPEED = 0.5D;
    private static final double FROM = 0.6D;
    private static final double TO = 3.8D;
    private static final int LIFE = 72;

    public RollingSnowball(YetiBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "rolling_snowball";
    }

    @Override
    public void start() {
        super.start();
        faceTarget(360.0F);
        YetiFx.pose(this.brain, this.mob, YetiFx.POSE_SCOOP, WINDUP, WINDUP + 8);
        sound(SoundEvents.SNOW_BREAK, this.mob.position(), 2.0F, 0.5F);
    }

    @Override
    protected boolean tick() {
        holdStill();
        if (this.age < WINDUP - 4) {
            faceTarget(12.0F);
        }
        if (this.age == WINDUP) {
            LivingEntity target = target();
            // Falls back to the yeti's facing when there is no target, or when the target is
            // almost straight above or below so the flat vector is near zero.
            Vec3 dir = forward();
            if (target != null) {
                Vec3 flat = new Vec3(target.getX() - this.mob.getX(), 0.0D, target.getZ() - this.mob.getZ());
                if (flat.lengthSqr() > 1.0E-4D) {
                    dir = flat.normalize();
                }
            }
            // Enraged throws a fan of three.
            int count = 1;
            if (this.brain.enraged()) {
                count = 3;
            }
            for (int i = 0; i < count; i++) {
                // Spreads the balls 22 degrees apart around the aim: a count of 3 gives offsets of
                // -22, 0 and 22, and a count of 1 gives 0.
                double angle = Math.toRadians((i - (count - 1) * 0.5D) * 22.0D);
                Vec3 d = dir.yRot((float) angle);
                // Each ball starts just outside the yeti's width along its own direction, with the
                // point passed through ground.
                Vec3 start = this.brain.ground(this.mob.position().add(d.scale(this.mob.getBbWidth() * 0.6D + 0.6D)));
                int id = this.brain.nextBallId();
                this.brain.addHazard(new Snowball(id, start, d, SPEED, FROM, TO, LIFE,
                        YetiConfig.ROLLING_SNOWBALL.multiplier.get()));
                YetiFx.snowball(this.brain, id, start, d, SPEED, FROM, TO, LIFE);
            }
            sound(TFSounds.ALPHA_YETI_THROW.get(), this.mob.position(), 2.5F, 0.8F);
        }
        return this.age < WINDUP + 8;
    }
}
