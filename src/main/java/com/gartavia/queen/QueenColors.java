package com.gartavia.queen;

/**
 * Shared colour palette for the Snow Queen's effects.
 */
public final class QueenColors {

    /**
     * Each value is 0xRRGGBB with the top byte zero, so none carries an alpha channel.
     */
    private QueenColors() {
    }

    /** The aurora band. */
    public static final int AURORA_GREEN = 0x7CFFC4;
    public static final int AURORA_CYAN = 0x6FE3FF;
    public static final int AURORA_VIOLET = 0xB58CFF;

    /** Cold core colours. */
    public static final int ICE = 0xD8F4FF;
    public static final int PALE = 0xF2FAFF;
    public static final int DEEP = 0x3B5BC8;

    /** Telegraph colour, for anything that is about to hit the player. */
    public static final int WARNING = 0xC8B4FF;

    /** The mirror glass. */
    public static final int GLASS = 0xA8E6FF;
}
