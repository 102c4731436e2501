/*
 * Represents one board cell as an entity that stacks child sprites: the colored ore face, an
 * optional animated multiplier badge for values 2 to 5, and an optional pulsing hourglass that
 * marks a time ore. The static texture libraries, buffer manager and forbidden color must be
 * assigned before any Ore is built, because both constructors go straight through initOreWithColor
 * to the static sprite factories. setOreColor re-attaches the badge and hourglass after the new
 * face so they stay drawn over it. The match, bomb and pending-multiplier flags are plain state
 * that callers read and write.
 */
package com.raldavo.oreblitz;

import java.util.Vector;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.debug.Debug;

public class Ore extends Entity{
	public static VertexBufferObjectManager sVertexBufferObjectManager;
	public static TexturePackTextureRegionLibrary sOreSpritesheetTexturePackTextureRegionLibrary;
	public static TexturePackTextureRegionLibrary sInGameSpritesheetTexturePackTextureRegionLibrary;
	public static TexturePackTextureRegionLibrary sForbiddenPowerSpritesheetTexturePackTextureRegionLibrary;
	public static ORE_COLORS sForbiddenColor;
	
	ORE_COLORS mColor;
	int mMultiplier;
	boolean mMatch;
	/**
	 * initOreWithColor resets this to -1.
	 */
	private int mIsGonnaBeMultiply;
	NonTiledAnimatedSprite mMultiplierSprite;
	Sprite mOreSprite;
	private boolean mIsBombed;
	private boolean mIsBeingBombed;
	NonTiledAnimatedSprite mTimeOreSprite = null;
	
	public ORE_COLORS getOreColor(){
		return mColor;
	}
	
	public boolean getIsBombed(){return mIsBombed;}
	public boolean getIsBeingBombed(){return mIsBeingBombed;}
	public void setIsBombed(boolean isBombed){mIsBombed = isBombed;}	
	public void setIsBeingBombed(boolean isBeingBombed){mIsBeingBombed = isBeingBombed;}
	
	public int getIsGonnaBeMultiply(){return mIsGonnaBeMultiply;}
	public void setIsGonnaBeMultiply(int m){mIsGonnaBeMultiply = m;}
	
	public int getMultiplier(){return mMultiplier;}
	/**
	 * Detaches the previous badge first, so at most one is attached; only 2 through 5 get a new
	 * badge, so 1 (the value initOreWithColor uses) or any other value leaves the ore without one.
	 */
	public void setMultiplier(int m){
		if (mMultiplierSprite != null){
			detachChild(mMultiplierSprite);
		}
		
		mMultiplier = m;
		switch(mMultiplier){
		default:
			mMultiplierSprite = null;
			break;
		case 5:
		case 4:
		case 3:
		case 2:
			mMultiplierSprite = MultiplierSprite(mMultiplier);
			attachChild(mMultiplierSprite);
		}
		
		
	}
	
	/**
	 * Plays an 18-frame ball_fx burst over the ore while the new multiplier badge is hidden, then
	 * shows the badge and removes the burst when the animation ends. hideX dereferences the badge,
	 * so m has to be in 2 to 5.
	 */
	public void setMultiplierByBombGen(int m){
		this.setMultiplier(m);
		this.hideX();
		
		Vector<TextureRegion> boom_frames = Utils.TextureRegionsForAnimation("ball_fx", 1, 18, sForbiddenPowerSpritesheetTexturePackTextureRegionLibrary);
		final NonTiledAnimatedSprite boom_sprite = new NonTiledAnimatedSprite(0, 0, 1, boom_frames, Ore.sVertexBufferObjectManager, 
				 new NonTiledAnimatedSprite.AnimationListener()
		 {

			@Override
			public void onAnimationFrameChanged(NonTiledAnimatedSprite animation) {				
			}

			@Override
			public void onAnimationEnded(NonTiledAnimatedSprite animation) {
				showX();
				detachChild(animation);
			}
		 }
				);
		
		boom_sprite.animate();
		attachChild(boom_sprite);	
	}
	
	void hideX(){
		mMultiplierSprite.setVisible(false);
	}
	
	void showX(){
		mMultiplierSprite.setVisible(true);
	}
	
	public boolean getMatch(){
		return mMatch;
	}
	
	public void setMatch(boolean m){
		mMatch = m;
	}
	
