package com.gartavia.mixin;

import com.gartavia.client.vfx.PoseRenderData;
import com.gartavia.client.vfx.YetiPose;
import com.gartavia.yeti.YetiFx;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.client.model.entity.AlphaYetiModel;
import twilightforest.client.state.entity.AlphaYetiRenderState;

/**
 * Client: blends the attack pose carried in the render state's {@link PoseRenderData#YETI} data over the Alpha Yeti's
 * normal animation. The pose ramps in over a few ticks, holds for its duration and ramps back out.
 */
@Mixin(AlphaYetiModel.class)
public abstract class AlphaYetiModelMixin extends HumanoidModel<AlphaYetiRenderState> {

	protected AlphaYetiModelMixin(ModelPart root) {
		super(root);
	}

	/** Smoothstep from 0 at {@code from} to 1 at {@code to}. */
	@Unique
	private static float tbp$ramp(float t, float from, float to) {
		// The 0.001 floor avoids dividing by zero when from equals to. The clamp keeps the result
		// within 0..1. For example, x = 0.25 gives 0.15625 and x = 0.5 gives 0.5.
		float x = Mth.clamp((t - from) / Math.max(0.001F, to - from), 0.0F, 1.0F);
		return x * x * (3.0F - 2.0F * x);
	}

	@Inject(method = "setupAnim(Ltwilightforest/client/state/entity/AlphaYetiRenderState;)V", at = @At("TAIL"), remap = false, require = 1)
	private void tbp$pose(AlphaYetiRenderState state, CallbackInfo ci) {
		YetiPose.State pose = state.getRenderData(PoseRenderData.YETI);
		if (pose == null) {
			return;
		}

		float age = state.ageInTicks;
		float t = age - pose.start;
		float wind = pose.windup;
		float dur = pose.duration;

		// Blend weight: 0 at the pose start, 1 after 4 ticks, falling back to 0 between dur and
		// dur + 8. With dur = 20 and t = 24, w = 0.5.
		float w = tbp$ramp(t, 0.0F, 4.0F) * (1.0F - tbp$ramp(t, dur, dur + 8.0F));
		// These defaults are the targets for any kind without a branch below.
		float arm = -1.57F;     // arm pitch
		float flare = 0.0F;     // arm yaw, mirrored on the left
		float roll = 0.0F;      // arm roll, mirrored on the left
		float lean = 0.0F;      // body pitch
		float bend = 0.0F;      // leg fold, also lowers the body
		float shake = 0.0F;

		if (pose.kind == YetiFx.POSE_CLAP) { // arms held wide, then swung together
			float out = tbp$ramp(t, wind - 3.0F, wind);
			arm = -1.45F;
			flare = Mth.lerp(out, 0.95F, -0.35F);
			lean = Mth.lerp(out, -0.1F, 0.22F);
			shake = 0.05F * (1.0F - out);
		} else if (pose.kind == YetiFx.POSE_CROUCH) { // crouch, spring with arms raised, land on bent legs
			float rise = tbp$ramp(t, wind - 1.0F, wind + 3.0F);
			float land = tbp$ramp(t, dur - 3.0F, dur);
			// Crouch builds to 0.9 over the windup and releases as the spring rises. It comes back
			// as 0.6 on landing and fades out from dur + 2 to dur + 8.
			float coil = 0.9F * tbp$ramp(t, 0.0F, wind) * (1.0F - rise) + 0.6F * land * (1.0F - tbp$ramp(t, dur + 2.0F, dur + 8.0F));
			arm = Mth.lerp(rise, 0.5F, -2.9F);
			roll = 0.25F * rise * (1.0F - land);
			// Reassigns arm after roll is computed, blending the raised arm into the landing pose.
			arm = Mth.lerp(land, arm, -0.6F);
			lean = Mth.lerp(rise, 0.25F, -0.1F) + 0.3F * land;
			bend = coil;
		} else if (pose.kind == YetiFx.POSE_SCOOP) { // crouch and lean in, then thrust the arms forward
			float stalk = tbp$ramp(t, 0.0F, wind - 4.0F);
			float drive = tbp$ramp(t, wind - 2.0F, wind);
			arm = Mth.lerp(drive, Mth.lerp(stalk, -1.57F, -0.35F), -1.75F);
			flare = -0.25F;
			lean = Mth.lerp(drive, 0.32F * stalk, -0.05F);
			bend = 0.4F * stalk * (1.0F - drive);
		} else if (pose.kind == YetiFx.POSE_SLAM) { // raise the arms overhead with a tremor, then slam them down
			float raise = tbp$ramp(t, 0.0F, wind - 4.0F);
			float slam = tbp$ramp(t, wind - 3.0F, wind);
			arm = Mth.lerp(slam, Mth.lerp(raise, -1.57F, -3.0F), -0.5F);
			lean = Mth.lerp(slam, -0.15F * raise, 0.32F);
			bend = 0.5F * slam;
			shake = 0.04F * raise * (1.0F - slam);
		} else if (pose.kind == YetiFx.POSE_ROAR) { // arms spread out sideways, leaning back and trembling
			float up = tbp$ramp(t, 0.0F, 6.0F);
			arm = Mth.lerp(up, -1.57F, -0.45F);
			roll = 1.3F * up;
			lean = -0.25F * up;
			shake = 0.06F * up;
		}

		// Added on the right and subtracted on the left, so the arms tremble in opposite
		// directions.
		float twitch = Mth.sin(age * 2.3F) * shake;

		// Each channel lerps from the value setupAnim already set, so w = 0 leaves the normal
		// animation untouched.
		this.rightArm.xRot = Mth.lerp(w, this.rightArm.xRot, arm + twitch);
		this.leftArm.xRot = Mth.lerp(w, this.leftArm.xRot, arm - twitch);
		this.rightArm.yRot = Mth.lerp(w, this.rightArm.yRot, flare);
		this.leftArm.yRot = Mth.lerp(w, this.leftArm.yRot, -flare);
		this.rightArm.zRot = Mth.lerp(w, this.rightArm.zRot, roll);
		this.leftArm.zRot = Mth.lerp(w, this.leftArm.zRot, -roll);

		float tilt = lean * w;
		float fold = bend * w;
		// fold = 0 gives 0. fold = 0.6 gives about 20 × (1 − 0.825) = 3.5 units, moving the body and
		// legs down in model space.
		float rise = 20.0F * (1.0F - Mth.cos(fold));

		// Tilt the body and move the shoulders with it; bending the legs lowers the body.
		this.body.xRot += tilt;
		this.body.y += rise;
		// Shoulders sit 20 units above the body pivot, rotated by the lean. These are assigned,
		// not blended, so they replace whatever y and z setupAnim left, even at w = 0.
		this.rightArm.y = this.body.y - 20.0F * Mth.cos(tilt);
		this.leftArm.y = this.rightArm.y;
		this.rightArm.z = -20.0F * Mth.sin(tilt);
		this.leftArm.z = this.rightArm.z;
		// Added after the lerp so the arms keep their angle relative to the tilted body.
		this.rightArm.xRot += tilt;
		this.leftArm.xRot += tilt;

		this.rightLeg.y += rise;
		this.leftLeg.y += rise;
		// The fold angle is negated, so a larger bend swings the legs further the same way.
		this.rightLeg.xRot = Mth.lerp(w, this.rightLeg.xRot, -fold);
		this.leftLeg.xRot = Mth.lerp(w, this.leftLeg.xRot, -fold);
	}
}
