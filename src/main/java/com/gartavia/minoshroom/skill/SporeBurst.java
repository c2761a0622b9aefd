/*
 * Summons spore clouds at the target after a wind-up. tick holds the boss facing the target, and
 * returns false on any tick the target is missing. At age WINDUP it places 3 clouds, or 5 when
 * enraged. The first cloud sits on the target and the rest are spread around it. A few ticks later
 * the skill ends.
 */
package com.gartavia.minoshroom.skill;

import com.gartavia.config.MinoConfig;
import com.gartavia.minoshroom.MinoBrain;
import com.gartavia.minoshroom.MinoFx;
import com.gartavia.minoshroom.hazard.SporeCloud;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns spore clouds on and around the target; more of them when enraged.
 */
public final class SporeBurst extends MinoSkill {

    private static final int WINDUP = 14;
    private static final double SPREAD = 4;

    public SporeBurst(MinoBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "SporeBurst";
    }

    @Override
    public void start() {
        super.start();
        MinoFx.sporeCap(brain, mino, mino.getBbHeight() + 0.5, 0.7, WINDUP);
        sound(SoundEvents.MOOSHROOM_CONVERT, mino.position(), 1.6F, 0.6F);
    }

    @Override
    protected boolean tick() {
        holdStill();
        LivingEntity target = target();
        if (target == null) {
            return false;
        }
        face(target.position(), 20);

        if (age == WINDUP) {
            // count stays at least 3, so the count - 1 divisor below is never zero.
            int count = 3;
            if (brain.enraged()) {
                count = 5;
            }

            int lifetime = MinoConfig.SPORE_TICKS.get();
            double potency = MinoConfig.SPORE_BURST.multiplier.get();
            for (int i = 0; i < count; i++) {
                Vec3 spot;
                if (i == 0) {
                    spot = target.position();
                } else {
                    // Base angles are spread evenly, plus a random 0 to 1 radian. With 5 clouds,
                    // cloud numbers 1 to 4 get 90, 180, 270 and 360 degrees before the offset;
                    // with 3 they get 180 and 360.
                    double angle = (double) i / (count - 1) * Math.PI * 2 + mino.getRandom().nextDouble();
                    // Distance falls between 2.4 and 4 blocks from the target.
                    double dist = SPREAD * (0.6 + mino.getRandom().nextDouble() * 0.4);
                    spot = target.position().add(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
                }
                SporeCloud cloud = new SporeCloud(brain.ground(spot), lifetime, potency);
                brain.addHazard(cloud);
                cloud.announce(brain);
            }
            swing();
            sound(SoundEvents.PUFFER_FISH_BLOW_OUT, mino.position(), 2.0F, 0.5F);
        }
        // Returns true up to age 19, six ticks after the clouds appear.
        return age < WINDUP + 6;
    }
}
