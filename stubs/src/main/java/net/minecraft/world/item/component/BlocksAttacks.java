// Stand-in for Minecraft's net.minecraft.world.item.component.BlocksAttacks: the component that
// lets an item (a shield) block attacks.
package net.minecraft.world.item.component;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class BlocksAttacks {
    /** Knocks the shield down: the holder stops blocking and cannot block again for the given seconds. */
    public void disable(ServerLevel level, LivingEntity entity, float seconds, ItemStack stack) {
        entity.disableBlocking((int) (seconds * 20.0F));
    }
}
