package com.gartavia.minoshroom.skill;

import com.gartavia.minoshroom.MinoBrain;
import com.gartavia.minoshroom.MinoFx;

/** Stun: the boss stands still with its head lowered for the given duration. */
public final class Stunned extends MinoSkill {

    private final int duration;

    public Stunned(MinoBrain brain, int duration) {
        super(brain);
        this.duration = duration;
    }

    @Override
    public String name() {
        return "Stunned";
    }

    @Override
    public boolean blocksMelee() {
        return true;
    }

    @Override
    public void start() {
        super.start();
        MinoFx.stun(brain, mino, mino.getBbHeight() + 0.5, duration);
    }

    @Override
    protected boolean tick() {
        holdStill();
        // Keep the head lowered while dazed.
        mino.getLookControl().setLookAt(mino.getX() + forward().x, mino.getEyeY() - 1.5, mino.getZ() + forward().z);
        return age < duration;
    }
}
