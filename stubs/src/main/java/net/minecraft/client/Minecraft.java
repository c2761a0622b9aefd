// Stand-in for Minecraft's net.minecraft.client.Minecraft: the one client. The loader sets level,
// player and paused, and places the main camera.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public ClientLevel level;
    @Nullable
    public Player player;
    public boolean paused;
    public final GameRenderer gameRenderer = new GameRenderer();
    private final DeltaTracker deltaTracker = new DeltaTracker();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public boolean isPaused() {
        return paused;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }
}
