/*
 * Blocks the rider-throwing melee goal while the mob's skill brain reports busy. Skills are
 * considered only when the yeti config is enabled and the mob implements the brain holder.
 * Blocking makes canUse return false and cancels checkAndPerformAttack for that call.
 */
package com.gartavia.mixin;

import com.gartavia.config.YetiConfig;
import com.gartavia.yeti.YetiBrainHolder;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.ai.goal.ThrowRiderGoal;

/**
 * Keeps the melee "throw the rider" goal from starting or grabbing while the yeti is running a
 * skill.
 */
@Mixin(ThrowRiderGoal.class)
public abstract class ThrowRiderGoalMixin extends MeleeAttackGoal {

	protected ThrowRiderGoalMixin(PathfinderMob mob, double speed, boolean pause) {
		super(mob, speed, pause);
	}

	@Unique
	private boolean tbp$busy() {
		// Checks run in order and short-circuit: config first, then the holder type. Mobs without
		// a brain are never blocked.
		return YetiConfig.ENABLED.get() && this.mob instanceof YetiBrainHolder h && h.tbp$getBrain().busy();
	}

	@Inject(method = "canUse", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$waitForSkill(CallbackInfoReturnable<Boolean> cir) {
		if (tbp$busy()) cir.setReturnValue(false);
	}

	/**
	 * Cancelling at HEAD skips the attack for this call even when the goal was already running
	 * before the skill began.
	 */
	@Inject(method = "checkAndPerformAttack", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$noGrabDuringSkill(LivingEntity target, CallbackInfo ci) {
		if (tbp$busy()) ci.cancel();
	}
}
