// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes: the attributes every
// living entity here has.
package net.minecraft.world.entity.ai.attributes;

import java.util.List;

import net.minecraft.core.Holder;

/**
 * Holds only four attributes, each held directly rather than registered; the game registers many
 * more and sets them per entity type.
 */
public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0D, 1.0D, 1024.0D);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.25D, 0.0D, 1024.0D);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("knockback_resistance", 0.0D, 0.0D, 1.0D);
    /** All of the above, given to each living entity. */
    public static final List<Holder<Attribute>> ALL = List.of(MAX_HEALTH, ATTACK_DAMAGE, MOVEMENT_SPEED, KNOCKBACK_RESISTANCE);

    private Attributes() {
    }

    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        return Holder.direct(new Attribute(name, defaultValue, min, max));
    }
}
