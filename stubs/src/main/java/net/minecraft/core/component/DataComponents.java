// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the item components in use.
package net.minecraft.core.component;

import net.minecraft.world.item.component.BlocksAttacks;

public final class DataComponents {
    public static final DataComponentType<BlocksAttacks> BLOCKS_ATTACKS = new DataComponentType<>("blocks_attacks");

    private DataComponents() {
    }
}
