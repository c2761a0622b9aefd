/*
 * Registers the one server-to-client visual-effect payload under protocol version "1" during the
 * payload registration event. It also offers a helper that sends such a payload to every player
 * tracking an entity.
 */
package com.gartavia.network;

import com.gartavia.GartaVia;

import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers all mod payloads on one protocol version.
 */
public final class BossNetwork {

    private static final String VERSION = "1";

    private BossNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(VERSION);

        // VfxPacket is registered for the server-to-client direction only, and its handler runs
        // when the client receives it.
        registrar.playToClient(VfxPacket.TYPE, VfxPacket.STREAM_CODEC, VfxPacket::handle);

        GartaVia.LOGGER.info("Registered Twilight Boss Plus network payloads");
    }

    /**
     * Sends to every player tracking {@code entity}.
     */
    public static void sendAround(Entity entity, VfxPacket packet) {
        PacketDistributor.sendToPlayersTrackingEntity(entity, packet);
    }
}
