package com.gartavia.minoshroom;

/**
 * Effect colours packed as 0xRRGGBB, with no alpha byte.
 */
public final class MinoColors {

    /** Earthy brown. */
    public static final int EARTH = 0xD9A55B;
    /** Hazard ochre for warning rings. */
    public static final int WARNING = 0xFFB03A;
    /** Red for live danger. */
    public static final int DANGER = 0xFF4A3A;
    /** Bull-rage red. */
    public static final int RAGE = 0xFF3355;
    /** Rusty red spore color. */
    public static final int SPORE = 0xE0503C;
    /** Fungal violet. */
    public static final int MYCELIUM = 0xB58CE6;
    /** Stunner gold. */
    public static final int STUN = 0xFFE14A;
    /** Icy metal blue for axe attacks. */
    public static final int AXE = 0x9FF4FF;

    /**
     * Holds constants only and is never instantiated.
     */
    private MinoColors() {}
}
