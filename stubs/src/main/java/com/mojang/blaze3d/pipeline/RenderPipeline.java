// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderPipeline: a named draw setup. It is built
// with its blending, its primitive and the elements each vertex carries; only its name is read.
package com.mojang.blaze3d.pipeline;

import java.util.List;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    public enum Blend { TRANSLUCENT, ADDITIVE }

    public enum Mode { QUADS }

    public enum Element { POSITION, COLOR, UV, LIGHT }

    private final Identifier location;

    public RenderPipeline(Identifier location, Blend blend, Mode mode, List<Element> format) {
        this.location = location;
    }

    public Identifier location() {
        return location;
    }
}
