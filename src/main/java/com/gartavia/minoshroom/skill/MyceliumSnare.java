/*
 * Marks a ring under the target at start and then hits everything inside it once, after WINDUP
 * ticks. If start finds no target, the centre stays Vec3.ZERO and the first tick returns false. On
 * the resolving tick each victim found gets strong Slowness, loses its horizontal and upward
 * motion, takes damage and gets a root effect. If at least one was found, the brain is asked for a
 * rush.
 */
package com.gartavia.minoshroom.skill;

import com.gartavia.GartaVia;
import com.gartavia.config.MinoConfig;
import com.gartavia.minoshroom.MinoBrain;
import com.gartavia.minoshroom.MinoFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Roots erupt under the target, briefly rooting everyone caught in place. If the snare catches
 * anyone the brain is asked for a follow-up rush.
 */
public final class MyceliumSnare extends MinoSkill {

    private static final int WINDUP = 16;
    private static final double RADIUS = 1.8;

    /**
     * Compared by reference in tick to detect a start that found no target.
     */
    private Vec3 center = Vec3.ZERO;

    public MyceliumSnare(MinoBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "MyceliumSnare";
    }

    @Override
    public void start() {
        super.start();
        LivingEntity target = target();
        if (target == null) {
            return;
        }
        center = brain.ground(target.position());
        MinoFx.snare(brain, center, RADIUS, WINDUP);
        swing();
        sound(SoundEvents.ROOTED_DIRT_PLACE, center, 2.0F, 0.5F);
    }

    @Override
    protected boolean tick() {
        if (center == Vec3.ZERO) {
            return false;
        }
        holdStill();
        face(center, 20);

        if (age < WINDUP) {
            return true;
        }

        int roots = MinoConfig.ROOT_TICKS.get();
        int caught = 0;
        // The catch radius of 2.2 is wider than the 1.8 ring drawn by the telegraph. Every entity
        // found is counted, whether or not damage succeeds.
        for (LivingEntity victim : brain.victimsAround(center, 2.2, 2.5)) {
            caught++;
            // Slowness amplifier 6 for ROOT_TICKS ticks.
            victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, roots, 6, false, true), mino);
            // Horizontal motion is zeroed and upward motion clamped to 0, so a victim can still
            // fall but cannot jump out.
            victim.setDeltaMovement(0, Math.min(0, victim.getDeltaMovement().y), 0);
            // Flags the changed velocity to be sent to the client.
            victim.hurtMarked = true;
            brain.damage(victim, MinoConfig.MYCELIUM_SNARE.multiplier.get());
            MinoFx.root(brain, victim, roots);
        }
        MinoFx.sprout(brain, center, RADIUS);
        sound(SoundEvents.ROOTED_DIRT_BREAK, center, 2.0F, 0.6F);
        GartaVia.debug("Minoshroom {} mycelium snare caught {} targets", mino.getId(), caught);

        if (caught > 0) {
            brain.requestRush();
        }
        return false;
    }
}
