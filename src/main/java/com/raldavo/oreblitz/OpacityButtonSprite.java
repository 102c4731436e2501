/*
 * Makes a sprite act as a push button whose feedback is a change of opacity rather than a texture
 * swap. Touch events reach onAreaTouched, which moves the button through the NORMAL, PRESSED and
 * DISABLED states via changeState and calls the listener only when a release follows a press
 * inside the area. contains limits hits to a visible button and, once setValidRect has been
 * called, to points inside that rectangle, so a finger sliding off cancels the press.
 */
package com.raldavo.oreblitz;

import android.graphics.Rect;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class OpacityButtonSprite extends Sprite {
    
    public enum State {
        NORMAL,
        PRESSED,
        DISABLED
    }
    
    public interface OnClickListener {
        public void onClick(final OpacityButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY);
    }
    
    private State mState;
    private OnClickListener mOnClickListener;
    private boolean mEnabled = true;
    /**
     * Returned from onAreaTouched for every event, whatever state change happened; true reports
     * the touch as consumed to the scene.
     */
    private boolean mSwallowTouch = true;
    
    private Rect validRect = null;
    
    
    public void setSwallowTouch(final boolean enabled) {
        mSwallowTouch = enabled;
    }
    
    public boolean isEnabled() {
        return mEnabled;
    }
    
    /**
     * Copies r into a new Rect, so later changes to the caller's rectangle don't move the hit
     * area; contains casts coordinates to int before checking them.
     */
    public void setValidRect(final Rect r) {
        validRect = new Rect();
        validRect.set(r);
    }
    
    public void setEnabled(final boolean enabled) {
        this.mEnabled = enabled;
        if (this.mEnabled && this.mState == State.DISABLED) {
            this.changeState(State.NORMAL);
        }
        else if (!this.mEnabled) {
            this.changeState(State.DISABLED);
        }
    }
    
    public void restore() {
        this.changeState(State.NORMAL);
    }
    
    public boolean isPressed() {
        return this.mState == State.PRESSED;
    }
    
    public State getState() {
        return this.mState;
    }
    
    public OpacityButtonSprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener) {
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
        this.mOnClickListener = pOnClickListener;
        this.changeState(State.NORMAL);
    }
    
    public void setOnClickListener(final OnClickListener pOnClickListener) {
        this.mOnClickListener = pOnClickListener;
    }
    
    /**
     * Branch order matters: a disabled button only re-enters DISABLED, a down always presses, and
     * a move, cancel or up outside the area falls back to NORMAL before the up branch is tried, so
     * lifting off the button never clicks. Example: down inside, drag out, up outside gives
     * PRESSED, NORMAL, NORMAL and no onClick.
     */
    @Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        if (!this.isEnabled()) {
            this.changeState(State.DISABLED);
        }
        else if (pSceneTouchEvent.isActionDown()) {
            this.changeState(State.PRESSED);
        }
        else if (pSceneTouchEvent.isActionCancel() || !this.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())) {
            this.changeState(State.NORMAL);
        }
        else if (pSceneTouchEvent.isActionUp() && this.mState == State.PRESSED) {
            this.changeState(State.NORMAL);
            if (this.mOnClickListener != null) {
                this.mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
            }
        }
        
        return mSwallowTouch;
    }
    
    @Override
    public boolean contains(final float pX, final float pY) {
        return isVisible() && (validRect == null || validRect.contains((int)pX, (int)pY)) ? super.contains(pX, pY) : false;
    }
    
    /**
     * PRESSED dims to 0.8 alpha, while NORMAL and DISABLED both draw at full opacity.
     */
    private void changeState(final State state) {
        this.mState = state;
        if (this.mState == State.NORMAL) {
            setAlpha(1.0f);
        }
        else if (this.mState == State.PRESSED) {
            setAlpha(0.8F);
        }
        else if (this.mState == State.DISABLED) {
            setAlpha(1.0f);
        }
    }
}
