package com.gartavia.mixin;

import com.gartavia.lich.LichBrain;
import com.gartavia.lich.LichBrainHolder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.boss.Lich;

/**
 * Attaches a {@link LichBrain} to the lich as a mixin-field, ticks it at the
 * tail of the server AI step, and applies the brain's skill invulnerability
 * and melee blocking.
 */
@Mixin(Lich.class)
public abstract class LichMixin extends Monster implements LichBrainHolder {

	@Unique
	private LichBrain tbp$brain;

	protected LichMixin(EntityType<? extends Monster> type, Level level) {
		super(type, level);
	}

	@Override
	public LichBrain tbp$getBrain() {
		// Built on first request and kept for the lich's lifetime, so the AI tick and any other
		// holder call share one brain.
		if (this.tbp$brain == null) {
			this.tbp$brain = new LichBrain((Lich) (Object) this);
		}
		return this.tbp$brain;
	}

	@Inject(method = "customServerAiStep", at = @At("TAIL"), remap = false)
	private void tbp$tickBrain(CallbackInfo ci) {
		this.tbp$getBrain().tick();
	}

	/**
	 * Skill invulnerability: while a skill is in progress all damage is
	 * refused, except out-of-world and kill damage.
	 */
	@Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$skillInvulnerable(ServerLevel level, DamageSource source, float amount,
			CallbackInfoReturnable<Boolean> cir) {
		// Reads the field rather than the getter, so a hit before the first AI tick never creates
		// a brain and is never refused. Setting false at HEAD skips all hurt handling, so nothing
		// is applied.
		if (!this.level().isClientSide() && this.tbp$brain != null && this.tbp$brain.invulnerable()
				&& !source.is(DamageTypes.FELL_OUT_OF_WORLD) && !source.is(DamageTypes.GENERIC_KILL)) {
			cir.setReturnValue(false);
		}
	}

	/**
	 * While the brain blocks melee, the lich makes no melee contact.
	 */
	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		// Returning false reports that no hit landed, and the superclass attack is never reached.
		if (this.tbp$brain != null && this.tbp$brain.blocksMelee()) {
			return false;
		}
		return super.doHurtTarget(level, target);
	}
}
