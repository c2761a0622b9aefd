/*
 * Encodes a VfxPacket of type 300 carrying a single float, checks that the first two bytes hold
 * 300 as a var-int, then decodes the same buffer back.
 */
package com.gartavia.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.junit.jupiter.api.Test;

/** The one payload gartavia:vfx: a var-int type, then the tag. */
class VfxPacketTest {
    @Test
    void typeIsAVarIntBeforeTheTag() {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("s", 1.5F);
        ByteBuf bytes = Unpooled.buffer();
        VfxPacket.STREAM_CODEC.encode(new RegistryFriendlyByteBuf(bytes), new VfxPacket(300, tag));
        // 300 as a var-int: the low seven bits are 0x2C, and setting the continuation bit gives
        // 0xAC; the next byte is 300 >> 7 = 2.
        assertEquals(0xAC, bytes.getUnsignedByte(0));
        assertEquals(0x02, bytes.getUnsignedByte(1));
        // getUnsignedByte reads by absolute index and leaves the reader index at 0, so decoding
        // starts from the first byte.
        VfxPacket back = VfxPacket.STREAM_CODEC.decode(new RegistryFriendlyByteBuf(bytes));
        assertEquals(300, back.type);
        assertEquals(1.5F, back.data.getFloatOr("s", 0F));
    }
}
