package com.gartavia.mixin;

import com.gartavia.config.NagaConfig;
import com.gartavia.naga.NagaBrain;
import com.gartavia.naga.NagaBrainHolder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.boss.Naga;

/**
 * Attaches a {@link NagaBrain} to the naga as a mixin-field, ticks it at the
 * tail of the server AI step, and applies skill-window invulnerability, melee
 * blocking while the brain is busy, and scaled melee knockback.
 */
@Mixin(Naga.class)
public abstract class NagaMixin extends Monster implements NagaBrainHolder {

	@Unique
	private NagaBrain tbp$brain;

	protected NagaMixin(EntityType<? extends Monster> type, Level level) {
		super(type, level);
	}

	@Override
	public NagaBrain tbp$getBrain() {
		// Built on first request; the movement-pattern mixin also calls this, so whichever asks
		// first creates the brain.
		if (this.tbp$brain == null) {
			this.tbp$brain = new NagaBrain((Naga) (Object) this);
		}
		return this.tbp$brain;
	}

	@Inject(method = "customServerAiStep", at = @At("TAIL"), remap = false)
	private void tbp$tickBrain(CallbackInfo ci) {
		this.tbp$getBrain().tick();
	}

	@Inject(method = "isInvulnerableTo", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$skillInvulnerable(ServerLevel level, DamageSource source, CallbackInfoReturnable<Boolean> cir) {
		// No damage type is exempted here, so while the brain reports invulnerable every source is
		// refused. Reads the field, so before the first tick the naga is never invulnerable.
		if (!this.level().isClientSide() && this.tbp$brain != null && this.tbp$brain.invulnerable()) {
			cir.setReturnValue(true);
		}
	}

	/**
	 * While the brain blocks melee, the naga deals no contact damage.
	 */
	@Inject(method = "doHurtTarget", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$blockMelee(ServerLevel level, Entity target, CallbackInfoReturnable<Boolean> cir) {
		// Uses the field, so melee is never blocked before a brain exists.
		if (this.tbp$brain != null && this.tbp$brain.blocksMelee()) {
			cir.setReturnValue(false);
		}
	}

	/**
	 * Melee knockback: when enabled, the push on a living target scales by
	 * (1 - KNOCKBACK_RESISTANCE), and its horizontal part also by the
	 * configured melee knockback. Otherwise the push is unchanged.
	 */
	@Redirect(method = "doHurtTarget", at =
			@At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;push(DDD)V"), remap = false)
	private void tbp$scaleMeleePush(Entity target, double x, double y, double z) {
		// Replaces every Entity.push call inside doHurtTarget. When the rework is disabled, or the
		// target is not living, the original push passes through unchanged.
		if (NagaConfig.ENABLED.get() && target instanceof LivingEntity living) {
			double resistance = living.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
			// The max keeps a resistance above 1 from reversing the push. With resistance 0.4 and
			// knockback 1.5, the scale is 0.6 and the horizontal factor 0.9, so a push of (1, 0.4,
			// 0) becomes (0.9, 0.24, 0).
			double scale = Math.max(0.0, 1.0 - resistance);
			double horizontalKnockback = scale * NagaConfig.MELEE_KNOCKBACK.get();
			target.push(x * horizontalKnockback, y * scale, z * horizontalKnockback);
		} else {
			target.push(x, y, z);
		}
	}
}
