package com.gartavia.network;

import com.gartavia.client.vfx.ClientVfx;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A single visual event keyed by an integer type.
 *
 * <p>The data is a tag rather than a fixed record, so effects of different shapes share one
 * payload type.
 */
public final class VfxPacket implements CustomPacketPayload {

    public static final int SHAKE = 8;

    /**
     * This id names the payload on the wire, so both sides must register the same namespace and
     * path.
     */
    public static final Type<VfxPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("gartavia", "vfx"));

    /**
     * The field order here is the wire order: the type as a var-int, then the tag. Reordering the
     * fields changes the format and calls for a new protocol version.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, VfxPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, packet -> packet.type,
                    ByteBufCodecs.COMPOUND_TAG, packet -> packet.data,
                    VfxPacket::new);

    public final int type;
    public final CompoundTag data;

    public VfxPacket(int type, CompoundTag data) {
        this.type = type;
        this.data = data;
    }

    @Override
    public Type<VfxPacket> type() {
        return TYPE;
    }

    public static void handle(VfxPacket packet, IPayloadContext context) {
        // The handler may run off the client's main thread. enqueueWork defers the effect to the
        // main thread, where world and render state can be touched.
        context.enqueueWork(() -> ClientVfx.handle(packet.type, packet.data));
    }
}
