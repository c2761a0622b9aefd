/*
 * Runs after the model's own animation and, when the render state carries a queen pose, overrides
 * the arm rotations and tilts the body and head. A 0-to-1 intensity ramps in from the pose start
 * and out after its duration. Each pose kind ramps its arm and lean targets over the windup ticks.
 * The arms are then blended from their current angles toward those targets by that intensity.
 */
package com.gartavia.mixin;

import com.gartavia.client.vfx.PoseRenderData;
import com.gartavia.client.vfx.QueenPose;
import com.gartavia.queen.QueenFx;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.client.model.entity.SnowQueenModel;
import twilightforest.client.state.entity.SnowQueenRenderState;

/**
 * Applies the queen's pose to the shared {@link SnowQueenModel} by blending the arms, body and
 * head toward a target pose.
 *
 * <p>The mixin does nothing when no {@link QueenPose} is attached, so ordinary rendering is
 * untouched.
 */
@Mixin(SnowQueenModel.class)
public abstract class SnowQueenModelMixin extends HumanoidModel<SnowQueenRenderState> {

	protected SnowQueenModelMixin(ModelPart pRoot) {
		super(pRoot);
	}

	@Unique
	private static float tbp$ramp(float value, float from, float to) {
		// Smoothstep: the input is mapped to 0..1 and eased. Math.max keeps the divisor positive
		// when to <= from, such as a zero windup. Example: value 1, from 0, to 4 gives t 0.25, so
		// 0.0625 * 2.5 = 0.15625.
		float t = Mth.clamp((value - from) / Math.max(0.001F, to - from), 0.0F, 1.0F);
		return t * t * (3.0F - 2.0F * t);
	}

	/**
	 * TAIL injection lets these rotations overwrite the ones setupAnim has just set; require = 1
	 * makes a missing target method an error rather than a silent no-op.
	 */
	@Inject(method = "setupAnim(Ltwilightforest/client/state/entity/SnowQueenRenderState;)V", at = @At("TAIL"), remap = false, require = 1)
	private void tbp$pose(SnowQueenRenderState state, CallbackInfo ci) {
		QueenPose.State pose = state.getRenderData(PoseRenderData.QUEEN);
		if (pose == null) return;

		float age = state.ageInTicks;
		float t = age - pose.start;
		float wind = pose.windup;
		// Example: duration 20 and t 22 give a fade-in of 1 and a fade-out ramp(22, 20, 28) of
		// 0.15625, so intensity is 0.84375.
		float fade = pose.duration + 8.0F;
		// Fades in over 4 ticks and out over 8 ticks after the pose duration.
		float intensity = tbp$ramp(t, 0.0F, 4.0F) * (1.0F - tbp$ramp(t, pose.duration, fade));

		// Targets default to zero, so a kind matching no branch blends the arms toward zero angles
		// for as long as intensity is above zero.
		float armX = 0.0F;
		float armY = 0.0F;
		float armZ = 0.0F;
		float lean = 0.0F;
		float shake = 0.0F;

		// Each branch eases its targets from a start angle to an end angle over the windup. For
		// the waltz at t >= windup, armX is -0.15, armZ is 1.45 and the lean is -0.08.
		if (pose.kind == QueenFx.POSE_WALTZ) {
			float up = tbp$ramp(t, 0.0F, wind);
			armX = Mth.lerp(up, -0.6F, -0.15F);
			armZ = Mth.lerp(up, 0.3F, 1.45F);
			lean = 0.25F * (1.0F - up) - 0.08F * up;
			shake = 0.06F * up;
		} else if (pose.kind == QueenFx.POSE_GUARD) {
			float cross = tbp$ramp(t, 0.0F, wind);
			armX = Mth.lerp(cross, -0.4F, -1.35F);
			armY = -0.8F * cross;
			armZ = 0.1F;
			lean = 0.12F * cross;
		} else if (pose.kind == QueenFx.POSE_BREATH) {
			float reach = tbp$ramp(t, 0.0F, wind);
			armX = Mth.lerp(reach, -0.3F, -1.15F);
			armY = -0.15F * reach;
			armZ = 0.05F;
			lean = 0.3F * reach;
			shake = 0.04F * reach;
		} else if (pose.kind == QueenFx.POSE_RAISE) {
			float hold = tbp$ramp(t, 0.0F, wind);
			armX = Mth.lerp(hold, -0.3F, -2.85F);
			armZ = 0.4F * hold;
			lean = -0.15F * hold;
			shake = 0.05F * hold;
		}

		// A faint tremor while the power builds.
		float tremor = Mth.sin(age * 0.9F) * shake;

		// The left arm takes the negated Y and Z targets and the opposite tremor sign, so the arms
		// mirror each other and shake out of phase.
		rightArm.xRot = Mth.lerp(intensity, rightArm.xRot, armX + tremor);
		leftArm.xRot = Mth.lerp(intensity, leftArm.xRot, armX - tremor);
		rightArm.yRot = Mth.lerp(intensity, rightArm.yRot, armY);
		leftArm.yRot = Mth.lerp(intensity, leftArm.yRot, -armY);
		rightArm.zRot = Mth.lerp(intensity, rightArm.zRot, armZ);
		leftArm.zRot = Mth.lerp(intensity, leftArm.zRot, -armZ);

		// Body and head are tilted additively on top of the model's angles rather than lerped. The
		// head gets half the lean.
		body.xRot += lean * intensity;
		head.xRot += lean * intensity * 0.5F;
	}
}
