/*
 * Drives the hydra's brain inside a Fight started at distance 10 with option 4: a 600-tick fight,
 * filtering and aiming heads, and a magma shell's impact and the pool it leaves. JUnit makes a new
 * instance for each test method, so every test gets its own fight, hydra and brain.
 */
package com.gartavia.hydra;

import static org.junit.jupiter.api.Assertions.*;

import com.gartavia.hydra.hazard.MagmaShell;
import java.util.List;
import org.junit.jupiter.api.Test;
import standin.Fight;
import twilightforest.entity.boss.Hydra;

class HydraTest {
    private final Fight f = Fight.start("hydra", new Fight.Options(10, 4, false));
    private final Hydra hydra = (Hydra) f.bosses.get(0);
    private final HydraBrain brain = ((HydraBrainHolder) hydra).tbp$getBrain();

    @Test
    void fight() {
        f.tick(600);
        assertTrue(f.player.getHealth() < f.player.getMaxHealth());
        // At least 10 distinct payload types between 400 and 413 must have been sent in 600 ticks.
        assertTrue(f.payloads.keySet().stream().filter(t -> t >= 400 && t <= 413).count() >= 10, f.payloads::toString);
        assertTrue(f.vertices.getOrDefault("gartavia:hydra_glow", 0) > 0);
        assertTrue(hydra.hc[6].isActive(), "the roar regrew the severed heads");
    }

    @Test
    void deadHeadsAreLeftOutAndAimedHeadsTurn() {
        // Only heads 0 to 2 are alive at the start, so asking about 0 to 6 returns just those
        // three.
        assertEquals(List.of(0, 1, 2), brain.aliveHeads(0, 1, 2, 3, 4, 5, 6));
        // Two 61-point magic hits kill head 1; after that it drops out of the alive list and
        // refuses a command.
        for (int i = 0; i < 2; i++) hydra.hc[1].headEntity.hurtServer(f.level, f.level.damageSources().magic(), 61);
        assertEquals(List.of(0, 2), brain.aliveHeads(0, 1, 2));
        assertFalse(HydraHeads.command(hydra.hc[1], HydraHeads.BITING, 5));
        brain.aim(0, 150, 30);
        f.tick(20);
        // Twenty ticks are enough for head 0 to turn all the way to yaw 150 and pitch 30.
        assertEquals(150, hydra.hc[0].headEntity.getYRot(), 0.01);
        assertEquals(30, hydra.hc[0].headEntity.getXRot(), 0.01);
    }

    @Test
    void shellBurnsOnImpactThenItsPoolPulses() {
        float full = f.player.getHealth();
        // The shell drops from 3 across and 8 up onto the player. It does nothing for 9 ticks,
        // takes 10 on tick 10, and then takes 5 more within the next 10 ticks.
        brain.addHazard(new MagmaShell(f.player.position().add(3, 8, 0), f.player.position(), 10, 2, 1, 0.5, 40));
        f.tick(9);
        assertEquals(full, f.player.getHealth());
        f.tick(1);
        assertEquals(full - 10, f.player.getHealth(), 0.01);
        // Fire is cleared so the further 5-point loss is the pool's, and the fire check afterwards
        // shows the pool set the player burning again.
        f.player.setRemainingFireTicks(0);
        f.tick(10);
        assertEquals(full - 15, f.player.getHealth(), 0.01);
        assertTrue(f.player.getRemainingFireTicks() > 0);
    }

}
