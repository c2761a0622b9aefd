/*
 * Tests the knight phantom squad: a full fight, which knight leads, how one knight's claim on
 * another lapses, how squad health is averaged, and how a hurt knight leaves a chain noose. Each
 * test starts its own Fight. squad reads the bosses list as knights, and busy counts the knights
 * whose brains hold a claim.
 */
package com.gartavia.knight;

import static org.junit.jupiter.api.Assertions.*;

import com.gartavia.knight.skill.ChainNoose;
import java.util.List;
import org.junit.jupiter.api.Test;
import standin.Fight;
import twilightforest.entity.boss.KnightPhantom;

class KnightTest {
    private final Fight.Options opts = new Fight.Options(10, 4, false);

    @SuppressWarnings("unchecked")
    private static List<KnightPhantom> squad(Fight f) {
        // Relies on the knight_phantom scene putting only KnightPhantom entities into bosses.
        return (List<KnightPhantom>) f.bosses;
    }

    private static long busy(Fight f) {
        return squad(f).stream().filter(k -> KnightBrain.of(k).busy()).count();
    }

    @Test
    void fight() {
        Fight f = Fight.play("knight_phantom", 800, new Fight.Options(10, 8, false));
        assertTrue(f.deaths > 0 || f.player.getHealth() < f.player.getMaxHealth(), f::summary);
        // Payload types 510 and 511 must both appear, plus at least 6 distinct types between 500
        // and 514.
        assertTrue(f.payloads.containsKey(510) && f.payloads.containsKey(511), f.payloads::toString);
        assertTrue(f.payloads.keySet().stream().filter(t -> t >= 500 && t <= 514).count() >= 6, f.payloads::toString);
        assertTrue(f.vertices.getOrDefault("gartavia:knight_phantom_glow", 0) > 0);
    }

    @Test
    void lowestLivingNumberLeads() {
        Fight f = Fight.start("knight_phantom", opts);
        // While knight 0 lives, ticking knight 1's brain starts nothing. Once knight 0 is dead,
        // the same ticks make someone busy, so only the lowest-numbered living knight leads.
        for (int i = 0; i < 100; i++) KnightBrain.of(squad(f).get(1)).tick();
        assertEquals(0, busy(f));
        squad(f).get(0).setHealth(0);
        for (int i = 0; i < 100; i++) KnightBrain.of(squad(f).get(1)).tick();
        assertTrue(busy(f) > 0);
    }

    @Test
    void unstampedClaimLapses() {
        Fight f = Fight.start("knight_phantom", opts);
        KnightBrain brain = KnightBrain.of(squad(f).get(2));
        // The noose is claimed on knight 2 but never started, so nothing renews the claim: it
        // still holds after 4 ticks and has lapsed by 6.
        brain.claim(new ChainNoose(KnightBrain.of(squad(f).get(0)), f.player));
        f.tick(4);
        assertTrue(brain.busy());
        f.tick(2);
        assertFalse(brain.busy());
    }

    @Test
    void deadKnightsKeepTheirShareOfSquadHealth() {
        Fight f = Fight.start("knight_phantom", opts);
        f.tick(1);
        for (KnightPhantom k : squad(f)) k.setHealth(k.getMaxHealth() / 2);
        KnightBrain brain = KnightBrain.of(squad(f).get(0));
        // Every knight at half health gives a squad ratio of 0.5.
        assertEquals(0.5, brain.squadRatio(), 1e-4);
        squad(f).get(5).setHealth(0);
        // Knight 5 still counts as one of six, with zero health: (5 × 0.5 + 0) / 6 ≈ 0.4167.
        assertEquals(5 * 0.5 / 6, brain.squadRatio(), 1e-4);
    }

    @Test
    void hurtKnightBreaksItsNooseLinks() {
        Fight f = Fight.start("knight_phantom", opts);
        f.tick(1);
        ChainNoose noose = new ChainNoose(KnightBrain.of(squad(f).get(0)), f.player);
        noose.start();
        // Starting knight 0's noose claims five knights.
        assertEquals(5, busy(f));
        for (int i = 0; i < 26; i++) noose.update();
        KnightPhantom hurt = squad(f).stream().filter(k -> KnightBrain.of(k).busy()).findFirst().orElseThrow();
        // Losing 20% of max health at once breaks that knight's link. The noose keeps running
        // (update returns true), one fewer knight is busy, and payload 508 is sent once.
        hurt.setHealth(hurt.getHealth() - hurt.getMaxHealth() * 0.2F);
        assertTrue(noose.update());
        assertFalse(KnightBrain.of(hurt).busy());
        assertEquals(4, busy(f));
        assertEquals(1, f.payloads.get(508));
    }
}
