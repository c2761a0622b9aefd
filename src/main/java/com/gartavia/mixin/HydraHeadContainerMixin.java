package com.gartavia.mixin;

import com.gartavia.config.HydraConfig;
import com.gartavia.hydra.HydraBrain;
import com.gartavia.hydra.HydraBrainHolder;
import com.gartavia.hydra.HydraHeadControl;

import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.entity.boss.Hydra;
import twilightforest.entity.boss.HydraHead;
import twilightforest.entity.boss.HydraHeadContainer;

/**
 * Per-head control for the Hydra, behind {@link HydraHeadControl}:
 *
 * <ul>
 *   <li>Head duration: a duration requested by the brain replaces {@code ticksNeeded} once the next head state starts.</li>
 *   <li>Aim: while the brain is aiming a head, its yaw and pitch turn towards the brain's target after every
 *       {@code setHeadFacing}.</li>
 *   <li>Attacks and mouth particles: the head's own {@code executeAttacks} and {@code addMouthParticles} are cancelled
 *       while the overhaul is enabled.</li>
 * </ul>
 */
@Mixin(value = HydraHeadContainer.class, remap = false)
public abstract class HydraHeadContainerMixin implements HydraHeadControl {

	/** Maximum degrees of yaw a head turns towards its aim per call. */
	@Unique
	private static final float TBP$YAW_STEP = 12.0F;

	/** Maximum degrees of pitch a head turns towards its aim per call. */
	@Unique
	private static final float TBP$PITCH_STEP = 8.0F;

	@Shadow private int ticksNeeded;

	@Shadow private int ticksProgress;

	@Shadow @Final private int headNum;

	@Shadow @Final private Hydra hydra;

	@Shadow @Final public HydraHead headEntity;

	/**
	 * -1 means nothing is pending. Any value of 0 or less is never applied.
	 */
	@Unique
	private int tbp$pending = -1;

	@Override
	public void tbp$duration(int ticks) {
		// Overwrites any earlier request, so only the latest duration is kept until a new state
		// starts.
		this.tbp$pending = ticks;
	}

	@Override
	public int tbp$headNum() {
		return this.headNum;
	}

	/**
	 * Once a new head state has started ({@code ticksProgress} back at zero), overwrites {@code ticksNeeded} with the pending duration.
	 */
	@Inject(method = "advanceHeadState", at = @At("TAIL"), remap = false)
	private void tbp$applyDuration(CallbackInfo ci) {
		// ticksProgress at 0 means this call just entered a new state; otherwise the request
		// waits. It is cleared after use, so it sets exactly one state's length.
		if (this.tbp$pending > 0 && this.ticksProgress == 0) {
			this.ticksNeeded = this.tbp$pending;
			this.tbp$pending = -1;
		}
	}

	/**
	 * Turns the head towards the brain's aim, overriding the facing the head state chose.
	 */
	@Inject(method = "setHeadFacing", at = @At("TAIL"), remap = false)
	private void tbp$aim(CallbackInfo ci) {
		// A Hydra that is not a brain holder keeps the facing its head state chose.
		if (!HydraConfig.ENABLED.get() || !(this.hydra instanceof HydraBrainHolder holder)) return;

		// Creates the Hydra's brain if it has none yet.
		HydraBrain brain = holder.tbp$getBrain();

		if (!brain.aiming(this.headNum)) return;

		// approachDegrees turns the short way round the 360° wrap, at most 12° of yaw and 8° of
		// pitch per call.
		this.headEntity.setYRot(Mth.approachDegrees(this.headEntity.getYRot(), brain.aimYaw(this.headNum), TBP$YAW_STEP));
		this.headEntity.setXRot(Mth.approachDegrees(this.headEntity.getXRot(), brain.aimPitch(this.headNum), TBP$PITCH_STEP));
	}

	/**
	 * The head's own attacks, cancelled while the overhaul is enabled.
	 */
	@Inject(method = "executeAttacks", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$replaceAttacks(CallbackInfo ci) {
		if (!HydraConfig.ENABLED.get()) return;

		ci.cancel();
	}

	/**
	 * The head's mouth particles, cancelled while the overhaul is enabled.
	 */
	@Inject(method = "addMouthParticles", at = @At("HEAD"), cancellable = true, remap = false)
	private void tbp$replaceParticles(CallbackInfo ci) {
		if (!HydraConfig.ENABLED.get()) return;

		ci.cancel();
	}
}
