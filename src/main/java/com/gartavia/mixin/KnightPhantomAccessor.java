package com.gartavia.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

import twilightforest.entity.boss.KnightPhantom;

/**
 * Exposes {@code setChargingAtPlayer} so the charging flag can be set or cleared from outside the entity.
 */
@Mixin(KnightPhantom.class)
public interface KnightPhantomAccessor {

	/**
	 * Cast a KnightPhantom to this interface to call its setChargingAtPlayer.
	 */
	@Invoker(value = "setChargingAtPlayer", remap = false)
	void tbp$setCharging(boolean charging);

}
