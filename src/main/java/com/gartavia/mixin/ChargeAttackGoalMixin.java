/*
 * Stops the shared charge goal from starting for a Minoshroom by forcing canUse to answer false
 * before its own checks run. Any other charger, or a Minoshroom with the overhaul off, falls
 * through to the goal's normal logic unchanged.
 */
package com.gartavia.mixin;

import com.gartavia.config.MinoConfig;

import net.minecraft.world.entity.PathfinderMob;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.ai.goal.ChargeAttackGoal;
import twilightforest.entity.boss.Minoshroom;

/**
 * Disables the shared charge attack goal for the Minoshroom while the overhaul is enabled.
 */
@Mixin(ChargeAttackGoal.class)
public abstract class ChargeAttackGoalMixin {

	@Shadow(remap = false) @Final private PathfinderMob charger;

	@Inject(method = "canUse", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$replacedCharge(CallbackInfoReturnable<Boolean> cir) {
		// The charger type is tested first, so the config is read only for Minoshrooms.
		if (this.charger instanceof Minoshroom && MinoConfig.ENABLED.get()) {
			cir.setReturnValue(false);
		}
	}
}
