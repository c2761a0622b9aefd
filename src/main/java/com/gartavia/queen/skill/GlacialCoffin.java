/*
 * Fires once: the queen brakes and faces the target every tick, and at age WINDUP she picks
 * victims and registers one Coffin hazard per victim with the brain, then the skill ends at
 * WINDUP+RECOVER = 22. The coffins keep running after that, closing close ticks after being
 * placed. The same close value and angle go to both the hazard and the visual, keeping the warning
 * and the damage in step.
 */
package com.gartavia.queen.skill;

import com.gartavia.config.SnowQueenConfig;
import com.gartavia.queen.QueenBrain;
import com.gartavia.queen.QueenFx;
import com.gartavia.queen.hazard.Coffin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Ward of glacial coffins: ice fields cover the selected target and the nearest players;
 * closing crushes and freezes victims inside the field.
 */
public final class GlacialCoffin extends QueenSkill {
    private static final int WINDUP = 12;
    private static final int RECOVER = 10;
    private static final double RADIUS = 2.4D;
    private static final double RANGE = 26.0D;

    /** Ticks until a coffin closes, shorter when enraged. */
    private int close = 34;

    public GlacialCoffin(QueenBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "glacial_coffin";
    }

    @Override
    public void start() {
        super.start();
        if (brain.enraged()) close = 28;
        QueenFx.pose(brain, mob, QueenFx.POSE_RAISE, WINDUP, WINDUP + RECOVER);
        sound(TFSounds.SNOW_QUEEN_AMBIENT.get(), mob.position(), 2.0F, 0.6F);
    }

    @Override
    protected boolean tick() {
        brain.brake();
        faceTarget(15.0F);
        if (age == WINDUP) {
            List<LivingEntity> victims = new ArrayList<>();
            LivingEntity target = target();
            // A non-player target is added first and counts toward the cap; players are added only
            // in the loop below, so a player target is not listed twice.
            if (target != null && !(target instanceof Player)) victims.add(target);
            List<Player> players = brain.players(RANGE);
            // Nearest first, so the cap keeps the closest: with a cap of 3 and a non-player
            // target, the two nearest players get coffins.
            players.sort(Comparator.comparingDouble(player -> player.distanceToSqr(mob)));
            for (Player player : players) {
                if (victims.size() >= SnowQueenConfig.COFFIN_MAX_TARGETS.get()) break;
                victims.add(player);
            }
            for (LivingEntity victim : victims) {
                // Each coffin is centered on the ground under its victim.
                Vec3 center = brain.ground(victim.position().add(0, 0.5D, 0));
                double angle = mob.getRandom().nextDouble() * (float) (Math.PI * 2D);
                brain.addHazard(new Coffin(center, RADIUS, close, angle,
                        SnowQueenConfig.GLACIAL_COFFIN.multiplier.get(),
                        SnowQueenConfig.COFFIN_SLOW_TICKS.get()));
                QueenFx.coffin(brain, center, RADIUS, close, angle);
                sound(SoundEvents.AMETHYST_BLOCK_RESONATE, center, 2.0F, 0.5F);
            }
        }
        return age < WINDUP + RECOVER;
    }
}
