// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: sends a payload to the
// players tracking an entity (players in its level within TRACKING_RANGE blocks). Each delivery
// encodes the payload with its registered StreamCodec into a netty buffer, decodes it again and
// hands the copy to the registered handler; work the handler enqueues runs on the client's next
// tick, when the loader calls runClientWork().
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PacketDistributor {
    private static final double TRACKING_RANGE = 64;

    private static final Map<Identifier, ToClient<?>> TO_CLIENT = new HashMap<>();
    private static final List<Runnable> CLIENT_WORK = new ArrayList<>();
    private static Consumer<CustomPacketPayload> deliveryListener = payload -> {};

    private record ToClient<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buf, (T) payload);
            T received = codec.decode(buf);
            deliveryListener.accept(received);
            handler.accept(received, CLIENT_WORK::add);
        }
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        ToClient<?> registration = TO_CLIENT.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload not registered: " + payload.type().id());
        }
        for (ServerPlayer player : entity.level().getEntitiesOfClass(ServerPlayer.class,
                entity.getBoundingBox().inflate(TRACKING_RANGE))) {
            if (player != entity) {
                registration.deliver(payload);
            }
        }
    }

    /** Called by PayloadRegistrar.playToClient. */
    public static <T extends CustomPacketPayload> void registerToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {
        TO_CLIENT.put(type.id(), new ToClient<>(codec, handler));
    }

    /** Loader side: whether a payload id is registered to be played to the client. */
    public static boolean isRegistered(Identifier id) {
        return TO_CLIENT.containsKey(id);
    }

    /** Loader side, once per client tick: runs the work handlers enqueued since the last call. */
    public static void runClientWork() {
        List<Runnable> work = List.copyOf(CLIENT_WORK);
        CLIENT_WORK.clear();
        work.forEach(Runnable::run);
    }

    /** Loader side: sees each delivered payload as decoded, e.g. to count VfxPacket types. */
    public static void setDeliveryListener(Consumer<CustomPacketPayload> listener) {
        deliveryListener = listener;
    }

    private PacketDistributor() {}
}
