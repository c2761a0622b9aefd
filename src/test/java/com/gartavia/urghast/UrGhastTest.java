/*
 * Tests the Ur-Ghast: a full fight, its own tantrum damage when disabled, and each hazard run to
 * its end against the fight's player. hurts ticks a hazard until it ends and reports whether the
 * player lost health, so each hazard test compares two setups that differ in one argument.
 * lightningLeadsAMovingTarget listens for packets to read where strikes are warned.
 */
package com.gartavia.urghast;

import static org.junit.jupiter.api.Assertions.*;

import com.gartavia.common.BossHazard;
import com.gartavia.config.UrGhastConfig;
import com.gartavia.network.VfxPacket;
import com.gartavia.urghast.hazard.*;
import com.gartavia.urghast.skill.CrimsonLightning;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.Fight;
import twilightforest.entity.boss.UrGhast;

class UrGhastTest {
    private final Fight f = Fight.start("ur_ghast", new Fight.Options(10, 0, false));
    private final UrGhastBrain brain = ((UrGhastBrainHolder) f.bosses.get(0)).tbp$getBrain();
    /**
     * The player's starting spot, taken once per test instance before anything moves.
     */
    private final Vec3 p = f.player.position();

    /** Runs the hazard out; true if it hurt the player. */
    private boolean hurts(BossHazard hazard) {
        float before = f.player.getHealth();
        // tick must return false in the end or this loop never stops.
        while (hazard.tick(brain)) { }
        return f.player.getHealth() < before;
    }

    @Test
    void fight() {
        Fight fight = Fight.play("ur_ghast", 600, new Fight.Options(10, 4, false));
        // Volley (600-602) and cone (603-604) are picked at random; the curtain and both forced skills always run.
        assertTrue(fight.payloads.keySet().containsAll(IntStream.rangeClosed(605, 611).boxed().toList()), fight.payloads::toString);
        // At least one of the randomly picked skills must show up.
        assertTrue(fight.payloads.containsKey(601) || fight.payloads.containsKey(603));
        assertTrue(fight.deaths > 0 || fight.player.getHealth() < 20);
        assertTrue(fight.vertices.getOrDefault("gartavia:ur_ghast_glow", 0) > 0);
    }

    @Test
    void ownTantrumDamageOnlyWhenDisabled() {
        for (boolean enabled : new boolean[] {true, false}) {
            UrGhastConfig.ENABLED.set(enabled);
            Fight g = Fight.start("ur_ghast", new Fight.Options(10, 0, false));
            UrGhast ghast = (UrGhast) g.bosses.get(0);
            ghast.hurtServer(g.level, g.level.damageSources().playerAttack(g.player), 30);
            g.player.setPos(ghast.getX(), g.player.getY(), ghast.getZ());
            g.tick(20);
            // Turned back on before the asserts, so a failure doesn't leave the ghast disabled for
            // the next pass or for other tests.
            UrGhastConfig.ENABLED.set(true);
            assertTrue(ghast.isInTantrum());
            // After 20 ticks under a tantrumming ghast the player is untouched when enabled, but
            // loses 4 when disabled.
            assertEquals(enabled ? 20 : 16, g.player.getHealth(), 0.01);
        }
    }

    @Test
    void tearsHome() {
        // The two tears differ only in the fifth argument: at 0 the tear goes straight on its
        // skewed heading and misses, at 0.06 it hits.
        assertFalse(hurts(new HomingTear(1, p.add(12, 1, 0), new Vec3(-1, 0, 0.3), 0.55, 0, 90, f.player, 1)));
        assertTrue(hurts(new HomingTear(1, p.add(12, 1, 0), new Vec3(-1, 0, 0.3), 0.55, 0.06, 90, f.player, 1)));
    }

    @Test
    void coneHitsOnlyWithinItsAngle() {
        assertFalse(hurts(cone(25)));
        assertTrue(hurts(cone(10)));
        assertTrue(f.player.hasEffect(MobEffects.SLOWNESS));
    }

    private ConeWave cone(double degrees) {
        double a = Math.toRadians(degrees);
        // The cone starts 6 blocks back at the given angle and fires along +x, so the player lies
        // that many degrees off its axis. Given Math.toRadians(18), 10° is hit and 25° is not.
        Vec3 from = p.add(-6 * Math.cos(a), 0.9, -6 * Math.sin(a));
        return new ConeWave(from, new Vec3(1, 0, 0), Math.toRadians(18), 1.2, 36, 1.5, 0, 1, 40);
    }

    @Test
    void curtainSparesItsGap() {
        // The two curtains differ only in the fourth argument: at 0 the player is spared, at 5 it
        // is hurt.
        assertFalse(hurts(new RainCurtain(p.add(-5, 0, 0), new Vec3(1, 0, 0), 16, 0, 3, 0.22, 82, 1)));
        assertTrue(hurts(new RainCurtain(p.add(-5, 0, 0), new Vec3(1, 0, 0), 16, 5, 3, 0.22, 82, 1)));
    }

    @Test
    void lightningLeadsAMovingTarget() {
        List<Double> ahead = new ArrayList<>();
        PacketDistributor.setDeliveryListener(m -> {
            if (m instanceof VfxPacket v && v.type == UrGhastFx.BOLT_WARN) ahead.add(v.data.getDoubleOr("cx", 0) - f.player.getX());
        });
        CrimsonLightning skill = new CrimsonLightning(brain, f.player);
        // The player moves 0.25 a tick, so a lead of 8 ticks puts a strike 8 × 0.25 = 2 blocks
        // ahead.
        for (int age = 0; age <= 20; age++) {
            f.player.setPos(f.player.position().add(0.25, 0, 0));
            skill.update();
        }
        // Strikes at ages 0, 10 and 20; every other one is led 8 ticks along the movement.
        assertEquals(List.of(0.0, 2.0), List.of(ahead.get(1), Math.rint(ahead.get(2) * 100) / 100));
    }
}
