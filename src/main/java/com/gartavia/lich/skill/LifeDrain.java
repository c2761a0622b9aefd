package com.gartavia.lich.skill;

import com.gartavia.GartaVia;
import com.gartavia.config.LichConfig;
import com.gartavia.lich.LichBrain;
import com.gartavia.lich.LichColors;
import com.gartavia.lich.LichFx;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;

import twilightforest.init.TFSounds;

/**
 * Life Drain: the lich tethers a single victim with a chain and, while he keeps line of sight and range,
 * drains them in pulses and heals himself by part of the damage dealt. Breaking line of sight or moving
 * out of range breaks the tether.
 */
public final class LifeDrain extends LichSkill {

    /**
     * If age climbs one per tick, pulses fall at ages 12, 22, ... 72. That is seven pulses, the
     * last on the ending tick.
     */
    private static final int WINDUP = 12;
    private static final int CHANNEL = 60;
    private static final int PULSE = 10;

    /** Past this distance the tether breaks. */
    private static final double MAX_RANGE = 20.0;

    @Nullable
    private LivingEntity victim;

    private boolean linked;

    public LifeDrain(LichBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "LifeDrain";
    }

    @Override
    public void start() {
        super.start();

        // The victim is fixed here. A later target switch does not move the drain, and a null
        // target ends the skill on its first tick.
        victim = target();

        // The orb covers windup and channel together.
        LichFx.orb(brain, lich, 2.4, 0.45, WINDUP + CHANNEL, LichColors.DRAIN, LichFx.ORB_SOUL);

        sound(SoundEvents.EVOKER_PREPARE_ATTACK, lich.position(), 1.5F, 0.7F);
    }

    @Override
    protected boolean tick() {
        if (victim == null || !victim.isAlive()) return false;

        holdStill();
        lookAt(victim);

        if (age < WINDUP) return true;

        // The chain is made once, on the first tick after the windup.
        if (!linked) {
            linked = true;
            // The chain lasts for the length of the channel.
            LichFx.chain(brain, lich, victim, CHANNEL, LichColors.DRAIN);
            sound(TFSounds.LICH_POP_MOB.get(), lich.position(), 2.0F, 0.6F);
        }

        // The drain only holds while he can see you and you stay in range.
        if (!lich.hasLineOfSight(victim) || lich.distanceTo(victim) > MAX_RANGE) {
            GartaVia.debug("Lich {} life drain broken by line of sight or range", lich.getId());
            LichFx.chain(brain, lich, victim, 0, LichColors.DRAIN);
            LichFx.blast(brain, brain.ground(victim.position()), 1.2, LichColors.DRAIN);
            sound(SoundEvents.CHAIN_BREAK, victim.position(), 2.0F, 0.6F);
            return false;
        }

        if ((age - WINDUP) % PULSE == 0) {
            // Absorption is counted, so damage soaked by absorption still heals.
            float before = victim.getHealth() + victim.getAbsorptionAmount();

            if (brain.damage(victim, LichConfig.LIFE_DRAIN.multiplier.get())) {
                // Clamped at 0 in case the victim's health rose during the hit. Dealing 6 at a
                // ratio of 0.5 heals 3.
                float dealt = before - victim.getHealth() - victim.getAbsorptionAmount();
                float heal = (float) (Math.max(0.0F, dealt) * LichConfig.DRAIN_HEAL_RATIO.get());

                if (heal > 0.0F) lich.heal(heal);
                GartaVia.debug("Lich {} drained {} and healed {}", lich.getId(), dealt, heal);
            }

            // Runs on every pulse, even one whose damage was refused.
            cast();
            sound(SoundEvents.SOUL_ESCAPE, victim.position(), 1.8F, 0.7F);
        }

        return age < WINDUP + CHANNEL;
    }

    @Override
    public void end() {
        // Clear the chain whenever the skill ends after linking.
        if (victim != null && linked) {
            LichFx.chain(brain, lich, victim, 0, LichColors.DRAIN);
        }
    }
}
