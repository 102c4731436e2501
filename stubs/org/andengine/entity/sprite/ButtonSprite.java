// Stand-in for AndEngine's ButtonSprite (no rendering): a three-state button that shows the region of its state.
package org.andengine.entity.sprite;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends Sprite {
	public enum State {
		NORMAL,
		PRESSED,
		DISABLED
	}

	public interface OnClickListener {
		public void onClick(final ButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY);
	}

	private final ITextureRegion[] mStateTextureRegions;
	private final OnClickListener mOnClickListener;
	private State mState = State.NORMAL;

	public ButtonSprite(final float pX, final float pY, final ITextureRegion pNormalTextureRegion, final ITextureRegion pPressedTextureRegion, final ITextureRegion pDisabledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener) {
		super(pX, pY, pNormalTextureRegion, pVertexBufferObjectManager);
		mStateTextureRegions = new ITextureRegion[] { pNormalTextureRegion, pPressedTextureRegion, pDisabledTextureRegion };
		mOnClickListener = pOnClickListener;
	}

	public void setEnabled(final boolean pEnabled) {
		if (!pEnabled) {
			mState = State.DISABLED;
		} else if (mState == State.DISABLED) {
			mState = State.NORMAL;
		}
	}

	@Override
	public ITextureRegion getTextureRegion() {
		return mStateTextureRegions[mState.ordinal()];
	}

	/** Takes every touch, visible or not; clicks on an UP on the button after a DOWN. */
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		if (mState == State.DISABLED) {
			return true;
		}
		if (pSceneTouchEvent.isActionDown()) {
			mState = State.PRESSED;
		} else if (pSceneTouchEvent.isActionCancel() || !contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
			mState = State.NORMAL;
		} else if (pSceneTouchEvent.isActionUp() && mState == State.PRESSED) {
			mState = State.NORMAL;
			// A null listener throws here; AndEngine's ButtonSprite checks for null and skips the
			// click.
			mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		return true;
	}
}
