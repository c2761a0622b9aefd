// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderType: one drawing layer,
// a pipeline over a texture, with the buffer size its batches start from.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.resources.Identifier;

public final class RenderType {
    private final String name;
    private final int bufferSize;

    public RenderType(String name, RenderPipeline pipeline, Identifier texture, int bufferSize) {
        this.name = name;
        this.bufferSize = bufferSize;
    }

    public int bufferSize() {
        return bufferSize;
    }

    @Override
    public String toString() {
        return name;
    }
}
