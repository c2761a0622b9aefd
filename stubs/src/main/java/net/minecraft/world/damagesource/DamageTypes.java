// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageTypes: the damage kinds in use.
package net.minecraft.world.damagesource;

/**
 * Vanilla holds registry keys here, not DamageType values built inline.
 */
public final class DamageTypes {
    public static final DamageType GENERIC_KILL = new DamageType("genericKill");
    public static final DamageType FELL_OUT_OF_WORLD = new DamageType("outOfWorld");
    public static final DamageType MOB_ATTACK = new DamageType("mob");
    public static final DamageType PLAYER_ATTACK = new DamageType("player");
    public static final DamageType ON_FIRE = new DamageType("onFire");
    public static final DamageType FREEZE = new DamageType("freeze");
    public static final DamageType MAGIC = new DamageType("magic");

    private DamageTypes() {
    }
}
