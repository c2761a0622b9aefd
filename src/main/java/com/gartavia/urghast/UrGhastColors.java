/*
 * Constants only: the private constructor blocks instances, and each value packs red, green and
 * blue into one int as 0xRRGGBB.
 */
package com.gartavia.urghast;

/**
 * RGB colours used by the Ur-Ghast's effects.
 */
public final class UrGhastColors {
	public static final int CRIMSON = 0xe0284a;
	public static final int WINE = 0x7a1030;
	public static final int TEAR = 0xff9ab0;
	public static final int BLUSH = 0xffd6d6;
	public static final int STORM = 0x5a4a6a;
	public static final int WARNING = 0xff6a8a;

	private UrGhastColors() {
	}
}
