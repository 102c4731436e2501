/*
 * Builds an animated, tappable button from spritesheet frames. A looping whirl sits behind a still
 * face, a wink is drawn over the face, and a blink is drawn on top, because children attached
 * later draw over earlier ones. When the wink ends, the face is shown again, and two seconds later
 * the face is hidden and the wink sprite is reset. Callers test touches with inRect and then call
 * trigger, which flashes and shrinks the button and detaches it. After the first trigger, both
 * methods return false.
 */
package com.raldavo.oreblitz;

import java.util.Vector;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class TripleRushBtn extends Entity {

	TexturePackTextureRegionLibrary mForbiddenPowerSpritesheetTexturePackTextureRegionLibrary;
	VertexBufferObjectManager mVertexBufferObjectManager;
	
	Sprite mIdleSprite;
	NonTiledAnimatedSprite mRushWinkSprite;

	
	/**
	 * The first trigger sets this and nothing clears it; from then on inRect and trigger both
	 * return false.
	 */
	boolean mWasClicked;
	
	public TripleRushBtn(TexturePackTextureRegionLibrary pForbiddenPowerSpritesheetTexturePackTextureRegionLibrary, VertexBufferObjectManager pVertexBufferObjectManager) {
		super();
		mForbiddenPowerSpritesheetTexturePackTextureRegionLibrary = pForbiddenPowerSpritesheetTexturePackTextureRegionLibrary;
		mVertexBufferObjectManager = pVertexBufferObjectManager;
		
		Vector<TextureRegion> textureRegions;
		NonTiledAnimatedSprite whirlSprite;
		TextureRegion faceTextureRegion;
		NonTiledAnimatedSprite blinkSprite;
		
		// Frames triple_rush_mirror0001 to 0004, shown every 0.126 seconds at offset (12, 25).
		textureRegions = Utils.TextureRegionsForAnimation("triple_rush_mirror", 1, 4, mForbiddenPowerSpritesheetTexturePackTextureRegionLibrary);
		whirlSprite = new NonTiledAnimatedSprite(12, 25, -1, textureRegions, mVertexBufferObjectManager);
		this.attachChild(whirlSprite);
		whirlSprite.setTimePerFrame(0.126f);
		whirlSprite.animate();
		
		faceTextureRegion = mForbiddenPowerSpritesheetTexturePackTextureRegionLibrary.get("triple_rush_idle.png");
		mIdleSprite = new Sprite(0, 0, faceTextureRegion, mVertexBufferObjectManager);
		this.attachChild(mIdleSprite);
		
		// Twenty-one wink frames. Unlike the whirl and blink sprites, this sprite is given 1
		// rather than -1, plus a listener whose end callback drives the wink cycle.
		textureRegions = Utils.TextureRegionsForAnimation("triple_rush_wink", 1, 21, mForbiddenPowerSpritesheetTexturePackTextureRegionLibrary);
		mRushWinkSprite = new NonTiledAnimatedSprite(0, 0, 1, textureRegions, mVertexBufferObjectManager, new NonTiledAnimatedSprite.AnimationListener() {
			@Override
			public void onAnimationFrameChanged(NonTiledAnimatedSprite nonTiledAnimatedSprite) {}
			
			@Override
			public void onAnimationEnded(NonTiledAnimatedSprite nonTiledAnimatedSprite) {
				// The face is shown first and then the next wink is queued, so the face stays
				// visible through the two-second delay.
				hideRushWink();
				assignNextWink();
			}
		});
		this.attachChild(mRushWinkSprite);
		mRushWinkSprite.animate();
		
		textureRegions = Utils.TextureRegionsForAnimation("triple_rush_blink", 1, 20, mForbiddenPowerSpritesheetTexturePackTextureRegionLibrary);
		blinkSprite = new NonTiledAnimatedSprite(0, 0, -1, textureRegions, mVertexBufferObjectManager);
		this.attachChild(blinkSprite);
		blinkSprite.animate();
	}
	
	public boolean inRect(CGPoint pPosition) {
		// The bounds are the button's position plus the face sprite's scaled size, edges included.
		// A button at (100, 200) with an 80 by 60 face accepts x from 100 to 180 and y from 200 to
		// 260.
		if ( pPosition.y >= this.getY() &&
			pPosition.y <= this.getY() + mIdleSprite.getHeightScaled() &&
			pPosition.x >= this.getX() &&
			pPosition.x <= this.getX() + mIdleSprite.getWidthScaled() && !mWasClicked) {
			return true;
		} else {
			return false;
		}
	}
	
	void assignNextWink() {
		float nextWinkDelay;
		
		nextWinkDelay = 2.0f;
		// The delay is registered on the button itself, and when it finishes it calls
		// showRushWink.
		this.registerEntityModifier(new DelayModifier(nextWinkDelay, new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				showRushWink();
			}
		}));
		
	}
	
	void showRushWink() {
		// Hides the face and resets the wink sprite; hideRushWink shows the face again when the
		// wink ends.
		mIdleSprite.setVisible(false);
		mRushWinkSprite.reset();
	}
	
	void hideRushWink() {
		mIdleSprite.setVisible(true);
	}
	
	public boolean trigger() {
		// Only the first call gets past this check; later calls return false and add no modifiers.
		if (mWasClicked) {
			return false;
		} else {
			mWasClicked = true;
		}
		
		float scaleInDuration;
		float scaleOutDuration;
		float colorDuration;
		
		colorDuration = 0.2f;
		// Tints the button from yellow back to white over 0.2 seconds, running alongside the scale
		// sequence.
		this.registerEntityModifier(new ColorModifier(colorDuration,
				Color.YELLOW.getRed(), Color.YELLOW.getGreen(), Color.YELLOW.getBlue(),
				Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue()));
		
		/* Scale up-down */
		scaleInDuration = 0.2f;
		scaleOutDuration = 0.2f;
		
		// Scales from 1.0 to 1.2 and then from 1.2 to 0.1, 0.2 seconds each, about the face's
		// centre as measured at this moment. After 0.4 seconds the listener detaches the button
		// from its parent.
		this.registerEntityModifier(new SequenceEntityModifier(
				new ScaleAtModifier(scaleInDuration, 1.0f, 1.2f, 
						mIdleSprite.getWidthScaled() / 2.0f, 
						mIdleSprite.getHeightScaled() / 2.0f),
				new ScaleAtModifier(scaleOutDuration, 1.2f, 0.1f, 
						mIdleSprite.getWidthScaled() / 2.0f, 
						mIdleSprite.getHeightScaled() / 2.0f, 
						new IEntityModifier.IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,	IEntity pItem) {}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						detachSelf();
					}
				})
		));
		
		return true;
	}
}
