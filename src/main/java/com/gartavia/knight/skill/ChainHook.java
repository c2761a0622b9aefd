/*
 * Runs as a stage machine inside tick. Stage 0 holds the knight and aims during the windup. Stage
 * 1 advances the hook and checks blocks and victims. Stage 2 pulls a caught victim in and slams
 * it. Stage 3 reels the knight to the hook point and slams there. Stage 4 is a short recovery.
 * Every stage change resets timer to 0, and hook, dir, travelled and caught carry state from one
 * stage to the next.
 */
package com.gartavia.knight.skill;

import com.gartavia.config.KnightConfig;
import com.gartavia.knight.KnightBrain;
import com.gartavia.knight.KnightColors;
import com.gartavia.knight.KnightFx;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.KnightPhantom;
import twilightforest.init.TFSounds;

/**
 * One knight throws a chain hook at the victim. A caught victim is pulled toward the knight and
 * slammed; if the hook hits a block or runs out of range, the knight reels itself to the hook
 * point and slams the ground there.
 */
public final class ChainHook extends KnightSkill {

    /** Maximum distance the hook travels. */
    public static final double RANGE = 18.0;

    private static final int WINDUP = 14;
    private static final double SPEED = 1.4;
    private static final int PULL = 18;
    private static final int REEL = 22;
    private static final int RECOVER = 8;

    private final KnightPhantom hooker;

    private int stage;
    private int timer;
    private Vec3 hook = Vec3.ZERO;
    private Vec3 dir = Vec3.ZERO;
    private double travelled;
    @Nullable
    private LivingEntity caught;

    public ChainHook(KnightBrain brain, KnightPhantom hooker, LivingEntity victim) {
        super(brain, victim);
        this.hooker = hooker;
    }

    @Override
    public String name() {
        return "ChainHook";
    }

    @Override
    public void start() {
        enlist(hooker);
        KnightFx.gather(brain, hooker, WINDUP, KnightColors.CHAIN);
        sound(SoundEvents.CHAIN_PLACE, hooker.position(), 1.5f, 0.6f);
    }

    private Vec3 hand() {
        return hooker.position().add(0, 1.6, 0);
    }

    @Override
    protected boolean tick() {
        // This is checked first, so the skill ends in any stage once active rejects the hooker.
        if (!active(hooker)) {
            return false;
        }
        // Timer is incremented first, so the throw fires on the 14th tick of stage 0.
        timer++;

        if (stage == 0) {
            steer(hooker, hooker.position(), 0);
            if (!valid()) {
                return false;
            }
            look(hooker, victim.position());
            if (timer >= WINDUP) {
                hook = hand();
                Vec3 lead = victim.getDeltaMovement();
                // Leads the victim by four ticks of horizontal motion, aimed at half its height: a
                // victim moving 0.2 per tick along x is led by 0.8.
                Vec3 target = victim.position().add(lead.x * 4, victim.getBbHeight() * 0.5, lead.z * 4);
                dir = target.subtract(hook).normalize();
                travelled = 0;
                stage = 1;
                timer = 0;
                KnightFx.hook(brain, hooker, hook, dir, SPEED, RANGE);
                sound(TFSounds.KNIGHT_PHANTOM_THROW_PICK.get(), hook, 2.0f, 0.6f);
            }
            return true;
        }

        if (stage == 1) {
            steer(hooker, hooker.position(), 0);
            Vec3 next = hook.add(dir.scale(SPEED));
            // A block hit shortens this step to the hit point, so victims past the block on this
            // segment are not caught.
            HitResult block = brain.level().clip(new ClipContext(hook, next,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, hooker));
            if (block.getType() != HitResult.Type.MISS) {
                next = block.getLocation();
            }
            List<LivingEntity> hits = brain.victimsOnSegment(hook, next, 0.8);
            hook = next;
            // The full SPEED is added even on a shortened step. Range runs out after 13 flight
            // steps, since 13 × 1.4 = 18.2 ≥ 18.
            travelled += SPEED;
            // A victim on the segment wins over a block hit on the same tick.
            if (!hits.isEmpty()) {
                caught = hits.get(0);
                stage = 2;
                timer = 0;
                // The tether lasts the pull cap plus recovery (26 ticks). The reel tether below
                // lasts 30.
                KnightFx.tether(brain, hooker, caught.getId(), hook, PULL + RECOVER);
                sound(SoundEvents.CHAIN_HIT, hook, 2.0f, 0.7f);
                return true;
            }
            if (block.getType() != HitResult.Type.MISS || travelled >= RANGE) {
                stage = 3;
                timer = 0;
                KnightFx.tether(brain, hooker, -1, hook, REEL + RECOVER);
                sound(SoundEvents.CHAIN_HIT, hook, 1.5f, 0.5f);
            }
            return true;
        }

        if (stage == 2) {
            return pull();
        }

        if (stage == 3) {
            return reel();
        }

        // Stage 4: timer restarts at 0 on the slam tick, so this returns false on the eighth
        // recovery tick.
        steer(hooker, hooker.position(), 0);
        return timer < RECOVER;
    }