	public void beTimeOre(){
		Vector<TextureRegion> hourglass_frames = Utils.TextureRegionsForAnimation("hourglass_idle", 1, 23, sInGameSpritesheetTexturePackTextureRegionLibrary);
		mTimeOreSprite = new NonTiledAnimatedSprite(-14,-8,-1, hourglass_frames, sVertexBufferObjectManager);
		
		attachChild(mTimeOreSprite);
		mTimeOreSprite.setAlpha(0);
		// The hourglass starts invisible and loops a 0.5 s fade-in followed by a 0.5 s fade-out,
		// giving a one-second pulse.
		mTimeOreSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new FadeInModifier(0.5f) , new FadeOutModifier(0.5f))));
		mTimeOreSprite.animate();
		
	}
	
	public boolean isTimeOre(){
		return mTimeOreSprite != null;
	}
	
	public void quitBeingTimeOre(){
		
		// The detach is deferred to the update thread through the activity, and the null check
		// runs there because the hourglass may already have been removed by the time the runnable
		// executes.
		OreBlitzActivity.getInstance().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				if (mTimeOreSprite != null){
					mTimeOreSprite.clearEntityModifiers();
					detachChild(mTimeOreSprite);
					mTimeOreSprite = null;
				}
			}

		});
		
		
	}
	/**
	 * Each multiplier value picks its own animation frame count and offset relative to the ore.
	 * Any value outside 2 to 5 logs and returns null, which setMultiplier avoids by switching on
	 * the same range.
	 */
	public static NonTiledAnimatedSprite MultiplierSprite(int n){
		
		
		int xdiff , ydiff;
		
		Vector<TextureRegion> multiplier_frames;
		
		switch(n){
		case 2:
			multiplier_frames = Utils.TextureRegionsForAnimation("x2_idle", 1, 29, sOreSpritesheetTexturePackTextureRegionLibrary);
			xdiff = 10;
			ydiff = 10;	
			break;
		case 3:
			multiplier_frames = Utils.TextureRegionsForAnimation("x3_idle", 1, 19, sOreSpritesheetTexturePackTextureRegionLibrary);
			xdiff = -8;
			ydiff = -8;					 
			break;
		case 4:
			multiplier_frames = Utils.TextureRegionsForAnimation("x4_idle", 1, 29, sOreSpritesheetTexturePackTextureRegionLibrary);
			xdiff = -8;
			ydiff = -7;
			break;
		case 5:
			multiplier_frames = Utils.TextureRegionsForAnimation("x5_idle", 1, 23, sOreSpritesheetTexturePackTextureRegionLibrary);
			xdiff = -12;
			ydiff = -10;
			break;
		default:
			Debug.d("Fatal Error" , "INVALID MULTIPLIER SPIRTE");
			
			return null;
		}
		
		NonTiledAnimatedSprite multiplier_sprite = new NonTiledAnimatedSprite(xdiff, ydiff, -1, multiplier_frames, sVertexBufferObjectManager);
		multiplier_sprite.animate();
		return multiplier_sprite;
	}
	
	public static Sprite OreSpriteByColor(ORE_COLORS c){
		String textureName = null;
		float xdiff = 0, ydiff = 0;
		
		switch (c){
		case BLUE:
			textureName = "ore_blue.png";
			break;
		case BROWN:
			textureName = "ore_brown.png";
			break;
		case GREEN:
			textureName = "ore_green.png";
			xdiff = 2; ydiff = 2;
			break;
		case ORANGE:
			textureName = "ore_orange.png";
			break;
		case PINK:
			textureName = "ore_pink.png";
			xdiff = 0; ydiff = 4;
			break;
		case PURPLE:
			textureName = "ore_purple.png";
			break;
		case RED:
			textureName = "ore_red.png";
			xdiff = 4; ydiff = 0;
			break;
		case YELLOW:
			textureName = "ore_yellow.png";
			break;
		default:
			Debug.d("Fatal Error" , "INVALID ORE COLOR");
			break;
		}
		
		// Only the green, pink and red faces are shifted; every other color sits at the entity
		// origin.
		TextureRegion faceTextureRegion = Ore.sOreSpritesheetTexturePackTextureRegionLibrary.get(textureName );
		return new Sprite(xdiff, ydiff, faceTextureRegion, Ore.sVertexBufferObjectManager);
	}

	public void setOreColor(ORE_COLORS color){
		
		if (mOreSprite != null){
			this.detachChild(mOreSprite);
		}
		mColor = color;
		mOreSprite = Ore.OreSpriteByColor(mColor);
		attachChild(mOreSprite);
		
		// Detaching and re-attaching moves the badge and hourglass after the fresh face in the
		// child list, so the face doesn't cover them.
		if (mMultiplierSprite != null){
			detachChild(mMultiplierSprite);
			attachChild(mMultiplierSprite);
		}
		if (mTimeOreSprite != null){
			detachChild(mTimeOreSprite);
			attachChild(mTimeOreSprite);
		}
	}
	

	
	public static ORE_COLORS OreColorWithoutForbidden(){
		ORE_COLORS color;
		do{
			// The index runs from 0 up to one below NUM's ordinal, so NUM and any constant after
			// it are never picked. For example, with NUM at ordinal 8 the truncated product is 0
			// to 7, and a draw equal to sForbiddenColor is retried.
			color = ORE_COLORS.values()[(int) (Math.random() * ORE_COLORS.NUM.ordinal())];
		}while (color == Ore.sForbiddenColor);
		
		return color;
	}
	
	public void initOreWithColor(ORE_COLORS color){
		mMatch = false;
		mIsGonnaBeMultiply = -1;
		mIsBombed = false;
		mIsBeingBombed = false;
		setOreColor(color);
		setMultiplier(1);
	}
	
	
	public Ore(){
		initOreWithColor(OreColorWithoutForbidden());
	}
	
	public Ore(ORE_COLORS color){
		initOreWithColor(color);
	}
}
