package com.raldavo.oreblitz;

/**
 * A ClippingEntity that shows only the left mXRatio share of its clip width, e.g. a gauge that
 * is 45% full with a ratio of 0.45.
 */
public class ClippingXEntity extends ClippingEntity {

	protected float mXRatio;

	public ClippingXEntity(float pX, float pY, float pClipX, float pClipY, float pClipWidth, float pClipHeight, float pXRatio) {
		super(pX, pY, pClipX, pClipY, pClipWidth, pClipHeight);
		setXRatio(pXRatio);
	}

	// Clamped to [0,1]; applied on the next draw.
	public void setXRatio(float pXRatio) {
		mXRatio = Math.max(0, Math.min(1, pXRatio));
	}

	@Override
	protected float getClipWidth() {
		return mClipWidth * mXRatio;
	}
}
