/*
 * Checks that a raised shield stops the charging skills of three bosses. Each case starts a fight
 * through fight, builds the skill from the boss's brain, drives it to its end with run, and then
 * reads the player's health, the shield's wear and whether the player is still blocking.
 */
package com.gartavia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartavia.common.BossSkill;
import com.gartavia.hydra.HydraBrainHolder;
import com.gartavia.hydra.skill.JawStrike;
import com.gartavia.minoshroom.MinoBrainHolder;
import com.gartavia.minoshroom.skill.GoreRush;
import com.gartavia.naga.NagaBrainHolder;
import com.gartavia.naga.skill.SerpentLunge;

import org.junit.jupiter.api.Test;

import standin.Fight;
import twilightforest.entity.ai.goal.NagaMovementPattern;
import twilightforest.entity.boss.Naga;

/** The skills that wait for a raised shield, met by the start's --shield player, who faces the boss. */
class ShieldTest {
    private static Fight fight(String boss, double distance) {
        return Fight.start(boss, new Fight.Options(distance, 0, false, true));
    }

    /**
     * Calls start once, then calls update until it returns false, so the skill has finished before
     * anything is asserted.
     */
    private static void run(BossSkill<?, ?> skill) {
        skill.start();
        // The cap of 60 updates stops a skill that never ends from hanging the test.
        for (int i = 0; i < 60 && skill.update(); i++) { }
    }

    private static SerpentLunge lunge(Fight f) {
        return new SerpentLunge(((NagaBrainHolder) f.bosses.get(0)).tbp$getBrain(), 1, 5, 1.0);
    }

    @Test
    void raisedShieldTurnsLungeBiteAndRushAside() {
        Fight front = fight("naga", 2);
        run(lunge(front));
        assertEquals(20, front.player.getHealth());
        // Full health means the shield took the bite, and the shield shows 5 points of wear from
        // it.
        assertEquals(5, front.shield.getDamageValue());
        // One more tick passes before the Naga's movement state is checked, and it must then be
        // dazed.
        front.tick(1);
        assertEquals(NagaMovementPattern.MovementState.DAZE, ((Naga) front.bosses.get(0)).getMovementPattern().getState());

        Fight behind = fight("naga", 2);
        // With the player turned 90 degrees, the shield no longer faces the boss, so the lunge
        // lands and the shield takes no wear.
        behind.player.setYRot(90);
        run(lunge(behind));
        assertTrue(behind.player.getHealth() < 20);
        assertEquals(0, behind.shield.getDamageValue());

        Fight hydra = fight("hydra", 8);
        run(new JawStrike(((HydraBrainHolder) hydra.bosses.get(0)).tbp$getBrain()));
        assertEquals(400, hydra.player.getHealth());
        // The hydra player keeps all 400 health and is not blocking once the strike is over.
        assertFalse(hydra.player.isBlocking());

        Fight mino = fight("minoshroom", 1.5);
        run(new GoreRush(((MinoBrainHolder) mino.bosses.get(0)).tbp$getBrain(), 8, 1));
        assertEquals(20, mino.player.getHealth());
        assertFalse(mino.player.isBlocking());
    }
}
