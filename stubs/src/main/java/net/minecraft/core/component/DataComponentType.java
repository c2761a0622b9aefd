// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: the key of a typed item component.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
