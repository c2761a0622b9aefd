/*
 * Shared colors packed as 0xRRGGBB ints, in a class whose private constructor keeps it from being
 * instantiated.
 */
package com.gartavia.knight;

public final class KnightColors {
    public static final int GHOST = 0xD6ECFF;
    public static final int STEEL = 0x8FB4FF;
    public static final int KNIGHTMETAL = 0xE4F08A;
    public static final int CHAIN = 0xB8C4D8;
    public static final int OATH = 0xFFF3C4;
    public static final int WARNING = 0xF2E27A;

    private KnightColors() {
    }
}
