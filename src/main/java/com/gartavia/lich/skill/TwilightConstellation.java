package com.gartavia.lich.skill;

import com.gartavia.config.LichConfig;
import com.gartavia.lich.LichBrain;
import com.gartavia.lich.LichColors;
import com.gartavia.lich.LichFx;
import com.gartavia.lich.hazard.StarFall;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Drops a series of falling stars at and around the target's predicted position. */
public final class TwilightConstellation extends LichSkill {

    private static final int WINDUP = 14;
    private static final int INTERVAL = 9;
    private static final int FUSE = 26;
    private static final double LEAD = 8.0;

    /**
     * Read once when the skill object is built, so config changes take effect from the next cast.
     */
    private final int stars = LichConfig.CONSTELLATION_STARS.get();
    private int placed;

    public TwilightConstellation(LichBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "TwilightConstellation";
    }

    @Override
    public void start() {
        super.start();
        // The orb lasts WINDUP + stars * INTERVAL ticks, the span of the drop schedule. With 5
        // stars that is 14 + 45 = 59.
        LichFx.orb(brain, lich, 2.6, 0.6, WINDUP + stars * INTERVAL, LichColors.TWILIGHT, LichFx.ORB_STAR);
        sound(SoundEvents.EVOKER_PREPARE_SUMMON, lich.position(), 1.6F, 1.3F);
    }

    @Override
    protected boolean tick() {
        holdStill();
        LivingEntity target = target();
        if (target != null) lookAt(target);

        // Drops at age 14 and every 9 ticks after. With 5 stars that is ages 14, 23, 32, 41, 50.
        if (age >= WINDUP && placed < stars && (age - WINDUP) % INTERVAL == 0) {
            // The first star lands where the target is heading; later ones
            // scatter up to 1.5 blocks around that spot.
            if (target == null) return false;
            Vec3 motion = target.getDeltaMovement();
            // Leads by 8 ticks of current motion. A target moving 0.2 blocks/tick along x is led
            // by 1.6 blocks.
            Vec3 spot = target.position().add(motion.x * LEAD, 0.0, motion.z * LEAD);
            if (placed > 0) {
                double angle = lich.getRandom().nextDouble() * Math.PI * 2;
                double offset = lich.getRandom().nextDouble() * 1.5;
                spot = spot.add(Math.cos(angle) * offset, 0.0, Math.sin(angle) * offset);
            }
            spot = brain.ground(spot);
            StarFall star = new StarFall(spot, FUSE, LichConfig.CONSTELLATION.multiplier.get());
            brain.addHazard(star);
            star.announce(brain);
            cast();
            // Each successive star chimes 0.12 higher in pitch.
            sound(SoundEvents.AMETHYST_BLOCK_CHIME, spot, 2.0F, 0.5F + placed * 0.12F);
            placed++;
        }

        // Once all stars are down, keeps running 6 ticks past WINDUP + stars * INTERVAL, so until
        // age 65 for 5 stars.
        return placed < stars || age < WINDUP + stars * INTERVAL + 6;
    }
}
