// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar: registers
// server-to-client payloads with PacketDistributor, which encodes, decodes and handles them.
package net.neoforged.neoforge.network.registration;

import java.util.function.BiConsumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PayloadRegistrar {
    /**
     * Takes a BiConsumer handler where NeoForge takes an IPayloadHandler; lambdas fit either.
     */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        PacketDistributor.registerToClient(type, codec, handler);
        return this;
    }
}
