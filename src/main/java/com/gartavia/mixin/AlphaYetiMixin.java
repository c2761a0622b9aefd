package com.gartavia.mixin;

import com.gartavia.config.YetiConfig;
import com.gartavia.yeti.YetiBrain;
import com.gartavia.yeti.YetiBrainHolder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.entity.boss.AlphaYeti;

/**
 * Hooks Alpha Yeti into the overhaul: ticks a {@link YetiBrain} on the server, raises the damage the Yeti takes while tired,
 * cancels the ice bomb ranged attack and lets the brain suppress melee hits.
 */
@Mixin(AlphaYeti.class)
public abstract class AlphaYetiMixin extends Monster implements YetiBrainHolder {

	@Unique private YetiBrain tbp$brain;

	protected AlphaYetiMixin(EntityType<? extends Monster> type, Level level) {
		super(type, level);
	}

	@Override
	public YetiBrain tbp$getBrain() {
		// Created lazily on first use, so a Yeti that is never ticked or asked for its brain never
		// allocates one.
		if (this.tbp$brain == null) {
			this.tbp$brain = new YetiBrain((AlphaYeti) (Object) this);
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
	 * While tired, incoming damage is scaled up by the configured bonus. Unchanged when the overhaul is off or the Yeti is not tired.
	 */
	@ModifyVariable(method = "hurtServer", at = @At("HEAD"), argsOnly = true, remap = false)
	private float tbp$tiredBonus(float amount) {
		if (!this.level().isClientSide() && YetiConfig.ENABLED.get() && ((AlphaYeti) (Object) this).isTired()) {
			// A bonus of 0.5 turns 10 damage into 15. A bonus of 0 leaves the amount unchanged.
			return (float) (amount * (1.0 + YetiConfig.TIRED_DAMAGE_BONUS.get()));
		}
		return amount;
	}

	/**
	 * Cancels the ice bomb ranged attack while the overhaul is enabled.
	 */
	@Inject(method = "performRangedAttack", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$replaceIceBomb(LivingEntity target, float distanceFactor, CallbackInfo ci) {
		if (!YetiConfig.ENABLED.get()) return;

		// With the overhaul enabled, the ranged attack does nothing; nothing is fired in its place
		// here.
		ci.cancel();
	}

	/**
	 * Melee hits fail while {@link YetiBrain#blocksMelee} holds.
	 */
	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		// Reads the field rather than calling tbp$getBrain, so a melee hit never creates a brain.
		// With no brain yet, the normal melee applies.
		YetiBrain brain = this.tbp$brain;

		if (brain != null && brain.blocksMelee()) return false;

		return super.doHurtTarget(level, target);
	}
}
