/*
 * Vetoes the naga's movement pattern goal at the head of canUse while the naga's brain reports
 * busy, so the goal cannot start during a skill.
 */
package com.gartavia.mixin;

import com.gartavia.naga.NagaBrainHolder;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.ai.goal.NagaMovementPattern;
import twilightforest.entity.boss.Naga;

/**
 * Keeps the naga's movement pattern goal from being used while the brain is
 * busy with a skill.
 */
@Mixin(NagaMovementPattern.class)
public abstract class NagaMovementPatternMixin {

	@Shadow(remap = false) @Final private Naga naga;

	@Inject(method = "canUse", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$yieldToSkills(CallbackInfoReturnable<Boolean> cir) {
		// The cast holds because NagaMixin makes Naga a NagaBrainHolder; tbp$getBrain builds the
		// brain if none exists yet.
		if (((NagaBrainHolder) this.naga).tbp$getBrain().busy()) {
			cir.setReturnValue(false);
		}
	}
}
