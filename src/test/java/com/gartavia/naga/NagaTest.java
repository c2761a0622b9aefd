/*
 * Tests the naga: a full fight through the loader, forced phase changes and the burrowed
 * invulnerability, and how a bite's push is scaled. restoreConfig reloads the configs after every
 * test because meleePush sets MELEE_KNOCKBACK directly. brain reads the NagaBrain from the boss
 * through NagaBrainHolder.
 */
package com.gartavia.naga;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gartavia.config.NagaConfig;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Fight;
import standin.Loader;
import twilightforest.entity.boss.Naga;

class NagaTest {
    @AfterEach
    void restoreConfig() {
        Loader.reloadConfigs();
    }

    private static NagaBrain brain(Naga naga) {
        return ((NagaBrainHolder) naga).tbp$getBrain();
    }

    @Test
    void fightThroughTheLoader() {
        Fight f = Fight.play("naga", 600, new Fight.Options(10, 5, false));
        Naga naga = (Naga) f.bosses.get(0);
        assertTrue(brain(naga).enraged(), "phase three reached");
        assertTrue(f.deaths > 0 || f.player.getHealth() < f.player.getMaxHealth());
        assertTrue(f.playerEffects.contains("poison"), f.playerEffects::toString);
        // At least 5 distinct payload types between 100 and 111, plus both render types, must
        // show.
        assertTrue(f.payloads.keySet().stream().filter(t -> t >= 100 && t <= 111).count() >= 5, f.payloads::toString);
        assertTrue(f.vertices.getOrDefault("gartavia:naga_flat", 0) > 0 && f.vertices.getOrDefault("gartavia:naga_glow", 0) > 0);
        assertTrue(f.maxShake > 0.0F);
    }

    @Test
    void phasesForceBurrowAmbushThenFrenziedHissAndBurrowedNagaIsInvulnerable() {
        Fight f = Fight.start("naga", new Fight.Options(10, 0, false));
        Naga naga = (Naga) f.bosses.get(0);
        f.tick(1);
        // Half health forces Burrow Ambush.
        naga.setHealth(naga.getMaxHealth() * 0.5F);
        f.tick(6); // the forced ambush hides the Naga at tick 5 of its dive
        assertTrue(naga.isInvisible() && brain(naga).invulnerable());
        // While burrowed, a 10-point attack is refused and health stays at exactly half.
        assertFalse(naga.hurtServer(f.level, f.level.damageSources().playerAttack(f.player), 10.0F));
        assertEquals(naga.getMaxHealth() * 0.5F, naga.getHealth(), 1.0E-4);
        // At 20% the frenzied hiss begins: the naga becomes visible again but stays invulnerable,
        // and it is now enraged.
        naga.setHealth(naga.getMaxHealth() * 0.2F);
        f.tick(1); // the hiss cuts the ambush short
        assertTrue(brain(naga).enraged() && brain(naga).invulnerable() && !naga.isInvisible());
    }

    @Test
    void meleePushScalesByKnockbackResistanceAndMeleeKnockback() {
        NagaConfig.MELEE_KNOCKBACK.set(0.4D);
        // One bite from a Naga 3 blocks away along +x: the stand-in pushes (-1, 0.4, 0).
        Fight f = Fight.start("naga", new Fight.Options(3, 0, false));
        f.player.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(0.25D);
        assertTrue(((Naga) f.bosses.get(0)).doHurtTarget(f.level, f.player));
        Vec3 push = f.player.getDeltaMovement();
        // x: −1 × 0.4 knockback × (1 − 0.25 resistance) = −0.3. The vertical 0.4 is scaled only by
        // the resistance: 0.4 × 0.75 = 0.3.
        assertEquals(-0.3D, push.x, 1.0E-9);
        assertEquals(0.3D, push.y, 1.0E-9);
    }
}
