// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: an item with components and durability.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("air", 0);

    private final String name;
    private final int maxDamage;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    private int damage;
    private int count;

    public ItemStack(String name, int maxDamage) {
        this.name = name;
        this.maxDamage = maxDamage;
        this.count = name.equals("air") ? 0 : 1;
    }

    public boolean isEmpty() {
        return count <= 0;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    /** Gives the item a component (a shield's BLOCKS_ATTACKS); returns the one it had. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) components.put(type, value);
    }

    public int getDamageValue() { return damage; }
    public int getMaxDamage() { return maxDamage; }

    /** Wears the item down; at its durability it breaks and the holder stops using it. */
    public void hurtAndBreak(int amount, LivingEntity owner, EquipmentSlot slot) {
        if (maxDamage <= 0 || isEmpty()) return;
        damage += amount;
        if (damage >= maxDamage) {
            count = 0;
            owner.stopUsingItem();
        }
    }

    @Override
    public String toString() {
        return count + " " + name;
    }
}
