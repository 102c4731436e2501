/*
 * Plays a cross-shaped blast. A row sprite, a column sprite and a central boom sprite each run 25
 * frames at the same rate. When the boom sprite reports frame 12, bombOne passes every cell in the
 * bomb's row and column to the listener. mPosition, given at construction, only places the
 * sprites, while the index given to startBombAtIndex chooses the cells. The end of the boom
 * animation calls done, which reports back through bombDone on the update thread.
 */
package com.raldavo.oreblitz;

import java.util.Vector;

import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.region.TextureRegion;

public class X4Bomb extends Bomb {
	
	private OreBlitzActivity mContext;
	/**
	 * Screen position: the row sprite follows its y, the column sprite its x, and the boom sprite
	 * sits at offset (-50, -40) from it.
	 */
	private CGPoint mPosition;
	
	private int mTableWidth;
	private int mTableHeight;
	
    NonTiledAnimatedSprite mBoomSprite;
    SequenceEntityModifier mAction;
    public static TexturePackTextureRegionLibrary sX4SpritesheetTexturePackTextureRegionLibrary;
    Bomb.BombListener mBombListener;
    
    public X4Bomb(OreBlitzActivity pContext, CGPoint pPosition, Bomb.BombListener pBombListener) {
    	super();
		mContext = pContext;
		mPosition = pPosition;
    	mBombListener = pBombListener;
        mTableHeight = GamePlayScene.TABLE_HEIGHT;
        mTableWidth = GamePlayScene.TABLE_WIDTH;
    	this.setVisible(false);
    	this.mBombIndex = null;
    	this.mBombCount = 0;
    }

	@Override
	public void startBombAtIndex(TableIndex pBombIndex) {
		this.mBombIndex = pBombIndex;
    	this.mBombCount = 1;
    	this.setVisible(true);
    	
        Vector<TextureRegion> textureRegions =
        		Utils.TextureRegionsForAnimation("x4_bomb_row", 1, 25, sX4SpritesheetTexturePackTextureRegionLibrary);
        
        // x is fixed at 0 and only y follows the bomb; the column sprite below mirrors this with x
        // from the bomb and y fixed at 210.
        NonTiledAnimatedSprite rowSprite = new NonTiledAnimatedSprite(0, 
        		mPosition.y - 2, 
        		1, 
				textureRegions,
        		sVertexBufferObjectManager);
        attachChild(rowSprite);
		rowSprite.setTimePerFrame(0.0282F);
		rowSprite.animate();
		
        textureRegions =
        		Utils.TextureRegionsForAnimation("x4_bomb_column", 1, 25, sX4SpritesheetTexturePackTextureRegionLibrary);
        
        NonTiledAnimatedSprite columnSprite = new NonTiledAnimatedSprite(mPosition.x - 2, 
        		210, 
        		1, 
				textureRegions,
        		sVertexBufferObjectManager);
        attachChild(columnSprite);
		columnSprite.setTimePerFrame(0.0282F);
		columnSprite.animate();
        
        textureRegions =
        		Utils.TextureRegionsForAnimation("x4_bomb_boom", 1, 25, sX4SpritesheetTexturePackTextureRegionLibrary);
        
        // Only this sprite has a listener, so it alone triggers the hit and done; the other two
        // have the same frame count and rate, so they run for the same length of time.
        mBoomSprite = new NonTiledAnimatedSprite(mPosition.x - 50, mPosition.y - 40, 
        		1, 
				textureRegions,
        		sVertexBufferObjectManager,
        		new NonTiledAnimatedSprite.AnimationListener() {

					@Override
					public void onAnimationFrameChanged(
							NonTiledAnimatedSprite pAnimatedSprite) {
						
						int frame = pAnimatedSprite.getCurrentFrameNum();

						switch (frame) {
						// bombOne keeps no counter, so it sweeps the row and column each time this
						// frame is reported.
						case 12:
                			bombOne();
                			break;
						}
					}

					@Override
					public void onAnimationEnded(
							NonTiledAnimatedSprite pAnimatedSprite) {
						done();
					} 
				}
				);
        
        attachChild(mBoomSprite);
		mBoomSprite.setTimePerFrame(0.0282F);
		mBoomSprite.animate();
	}
	
    // clears the whole row and column of the bomb
    public void bombOne() {
        // The bomb's own cell lies in both sweeps, so bombAt receives it twice. On a table 7 high
        // and 9 wide there are 7 + 9 = 16 calls for 15 distinct cells.
        for (int row = 0; row < mTableHeight; row++) {
       		mBombListener.bombAt(new TableIndex(row , mBombIndex.column));
        }
        for (int column = 0; column < mTableWidth; column++) {
    		mBombListener.bombAt(new TableIndex(mBombIndex.row , column));
        }
    }
    
    @Override
    public void done() {

		// Posting defers bombDone until after this animation callback returns.
		mContext.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				mBombListener.bombDone(X4Bomb.this);
			} 
		});
    }
}
