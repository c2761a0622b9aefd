/*
 * Runs the blinks in fixed cycles of CYCLE ticks, using age as the tick counter. At cycle 0 it
 * picks a ground spot behind the target and marks it, and the lich turns toward the target until
 * cycle MARK. At cycle MARK it teleports and, if it lands, snaps to face the target and shows the
 * slash telegraph. It then tracks the target, and at MARK + SWING slash() strikes the arc and
 * counts the blink. The skill ends at a cycle start once done reaches blinks, or on any tick with
 * no target.
 */
package com.gartavia.lich.skill;

import com.gartavia.GartaVia;
import com.gartavia.config.LichConfig;
import com.gartavia.lich.LichBrain;
import com.gartavia.lich.LichColors;
import com.gartavia.lich.LichFx;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Shadow Blink: the lich marks a spot behind the target, teleports there and cuts an arc in front of
 * himself. Repeats for the configured number of blinks, one more when enraged.
 */
public final class ShadowBlink extends LichSkill {

    private static final int MARK = 10;
    private static final int SWING = 6;
    /**
     * 10 + 6 + 6 = 22 ticks per blink, which leaves six idle ticks after each slash.
     */
    private static final int CYCLE = MARK + SWING + 6;

    /** How far behind the target he lands. */
    private static final double BEHIND = 2.4;

    private static final double REACH = 4.2;
    private static final float HALF_ANGLE = 65.0F;

    private final int blinks;
    private int done;

    private Vec3 destination = Vec3.ZERO;
    private boolean landed;

    public ShadowBlink(LichBrain brain) {
        super(brain);

        int count = LichConfig.BLINK_COUNT.get();
        // With a configured count of 3, an enraged lich blinks 4 times.
        if (brain.enraged()) count++;

        this.blinks = count;
    }

    @Override
    public String name() {
        return "ShadowBlink";
    }

    @Override
    public boolean blocksMelee() {
        return true;
    }

    @Override
    protected boolean tick() {
        LivingEntity target = target();
        if (target == null) return false;

        holdStill();

        // For example, age 47 gives cycle 3 of the third blink.
        int cycle = age % CYCLE;

        if (cycle == 0) {
            // This is checked only at a cycle start, so the last slash and its idle ticks play out
            // before the skill ends.
            if (done >= blinks) return false;

            // Pitch 0 keeps the direction horizontal, and subtracting it from the target's
            // position lands behind where the target faces.
            Vec3 look = Vec3.directionFromRotation(0.0F, target.getYRot());
            destination = brain.ground(target.position().subtract(look.scale(BEHIND)));
            landed = false;

            // Mark where he is going for the half second before he arrives.
            LichFx.sigil(brain, destination, 1.4, MARK, LichColors.VOID, LichFx.SIGIL_RIFT);
            sound(TFSounds.LICH_AMBIENT.get(), lich.position(), 1.2F, 1.4F);
        }

        if (cycle < MARK) {
            lookAt(target);
        }

        if (cycle == MARK) {
            Vec3 before = lich.position();

            // The teleport aims half a block above the ground point, and landed records whether it
            // succeeded.
            landed = lich.randomTeleport(destination.x, destination.y + 0.5, destination.z, false);

            if (!landed) {
                GartaVia.debug("Lich {} shadow blink failed to find a landing spot", lich.getId());
                done++;
                // A failed teleport still counts as a blink. From cycle 10 this adds 22 - 10 - 1 =
                // 11, which puts age on cycle 21, one short of the next cycle start, so the swing
                // ticks are skipped.
                age += CYCLE - cycle - 1;
                return true;
            }

            LichFx.blink(brain, before.add(0.0, 1.2, 0.0), lich.position().add(0.0, 1.2, 0.0));
            sound(TFSounds.LICH_TELEPORT.get(), before, 1.0F, 1.0F);
            sound(TFSounds.LICH_TELEPORT.get(), lich.position(), 1.0F, 1.2F);

            // A 360-degree turn limit snaps the lich straight at the target after landing.
            face(target.position(), 360.0F);
            LichFx.slash(brain, lich, REACH, HALF_ANGLE, SWING);
        }

        // During ticks 11 to 15 the lich tracks the target slowly, at 12 degrees per tick.
        if (landed && cycle > MARK && cycle < MARK + SWING) {
            face(target.position(), 12.0F);
        }

        if (landed && cycle == MARK + SWING) {
            slash();
            done++;
        }

        return true;
    }

    /** Cut everything in the arc in front of the caster. */
    private void slash() {
        float yaw = lich.getYRot();
        Vec3 facing = Vec3.directionFromRotation(0.0F, yaw);
        Vec3 origin = lich.position();

        Set<Integer> hit = new HashSet<>();

        for (LivingEntity victim : brain.victimsAround(origin, REACH, 3.0)) {
            Vec3 to = victim.position().subtract(origin);
            double horizontal = Math.sqrt(to.x * to.x + to.z * to.z);

            if (horizontal > 0.5) {
                double cos = (to.x * facing.x + to.z * facing.z) / horizontal;
                // The arc is 65 degrees to each side, so with a cos of about 0.42 anything farther
                // off the facing is skipped. Victims within 0.5 blocks horizontally skip this test
                // and are always hit.
                if (cos < Math.cos(Math.toRadians(HALF_ANGLE))) continue;
            }

            // Guards against striking the same entity twice in one slash.
            if (!hit.add(victim.getId())) continue;

            if (brain.damage(victim, LichConfig.SHADOW_BLINK.multiplier.get())) {
                // Knockback runs along the horizontal offset from the lich.
                brain.knock(victim, to.x, to.z, 0.6, 0.25);
            }
        }

        cast();
        sound(SoundEvents.PLAYER_ATTACK_SWEEP, origin, 1.6F, 0.6F);
        brain.shake(origin, 0.4F, 12.0F, 6);
    }
}
