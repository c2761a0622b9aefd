/*
 * Named RGB colors for the Naga's effects, each a 24-bit hex value with no alpha byte.
 */
package com.gartavia.naga;

public final class NagaColors {
	public static final int VENOM = 0x7CFF4F;
	public static final int WARNING = 0xFFB03A;
	public static final int DANGER = 0xFF4A3A;
	public static final int EARTH = 0xD9A55B;
	public static final int RAGE = 0xFF3355;

	private NagaColors() {
	}
}
