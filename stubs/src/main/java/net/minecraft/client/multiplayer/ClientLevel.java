// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's view of the
// world. In the one-player stand-in it mirrors the server level, sharing its entities and clock.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel server) {
        super(true, server);
    }
}
