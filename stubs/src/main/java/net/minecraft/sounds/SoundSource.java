// Stand-in for Minecraft's net.minecraft.sounds.SoundSource: the category a sound plays under.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE, NEUTRAL, PLAYERS
}
