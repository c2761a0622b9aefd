package com.gartavia.client.vfx;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

/**
 * One live visual. Concrete effects implement {@link #alive()} and {@link #render}, and may
 * override {@link #tick}.
 *
 * <p>Time is expressed two ways: {@link #age} for discrete steps and {@link #time(VfxCanvas)}
 * for anything that scrolls, fades or orbits, since it includes the partial tick and so stays
 * smooth between ticks.
 */
public abstract class VfxEffect {

    /** Ticks this effect has lived. */
    protected int age;

    /**
     * Advances one client tick and reports {@link #alive()} afterwards.
     *
     * @return whether the effect wants to keep rendering
     */
    public boolean tick(final ClientLevel level) {
        // age is incremented before alive is asked, so on the first tick alive sees an age of 1.
        this.age++;
        return alive();
    }

    /** Whether the effect is still live. */
    protected abstract boolean alive();

    /** Draws the current frame. */
    public abstract void render(VfxCanvas canvas);

    /** Fractional age for smooth interpolation between ticks. */
    protected float time(final VfxCanvas canvas) {
        return this.age + canvas.partial;
    }

    /**
     * Trapezoidal fade value in {@code [0,1]}: ramps up over {@code in} ticks, holds until
     * {@code hold}, then ramps down over {@code out} ticks.
     */
    protected static float envelope(final float t, final float in, final float hold, final float out) {
        // hold is an absolute time, not a duration. With in 5, hold 20 and out 10, the value rises
        // until 5, holds until 20 and reaches 0 at 30. The 0.001 floor avoids dividing by zero
        // when in or out is zero.
        if (t < in) {
            return Mth.clamp(t / Math.max(0.001f, in), 0f, 1f);
        }
        if (t < hold) {
            return 1f;
        }
        return Mth.clamp(1f - (t - hold) / Math.max(0.001f, out), 0f, 1f);
    }

    /** Quadratic ease-out, for expansions that should settle rather than slide. */
    protected static float ease(final float t) {
        final float k = Mth.clamp(t, 0f, 1f);
        // Example: t = 0.5 gives 0.75.
        return 1f - (1f - k) * (1f - k);
    }
}
