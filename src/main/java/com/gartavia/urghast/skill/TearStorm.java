/*
 * Runs as a background skill for as long as the boss is in a tantrum, keeping it hovering and
 * refreshing the cloud effect every 30 ticks. For each player within RANGE it keeps a due tick.
 * When that tick arrives it spawns a RainCurtain that starts OFFSET blocks behind the player on a
 * random heading with a random gap, and schedules the next one interval ticks later. Every 10
 * ticks, ghastlings in a column below the boss are pushed upward.
 */
package com.gartavia.urghast.skill;

import com.gartavia.config.UrGhastConfig;
import com.gartavia.urghast.UrGhastBrain;
import com.gartavia.urghast.UrGhastFx;
import com.gartavia.urghast.hazard.RainCurtain;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.monster.CarminiteGhastling;

/**
 * The boss's background skill while in a tantrum: {@link RainCurtain}s with a safe gap sweep across each nearby
 * player, and ghastlings below the boss are pushed upward.
 */
public final class TearStorm extends UrGhastSkill {
    private static final double RANGE = 40.0;
    private static final double LENGTH = 16.0;
    private static final double GAP_WIDTH = 3.0;
    private static final double OFFSET = 9.0;
    private static final double SPEED = 0.22;
    private static final int LIFE = 82;
    private static final int CLOUD = 34;

    /** Per-player tick at which the next curtain is due. */
    private final Map<Integer, Integer> nextCurtain = new HashMap<>();

    public TearStorm(UrGhastBrain brain) {
        // There is no single victim; the skill works on every player in range.
        super(brain, null);
    }

    @Override
    public String name() {
        return "tear_storm";
    }

    @Override
    protected boolean tick() {
        if (!mob.isInTantrum()) return false;
        hover();

        if (age % 30 == 0) {
            UrGhastFx.storm(brain, mob, CLOUD);
        }

        int interval = UrGhastConfig.STORM_INTERVAL.get();
        // Enraged cuts the interval by 30% with a floor of 10: 40 becomes 28, and 12 becomes 10.
        if (brain.enraged()) interval = Math.max(10, (int) (interval * 0.7));

        RandomSource random = mob.getRandom();
        for (Player player : brain.players(RANGE)) {
            Integer next = nextCurtain.get(player.getId());
            // A player seen for the first time gets a first curtain 10 to 29 ticks in, which
            // spreads curtains out across players.
            if (next == null) next = 10 + random.nextInt(20);
            if (age < next) {
                // Storing the first-seen value keeps it fixed instead of rolling a new one each
                // tick.
                nextCurtain.put(player.getId(), next);
                continue;
            }
            nextCurtain.put(player.getId(), age + interval);

            double angle = random.nextDouble() * Math.PI * 2.0;
            Vec3 motion = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            // Starting behind the player along the motion means the wall reaches them after about
            // OFFSET / SPEED ≈ 41 ticks, within LIFE.
            Vec3 start = brain.ground(player.position().subtract(motion.scale(OFFSET)));
            // The gap lands within ±5 of the 16-long wall's center, so the 3-wide gap (±1.5) stays
            // inside the ±8 ends.
            double gap = (random.nextDouble() - 0.5) * (LENGTH - 6.0);
            brain.addHazard(new RainCurtain(start, motion, LENGTH, gap, GAP_WIDTH, SPEED, LIFE,
                    UrGhastConfig.TEAR_STORM.multiplier.get()));
            UrGhastFx.curtain(brain, start, motion, LENGTH, gap, GAP_WIDTH, SPEED, LIFE);
        }

        if (age % 10 == 0) {
            // Moving the box down 16 and then growing it 16 each way vertically covers from 32
            // below the boss's bottom up to its top.
            AABB below = mob.getBoundingBox().move(0, -16, 0).inflate(0, 16, 0);
            for (CarminiteGhastling ghastling : brain.level().getEntitiesOfClass(CarminiteGhastling.class, below)) {
                ghastling.push(0.0, 1.0, 0.0);
            }
        }
        return true;
    }
}
