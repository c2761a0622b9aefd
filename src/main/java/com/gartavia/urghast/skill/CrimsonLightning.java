/*
 * Runs a skill that each tick keeps the boss hovering and facing the victim, while smoothing the
 * victim's per-tick movement into a velocity estimate. Every GAP ticks, until all strikes are
 * queued, it picks a ground spot and adds a LightningStrike hazard that falls DELAY ticks later,
 * with a warning effect. Even-numbered strikes are led by LEAD ticks of that velocity. The skill
 * ends once all strikes are queued.
 */
package com.gartavia.urghast.skill;

import com.gartavia.config.UrGhastConfig;
import com.gartavia.urghast.UrGhastBrain;
import com.gartavia.urghast.UrGhastFx;
import com.gartavia.urghast.hazard.LightningStrike;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Calls down a salvo of telegraphed lightning strikes on the victim, every other strike led along the victim's
 * recent movement.
 */
public final class CrimsonLightning extends UrGhastSkill {
    private static final int GAP = 10;
    private static final int DELAY = 18;
    private static final double RADIUS = 2.2;
    private static final double LEAD = 8.0;

    private final int strikes;
    private int fired;
    private Vec3 last;
    private Vec3 velocity = Vec3.ZERO;

    public CrimsonLightning(UrGhastBrain brain, LivingEntity target) {
        super(brain, target);
        this.strikes = UrGhastConfig.LIGHTNING_STRIKES.get();
        this.last = target.position();
    }

    @Override
    public String name() {
        return "crimson_lightning";
    }

    @Override
    public void start() {
        mob.setCharging(true);
        sound(TFSounds.UR_GHAST_WARN.get(), brain.center(), 10.0F, 0.4F);
    }

    @Override
    protected boolean tick() {
        if (!valid()) return false;
        hover();
        Vec3 now = victim.position();
        Vec3 step = now.subtract(last);
        // A jump of more than 2 blocks in one tick (squared length 4) is treated as a teleport and
        // ignored, so it doesn't throw off the lead.
        if (step.lengthSqr() > 4.0) step = Vec3.ZERO;
        // Exponential smoothing: at a steady 0.5 per tick, velocity climbs 0.2, 0.32, 0.392 and so
        // on toward 0.5.
        velocity = velocity.scale(0.6).add(step.scale(0.4));
        last = now;
        stare(aim(victim));

        if (age % GAP == 0 && fired < strikes) {
            RandomSource random = mob.getRandom();
            Vec3 spot = now;
            // alternate between a spot led along the victim's movement and their current spot
            if (fired % 2 == 0) {
                // With a smoothed x velocity of 0.3, the led spot is 2.4 blocks ahead on x; the
                // height still comes from the victim.
                spot = now.add(velocity.x * LEAD, 0, velocity.z * LEAD);
            }
            spot = brain.ground(new Vec3(spot.x, now.y, spot.z));
            // The bolt's origin is jittered across the boss's width and lowered by 35% of its
            // height from its center.
            Vec3 sky = brain.center().add((random.nextDouble() - 0.5) * mob.getBbWidth() * 0.6,
                    -mob.getBbHeight() * 0.35,
                    (random.nextDouble() - 0.5) * mob.getBbWidth() * 0.6);
            brain.addHazard(new LightningStrike(spot, sky, RADIUS, DELAY,
                    UrGhastConfig.CRIMSON_LIGHTNING.multiplier.get()));
            UrGhastFx.boltWarn(brain, spot, RADIUS, DELAY);
            fired++;
            return true;
        }
        return fired < strikes;
    }
}
