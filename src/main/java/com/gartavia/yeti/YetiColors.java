package com.gartavia.yeti;

/** The cool tones used by the yeti effects, kept in one place. */
public final class YetiColors {
    /**
     * Packed 0xRRGGBB values with no alpha byte.
     */
    public static final int FROST = 0xBFEFFF;

    public static final int GLACIER = 0x5FB8F0;

    public static final int DEEP = 0x2A5FA8;

    public static final int SNOW = 0xF4FBFF;

    public static final int SHADE = 0x8EA6C4;

    public static final int WARNING = 0x9FE0FF;

    private YetiColors() {
    }
}
