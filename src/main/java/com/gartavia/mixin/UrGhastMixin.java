/*
 * Gives each Ur-Ghast one lazily created brain and ticks it at the end of every server AI step.
 * While the Ur-Ghast config is enabled, the boss's own tantrum damage method is skipped entirely.
 */
package com.gartavia.mixin;

import com.gartavia.config.UrGhastConfig;
import com.gartavia.urghast.UrGhastBrain;
import com.gartavia.urghast.UrGhastBrainHolder;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.entity.boss.BaseTFBoss;
import twilightforest.entity.boss.UrGhast;

/** Connects the Ur-Ghast to its replacement brain. */
@Mixin(UrGhast.class)
public abstract class UrGhastMixin extends BaseTFBoss implements UrGhastBrainHolder {

	/**
	 * Stays null until the first tbp$getBrain call, then holds one brain per ghast.
	 */
	@Unique
	private UrGhastBrain tbp$brain;

	protected UrGhastMixin(EntityType<? extends BaseTFBoss> type, Level level) {
		super(type, level);
	}

	@Override
	public UrGhastBrain tbp$getBrain() {
		if (this.tbp$brain == null) {
			// The cast through Object is needed because the mixin class is not an UrGhast to the
			// compiler.
			this.tbp$brain = new UrGhastBrain((UrGhast) (Object) this);
		}

		return this.tbp$brain;
	}

	/**
	 * TAIL runs the brain after the boss's own AI for the same tick.
	 */
	@Inject(method = "customServerAiStep", at = @At("TAIL"), remap = false)
	private void tbp$tickBrain(CallbackInfo ci) {
		this.tbp$getBrain().tick();
	}

	@Inject(method = "doTantrumDamageEffects", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$replaceTantrumDamage(CallbackInfo ci) {
		if (UrGhastConfig.ENABLED.get()) ci.cancel();
	}
}
