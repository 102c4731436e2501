/*
 * Plays a frame animation by showing one child Sprite at a time, each built from the next
 * TextureRegion in a Vector. reset builds the sprite for frame 0. Once animate has been called,
 * onManagedUpdate counts down the frame time; when it runs out, the old sprite is hidden and
 * queued for removal, and a new one is attached for the next region with this entity's alpha
 * copied onto it. A loop count decides when playback stops and the listener hears
 * onAnimationEnded. Old sprites are detached in batches by a runnable posted to the activity's
 * update thread.
 */
package com.raldavo.oreblitz;

import java.util.Vector;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

import android.opengl.GLES20;

public class NonTiledAnimatedSprite extends Entity {

	// ===========================================================
	// Fields
	// ===========================================================

	private Sprite currentSprite;
	/**
	 * Seconds each frame stays on screen, 0.042 unless setTimePerFrame changes it.
	 */
	private float mTimePerFrame;
	private boolean mAnimationStarted;
	private int mCurrentFrameNum;
	private float mRemainingTimeToNextFrame;
	
	/**
	 * Kept apart from mLoopCount so that reset can restore the count after a play has used it up.
	 */
	private int mInitialLoopCount;
	/**
	 * -1 loops forever, 0 stops all frame changes, and a positive value is lowered by one each
	 * time the last frame is passed.
	 */
	private int mLoopCount;
	private TextureRegion mCurrentTiledTextureRegion;
	private Vector<TextureRegion> mTiledTextureRegions;

	private AnimationListener mAnimationListener;
	private VertexBufferObjectManager mVertexBufferObjectManager;
	private boolean mPreMultiply = false;
	
	/**
	 * Sprites that are hidden but still attached, waiting for the update-thread runnable to detach
	 * them.
	 */
	private Vector<Sprite> mDetachSprites;
	/**
	 * True while a detach runnable is posted but has not run, so that at most one is queued at a
	 * time.
	 */
	private boolean mWaitingForDetach;

	// ===========================================================
	// Constructors
	// ===========================================================

	public NonTiledAnimatedSprite(final float pX, final float pY, final int pLoopCount, final Vector<TextureRegion> pTiledTextureRegions, final VertexBufferObjectManager pVertexBufferObjectManager, final AnimationListener pAnimationListener) {
		this.mDetachSprites = new Vector<Sprite>();
		this.mWaitingForDetach = false;
		this.mVertexBufferObjectManager = pVertexBufferObjectManager;
		this.mTimePerFrame = 0.042f;
		this.mAnimationStarted = false;
		this.mInitialLoopCount = pLoopCount;
		this.mAnimationListener = pAnimationListener;
		this.mX = pX;
		this.mY = pY;
		this.mTiledTextureRegions = pTiledTextureRegions;
		
		// The region Vector must hold at least one element, because reset reads element 0 when it
		// builds the first sprite.
		this.reset();
	}
	
	public int getCurrentFrameNum() {
		return mCurrentFrameNum;
	}

	/**
	 * The frame already showing keeps the time it was given; the new value is used from the next
	 * frame switch or reset.
	 */
	public void setTimePerFrame(final float pTimePerFrame) {
		this.mTimePerFrame = pTimePerFrame;
	}
	
	/**
	 * Only sprites created afterwards get the alpha blend function, so the frame already shown is
	 * unchanged until the next switch.
	 */
	public void setPreMultiply(final boolean pPreMultiply) {
		this.mPreMultiply = pPreMultiply;
	}

