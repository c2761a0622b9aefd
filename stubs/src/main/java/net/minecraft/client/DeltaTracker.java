// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: how far the frame lies between two
// ticks. The loader sets partialTick before each frame.
package net.minecraft.client;

public class DeltaTracker {
    public float partialTick;

    /** The flag asks whether the game runs normally; the stand-in gives the same value either way. */
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }
}
