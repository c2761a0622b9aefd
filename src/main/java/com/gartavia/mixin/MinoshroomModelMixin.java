package com.gartavia.mixin;

import com.gartavia.client.vfx.MinoPose;
import com.gartavia.client.vfx.PoseRenderData;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import twilightforest.client.model.entity.MinoshroomModel;
import twilightforest.client.state.entity.MinoshroomRenderState;

/**
 * Shapes the biped pose of the Minoshroom for its skill moves (stomp smash,
 * club swing, spin, bellow), its charge and its plain melee swing.
 *
 * Arm targets overwrite the existing arm pose, blended in and out by a
 * weight, so outside a move the regular pose is left as it is.
 */
@Mixin(MinoshroomModel.class)
public abstract class MinoshroomModelMixin extends HumanoidModel<MinoshroomRenderState> {

	@Shadow(remap = false) @Final ModelPart rightFrontLeg;
	@Shadow(remap = false) @Final ModelPart leftFrontLeg;

	protected MinoshroomModelMixin(ModelPart root) {
		super(root);
	}

	/**
	 * Smoothstep 0→1 across [from..to] of t.
	 */
	@Unique
	private static float tbp$ramp(float t, float from, float to) {
		// The max keeps the divisor above zero when from equals to. With from 0 and to 10, t 5
		// gives 0.5 and t 2.5 gives 0.156.
		float x = Mth.clamp((t - from) / Math.max(0.001F, to - from), 0.0F, 1.0F);
		return x * x * (3.0F - 2.0F * x);
	}