	public NonTiledAnimatedSprite(final float pX, final float pY, final int pLoopCount, final Vector<TextureRegion> pTiledTextureRegions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pLoopCount, pTiledTextureRegions, pVertexBufferObjectManager, null);
	}

	@Override
	public void reset() {
		super.reset();
		// A replay drops the frame sprite left from the last play.
		if(currentSprite != null) {
			safelyDetachChild(currentSprite);
		}
		mLoopCount = mInitialLoopCount;
		mCurrentFrameNum = 0;
		mRemainingTimeToNextFrame = mTimePerFrame;
		// Every replay starts from the first region with a full frame time and the initial loop
		// count.
		mCurrentTiledTextureRegion = mTiledTextureRegions.elementAt(mCurrentFrameNum);
		currentSprite = new Sprite(0, 0, mCurrentTiledTextureRegion, mVertexBufferObjectManager);
		attachChild(currentSprite);
		if(this.mPreMultiply) {
			this.currentSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		} 
		currentSprite.setAlpha(this.getAlpha());
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);

		// With a loop count of 0, either given at construction or reached at the end of a play,
		// the sprite stays frozen until reset.
		if(mAnimationStarted && this.mLoopCount != 0) {
			this.mRemainingTimeToNextFrame -= pSecondsElapsed;
				if(this.mRemainingTimeToNextFrame <= 0) {
					boolean animationFinished = false;
					// The timer restarts at the full frame time, and leftover time is not carried
					// over, so at most one frame advances per update. With 0.042 per frame, a 0.1
					// second update still moves only one frame.
					mRemainingTimeToNextFrame = mTimePerFrame;
					mCurrentFrameNum++;
					// Example with 3 regions and a loop count of 2: frames 0,1,2,0,1,2 are shown,
					// and the next switch drops the count to 0 and ends playback.
					// getCurrentFrameNum then returns 3.
					if(mCurrentFrameNum >= mTiledTextureRegions.size()) {
						if(this.mLoopCount == -1) {
							mCurrentFrameNum = 0;
						} else {
							this.mLoopCount--;

								if(this.mLoopCount == 0) {
									animationFinished = true;
									// The last frame is removed and the reference is cleared, so a
									// later reset has no old sprite to detach.
									safelyDetachChild(currentSprite);
									// Remove sprite
									currentSprite = null;
								} else {
									mCurrentFrameNum = 0;
								}
						}
					}

					// Call listener after animation finishes but before new sprite has been displayed
					if(animationFinished) {
						if(mAnimationListener != null) {
							mAnimationListener.onAnimationEnded(this);
						}
						return;
					}
					
					// Set new sprite frame, delete the old one, and attach the new one:
					mCurrentTiledTextureRegion = mTiledTextureRegions.elementAt(mCurrentFrameNum);
					safelyDetachChild(currentSprite);
					currentSprite = new Sprite(0, 0, this.mCurrentTiledTextureRegion, this.mVertexBufferObjectManager);
					this.attachChild(this.currentSprite);
					if(this.mPreMultiply) {
						this.currentSprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
					} 
					currentSprite.setAlpha(this.getAlpha());
					
					if(mAnimationListener != null) {
						mAnimationListener.onAnimationFrameChanged(this);
					}
				}
			}
	}
	
	public void animate() {
		this.mAnimationStarted = true;
	}

	public interface AnimationListener {
		public void onAnimationEnded(NonTiledAnimatedSprite animatedSprite);
		public void onAnimationFrameChanged(NonTiledAnimatedSprite animatedSprite);
	}
	
	/**
	 * Removes this whole entity from its parent in a runnable on the update thread, not in the
	 * calling thread.
	 */
	public void safelyDetach(OreBlitzActivity pContext) {
		pContext.runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
            	detachSelf();
            }
		});
	}
	/**
	 * Hiding the sprite takes it off screen at once, while the detach itself waits for the queued
	 * runnable. Repeated calls before that runnable runs only add to the same batch.
	 */
	private void safelyDetachChild(Sprite victimSprite) {
		victimSprite.setVisible(false);
		mDetachSprites.add(victimSprite);
		if(!mWaitingForDetach) {
			mWaitingForDetach = true;
			OreBlitzActivity.getInstance().runOnUpdateThread(new Runnable() {
	            @Override
	            public void run() {
	            	// Detaches every sprite queued so far, then empties the queue and clears the
	            	// flag so the next call posts a fresh runnable.
	            	for(Sprite sprite: mDetachSprites) {
	            		detachChild(sprite);
	            	}
	            	mDetachSprites.removeAllElements();
	            	mWaitingForDetach = false;
	            }
			});
		}
	}
}
