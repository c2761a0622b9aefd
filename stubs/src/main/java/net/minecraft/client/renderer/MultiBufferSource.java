// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource: hands out a vertex
// consumer per render type. Ending a batch "draws" it: its vertex count goes to DRAWN.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.SequencedMap;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediateWithBuffers(SequencedMap<RenderType, ByteBufferBuilder> buffers, ByteBufferBuilder shared) {
        return new BufferSource(shared, buffers);
    }

    class BufferSource implements MultiBufferSource {
        /** Every non-empty batch drawn, in the order its batch was ended. The loader reads and clears it. */
        public static final List<Draw> DRAWN = new ArrayList<>();

        private final ByteBufferBuilder shared;
        private final SequencedMap<RenderType, ByteBufferBuilder> fixed;
        /** The type whose batch is open in the shared buffer, if any. */
        private RenderType sharedType;

        protected BufferSource(ByteBufferBuilder shared, SequencedMap<RenderType, ByteBufferBuilder> fixed) {
            this.shared = shared;
            this.fixed = fixed;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            ByteBufferBuilder buffer = fixed.get(type);
            if (buffer == null) {
                // Only one type at a time can use the shared buffer: another type ends its batch.
                if (sharedType != null && sharedType != type) {
                    endBatch(sharedType);
                }
                sharedType = type;
                buffer = shared;
            }
            return new Writer(buffer);
        }

        public void endBatch(RenderType type) {
            ByteBufferBuilder buffer = fixed.get(type);
            if (buffer == null) {
                if (type != sharedType) {
                    return;
                }
                buffer = shared;
                sharedType = null;
            }
            int vertices = buffer.build();
            if (vertices > 0) {
                DRAWN.add(new Draw(type, vertices));
            }
        }
    }

    /** One drawn batch: its render type and how many vertices it held. */
    record Draw(RenderType type, int vertices) {
    }

    /** Counts each vertex into its buffer; the other elements are accepted as written. */
    record Writer(ByteBufferBuilder buffer) implements VertexConsumer {
        @Override
        public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
            buffer.addVertex();
            return this;
        }

        @Override
        public VertexConsumer setColor(float red, float green, float blue, float alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int packedLight) {
            return this;
        }
    }
}
