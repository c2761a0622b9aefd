/*
 * Checks the client drawing path. A played fight must put vertices into both Naga atlas layers,
 * with every flat batch drawn before any glow batch. Turning effects off must stop all drawing but
 * not the payloads. Quality must scale spawn counts, and the shard cap must limit how many motes
 * are drawn. The helpers post the render event by hand and count the batches it records, so every
 * check rests on one drawn frame.
 */
package com.gartavia.client.vfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.gartavia.config.ClientConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

import standin.Fight;

/** Client effects: drawn each frame into the atlas layers, flat then glow, as client.toml allows. */
class ClientVfxTest {
    @Test
    void effectsDrawFlatLayersBeforeGlowUnlessDisabled() {
        Fight fight = Fight.play("naga", 200, new Fight.Options(10, 4, false));
        // The layer names are the ones VfxRenderTypes builds: the mod id, the atlas name and _flat
        // or _glow.
        assertTrue(fight.vertices.getOrDefault("gartavia:naga_flat", 0) > 0, fight.vertices::toString);
        assertTrue(fight.vertices.getOrDefault("gartavia:naga_glow", 0) > 0, fight.vertices::toString);
        List<String> order = frame();
        // If no glow batch is drawn, indexOf returns -1 and this assertion fails. If no flat batch
        // is drawn, lastIndexOf returns -1 and the assertion passes.
        assertTrue(order.lastIndexOf("flat") < order.indexOf("glow"), order::toString);

        // Effects are switched off and the fight is played again. Payloads must still arrive, but
        // no vertex is drawn; the finally block switches effects back on for later tests.
        ClientConfig.ENABLED.set(false);
        try {
            Fight off = Fight.play("naga", 200, new Fight.Options(10, 4, false));
            assertTrue(!off.payloads.isEmpty() && off.vertices.isEmpty(), off::summary);
        } finally {
            ClientConfig.ENABLED.set(true);
        }
    }

    @Test
    void qualityScalesCountsAndMotesStopAtMaxShards() {
        ClientConfig.QUALITY.set(ClientConfig.Quality.LOW);
        try {
            // At low quality 10 becomes 4, while a count of 1 stays 1.
            assertEquals(4, ClientVfx.count(10));
            assertEquals(1, ClientVfx.count(1));
        } finally {
            ClientConfig.QUALITY.set(ClientConfig.Quality.HIGH);
        }
        assertEquals(10, ClientVfx.count(10));

        // Each mote is one quad of 4 vertices. A cap of 1 draws one quad out of the five spawned,
        // and a cap of 3 draws three quads, 12 vertices.
        assertEquals(4, motesDrawn(1, 5));
        assertEquals(12, motesDrawn(3, 5));
    }

    /** Spawns motes in an empty world with the given cap; the vertices drawn in the next frame. */
    private static int motesDrawn(int maxShards, int spawned) {
        // A null boss starts a fight in an empty world, so only the spawned motes are drawn.
        Fight.start(null, new Fight.Options(0, 0, false));
        ClientConfig.MAX_SHARDS.set(maxShards);
        try {
            for (int i = 0; i < spawned; i++) {
                // The motes sit one block apart along z.
                ClientVfx.spawn(new Mote(VfxAtlas.NAGA, 0, true).at(3.5, 65, 0.5 + i));
            }
            frame();
            return MultiBufferSource.BufferSource.DRAWN.stream().mapToInt(MultiBufferSource.Draw::vertices).sum();
        } finally {
            // The cap is set back to 240 for later tests.
            ClientConfig.MAX_SHARDS.set(240);
        }
    }

    /** Draws one frame; the layer ("flat" or "glow") of each batch, in the order the batches were drawn. */
    private static List<String> frame() {
        // Clearing the record first means only this frame's batches are counted.
        MultiBufferSource.BufferSource.DRAWN.clear();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentBlocks(new PoseStack()));
        return MultiBufferSource.BufferSource.DRAWN.stream()
                .map(draw -> draw.type().toString().endsWith("_glow") ? "glow" : "flat").toList();
    }
}
