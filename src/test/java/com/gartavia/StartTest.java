/*
 * Checks what mod loading leaves in place: the effect payload, the listeners on both event buses
 * and the config files. It also checks that a shake near the player moves the camera only while
 * screen_shake in client.toml is on. That second test edits the file on disk and reloads the
 * configs, then puts the original text back.
 */
package com.gartavia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import com.gartavia.naga.NagaBrainHolder;
import com.gartavia.network.VfxPacket;

import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.junit.jupiter.api.Test;

import standin.Fight;
import standin.Loader;

/** The start: the loader (booted for the test session) has loaded the mod with its payload, listeners and configs. */
class StartTest {
    @Test
    void modLoadsWithItsPayloadListenersAndConfigFiles() throws Exception {
        // The effect payload type must be registered with the distributor so that server messages
        // can reach the client.
        assertTrue(PacketDistributor.isRegistered(VfxPacket.TYPE.id()));
        // These are mod-bus listeners; RegisterRenderPipelinesEvent is the one
        // VfxRenderTypes.register answers.
        assertTrue(Loader.modBusEvents().containsAll(List.of(RegisterPayloadHandlersEvent.class,
                RegisterRenderStateModifiersEvent.class, RegisterRenderPipelinesEvent.class)));
        // These are game-bus listeners for the client tick, the render stage after translucent
        // blocks and the camera angles.
        assertTrue(NeoForge.listenedEvents().containsAll(List.of(ClientTickEvent.Post.class,
                RenderLevelStageEvent.AfterTranslucentBlocks.class, ViewportEvent.ComputeCameraAngles.class)));
        // Try-with-resources closes the directory stream. Only names ending in .toml count, and
        // there must be exactly 10.
        try (Stream<Path> files = Files.list(Loader.configDir().resolve("gartavia"))) {
            assertEquals(10, files.filter(f -> f.toString().endsWith(".toml")).count());
        }
    }

    @Test
    void shakeNearThePlayerWobblesTheCameraUnlessScreenShakeIsOff() throws Exception {
        float[] shake = shakeOnce();
        // All three angle components must change, so the shake moves the camera on every axis.
        assertTrue(shake[0] != 0 && shake[1] != 0 && shake[2] != 0);
        Path client = Loader.configDir().resolve("gartavia/client.toml");
        String toml = Files.readString(client);
        try {
            // If the exact text "screen_shake = true" is missing, replace changes nothing, the
            // shake stays on and the next assert fails.
            Files.writeString(client, toml.replace("screen_shake = true", "screen_shake = false"));
            Loader.reloadConfigs();
            // A new float[3] is all zeros, so no angle may change at all.
            assertArrayEquals(new float[3], shakeOnce());
        } finally {
            // The finally block writes the original text back and reloads, so later tests see the
            // shake enabled again.
            Files.writeString(client, toml);
            Loader.reloadConfigs();
        }
    }

    /** The Naga's brain shakes the ground 3 blocks from the player; the next frame's angle change. */
    private static float[] shakeOnce() {
        Fight fight = Fight.start("naga", new Fight.Options(10, 0, false));
        ((NagaBrainHolder) fight.bosses.get(0)).tbp$getBrain().shake(fight.player.position().add(3, 0, 0), 1.5F, 16F, 20);
        fight.tick(1);
        // Exactly one shake payload must be sent for the single call.
        assertEquals(1, fight.payloads.get(VfxPacket.SHAKE));
        // The array is cloned so the caller keeps this frame's values.
        return fight.shake.clone();
    }
}
