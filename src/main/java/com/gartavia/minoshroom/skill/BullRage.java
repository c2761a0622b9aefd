package com.gartavia.minoshroom.skill;

import com.gartavia.common.RingWave;
import com.gartavia.config.MinoConfig;
import com.gartavia.minoshroom.MinoBrain;
import com.gartavia.minoshroom.MinoColors;
import com.gartavia.minoshroom.MinoFx;
import com.gartavia.minoshroom.hazard.SporeCloud;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * The enrage on entering phase three: a roar, then a stomp sending out two ground shock rings that
 * can be jumped, with spore clouds bursting around the boss.
 */
public final class BullRage extends MinoSkill {

    private static final int WINDUP = 24;
    private static final double WAVE_SPEED = 0.6;
    private static final double WAVE_MAX = 14;
    private static final double WAVE_THICKNESS = 1.2;
    /** The second ring follows 14 ticks behind the first. */
    private static final int[] WAVE_DELAYS = {0, 14};
    private static final int CLOUDS = 4;
    private static final double CLOUD_DISTANCE = 5;

    public BullRage(MinoBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "BullRage";
    }

    @Override
    public boolean blocksMelee() {
        return true;
    }

    @Override
    public void start() {
        super.start();
        Vec3 center = brain.ground(mino.position());
        // The brain renews the aura every 100 ticks in phase three; this shows it at once.
        MinoFx.aura(brain, mino, 120);
        MinoFx.warn(brain, center, 3.0, WINDUP, MinoColors.RAGE);
        // Also poses the boss rearing up and bringing both arms down on the stomp.
        MinoFx.axeCharge(brain, mino, mino.getBbHeight() + 0.3, WINDUP);
        sound(TFSounds.MINOSHROOM_AMBIENT.get(), mino.position(), 4.0F, 0.5F);
    }

    @Override
    protected boolean tick() {
        holdStill();
        LivingEntity target = target();
        if (target != null && age < WINDUP) {
            face(target.position(), 15);
        }
        if (age == WINDUP) {
            stomp();
        }
        // Recovers 16 ticks after the stomp; the rings and clouds go on as hazards.
        return age < WINDUP + 16;
    }

    private void stomp() {
        Vec3 center = brain.ground(mino.position());
        double multiplier = MinoConfig.BULL_RAGE.multiplier.get();
        // The same delays go to the client, so the damage rings and the visuals share one schedule.
        for (int delay : WAVE_DELAYS) {
            brain.addHazard(new RingWave(center, WAVE_SPEED, WAVE_MAX, WAVE_THICKNESS, delay, multiplier));
            MinoFx.stompWave(brain, center, WAVE_SPEED, WAVE_MAX, WAVE_THICKNESS, delay, MinoColors.RAGE);
        }
        // Clouds are spaced evenly around the boss from a random first angle.
        double phase = mino.getRandom().nextDouble() * Math.PI * 2;
        for (int i = 0; i < CLOUDS; i++) {
            double angle = phase + i * Math.PI * 2 / CLOUDS;
            Vec3 spot = center.add(Math.cos(angle) * CLOUD_DISTANCE, 0, Math.sin(angle) * CLOUD_DISTANCE);
            SporeCloud cloud = new SporeCloud(brain.ground(spot), MinoConfig.SPORE_TICKS.get(),
                MinoConfig.SPORE_BURST.multiplier.get());
            brain.addHazard(cloud);
            cloud.announce(brain);
        }
        swing();
        MinoFx.slam(brain, center, 3.5);
        brain.shake(center, 1.5F, 32, 20);
        sound(TFSounds.MINOSHROOM_SLAM.get(), center, 3.0F, 0.6F);
    }
}
