/*
 * Colours as 0xRRGGBB ints, passed to the Lich effect senders; the private constructor prevents
 * instances.
 */
package com.gartavia.lich;

/**
 * RGB colours used by the Lich skill effects.
 */
public final class LichColors {
    public static final int TWILIGHT = 0x8A6BFF;
    public static final int SOUL = 0x5CFFE0;
    public static final int SHIELD = 0xFFD24A;
    public static final int DRAIN = 0xFF3F6E;
    public static final int WARNING = 0xFFB03A;
    public static final int DANGER = 0xFF4A3A;
    public static final int VOID = 0xB04CFF;

    private LichColors() {}
}
