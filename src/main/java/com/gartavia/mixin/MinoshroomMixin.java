package com.gartavia.mixin;

import com.gartavia.config.MinoConfig;
import com.gartavia.minoshroom.MinoBrain;
import com.gartavia.minoshroom.MinoBrainHolder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.boss.BaseTFBoss;
import twilightforest.entity.boss.Minoshroom;

/**
 * Attaches a {@link MinoBrain} to the Minoshroom as a mixin-field, ticks it
 * at the tail of the mob tick, and gates hurt and melee on the brain's state.
 */
@Mixin(Minoshroom.class)
public abstract class MinoshroomMixin extends BaseTFBoss implements MinoBrainHolder {

	@Unique
	private MinoBrain tbp$brain;

	protected MinoshroomMixin(EntityType<? extends BaseTFBoss> type, Level level) {
		super(type, level);
	}

	@Override
	public MinoBrain tbp$getBrain() {
		// Built on first request, so the brain exists only once the tick has run or a holder call
		// has asked for it.
		if (this.tbp$brain == null) {
			this.tbp$brain = new MinoBrain((Minoshroom) (Object) this);
		}
		return this.tbp$brain;
	}

	@Inject(method = "aiStep", at = @At("TAIL"), remap = false)
	private void tbp$tickBrain(CallbackInfo ci) {
		// The brain only runs on the server.
		if (!this.level().isClientSide()) this.tbp$getBrain().tick();
	}

	/**
	 * Skill invulnerability (except out-of-world and kill damage), and extra
	 * damage taken while stunned.
	 */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		if (this.tbp$brain != null) {
			if (this.tbp$brain.invulnerable() && !source.is(DamageTypes.FELL_OUT_OF_WORLD)
					&& !source.is(DamageTypes.GENERIC_KILL)) {
				return false;
			}
			// Invulnerability is checked first, so a stunned but invulnerable Minoshroom still
			// takes nothing. With a bonus of 0.5, a hit of 10 becomes 15 before the superclass
			// handles it.
			if (this.tbp$brain.stunned()) {
				amount *= (float) (1.0 + MinoConfig.STUN_DAMAGE_BONUS.get());
			}
		}
		return super.hurtServer(level, source, amount);
	}

	@Inject(method = "doHurtTarget", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$blockMelee(ServerLevel level, Entity target, CallbackInfoReturnable<Boolean> cir) {
		// Uses the field, so before the first tick there is no brain and melee is never blocked.
		if (this.tbp$brain != null && this.tbp$brain.blocksMelee()) {
			cir.setReturnValue(false);
		}
	}
}
