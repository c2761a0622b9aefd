// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot: the slots an item is held in.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND
}
