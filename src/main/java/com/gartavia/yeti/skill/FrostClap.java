/*
 * Holds the yeti in place through a 14-tick windup, turning slowly towards the target until two
 * ticks before the clap. On the clap tick it frosts each victim inside a horizontal cone in front
 * of the yeti, then shakes the area and plays the impact sounds. The move lasts until age reaches
 * WINDUP + 10.
 */
package com.gartavia.yeti.skill;

import com.gartavia.config.YetiConfig;
import com.gartavia.yeti.YetiBrain;
import com.gartavia.yeti.YetiFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * A forward clap: freezes and lightly knocks back everything in a cone in
 * front of the yeti.
 */
public final class FrostClap extends YetiSkill {
    public static final double TRIGGER = 6.5D;
    private static final double REACH = 7.0D;
    private static final double HALF = 55.0D;

    private static final int WINDUP = 14;

    public FrostClap(YetiBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "frost_clap";
    }

    @Override
    public void start() {
        super.start();
        faceTarget(360.0F);
        YetiFx.pose(this.brain, this.mob, YetiFx.POSE_CLAP, WINDUP, WINDUP + 8);
        YetiFx.clap(this.brain, this.mob, REACH, HALF, WINDUP);
        sound(TFSounds.ALPHA_YETI_GROWL.get(), this.mob.position(), 2.0F, 0.8F);
    }

    @Override
    protected boolean tick() {
        holdStill();
        if (this.age < WINDUP - 2) {
            faceTarget(10.0F);
        }
        // The effect fires on this single tick; the shake and sounds play even when no victim is
        // found.
        if (this.age == WINDUP) {
            Vec3 origin = this.mob.position().add(0.0D, 1.5D, 0.0D);
            Vec3 facing = forward();
            // The cosine of the 55-degree half angle is about 0.57, and a victim whose bearing
            // against facing has a cosine below it lies outside the cone.
            double cone = Math.cos(Math.toRadians(HALF));
            for (LivingEntity victim : this.brain.victimsAround(this.mob.position(), REACH, 4.0D)) {
                double dx = victim.getX() - origin.x;
                double dz = victim.getZ() - origin.z;
                double distance = Math.sqrt(dx * dx + dz * dz);
                // Victims within 1.2 blocks horizontally skip the angle test, which also keeps a
                // zero distance out of the division.
                if (distance > 1.2D && (dx * facing.x + dz * facing.z) / distance < cone) {
                    continue;
                }
                this.brain.frost(victim, YetiConfig.FROST_CLAP.multiplier.get(), origin, 0.5D, 0.15D);
            }
            this.brain.shake(origin, 0.4F, 12.0F, 6);
            sound(TFSounds.ALPHA_YETI_ICE.get(), origin, 2.0F, 0.8F);
            sound(SoundEvents.POWDER_SNOW_BREAK, origin, 2.0F, 0.6F);
        }
        return this.age < WINDUP + 10;
    }
}
