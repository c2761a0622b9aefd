/*
 * Packed 0xRRGGBB int colors for hydra effects, passed for example as the color argument of
 * `HydraFx.warn`.
 */
package com.gartavia.hydra;

public final class HydraColors {
    public static final int FIRE = 0xFF7A2A;
    public static final int EMBER = 0xFFD25A;
    public static final int MAGMA = 0xFF5A1E;
    public static final int WARNING = 0xFFB03A;
    public static final int DANGER = 0xFF4A2A;
    public static final int RAGE = 0xFF2A55;
    public static final int SCALE = 0x3FD0A8;

    private HydraColors() {}
}
