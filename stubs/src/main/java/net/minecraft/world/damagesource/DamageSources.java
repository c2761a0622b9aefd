// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: makes the damage sources of a level.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player); }
    /**
     * Each call builds a new source; vanilla returns one cached instance.
     */
    public DamageSource onFire() { return new DamageSource(DamageTypes.ON_FIRE, null); }
    public DamageSource freeze() { return new DamageSource(DamageTypes.FREEZE, null); }
    public DamageSource magic() { return new DamageSource(DamageTypes.MAGIC, null); }
}