	@Inject(method = "setupAnim(Ltwilightforest/client/state/entity/MinoshroomRenderState;)V",
			at = @At("TAIL"), remap = false, require = 1)
	private void tbp$pose(MinoshroomRenderState state, CallbackInfo ci) {
		float t = state.ageInTicks;

		// Targets: lean = forward pitch of the body, twist = yaw of the body.
		// toPose blends from the current pose to the targets and back.
		float lean = 0.0F;
		float twist = 0.0F;
		float headRx = 0.0F; // extra head pitch (down)
		float toPose = 0.0F;

		// The defaults equal the current arm pose, so with toPose at 0 the blends below leave the
		// arms unchanged. Arm yaw starts at 0 because it is assigned outright at the end.
		float rArmX = this.rightArm.xRot, rArmY = 0.0F, rArmZ = this.rightArm.zRot;
		float lArmX = this.leftArm.xRot, lArmY = 0.0F, lArmZ = this.leftArm.zRot;

		MinoPose.State pose = state.getRenderData(PoseRenderData.MINO);
		if (pose != null) {
			float t0 = t - pose.start;
			float windup = pose.windup;
			if (pose.kind == MinoPose.CHOP) {
				// With a windup of 10, the wind-up ramp runs over ticks 0–7, the slam over 7–10
				// and the recovery over 16–26. The max keeps the first span at least 1 tick for
				// short windups.
				float wind = tbp$ramp(t0, 0, Math.max(1, windup - 3));
				float down = tbp$ramp(t0, windup - 3, windup);
				float rec = tbp$ramp(t0, windup + 6, windup + 16);
				toPose = wind * (1.0F - rec);
				// brace through the windup, then both paws come down together
				float tremble = Mth.sin(t * 2.5F) * 0.04F * wind * (1.0F - down);
				rArmX = Mth.lerp(down, -2.8F, -0.4F) + tremble;
				lArmX = Mth.lerp(down, -2.6F, -0.3F) + tremble;
				rArmZ = Mth.lerp(down, 0.35F, -0.15F);    // hands splay outward, ready to slam
				lArmZ = Mth.lerp(down, -0.35F, 0.15F);
				lean = Mth.lerp(down, -0.22F, 0.45F) * toPose; // rears back, plants forward
				headRx = 0.30F * down * toPose;            // eyes follow the slam down
			} else if (pose.kind == MinoPose.SWEEP) {
				float swing = tbp$ramp(t0, windup - 3, windup);
				toPose = tbp$ramp(t0, 0, Math.max(1, windup - 3)) * (1.0F - tbp$ramp(t0, windup + 4, windup + 12));
				// raised gripping the club, whipped across and back
				rArmX = Mth.lerp(swing, -1.5F, -1.2F);
				rArmY = Mth.lerp(swing, 0.7F, -0.9F) * toPose;
				rArmZ = 0.0F;
				lArmX = Mth.lerp(swing, -1.0F, -0.9F);
				lArmY = Mth.lerp(swing, 0.5F, -0.6F) * toPose;
				lArmZ = 0.0F;
				twist = Mth.lerp(swing, 0.7F, -0.6F) * toPose; // body drives the swing through
				lean = 0.15F * swing * toPose;
			} else if (pose.kind == MinoPose.WHIRL) {
				float coil = tbp$ramp(t0, 0, windup);
				float spin = tbp$ramp(t0, windup, windup + 2);
				// Holds the pose until the last 6 ticks of the move's duration, then fades it out.
				toPose = coil * (1.0F - tbp$ramp(t0, (float) pose.duration - 6, pose.duration));
				// arms whip from a coiled tuck out to wide horizontal spokes, spinning
				rArmX = Mth.lerp(spin, -1.0F, -0.2F);
				rArmZ = Mth.lerp(spin, 0.2F, 1.4F);
				lArmX = Mth.lerp(spin, -0.6F, -0.2F);
				lArmZ = Mth.lerp(spin, -0.2F, -1.4F);
				twist = (0.9F * coil * (1.0F - spin) + spin * Mth.sin(t * 0.8F) * 0.15F) * toPose;
				lean = 0.2F * toPose;
			} else if (pose.kind == MinoPose.PAW) {
				// hunched bellow, head low, pawing with the front leg
				toPose = tbp$ramp(t0, 0, 4) * (1.0F - tbp$ramp(t0, windup, windup + 4));
				rArmX = 0.5F;
				lArmX = 0.4F;
				headRx = 0.7F * toPose;
				lean = 0.35F * toPose;
				// The legs are not part of the arm blend below, so they are blended to their
				// targets here.
				this.rightFrontLeg.xRot = Mth.lerp(toPose, this.rightFrontLeg.xRot, Mth.sin(t0 * 0.9F) * 0.7F - 0.3F);
				this.leftFrontLeg.xRot = Mth.lerp(toPose, this.leftFrontLeg.xRot, 0.15F);
			}
		}

		// Charging with no move playing (or only the bellow): head-down charge pose.
		if (Boolean.TRUE.equals(state.getRenderData(PoseRenderData.CHARGING))
				&& (pose == null || pose.kind == MinoPose.PAW)) {
			// The charge pose replaces the bellow pose. Arm roll is reset to the current value, so
			// only the arm pitch changes.
			toPose = 1.0F;
			rArmX = 0.9F;
			lArmX = 0.6F;
			rArmZ = this.rightArm.zRot;
			lArmZ = this.leftArm.zRot;
			headRx = 0.8F;
			lean = 0.45F;
		}
		// Plain melee swing when no move is playing and not charging.
		if (pose == null && !Boolean.TRUE.equals(state.getRenderData(PoseRenderData.CHARGING)) && state.attackTime > 0.0F) {
			// As attackTime goes from 0 to 1 the sine rises and falls back. At 0.5 the arm pitch
			// drops by the full 2.2.
			float s = Mth.sin(state.attackTime * (float) Math.PI);
			toPose = 1.0F;
			rArmX = this.rightArm.xRot - 2.2F * s;
			lean = 0.2F * s;
			headRx = 0.15F * s;
		}

		// Owned arm pose: overwrite, blended in/out by toPose.
		this.rightArm.xRot = Mth.lerp(toPose, this.rightArm.xRot, rArmX);
		this.rightArm.zRot = Mth.lerp(toPose, this.rightArm.zRot, rArmZ);
		this.leftArm.xRot = Mth.lerp(toPose, this.leftArm.xRot, lArmX);
		this.leftArm.zRot = Mth.lerp(toPose, this.leftArm.zRot, lArmZ);

		// Tilt and twist the body, moving its pivot so the torso leans
		// forward about a point 12 units below it.
		float cosL = Mth.cos(lean), sinL = Mth.sin(lean);
		float cosT = Mth.cos(twist), sinT = Mth.sin(twist);
		// Body pitch and yaw are assigned, not added, so they come only from this frame's targets.
		this.body.xRot = lean;
		this.body.yRot = twist;
		// With a lean of 0.45, cos is about 0.90 and sin about 0.43, so the body drops about 1.2
		// units and z becomes about -14.2.
		this.body.y = this.body.y + 12.0F - 12.0F * cosL;   // drop along the tilted vertical
		this.body.z = -9.0F - 12.0F * sinL;                 // sink (forward) along it
		// The head follows the body pivot.
		float neckDy = 2.0F * cosL, neckDz = 2.0F * sinL;   // shoulder offset from the body pivot
		// The head pivot is put on the body pivot so the head moves with the tilted torso.
		this.head.y = this.body.y;
		this.head.z = this.body.z;
		// Lean carries the head down, extra head pitch adds the bow, and a
		// part of the twist turns the head with the body.
		this.head.xRot = this.head.xRot + 0.5F * lean + headRx;
		this.head.yRot = this.head.yRot + 0.6F * twist;
		this.hat.resetPose();
		// Arms hang from the shoulders (±5 sideways) and follow the body's
		// lean and twist.
		this.rightArm.x = -5.0F * cosT + neckDz * sinT;
		this.rightArm.y = this.body.y + neckDy;
		this.rightArm.z = this.body.z + 5.0F * sinT + neckDz * cosT;
		this.leftArm.x = 5.0F * cosT + neckDz * sinT;
		this.leftArm.y = this.body.y + neckDy;
		this.leftArm.z = this.body.z - 5.0F * sinT + neckDz * cosT;
		// Lean is added after the blend so the arms keep tilting with the torso.
		this.rightArm.xRot = this.rightArm.xRot + lean;
		this.leftArm.xRot = this.leftArm.xRot + lean;
		// Yaw is assigned outright. Within a move the arm yaw is already scaled by toPose, while
		// the body twist is added on top.
		this.rightArm.yRot = rArmY + twist;
		this.leftArm.yRot = lArmY + twist;
	}
}
