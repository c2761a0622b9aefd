/*
 * Tests the snow queen's skills one at a time. only turns every other skill flag off, starts a
 * fight and ticks until the brain is busy, and restoreConfig reloads the flags after each test.
 * Shell, coffin and mirrors are each checked for damage that lands where it should and nowhere
 * else. fight plays 600 ticks through the loader.
 */
package com.gartavia.queen;

import static org.junit.jupiter.api.Assertions.*;

import com.gartavia.config.SnowQueenConfig;
import com.gartavia.network.VfxPacket;
import java.util.List;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Fight;
import standin.Loader;
import twilightforest.entity.boss.SnowQueen;

class QueenTest {
    private Fight f;
    private SnowQueen queen;
    private QueenBrain brain;

    @AfterEach
    void restoreConfig() {
        Loader.reloadConfigs();
    }

    /** A fight with only this skill enabled, ticked until the queen starts it. */
    private void only(SnowQueenConfig.Skill skill, double distance) {
        // Only the given skill stays enabled, so the next skill the queen starts is that one.
        List.of(SnowQueenConfig.FROST_WALTZ, SnowQueenConfig.MIRROR_SHELL, SnowQueenConfig.RIME_TRACE,
                SnowQueenConfig.GLACIAL_COFFIN, SnowQueenConfig.CRYSTAL_COURT, SnowQueenConfig.AURORA_MIRRORS)
                .forEach(s -> s.enabled.set(s == skill));
        f = Fight.start("snow_queen", new Fight.Options(distance, 0, false));
        queen = (SnowQueen) f.bosses.get(0);
        brain = ((QueenBrainHolder) queen).tbp$getBrain();
        // Gives up after 100 ticks, so a test that goes on may find the brain still idle.
        for (int i = 0; i < 100 && !brain.busy(); i++) f.tick(1);
    }

    @Test
    void fightThroughTheLoader() {
        Fight fight = Fight.play("snow_queen", 600, new Fight.Options(10, 4, false));
        assertTrue(fight.deaths > 0 || fight.player.getHealth() < fight.player.getMaxHealth());
        assertTrue(fight.playerEffects.containsAll(List.of("frozen", "slowness")), fight.playerEffects::toString);
        assertTrue(fight.payloads.keySet().stream().filter(t -> t >= 800 && t <= 812).count() >= 10, fight.payloads::toString);
        assertTrue(fight.vertices.getOrDefault("gartavia:snow_queen_glow", 0) > 0);
        // At least three distinct poses must have been sent.
        assertTrue(fight.poses.size() >= 3, fight.poses::toString);
        assertTrue(((QueenBrainHolder) fight.bosses.get(0)).tbp$getBrain().stageTwo());
    }

    @Test
    void shellTakesLessDamageAndCountersTheNextTick() {
        only(SnowQueenConfig.MIRROR_SHELL, 3);
        f.tick(9); // the shell forms at age 8
        // The player is moved to 2 blocks off the queen along x before the hit.
        f.player.setPos(queen.getX() + 2, f.player.getY(), queen.getZ());
        float health = queen.getHealth();
        queen.hurtServer(f.level, f.level.damageSources().playerAttack(f.player), 10);
        // The shell cuts the 10-point hit to 10 × (1 − reduction).
        assertEquals(health - 10 * (1 - SnowQueenConfig.SHELL_DAMAGE_REDUCTION.get()), queen.getHealth(), 1e-3);
        // The counter does not land in the hit's own call; it lands on the next tick and freezes
        // the player.
        assertEquals(f.player.getMaxHealth(), f.player.getHealth());
        f.tick(1);
        assertTrue(f.player.getHealth() < f.player.getMaxHealth() && f.player.getTicksFrozen() > 0);
    }

    @Test
    void coffinClosesOnThoseStillInside() {
        // Step 0 keeps the player inside the coffin and step 4 moves it out. Each pass starts a
        // fresh fight.
        for (double step : new double[] {0, 4}) {
            only(SnowQueenConfig.GLACIAL_COFFIN, 10);
            f.tick(13); // the coffin is laid at the player's feet at age 12
            f.player.setPos(f.player.position().add(step, 0, 0));
            // 13 + 33 ticks still leave the player unhurt; the tick after that closes the coffin.
            f.tick(33);
            assertEquals(f.player.getMaxHealth(), f.player.getHealth(), "the warning does not hurt");
            f.tick(1);
            boolean inside = step == 0;
            assertEquals(inside, f.player.getHealth() < f.player.getMaxHealth());
            assertEquals(inside, f.player.hasEffect(MobEffects.SLOWNESS) && f.player.getTicksFrozen() > 0);
        }
    }

    @Test
    void mirrorBeamsSpareTheCentreAndHitTheirLanes() {
        // One-element array so the listener lambda can write to it.
        float[] angle = {Float.NaN};
        only(SnowQueenConfig.AURORA_MIRRORS, 10);
        queen.setHealth(queen.getMaxHealth() * 0.25F); // phase three forces Aurora Mirrors
        PacketDistributor.setDeliveryListener(p -> {
            // Keeps the angle from the last MIRRORS packet sent.
            if (p instanceof VfxPacket v && v.type == QueenFx.MIRRORS) angle[0] = v.data.getFloatOr("a", 0);
        });
        f.tick(18); // forced next tick, the mirrors are planned around the player after the 16-tick rise
        assertFalse(Float.isNaN(angle[0]));
        f.tick(85); // the first cycle (hexagram, lanes 4.5 from the centre) is over
        assertEquals(f.player.getMaxHealth(), f.player.getHealth(), "the centre is safe");
        // The second cycle (hexagon): the middle of the lane between mirrors 0 and 1.
        double a = angle[0] + Math.PI / 6, r = 9 * Math.cos(Math.PI / 6);
        f.player.setPos(f.player.position().add(Math.cos(a) * r, 0, Math.sin(a) * r));
        f.tick(40);
        assertTrue(f.player.getHealth() < f.player.getMaxHealth());
    }
}
