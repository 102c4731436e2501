// Stand-in for AndEngine's Color: RGBA floats in [0,1] and their packed ARGB int.
package org.andengine.util.color;

public class Color {
	public static final Color WHITE = new Color(1, 1, 1, 1);
	public static final Color YELLOW = new Color(1, 1, 0, 1);

	public static final int WHITE_ARGB_PACKED_INT = 0xFFFFFFFF;
	public static final int RED_ARGB_PACKED_INT = 0xFFFF0000;

	/**
	 * Final here, while AndEngine's Color can be changed in place through setters such as setRed.
	 */
	private final float mRed;
	private final float mGreen;
	private final float mBlue;
	private final float mAlpha;

	public Color(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
		mAlpha = pAlpha;
	}

	public float getRed() {
		return mRed;
	}

	public float getGreen() {
		return mGreen;
	}

	public float getBlue() {
		return mBlue;
	}

	public int getARGBPackedInt() {
		return (Math.round(mAlpha * 255) << 24) | (Math.round(mRed * 255) << 16) | (Math.round(mGreen * 255) << 8) | Math.round(mBlue * 255);
	}
}
