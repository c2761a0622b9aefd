/*
 * Breathes a poison cone in two phases. During the 16-tick windup the naga turns toward its target
 * at up to 12 degrees per tick. It then breathes for 56 ticks while turning at only 2.5 degrees
 * per tick, so a moving target can slip out of the cone. Every PULSE ticks into the breath, pulse
 * tests each nearby victim by horizontal distance, angle from the naga's yaw and an unobstructed
 * eye-to-eye line, then damages and poisons it.
 */
package com.gartavia.naga.skill;

import com.gartavia.config.NagaConfig;
import com.gartavia.naga.NagaBrain;
import com.gartavia.naga.NagaFx;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/** A sustained cone of poison gas. */
public final class VenomBreath extends NagaSkill {
    private static final int WINDUP = 16;
    private static final int DURATION = 56;
    private static final int PULSE = 8;
    private static final double LENGTH = 10.0D;
    /**
     * Half of the cone's opening angle; the check in pulse compares against its cosine, about
     * 0.883.
     */
    private static final double HALF_ANGLE = 28.0D;
    private static final float TURN_SPEED = 2.5F;

    public VenomBreath(NagaBrain brain) { super(brain); }

    @Override public String name() { return "venom_breath"; }

    @Override
    public void start() {
        super.start();
        // The effect is told to last through tick WINDUP + DURATION, 72, matching when tick stops.
        NagaFx.breath(brain, naga, LENGTH, HALF_ANGLE, WINDUP, WINDUP + DURATION);
        naga.playSound(TFSounds.NAGA_RATTLE.get(), 3.0F, 1.2F);
    }

    @Override
    protected boolean tick() {
        holdStill();
        LivingEntity target = target();
        if (age < WINDUP) {
            if (target != null) face(target.position(), 12.0F);
            return true;
        }
        if (target != null) face(target.position(), TURN_SPEED);
        if ((age - WINDUP) % 10 == 0) naga.playSound(net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH, 1.5F, 0.5F);

        // If age steps by one each tick, pulses fall at ages 16, 24 and so on up to 72, eight in
        // all, including the final tick.
        if ((age - WINDUP) % PULSE == 0) pulse();
        return age < WINDUP + DURATION;
    }

    /** Damage and poison everything in the cone with a clear line of sight this pulse. */
    private void pulse() {
        Vec3 origin = naga.getEyePosition();
        Vec3 forward = Vec3.directionFromRotation(0.0F, naga.getYRot());
        double cos = Math.cos(Math.toRadians(HALF_ANGLE));
        // This box is a broad first pass of 10 blocks horizontally and 4 vertically; the exact
        // cone test follows.
        AABB box = new AABB(origin, origin).inflate(LENGTH, 4.0, LENGTH);
        for (LivingEntity victim : brain.victims(box)) {
            Vec3 to = new Vec3(victim.getX() - origin.x, 0.0, victim.getZ() - origin.z);
            double range = to.length();
            // A victim at the origin is skipped to avoid dividing by zero below.
            if (range > LENGTH || range < 0.001) continue;
            // The dot product divided by range is the cosine of the angle off the nose. A victim
            // 45 degrees off gives 0.707, below 0.883, so it is skipped.
            if ((to.x * forward.x + to.z * forward.z) / range < cos) continue;
            Vec3 aim = victim.getEyePosition();
            // Any colliding block between the two eye positions shields the victim; fluids do not.
            if (naga.level().clip(new net.minecraft.world.level.ClipContext(
                    origin, aim, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, naga)).getType()
                    != net.minecraft.world.phys.HitResult.Type.MISS) continue;
            // Poison (60 ticks, amplifier 1) is added only when damage reports true.
            if (brain.damage(victim, NagaConfig.VENOM_BREATH.multiplier.get())) {
                victim.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                        net.minecraft.world.effect.MobEffects.POISON, 60, 1), naga);
            }
        }
    }
}
