// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType: a kind of damage, by name.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
