/*
 * Tests the minoshroom's skills and hazards. Players are placed around a boss facing -x, and each
 * skill or hazard is ticked by hand through the brain, which also supplies the attack value that
 * scales the damage. fight plays 600 ticks and checks the forced skills' payloads, a chop pose,
 * glow vertices and rage. bullRageSendsTwoJumpableRings uses the fight's own player instead.
 */
package com.gartavia.minoshroom;

import static org.junit.jupiter.api.Assertions.*;

import com.gartavia.client.vfx.MinoPose;
import com.gartavia.minoshroom.hazard.FallingRubble;
import com.gartavia.minoshroom.hazard.SporeCloud;
import com.gartavia.minoshroom.skill.AxeCleave;
import com.gartavia.minoshroom.skill.AxeFissure;
import com.gartavia.minoshroom.skill.MinoSkill;
import java.util.Set;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;
import standin.Fight;
import twilightforest.entity.boss.Minoshroom;

class MinoshroomTest {
    private final Fight f = Fight.start("minoshroom", new Fight.Options(10, 0, false));
    private final Minoshroom mino = (Minoshroom) f.bosses.get(0);
    private final MinoBrain brain = ((MinoBrainHolder) mino).tbp$getBrain();

    /** A player at (dx, dy, dz) from the boss, which faces -x. */
    private ServerPlayer at(double dx, double dy, double dz) {
        // Each call adds one more player to the level, so a test can place several and check which
        // were hurt.
        ServerPlayer p = new ServerPlayer(f.level);
        p.snapTo(mino.getX() + dx, mino.getY() + dy, mino.getZ() + dz, 0, 0);
        f.level.addFreshEntity(p);
        return p;
    }

    private void run(MinoSkill skill, int ticks) {
        mino.setTarget(null);
        skill.start();
        // Stops as soon as update returns false, so ticks is only an upper bound.
        for (int i = 0; i < ticks && skill.update(); i++) { }
    }

    @Test
    void fight() {
        Fight fight = Fight.play("minoshroom", 600, new Fight.Options(10, 4, false));
        assertTrue(fight.deaths > 0 || fight.player.getHealth() < fight.player.getMaxHealth());
        // The kinds of the forced Labyrinth Quake (rubble) and Bull Rage (rings, clouds, aura).
        assertTrue(fight.payloads.keySet().containsAll(Set.of(MinoFx.WARN, MinoFx.SLAM, MinoFx.RUBBLE, MinoFx.CLOUD, MinoFx.AXE_CHARGE, MinoFx.STOMP_WAVE, MinoFx.AURA)), fight.payloads::toString);
        assertTrue(fight.poses.containsKey("mino_pose " + MinoPose.CHOP));
        assertTrue(fight.vertices.getOrDefault("gartavia:minoshroom_glow", 0) > 0);
        assertTrue(((MinoBrainHolder) fight.bosses.get(0)).tbp$getBrain().enraged());
    }

    @Test
    void rubbleHurtsOnlyUnderItAfterItsFuse() {
        ServerPlayer under = at(-3, 0, 0), beside = at(-3, 0, 3);
        FallingRubble rock = new FallingRubble(under.position(), 1);
        // For ticks 1 to 29 the rock stays and hurts no one. On tick 30 it lands and ends, hurting
        // only the player under it, by the brain's attack.
        for (int i = 1; i < 30; i++) assertTrue(rock.tick(brain));
        assertEquals(20, under.getHealth());
        assertFalse(rock.tick(brain));
        assertEquals(20 - brain.attack(), under.getHealth(), 1e-4);
        assertEquals(20, beside.getHealth());
    }

    @Test
    void cloudHurtsSlowsAndWeakensWhileItLasts() {
        ServerPlayer in = at(-3, 0, 0), out = at(-3, 0, 4);
        // Lasts 30 ticks at a quarter of the attack. The first pulse, on tick 10, gives Slowness
        // II (amplifier 1) and Weakness to the player inside; the one 4 blocks to the side gets
        // nothing.
        SporeCloud cloud = new SporeCloud(in.position(), 30, 0.25);
        for (int i = 1; i < 10; i++) cloud.tick(brain);
        assertFalse(in.hasEffect(MobEffects.SLOWNESS));
        cloud.tick(brain);
        assertEquals(1, in.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertTrue(in.hasEffect(MobEffects.WEAKNESS));
        assertEquals(20 - brain.attack() * 0.25, in.getHealth(), 1e-4);
        assertFalse(out.hasEffect(MobEffects.SLOWNESS));
        // It stays alive through tick 29 and ends on tick 30.
        for (int i = 11; i < 30; i++) assertTrue(cloud.tick(brain));
        assertFalse(cloud.tick(brain));
    }

    @Test
    void cleaveSweepsItsArcThenChopsAhead() {
        // side60 is 3 blocks out at 60° from straight ahead (atan2(2.6, 1.5) ≈ 60°), side90 is 3
        // blocks square to the side, and ahead5 is 5 blocks in front.
        ServerPlayer side60 = at(-1.5, 0, 2.6), side90 = at(0, 0, 3), ahead5 = at(-5, 0, 0);
        // The first 11 ticks cover the sweep: the 60° player is hit, the 90° one is not, and
        // neither is the player 5 ahead.
        run(new AxeCleave(brain), 11);
        assertTrue(side60.getHealth() < 20);
        assertEquals(20, side90.getHealth());
        assertEquals(20, ahead5.getHealth());
        // A fresh cleave running 27 ticks reaches the chop, which hits ahead5 and still misses
        // side90.
        run(new AxeCleave(brain), 27);
        assertEquals(20, side90.getHealth());
        assertTrue(ahead5.getHealth() < 20);
    }

    @Test
    void fissureSkipsAirborneTargets() {
        // The player standing 1 block up is skipped. The grounded one is hurt and thrown upward.
        ServerPlayer grounded = at(-5, 0, 0), airborne = at(-7, 1, 0);
        run(new AxeFissure(brain), 60);
        assertTrue(grounded.getHealth() < 20);
        assertTrue(grounded.getDeltaMovement().y > 0);
        assertEquals(20, airborne.getHealth());
    }

    @Test
    void bullRageSendsTwoJumpableRings() {
        f.tick(1); // the player stands 10 blocks away, outside the clouds
        mino.setTarget(null);
        // A quarter of health forces Bull Rage.
        mino.setHealth(mino.getMaxHealth() * 0.25F);
        int tick = 0;
        while (f.player.getHealth() == 20 && ++tick < 80) f.tick(1);
        assertEquals(20 - brain.attack() * 0.8, f.player.getHealth(), 1e-4);
        assertTrue(brain.enraged());
        f.tick(5);
        f.player.setNoGravity(true);
        // Held 2 above the boss's feet with gravity off, the player clears the second ring, so
        // health stays at the first hit while exactly two stomp waves were sent.
        f.player.teleportTo(f.player.getX(), mino.getY() + 2, f.player.getZ());
        f.tick(40);
        assertEquals(20 - brain.attack() * 0.8, f.player.getHealth(), 1e-4);
        assertEquals(2, f.payloads.get(MinoFx.STOMP_WAVE));
    }
}
