package com.gartavia.mixin;

import com.gartavia.config.KnightConfig;
import com.gartavia.knight.KnightBrain;

import java.util.List;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.entity.ai.goal.PhantomUpdateFormationAndMoveGoal;
import twilightforest.entity.boss.KnightPhantom;

/**
 * Pauses the formation goal while the knight brain is busy, and drops the
 * goal's random lone charge while the rework is enabled.
 */
@Mixin(PhantomUpdateFormationAndMoveGoal.class)
public abstract class PhantomFormationGoalMixin {

	@Shadow(remap = false) @Final
	private KnightPhantom boss;

	@Inject(method = "tick", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$pauseWhileBusy(CallbackInfo ci) {
		// Config is checked first, so the brain is not looked up while the rework is off.
		// Cancelling at HEAD skips the whole formation update and movement for that tick, until
		// the brain is no longer busy.
		if (KnightConfig.ENABLED.get() && KnightBrain.of(this.boss).busy()) {
			ci.cancel();
		}
	}

	/**
	 * Cancels the random lone charge whenever the rework is enabled.
	 */
	@Inject(method = "makeARandomKnightCharge", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$replaceCharge(List<KnightPhantom> myKnights, CallbackInfo ci) {
		// Does not depend on the brain: the lone charge is cancelled even while the brain is idle.
		if (KnightConfig.ENABLED.get()) {
			ci.cancel();
		}
	}
}
