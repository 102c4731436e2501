/*
 * Strikes cells of one column a row at a time, starting at the given index and moving to lower row
 * numbers. The constructor prebuilds one hidden explosion sprite per table row and an animated
 * star, and chains seven 0.18 s moves of the star. bombOne runs when each move starts and once
 * more when the last ends; each call reports one cell to the listener through bombAt and shows the
 * matching explosion. When the next row would be below 0, done is scheduled on the update thread;
 * it stops the animations and reports bombDone.
 */
package com.raldavo.oreblitz;

import java.util.Vector;

import org.andengine.audio.sound.Sound;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.modifier.IModifier;

public class X2Bomb extends Bomb {
	/**
	 * The constructor reads both libraries, so they must be set before the first X2Bomb is
	 * created. The first supplies the explosion frames, the second the star frames.
	 */
	public static TexturePackTextureRegionLibrary sX2SpritesheetTexturePackTextureRegionLibrary;
    public static TexturePackTextureRegionLibrary sOreSpritesheetTexturePackTextureRegionLibrary;

    /**
     * Played by every bombOne call that strikes a cell, so it must be set before a bomb starts.
     */
    public static Sound sX2BombSound;
	
	private OreBlitzActivity mContext;
	
	Vector<NonTiledAnimatedSprite> mBoomSprites;
	NonTiledAnimatedSprite starSprite;
	
	Bomb.BombListener mBombListener;
	
	SequenceEntityModifier mAction;
	
	public X2Bomb(OreBlitzActivity pContext, Bomb.BombListener pBombListener) {
		mContext = pContext;
		
		mBombListener = pBombListener;

		mBoomSprites = new Vector<NonTiledAnimatedSprite>();
		
		for (int i = 0; i< GamePlayScene.TABLE_HEIGHT; i++)
		{
			// One explosion per table row, stacked 64.5 units apart from y 0 and hidden until
			// bombOne shows the one for its step. Each sprite gets its own frame list.
			Vector<TextureRegion> boomTextureRegions = Utils.TextureRegionsForAnimation("x2_bomb", 1, 6,sX2SpritesheetTexturePackTextureRegionLibrary);
			NonTiledAnimatedSprite boomSprite = new NonTiledAnimatedSprite(0,0,1,boomTextureRegions,sVertexBufferObjectManager);
			mBoomSprites.add(boomSprite);
			attachChild(boomSprite);
			boomSprite.setPosition(0, 64.5f * i);
			boomSprite.setVisible(false);
		}

		Vector<TextureRegion> textureRegions = Utils.TextureRegionsForAnimation("x2_idle", 1, 29,sOreSpritesheetTexturePackTextureRegionLibrary);
		starSprite = new NonTiledAnimatedSprite(0,0,-1,textureRegions,sVertexBufferObjectManager);
		attachChild(starSprite);
		starSprite.animate();
		

		// Each step adds 64.5 to the star's y in 0.18 s, the same spacing as the explosion
		// sprites, and strikes one cell as it starts.
		MoveByModifier move1 = new MoveByModifier(
				.18f,0,64.5f,
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
						bombOne();
					}
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					}
				});
		
		MoveByModifier move2 = new MoveByModifier(
				.18f,0,64.5f,
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
						bombOne();
					}
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					}
				});
		
		MoveByModifier move3 = new MoveByModifier(
				.18f,0,64.5f,
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
						bombOne();
					}
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					}
				});
		
		MoveByModifier move4 = new MoveByModifier(
				.18f,0,64.5f,
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
						bombOne();
					}
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					}
				});
		
		MoveByModifier move5 = new MoveByModifier(
				.18f,0,64.5f,
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
						bombOne();
					}
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					}
				});
		
		MoveByModifier move6 = new MoveByModifier(
				.18f,0,64.5f,
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
						bombOne();
					}
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					}
				});
		
		MoveByModifier move7 = new MoveByModifier(
				.18f,0,64.5f,
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
						bombOne();
					}
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						// The last step also strikes when it ends, so the seven steps make eight
						// bombOne calls in all.
						bombOne();
					}
				});
		
		// Built once here and registered again by every startBombAtIndex.
		mAction = new SequenceEntityModifier(move1,move2,move3,move4,move5,move6,move7);
		
		this.setVisible(false);
		
		// bombOne dereferences mBombIndex, so it must not run before startBombAtIndex sets the
		// target.
		mBombIndex = null;
		
		mBombCount = 0;
	}
	
	@Override
	public void startBombAtIndex(TableIndex pIndex) {
		mBombIndex = pIndex;
		// With mBombCount at 1, the first bombOne strikes pIndex.row itself, because the row hit
		// is row - count + 1.
		mBombCount = 1;// start with where the pIndex is

		// The star restarts at 10,10 with only mAction attached, so each run moves it from the
		// same place.
		starSprite.setPosition(10,10);
		starSprite.clearEntityModifiers();
		starSprite.registerEntityModifier(mAction);
		
		this.setVisible(true);
	}
	
	// Bombs the next cell upward, or finishes once past the top row
	public void bombOne() {
		// Starting at row 2, the calls hit rows 2, 1 and 0 with explosion sprites 0, 1 and 2. The
		// fourth call finds 2 - 4 + 1 = -1 and schedules done instead of striking.
		if (mBombIndex.row - mBombCount + 1 < 0) {
			mContext.runOnUpdateThread(new Runnable(){
    			
				@Override public void run() {
					done();
				}
    			
            });
			return;
		}

		mBombListener.bombAt(new TableIndex(mBombIndex.row - mBombCount + 1, mBombIndex.column));
		// Explosion count - 1 sits 64.5 × (count - 1) below the first one, matching how far the
		// star has moved by this call.
		NonTiledAnimatedSprite boomSprite = mBoomSprites.get(mBombCount-1);
		boomSprite.clearEntityModifiers();
		boomSprite.animate();
		boomSprite.setVisible(true);
		mBombCount++;
		
		X2Bomb.sX2BombSound.play();
	}
	
	@Override
	public void done() {
		starSprite.clearEntityModifiers();
		for (int i = 0; i< mBoomSprites.size(); i++) {
			NonTiledAnimatedSprite boomSprite = mBoomSprites.get(i);
			boomSprite.clearEntityModifiers();
		}
		mBoomSprites.removeAllElements();
		
		clearEntityModifiers();
		
		mBombListener.bombDone(this);
	}
}
