package com.gartavia.minoshroom.skill;

import com.gartavia.common.BossSkill;
import com.gartavia.minoshroom.MinoBrain;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.Minoshroom;

/**
 * Base for every Minoshroom skill: a {@link BossSkill} with the helpers all skills share.
 */
public abstract class MinoSkill extends BossSkill<Minoshroom, MinoBrain> {

    protected final Minoshroom mino;

    protected MinoSkill(MinoBrain brain) {
        super(brain);
        this.mino = brain.mino();
    }

    @Override
    public void start() {
        super.start();
        // Clear any leftover charge state.
        mino.setCharging(false);
        mino.setSprinting(false);
    }

    protected void swing() {
        mino.swing(InteractionHand.MAIN_HAND);
    }

    protected void sound(Holder<SoundEvent> sound, Vec3 at, float volume, float pitch) {
        // Unwraps the holder and delegates to the SoundEvent overload.
        sound(sound.value(), at, volume, pitch);
    }

    protected void sound(SoundEvent sound, Vec3 at, float volume, float pitch) {
        // A null player means no listener is excluded; everyone in range hears it.
        brain.level().playSound(null, at.x, at.y, at.z, sound, mino.getSoundSource(), volume, pitch);
    }

    /** Unit vector the body is currently looking along, flattened to the ground plane. */
    protected Vec3 forward() {
        // Pitch 0 makes the y component 0.
        return Vec3.directionFromRotation(0, mino.getYRot());
    }

    protected void faceDirection(Vec3 dir) {
        // atan2 measures from +X, while yaw 0 faces +Z, hence -90. Example: dir (0,0,1) gives yaw
        // 0; (1,0,0) gives -90.
        setYaw((float) (Math.toDegrees(Math.atan2(dir.z, dir.x)) - 90));
    }
}
