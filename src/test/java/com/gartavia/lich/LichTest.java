/*
 * Tests the lich brain: a full fight, which skills each of the three phases offers, forced shield
 * backlash, the life drain's line of sight, and the invulnerable collapse. start fills the f, lich
 * and brain fields and must run before hit or any brain check. eachPhaseOffersItsSkills builds a
 * new LichTest for every case to get a clean scene, and switches the shared skill flags, turning
 * them all back on in finally.
 */
package com.gartavia.lich;

import static org.junit.jupiter.api.Assertions.*;

import com.gartavia.config.LichConfig;
import com.gartavia.lich.skill.LifeDrain;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import standin.Fight;
import twilightforest.entity.boss.Lich;
import twilightforest.entity.monster.LichMinion;

class LichTest {
    private Fight f;
    private Lich lich;
    private LichBrain brain;

    /** The lich scene, started by the tests that play in it. */
    private void start() {
        f = Fight.start("lich", new Fight.Options(10, 0, false));
        lich = (Lich) f.bosses.get(0);
        brain = ((LichBrainHolder) lich).tbp$getBrain();
    }

    private void hit(int times) {
        // Each call is a 12-point player attack; three of them strip every shield.
        for (int i = 0; i < times; i++) lich.hurtServer(f.level, f.level.damageSources().playerAttack(f.player), 12);
    }

    @Test
    void fight() {
        Fight fight = Fight.play("lich", 600, new Fight.Options(10, 4, false));
        assertTrue(fight.deaths > 0 || fight.player.getHealth() < fight.player.getMaxHealth());
        // At least 10 distinct payload types between 200 and 212, and a phase above 1, show the
        // fight moved on.
        assertTrue(fight.payloads.keySet().stream().filter(t -> t >= 200 && t <= 212).count() >= 10, fight.payloads::toString);
        assertTrue(fight.vertices.getOrDefault("gartavia:lich_glow", 0) > 0);
        assertTrue(((Lich) fight.bosses.get(0)).getPhase() > 1);
    }

    @Test
    void eachPhaseOffersItsSkills() {
        Map<String, LichConfig.Skill> skills = Map.of("crossfire", LichConfig.SHADOW_CROSSFIRE,
                "constellation", LichConfig.CONSTELLATION, "backlash", LichConfig.SHIELD_BACKLASH,
                "corpse", LichConfig.CORPSE_DETONATION, "drain", LichConfig.LIFE_DRAIN,
                "prison", LichConfig.SOUL_PRISON, "blink", LichConfig.SHADOW_BLINK);
        // Index phase − 1 collects the names of the skills that phase started.
        List<Set<String>> offered = List.of(new TreeSet<>(), new TreeSet<>(), new TreeSet<>());
        try {
            for (int phase = 1; phase <= 3; phase++) {
                for (String name : skills.keySet()) {
                    // Exactly one skill is enabled per run, so a busy brain after 45 ticks means
                    // the phase offered that skill.
                    skills.forEach((n, s) -> s.enabled.set(n.equals(name)));
                    LichTest t = new LichTest();
                    t.start();
                    t.hit(phase > 1 ? 3 : 0); // shields down before the brain's first tick: no backlash
                    // Phase 3 needs the shields already gone plus health dropped to 45%.
                    if (phase == 3) t.lich.setHealth(t.lich.getMaxHealth() * 0.45F);
                    // Every run puts a minion two blocks off the lich, with master set, so each
                    // skill is tried in the same surroundings.
                    LichMinion minion = new LichMinion(new EntityType<>("lich_minion", 0.6F, 1.95F), t.f.level);
                    minion.master = t.lich;
                    minion.snapTo(t.lich.getX(), t.lich.getY(), t.lich.getZ() + 2, 0, 0);
                    t.f.level.addFreshEntity(minion);
                    t.f.tick(45);
                    assertEquals(phase, t.lich.getPhase());
                    if (t.brain.busy()) offered.get(phase - 1).add(name);
                }
            }
        } finally {
            // Turned back on even if an assertion fails, since these flags are shared config that
            // other tests read.
            skills.values().forEach(s -> s.enabled.set(true));
        }
        // Phase 1 offers crossfire and constellation. Phase 2 drops crossfire and adds corpse,
        // drain and prison. Phase 3 swaps corpse for blink.
        assertEquals(List.of(Set.of("constellation", "crossfire"), Set.of("constellation", "corpse", "drain", "prison"),
                Set.of("blink", "constellation", "drain", "prison")), offered);
    }

    @Test
    void shieldBreakForcesBacklashWiderOnTheLast() {
        start();
        f.tick(5);
        // Placed 7 blocks out, beyond the reach of the first backlash.
        f.player.setPos(lich.position().add(7, 0, 0));
        float full = f.player.getHealth();
        // One hit breaks a shield, which forces a backlash on the next tick; it is over within 25
        // ticks and misses the player.
        hit(1);
        f.tick(1);
        assertTrue(brain.busy());
        f.tick(25);
        assertFalse(brain.busy());
        assertEquals(full, f.player.getHealth(), "7 blocks is outside the 5.5 ring");
        hit(2);
        f.tick(20);
        // The last shield's backlash reaches 7 blocks and hits for 4.5 × 1.2 × 1.5 = 8.1.
        assertEquals(full - 4.5 * 1.2 * 1.5, f.player.getHealth(), 0.01);
    }

    @Test
    void drainHoldsInSightAndBreaksBehindAWall() {
        start();
        LifeDrain drain = new LifeDrain(brain);
        drain.start();
        for (int i = 0; i < 20; i++) assertTrue(drain.update());
        assertTrue(f.player.getHealth() < 20);
        // A four-block-high wall at x = 5, built up from the floor, ends the drain on its next
        // update.
        for (int y = Level.FLOOR_Y; y < Level.FLOOR_Y + 4; y++) f.level.setBlock(new BlockPos(5, y, 0), new BlockState("wall", true));
        assertFalse(drain.update());
    }

    @Test
    void collapseRefusesAllButTheVoidAndKill() {
        start();
        hit(3);
        f.tick(1);
        // With the shields gone, dropping to a quarter of health starts the collapse on the next
        // tick.
        lich.setHealth(lich.getMaxHealth() * 0.25F);
        f.tick(1);
        assertTrue(brain.invulnerable());
        assertFalse(lich.hurtServer(f.level, f.level.damageSources().playerAttack(f.player), 5));
        // During the collapse a player attack is refused, while out-of-world and generic-kill
        // damage still land.
        assertTrue(lich.hurtServer(f.level, new DamageSource(DamageTypes.FELL_OUT_OF_WORLD, null), 1));
        assertTrue(lich.hurtServer(f.level, new DamageSource(DamageTypes.GENERIC_KILL, null), 2));
        f.tick(100);
        // After 100 more ticks the collapse has ended and player attacks land again.
        assertTrue(lich.hurtServer(f.level, f.level.damageSources().playerAttack(f.player), 5));
    }
}
