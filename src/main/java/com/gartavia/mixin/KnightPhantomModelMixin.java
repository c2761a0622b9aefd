package com.gartavia.mixin;

import com.gartavia.client.vfx.KnightPose;
import com.gartavia.client.vfx.PoseRenderData;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.client.model.entity.KnightPhantomModel;
import twilightforest.client.state.entity.KnightPhantomRenderState;

/**
 * Client: blends the attack pose carried in the render state's {@link PoseRenderData#KNIGHT} data over the Knight Phantom's
 * normal animation. The pose ramps in over a few ticks, holds for its duration and ramps back out; the shoulders follow the
 * body's yaw.
 */
@Mixin(KnightPhantomModel.class)
public abstract class KnightPhantomModelMixin extends HumanoidModel<KnightPhantomRenderState> {

	protected KnightPhantomModelMixin(ModelPart root) {
		super(root);
	}

	/** Smoothstep from 0 at {@code from} to 1 at {@code to}. */
	@Unique
	private static float tbp$ramp(float t, float from, float to) {
		// The 0.001 floor avoids dividing by zero when from equals to. The clamp keeps the result
		// within 0..1. For example, x = 0.25 gives 0.15625.
		float x = Mth.clamp((t - from) / Math.max(0.001F, to - from), 0.0F, 1.0F);
		return x * x * (3.0F - 2.0F * x);
	}

	@Inject(method = "setupAnim(Ltwilightforest/client/state/entity/KnightPhantomRenderState;)V", at = @At("TAIL"), remap = false, require = 1)
	private void tbp$pose(KnightPhantomRenderState state, CallbackInfo ci) {
		KnightPose.State pose = state.getRenderData(PoseRenderData.KNIGHT);
		if (pose == null) {
			return;
		}

		float age = state.ageInTicks;
		float t = age - pose.start;
		float wind = pose.windup;
		float dur = pose.duration;

		// Ramps in over 4 ticks and out over 10 ticks after dur. With dur = 30 and t = 35, w =
		// 0.5.
		float w = tbp$ramp(t, 0.0F, 4.0F) * (1.0F - tbp$ramp(t, dur, dur + 10.0F));

		// Targets start at the current rotations, so channels a kind leaves alone, or a kind with
		// no branch, lerp to themselves and stay as setupAnim set them.
		float rx = this.rightArm.xRot;
		float ry = this.rightArm.yRot;
		float rz = this.rightArm.zRot;
		float lx = this.leftArm.xRot;
		float ly = this.leftArm.yRot;
		float lz = this.leftArm.zRot;
		float yaw = this.body.yRot;

		if (pose.kind == KnightPose.SLASH) { // right arm raised and cocked to one side, trembling, then swung across
			float cock = tbp$ramp(t, wind, wind + 3.0F);
			float shake = Mth.sin(age * 2.2F) * 0.05F * (1.0F - cock);

			rx = Mth.lerp(cock, -2.7F, -0.7F) + shake;
			// Multiplied by pose.dir, so a negative dir mirrors the arm yaw and the body twist.
			ry = Mth.lerp(cock, 0.5F, -0.9F) * pose.dir;
			rz = Mth.lerp(cock, 0.45F, -0.2F);

			lx = Mth.lerp(cock, -0.4F, -0.9F);
			lz = -0.35F;

			yaw = Mth.lerp(cock, 0.45F, -0.55F) * pose.dir;
		} else if (pose.kind == KnightPose.RAISE) { // right arm raised overhead with a slight sway
			// The floor stops a short windup from snapping the arm up; wind = 2 gives 1.2, raised
			// to 2 ticks.
			float raise = tbp$ramp(t, 0.0F, Math.max(2.0F, wind * 0.6F));

			rx = Mth.lerp(raise, -0.6F, -2.9F) + Mth.sin(age * 1.8F) * 0.05F * raise;
			rz = -0.1F;

			lx = -0.5F;
			lz = -0.45F * raise;
		} else if (pose.kind == KnightPose.THROW) { // right arm drawn overhead, then brought down in front
			float raise = tbp$ramp(t, 0.0F, Math.max(1.0F, wind - 2.0F));
			float down = tbp$ramp(t, wind, wind + 3.0F);

			rx = Mth.lerp(down, Mth.lerp(raise, -0.8F, -3.1F), -1.5F);
			rz = Mth.lerp(down, 0.35F, 0.05F);

			lx = Mth.lerp(down, -0.9F, -0.3F);
			lz = -0.3F;

			yaw = Mth.lerp(down, 0.35F * raise, -0.25F);
		} else if (pose.kind == KnightPose.LANCE) { // right arm levelled forward, left arm across the body
			// Clamped at 0, so with a windup under 8 ticks the arm starts levelling at the pose
			// start.
			float level = tbp$ramp(t, Math.max(0.0F, wind - 8.0F), wind);

			rx = Mth.lerp(level, -0.9F, -1.5F);
			ry = 0.12F;
			rz = 0.05F;

			lx = -0.7F;
			ly = 0.45F;
			lz = -0.2F;

			yaw = -0.15F * level;
		} else if (pose.kind == KnightPose.OATH) { // both arms raised overhead, pulsing
			float lift = tbp$ramp(t, 0.0F, Math.max(2.0F, wind));
			float sway = Mth.sin(age * 0.6F) * 0.04F;

			rx = Mth.lerp(lift, -0.6F, -2.95F) + sway;
			lx = Mth.lerp(lift, -0.6F, -2.95F) - sway;
			rz = 0.25F * lift;
			lz = -0.25F * lift;
		} else if (pose.kind == KnightPose.CHAINS) { // both arms spread out sideways, straining
			float lower = tbp$ramp(t, 0.0F, Math.max(2.0F, wind));
			float ache = Mth.sin(age * 3.0F) * 0.06F * lower;

			rx = -0.35F;
			lx = -0.35F;
			rz = 1.15F * lower + ache;
			lz = -1.15F * lower - ache;
		}

		this.rightArm.xRot = Mth.lerp(w, this.rightArm.xRot, rx);
		this.rightArm.yRot = Mth.lerp(w, this.rightArm.yRot, ry);
		this.rightArm.zRot = Mth.lerp(w, this.rightArm.zRot, rz);
		this.leftArm.xRot = Mth.lerp(w, this.leftArm.xRot, lx);
		this.leftArm.yRot = Mth.lerp(w, this.leftArm.yRot, ly);
		this.leftArm.zRot = Mth.lerp(w, this.leftArm.zRot, lz);
		this.body.yRot = Mth.lerp(w, this.body.yRot, yaw);

		// Shoulders sit on a radius-5 circle around the body pivot. This must follow the body.yRot
		// blend above. These are assigned, not blended; at yaw 0 they give x = ∓5 and z = 0.
		this.rightArm.x = -5.0F * Mth.cos(this.body.yRot);
		this.rightArm.z = 5.0F * Mth.sin(this.body.yRot);
		this.leftArm.x = 5.0F * Mth.cos(this.body.yRot);
		this.leftArm.z = -5.0F * Mth.sin(this.body.yRot);
	}
}