    private boolean pull() {
        LivingEntity v = caught;
        // A missing or dead victim ends the skill at once, skipping the slam and the recovery.
        if (v == null || !v.isAlive()) {
            return false;
        }
        KnightBrain owner = KnightBrain.of(hooker);
        Vec3 to = hooker.position().subtract(v.position());
        double dist = to.length();
        double knockScale = owner.knockScale(v);
        if (knockScale > 0 && dist > 1.5) {
            // The pull is 0.55 × knockScale, capped at half the gap: knockScale 2 at dist 2 gives
            // min(1.1, 1.0) = 1.0. Lift is half the vertical part plus 0.08, never below 0.05.
            Vec3 add = to.normalize().scale(Math.min(0.55 * knockScale, dist * 0.5));
            v.setDeltaMovement(add.x, Math.max(0.05, add.y * 0.5 + 0.08), add.z);
            // Marks the velocity to be sent to the client, which players need for the pull to take
            // effect.
            v.hurtMarked = true;
        }
        double step = knockScale > 0 ? 0.25 : 0.9; // the knight closes in itself when the victim can't be pulled
        steer(hooker, v.position(), step);
        look(hooker, v.position());
        // The slam comes at dist 2.6 or after 18 pull ticks. Damage needs the victim within 4.5,
        // but the impact, shake and sound play either way.
        if (dist < 2.6 || timer >= PULL) {
            Vec3 at = v.position();
            if (dist < 4.5 && owner.damage(v, KnightConfig.CHAIN_HOOK.multiplier.get())) {
                owner.knockFrom(v, hooker.position(), 0.45, 0.3);
            }
            KnightFx.impact(brain, at, 2.2, true);
            brain.shake(at, 0.3f, 12, 8);
            sound(SoundEvents.ANVIL_LAND, at, 1.0f, 0.6f);
            stage = 4;
            timer = 0;
        }
        return true;
    }

    private boolean reel() {
        steer(hooker, hook, 1.0);
        look(hooker, hook);
        // Slams on arrival within 1.4 of the hook or after 22 reel ticks. It hits every victim
        // around the slam point.
        if (hooker.position().distanceTo(hook) < 1.4 || timer >= REEL) {
            Vec3 at = floor(hook);
            KnightBrain owner = KnightBrain.of(hooker);
            for (LivingEntity e : brain.victimsAround(at, 3.0, 3.0)) {
                if (owner.damage(e, KnightConfig.HOOK_SLAM_MULTIPLIER.get())) {
                    owner.knockFrom(e, at, 0.45, 0.3);
                }
            }
            KnightFx.impact(brain, at, 3.0, true);
            brain.shake(at, 0.4f, 14, 10);
            sound(SoundEvents.ANVIL_LAND, at, 1.2f, 0.5f);
            stage = 4;
            timer = 0;
        }
        return true;
    }
}
