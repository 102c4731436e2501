package com.raldavo.oreblitz;

/**
 * A ClippingXEntity anchored at the right edge: it shows the right-hand mXRatio share of its
 * clip width, so the gauge drains toward the right.
 */
public class ClippingReverseXEntity extends ClippingXEntity {

	public ClippingReverseXEntity(float pX, float pY, float pClipX, float pClipY, float pClipWidth, float pClipHeight, float pXRatio) {
		super(pX, pY, pClipX, pClipY, pClipWidth, pClipHeight, pXRatio);
	}

	@Override
	protected float getClipLeft() {
		return mClipX + mClipWidth * (1 - mXRatio);
	}
}
