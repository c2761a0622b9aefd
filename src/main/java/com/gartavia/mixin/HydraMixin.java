/*
 * Attaches a lazily built HydraBrain to each Hydra and ticks it at the end of every server AI
 * step. Both attack hooks cancel at HEAD, so while the config is on none of the original method
 * bodies run.
 */
package com.gartavia.mixin;

import com.gartavia.config.HydraConfig;
import com.gartavia.hydra.HydraBrain;
import com.gartavia.hydra.HydraBrainHolder;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.entity.boss.Hydra;

/**
 * Hooks the Hydra into the overhaul: ticks a {@link HydraBrain} after the server AI step and cancels the Hydra's own
 * attacks and secondary attacks while the overhaul is enabled.
 */
@Mixin(Hydra.class)
public abstract class HydraMixin extends Mob implements HydraBrainHolder {

	@Unique
	private HydraBrain tbp$brain;

	protected HydraMixin(EntityType<? extends Mob> type, Level level) {
		super(type, level);
	}

	@Override
	public HydraBrain tbp$getBrain() {
		// The brain is created on the first call, whether from the AI tick or another holder
		// caller, and then kept in the field.
		if (this.tbp$brain == null) {
			this.tbp$brain = new HydraBrain((Hydra) (Object) this);
		}
		return this.tbp$brain;
	}

	/**
	 * The tick runs whatever the config says; only the attack hooks check HydraConfig.ENABLED.
	 */
	@Inject(method = "customServerAiStep", at = @At("TAIL"), remap = false)
	private void tbp$tickBrain(CallbackInfo ci) {
		this.tbp$getBrain().tick();
	}

	@Inject(method = "attackEntity", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$replaceAttacks(Entity target, float distance, CallbackInfo ci) {
		if (!HydraConfig.ENABLED.get()) return;

		ci.cancel();
	}

	@Inject(method = "secondaryAttacks", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$replaceSecondary(CallbackInfo ci) {
		if (!HydraConfig.ENABLED.get()) return;

		ci.cancel();
	}

}
