package com.gartavia.client.vfx;

import com.gartavia.GartaVia;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

/**
 * The two layers of every {@link VfxAtlas}: flat, the ordinary translucent layer, and glow, the
 * additive layer that {@link VfxCanvas#finish()} draws after it. Both take quads of position,
 * colour, uv and light, which is all {@link VfxCanvas} writes per vertex.
 */
public final class VfxRenderTypes {

    /**
     * Starting size of each layer's buffer, in bytes. The canvas keeps one per layer, so all
     * sixteen are held at once.
     */
    private static final int BUFFER_SIZE = 1 << 16;

    private static final List<RenderPipeline.Element> FORMAT = List.of(
            RenderPipeline.Element.POSITION, RenderPipeline.Element.COLOR,
            RenderPipeline.Element.UV, RenderPipeline.Element.LIGHT);

    /** One pipeline per blend mode, shared by all atlases; only the texture differs. */
    private static final RenderPipeline FLAT = new RenderPipeline(
            Identifier.fromNamespaceAndPath(GartaVia.MODID, "pipeline/vfx_flat"),
            RenderPipeline.Blend.TRANSLUCENT, RenderPipeline.Mode.QUADS, FORMAT);
    private static final RenderPipeline GLOW = new RenderPipeline(
            Identifier.fromNamespaceAndPath(GartaVia.MODID, "pipeline/vfx_glow"),
            RenderPipeline.Blend.ADDITIVE, RenderPipeline.Mode.QUADS, FORMAT);

    private VfxRenderTypes() {
    }

    /** Additive layer over an atlas texture, named e.g. {@code gartavia:naga_glow}. */
    public static RenderType glow(final String name, final Identifier texture) {
        return new RenderType(GartaVia.MODID + ":" + name + "_glow", GLOW, texture, BUFFER_SIZE);
    }

    /** Translucent layer over an atlas texture, named e.g. {@code gartavia:naga_flat}. */
    public static RenderType flat(final String name, final Identifier texture) {
        return new RenderType(GartaVia.MODID + ":" + name + "_flat", FLAT, texture, BUFFER_SIZE);
    }

    /** Client mod-bus listener: both pipelines must be known before the layers draw. */
    public static void register(final RegisterRenderPipelinesEvent event) {
        event.registerPipeline(FLAT);
        event.registerPipeline(GLOW);
    }
}
