// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf: the buffer a payload's
// StreamCodec writes to and reads from, here a plain holder of a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf {
    private final ByteBuf source;

    public RegistryFriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public ByteBuf source() {
        return source;
    }
}
