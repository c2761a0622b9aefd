/*
 * The queen descends for DESCEND ticks to a point 2 blocks from the target on her own side; at age
 * DESCEND the spin center and random start angle are fixed and the visual is started with the same
 * parameters, so what players see matches the hit checks. For SPIN ticks sweep() tests victims
 * against BLADES blades whose angle advances by speed each tick and whose outer radius follows
 * radius(). The lastHit map, shared across ticks, enforces a per-victim cooldown.
 */
package com.gartavia.queen.skill;

import com.gartavia.config.SnowQueenConfig;
import com.gartavia.queen.QueenBrain;
import com.gartavia.queen.QueenFx;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Frost waltz: six blades spin around the queen in one direction. Their outer edges grow and
 * contract, and every blade contributes to hit detection.
 */
public final class FrostWaltz extends QueenSkill {
    private static final int DESCEND = 16;
    private static final int SPIN = 36;
    private static final int RECOVER = 10;
    private static final int BLADES = 6;
    private static final double FROM = 1.6D;
    private static final double LENGTH = 2.4D;
    private static final int HIT_COOLDOWN = 12;

    /**
     * Entity id to the age of that victim's last touch; entries are kept for the rest of the
     * skill.
     */
    private final Map<Integer, Integer> lastHit = new HashMap<>();

    private Vec3 spot = Vec3.ZERO;
    private Vec3 center = Vec3.ZERO;
    private double angle;
    /**
     * Base spin and reach; start() raises both when enraged.
     */
    private double speed = 0.11D;
    private double reach = 6.8D;

    public FrostWaltz(QueenBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "frost_waltz";
    }

    @Override
    public void start() {
        super.start();
        if (brain.enraged()) {
            speed = 0.15D;
            reach = 7.8D;
        }
        LivingEntity target = target();
        Vec3 anchor = mob.position();
        if (target != null) {
            Vec3 back = new Vec3(mob.getX() - target.getX(), 0, mob.getZ() - target.getZ());
            // Normalizing is skipped when the queen is almost on top of the target, leaving a
            // near-zero offset.
            if (back.lengthSqr() > 1.0E-4D) back = back.normalize();
            anchor = target.position().add(back.scale(2.0D));
        }
        spot = above(anchor, 0.6D);
        QueenFx.pose(brain, mob, QueenFx.POSE_WALTZ, DESCEND, 52);
        sound(TFSounds.SNOW_QUEEN_AMBIENT.get(), mob.position(), 2.0F, 1.3F);
    }

    /**
     * Triangle over the spin, eased with smoothstep: with reach 6.8, local 0 gives FROM 1.6, local
     * 9 gives 4.2, and local 18 peaks at 6.8 before shrinking back.
     */
    private double radius(int local) {
        float k = Mth.clamp(local / (float) SPIN, 0F, 1F);
        float tri = 1F - Math.abs(2F * k - 1F);
        float smooth = tri * tri * (3F - 2F * tri);
        return FROM + (reach - FROM) * smooth;
    }

    @Override
    protected boolean tick() {
        if (age < DESCEND) {
            brain.fly(spot, 0.6D, 0.35D);
            faceTarget(20.0F);
            return true;
        }
        if (age == DESCEND) {
            center = mob.position().add(0, 0.9D, 0);
            // Random starting angle of the blades.
            angle = mob.getRandom().nextDouble() * (float) (Math.PI * 2D);
            QueenFx.waltz(brain, mob, center, SPIN, FROM, reach, BLADES, angle, speed, LENGTH);
            sound(SoundEvents.PLAYER_ATTACK_SWEEP, center, 2.0F, 0.6F);
            sound(SoundEvents.AMETHYST_BLOCK_RESONATE, center, 2.0F, 1.4F);
        }
        brain.brake();

        int local = age - DESCEND;
        if (local < SPIN) {
            setYaw(mob.getYRot() + 24.0F);
            sweep(local);
            if (local % 6 == 0) {
                sound(SoundEvents.PLAYER_ATTACK_SWEEP, center, 1.2F, 1.2F + local * 0.01F);
            }
        }
        return local < SPIN + RECOVER;
    }

    private void sweep(int local) {
        // The inner edge is the outer radius minus the blade length, floored at 0.3; at local 0, r
        // = 1.6 gives an inner edge of 0.3.
        double r = radius(local), inner = Math.max(0.3D, r - LENGTH);
        double base = angle + speed * local;
        for (LivingEntity victim : brain.victimsAround(center, r + 1.0D, 3.0D)) {
            // Skips victims whose feet are more than 0.6 above the center or whose top is more
            // than 1 below it.
            if (victim.getY() > center.y + 0.6D
                    || victim.getY() + victim.getBbHeight() < center.y - 1.0D) {
                continue;
            }
            double dx = victim.getX() - center.x, dz = victim.getZ() - center.z;
            double d = Math.sqrt(dx * dx + dz * dz), pad = victim.getBbWidth() * 0.5D;
            if (d < inner - pad || d > r + pad) continue;
            Integer last = lastHit.get(victim.getId());
            // A victim touched at age 30 can be hit again from age 42.
            if (last != null && age - last < HIT_COOLDOWN) continue;

            double at = Math.atan2(dz, dx);
            // Angular half-width in radians; at distance 3 with body width 0.6 it is 0.6/3 = 0.2
            // rad, about 11.5 degrees; distance is floored at 0.6 so close victims do not get huge
            // widths.
            double width = (0.3D + pad) / Math.max(0.6D, d);
            boolean touched = false;
            // A blade touches when it lies within the victim's angular width, padded by its body.
            for (int i = 0; i < BLADES; i++) {
                double blade = base + (float) (Math.PI * 2D) * i / (float) BLADES;
                // wrapDegrees folds the difference into -180..180, so blade angles that have
                // passed a full turn still compare correctly.
                if (Math.abs(Mth.wrapDegrees(Math.toDegrees(at - blade)))
                        <= Math.toDegrees(width)) {
                    touched = true;
                    break;
                }
            }
            if (!touched) continue;
            // The cooldown is recorded before frost, so it starts even when frost reports no hit.
            lastHit.put(victim.getId(), age);
            if (brain.frost(victim, SnowQueenConfig.FROST_WALTZ.multiplier.get(), center,
                    0.45D, 0.25D)) {
                sound(TFSounds.SNOW_QUEEN_ATTACK.get(), victim.position(), 1.2F, 1.1F);
            }
        }
    }
}
