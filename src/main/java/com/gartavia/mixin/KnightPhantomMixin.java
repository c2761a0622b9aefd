package com.gartavia.mixin;

import com.gartavia.config.KnightConfig;
import com.gartavia.knight.KnightBrain;
import com.gartavia.knight.KnightBrainHolder;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.entity.boss.BaseTFBoss;
import twilightforest.entity.boss.KnightPhantom;

/**
 * Hooks the Knight Phantoms into the overhaul:
 *
 * <ul>
 *   <li>{@code tbp$tickBrain} ticks the {@link KnightBrain} on the server after every {@code aiStep}.</li>
 *   <li>{@code tbp$holdFormation} blocks formation changes while the brain is busy.</li>
 * </ul>
 */
@Mixin(KnightPhantom.class)
public abstract class KnightPhantomMixin extends BaseTFBoss implements KnightBrainHolder {

	@Unique
	private KnightBrain tbp$brain;

	protected KnightPhantomMixin(EntityType<? extends BaseTFBoss> type, Level level) {
		super(type, level);
	}

	@Override
	public KnightBrain tbp$getBrain() {
		// Created lazily, also from tbp$holdFormation when a formation switch is requested first.
		if (this.tbp$brain == null) {
			this.tbp$brain = new KnightBrain((KnightPhantom) (Object) this);
		}
		return this.tbp$brain;
	}

	@Inject(method = "aiStep", at = @At("TAIL"), remap = false)
	private void tbp$tickBrain(CallbackInfo ci) {
		// aiStep runs on both sides, and the brain ticks only on the server.
		if (!this.level().isClientSide()) {
			this.tbp$getBrain().tick();
		}
	}

	/**
	 * Hold the current formation while the brain is busy.
	 */
	@Inject(method = "switchToFormation", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$holdFormation(KnightPhantom.Formation formation, CallbackInfo ci) {
		// The config is checked first, so while disabled this hook never creates a brain. A
		// cancelled switch is dropped, not deferred.
		if (KnightConfig.ENABLED.get() && this.tbp$getBrain().busy()) {
			ci.cancel();
		}
	}

}
