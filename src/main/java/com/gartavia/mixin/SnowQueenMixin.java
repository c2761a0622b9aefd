/*
 * Lets a QueenBrain steer the Snow Queen on the server: it is ticked after each server AI step,
 * told of each hit, handed the incoming damage amount to rescale, and asked whether to refuse
 * melee contact. Hit recording and damage scaling both hook the head of hurtServer. The shared
 * brain field stays null until the first tick or getter call, and until then the hurt and melee
 * hooks do nothing.
 */
package com.gartavia.mixin;

import com.gartavia.config.SnowQueenConfig;
import com.gartavia.queen.QueenBrain;
import com.gartavia.queen.QueenBrainHolder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.boss.SnowQueen;

/**
 * Attaches a {@link QueenBrain} to the Snow Queen as a mixin-field, ticks it
 * at the tail of the server AI step, reports hits to it, scales incoming
 * damage through it (see {@link QueenBrain#damageScale}) and blocks melee
 * while it says so.
 */
@Mixin(SnowQueen.class)
public abstract class SnowQueenMixin extends Monster implements QueenBrainHolder {

	@Unique
	private QueenBrain tbp$brain;

	protected SnowQueenMixin(EntityType<? extends Monster> type, Level level) {
		super(type, level);
	}

	@Override
	public QueenBrain tbp$getBrain() {
		// The brain is built on first request, so any hook that reads the field directly must
		// null-check it, as the hurt and melee hooks do.
		if (this.tbp$brain == null) {
			this.tbp$brain = new QueenBrain((SnowQueen) (Object) this);
		}
		return this.tbp$brain;
	}

	@Inject(method = "customServerAiStep", at = @At("TAIL"), remap = false)
	private void tbp$tickBrain(CallbackInfo ci) {
		this.tbp$getBrain().tick();
	}

	/**
	 * Reports every incoming hit to the brain.
	 */
	@Inject(method = "hurtServer", at = @At("HEAD"), remap = false)
	private void tbp$recordHurt(ServerLevel level, DamageSource source, float amount,
			CallbackInfoReturnable<Boolean> cir) {
		// Unlike the damage scaling below, recording also depends on the rework being enabled.
		if (!this.level().isClientSide() && this.tbp$brain != null && SnowQueenConfig.ENABLED.get()) {
			this.tbp$brain.onHurt(source);
		}
	}

	@ModifyVariable(method = "hurtServer", at = @At("HEAD"), argsOnly = true, remap = false)
	private float tbp$shellReduction(float amount) {
		// Before the brain exists, or on a client, the amount passes through unscaled; for
		// example, 10 stays 10.
		if (this.level().isClientSide() || this.tbp$brain == null) {
			return amount;
		}
		return this.tbp$brain.damageScale(amount);
	}

	@Inject(method = "doHurtTarget", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$blockMelee(ServerLevel level, Entity target, CallbackInfoReturnable<Boolean> cir) {
		if (this.tbp$brain != null && this.tbp$brain.blocksMelee()) {
			cir.setReturnValue(false);
		}
	}
}
