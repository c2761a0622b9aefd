package com.gartavia.lich.skill;

import com.gartavia.GartaVia;
import com.gartavia.config.LichConfig;
import com.gartavia.lich.LichBrain;
import com.gartavia.lich.LichColors;
import com.gartavia.lich.LichFx;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.monster.LichMinion;
import twilightforest.init.TFSounds;

/**
 * Corpse Detonation: the lich marks one of its own minions and commands it to burst, dealing heavy
 * damage to everything around it. The marked minion is slowed and glowing, with a drum beat rising in
 * pitch, so a player can reach it and kill it before the fuse runs out.
 */
public final class CorpseDetonation extends LichSkill {

    private static final double RADIUS = 4.0;

    /**
     * Read once per skill instance. It is both the effect length and the detonation age.
     */
    private final int fuse;
    @Nullable
    private LichMinion marked;

    public CorpseDetonation(LichBrain brain) {
        super(brain);

        this.fuse = LichConfig.CORPSE_FUSE.get();
    }

    @Override
    public String name() {
        return "CorpseDetonation";
    }

    @Override
    public void start() {
        super.start();

        List<LichMinion> minions = brain.minions();
        LivingEntity target = target();

        // Mark the minion closest to the target, or to the lich when there is no target.
        double best = Double.MAX_VALUE;
        for (LichMinion minion : minions) {
            double score = target != null ? minion.distanceToSqr(target) : minion.distanceToSqr(lich);
            if (score < best) {
                best = score;
                marked = minion;
            }
        }

        // With no minion the skill does nothing, and tick ends it at once.
        if (marked == null) return;

        // Amplifier 3 is Slowness IV. Neither effect is ambient or shows particles, and both last
        // the whole fuse.
        marked.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, fuse, 3, false, false));
        marked.addEffect(new MobEffectInstance(MobEffects.GLOWING, fuse, 0, false, false));

        LichFx.chain(brain, lich, marked, fuse, LichColors.DRAIN);
        LichFx.mark(brain, marked, RADIUS, fuse);
        cast();

        sound(TFSounds.LICH_POP_MOB.get(), marked.position(), 2.0F, 0.5F);
    }

    @Override
    protected boolean tick() {
        if (marked == null) return false;

        // The lich stands and concentrates on the marked minion.
        holdStill();
        face(marked.position(), 20.0F);

        if (!marked.isAlive()) {
            // The minion died early; drop the tether.
            GartaVia.debug("Lich {} lost the marked minion before detonation", lich.getId());
            // A length of 0 ends the tether started in start.
            LichFx.chain(brain, lich, marked, 0, LichColors.DRAIN);
            return false;
        }

        if (age % 10 == 0) {
            // Sounds every 10 ticks, with pitch rising from 0.5 toward 1.5. With a fuse of 60, age
            // 30 plays at 1.0.
            sound(SoundEvents.NOTE_BLOCK_BASEDRUM.value(), marked.position(), 1.5F, 0.5F + (float) age / fuse);
        }

        if (age >= fuse) {
            // Read before discard, which removes the minion.
            Vec3 centre = marked.position();

            for (LivingEntity victim : brain.victimsAround(centre, RADIUS, 3.0)) {
                if (brain.damage(victim, LichConfig.CORPSE_DETONATION.multiplier.get())) {
                    brain.knockFrom(victim, centre, 0.8, 0.4);
                }
            }

            Vec3 ground = brain.ground(centre);
            LichFx.blast(brain, ground, RADIUS, LichColors.DANGER);
            LichFx.flame(brain, ground, 1.4, 4.5, 14, LichColors.DRAIN);
            brain.shake(centre, 0.9F, 18.0F, 10);

            sound(SoundEvents.GENERIC_EXPLODE, centre, 1.6F, 0.8F);
            sound(TFSounds.MINION_DEATH.get(), centre, 1.6F, 0.6F);

            // Discarded rather than killed, and only after its position has been used.
            marked.discard();
            return false;
        }

        return true;
    }
}
