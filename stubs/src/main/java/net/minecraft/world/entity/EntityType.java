// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: a kind of entity with its name and size.
package net.minecraft.world.entity;

public record EntityType<T extends Entity>(String name, float width, float height) {
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = new EntityType<>("player", 0.6F, 1.8F);
}
