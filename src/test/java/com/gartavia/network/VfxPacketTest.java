package com.gartavia.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

import standin.Fight;

/** The one payload gartavia:vfx: a var-int type, then the tag; sent to the players tracking the boss. */
class VfxPacketTest {
    @Test
    void typeIsAVarIntBeforeTheTag() {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("s", 1.5F);
        ByteBuf bytes = Unpooled.buffer();
        VfxPacket.STREAM_CODEC.encode(new RegistryFriendlyByteBuf(bytes), new VfxPacket(300, tag));
        assertEquals(0xAC, bytes.getUnsignedByte(0));
        assertEquals(0x02, bytes.getUnsignedByte(1));
        VfxPacket back = VfxPacket.STREAM_CODEC.decode(new RegistryFriendlyByteBuf(bytes));
        assertEquals(300, back.type);
        assertEquals(1.5F, back.data.getFloatOr("s", 0F));
    }

    @Test
    void onlyPlayersTrackingTheSenderGetIt() {
        Fight fight = Fight.start(null, new Fight.Options(0, 0, false));
        ServerPlayer far = new ServerPlayer(fight.level);
        far.snapTo(500.5, Level.FLOOR_Y, 0.5, 0, 0);
        fight.level.addFreshEntity(far);
        BossNetwork.sendAround(far, new VfxPacket(VfxPacket.SHAKE, new CompoundTag()));
        fight.tick(1);
        assertNull(fight.payloads.get(VfxPacket.SHAKE));
    }
}
