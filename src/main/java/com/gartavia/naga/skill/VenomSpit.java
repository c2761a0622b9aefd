package com.gartavia.naga.skill;

import com.gartavia.config.NagaConfig;
import com.gartavia.naga.NagaBrain;
import com.gartavia.naga.hazard.VenomGlob;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Three blobs of poison (five when enraged) lobbed toward the target, every shot
 * after the first scattered around it. Each one is a real, dodgeable projectile
 * that lands and leaves a poison pool.
 */
public final class VenomSpit extends NagaSkill {
    private static final int WINDUP = 16;
    private static final int SHOT_GAP = 6;
    private static final double GRAVITY = 0.05D;
    private final int shots;
    private int fired;

    public VenomSpit(NagaBrain brain) {
        super(brain);
        // Fixed at construction, so becoming enraged mid-skill does not add shots.
        this.shots = brain.enraged() ? 5 : 3;
    }

    @Override public String name() { return "venom_spit"; }

    @Override
    public void start() {
        super.start();
        naga.playSound(TFSounds.NAGA_HISS.get(), 2.5F, 1.3F);
    }

    @Override
    protected boolean tick() {
        holdStill();
        LivingEntity target = target();
        if (target != null) face(target.position(), 15.0F);
        // Shots fall at ages 16, 22 and 28, plus 34 and 40 when enraged. The counter still
        // advances without a target, which keeps the schedule.
        if (age >= WINDUP && (age - WINDUP) % SHOT_GAP == 0 && fired < shots) {
            if (target != null) fire(target);
            fired++;
        }
        // Ends 6 ticks after the last slot: age 40 for three shots, 52 for five.
        return age < WINDUP + SHOT_GAP * shots + 6;
    }

    private void fire(LivingEntity target) {
        Vec3 forward = Vec3.directionFromRotation(0.0F, naga.getYRot());
        Vec3 origin = naga.getEyePosition().add(forward.scale(1.4));

        // Aim toward where they are about to be, so strafing players eat it.
        Vec3 aim = target.position().add(target.getDeltaMovement().scale(10.0));
        // The first shot goes straight at the lead point. Later ones scatter up to 3.5 blocks on
        // each horizontal axis.
        if (fired > 0) {
            double spread = 3.5;
            aim = aim.add((naga.getRandom().nextDouble() - 0.5) * 2.0 * spread, 0.0,
                    (naga.getRandom().nextDouble() - 0.5) * 2.0 * spread);
        }
        double ground = brain.groundY(aim.x, aim.z, target.getY());
        Vec3 landing = new Vec3(aim.x, ground, aim.z);

        double distance = origin.distanceTo(landing);
        // time of flight grows a little with distance so thrown shots actually arrive
        int flight = (int) Math.max(12, Math.min(34, 12 + distance * 0.8));
        double vx = (landing.x - origin.x) / flight;
        double vz = (landing.z - origin.z) / flight;
        // y0 arc: y(t) = y0 + vy*t - g*t*t/2, landing at t=flight, starting y0
        double vy = (landing.y - origin.y + 0.5 * GRAVITY * flight * flight) / flight;

        VenomGlob glob = new VenomGlob(origin, new Vec3(vx, vy, vz), GRAVITY, flight, landing,
                NagaConfig.VENOM_SPIT.multiplier.get(),
                NagaConfig.SPIT_POOL_MULTIPLIER.get(),
                NagaConfig.SPIT_POOL_TICKS.get());
        brain.addHazard(glob);
        glob.announce(brain);
        naga.playSound(net.minecraft.sounds.SoundEvents.LLAMA_SPIT, 2.0F, 0.6F + naga.getRandom().nextFloat() * 0.2F);
    }
}
