// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderPipeline: a named draw setup, giving
// its blending, its primitive and the elements each vertex carries.
package com.mojang.blaze3d.pipeline;

import java.util.List;

import net.minecraft.resources.Identifier;

public record RenderPipeline(Identifier location, Blend blend, Mode mode, List<Element> format) {
    public enum Blend { TRANSLUCENT, ADDITIVE }

    public enum Mode { QUADS }

    public enum Element { POSITION, COLOR, UV, LIGHT }
}
