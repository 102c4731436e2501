/*
 * Plays a four-part explosion over the whole table in which every ore cell is pushed away from the
 * centre and then bombed. startBombAtIndex starts part one and draws a random start frame and
 * duration for each cell. Each part's frame callback turns its local frame into a global frame
 * number and calls updateOrePositions. Each part's end builds the next part, and part four ends in
 * done. The stored index does not affect which cells are hit.
 */
package com.raldavo.oreblitz;

import java.util.Vector;

import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.debug.Debug;

public class X5Bomb extends Bomb {
	
	private OreBlitzActivity mContext;
	
	private int mTableWidth;
	private int mTableHeight;
	
    NonTiledAnimatedSprite mBoomSprite;
    SequenceEntityModifier mAction;
    public static TexturePackTextureRegionLibrary sX5_1SpritesheetTexturePackTextureRegionLibrary;
    public static TexturePackTextureRegionLibrary sX5_2SpritesheetTexturePackTextureRegionLibrary;
    public static TexturePackTextureRegionLibrary sX5_3SpritesheetTexturePackTextureRegionLibrary;
    public static TexturePackTextureRegionLibrary sX5_4SpritesheetTexturePackTextureRegionLibrary;
    
    private GamePlayScene mGamePlayScene;
    
    Bomb.BombListener mBombListener;
    
    /**
     * Per-cell schedule in global frames: mStartFrames holds when a cell starts moving and
     * mLengthFrames how many frames the move takes. A start of 100 marks a cell already bombed.
     */
    private int[][] mStartFrames;
    private int[][] mLengthFrames;
    
    public X5Bomb(OreBlitzActivity pContext, GamePlayScene pGamePlayScene, Bomb.BombListener pBombListener) {
    	super();
		mContext = pContext;
		mGamePlayScene = pGamePlayScene;
    	mBombListener = pBombListener;
        mTableHeight = GamePlayScene.TABLE_HEIGHT;
        mTableWidth = GamePlayScene.TABLE_WIDTH;
        // Sized once from the table constants; every startBombAtIndex refills them.
        mStartFrames = new int[mTableHeight][mTableWidth];
        mLengthFrames = new int[mTableHeight][mTableWidth];
    	this.setVisible(false);
    	this.mBombIndex = null;
    	this.mBombCount = 0;
    }

	@Override
	public void startBombAtIndex(TableIndex pBombIndex) {
		this.mBombIndex = pBombIndex;
    	this.mBombCount = 1;
    	this.setVisible(true);
		
        Vector<TextureRegion> textureRegions = Utils.TextureRegionsForAnimation("x5_bomb", 1, 20, sX5_1SpritesheetTexturePackTextureRegionLibrary);
        
        mBoomSprite = new NonTiledAnimatedSprite(0, 0, 
        		1, 
				textureRegions,
        		sVertexBufferObjectManager,
        		new NonTiledAnimatedSprite.AnimationListener() {

					@Override
					public void onAnimationFrameChanged(
							NonTiledAnimatedSprite pAnimatedSprite) {
						// Adding 1 puts part one on the same numbering as the
						// updateOrePositions(1) call. The later parts add 21, 31 and 40 in total,
						// so their frames continue from there.
						int globalFrame = pAnimatedSprite.getCurrentFrameNum()+1;
		            	
		            	updateOrePositions(globalFrame);
					}

					@Override
					public void onAnimationEnded(
							NonTiledAnimatedSprite pAnimatedSprite) {
		            	// Each part's end starts the next: one leads to two here, two to three,
		            	// three to four, and four to done.
		            	animateSecondPart();
					} 
				}
				);
        mBoomSprite.setScale(2.0f);
        attachChild(mBoomSprite);
		mBoomSprite.setTimePerFrame(0.03357143F);
		mBoomSprite.animate();
		
		// each cell starts flying away at a random frame and takes a random number of frames
		for (int row = 0; row < mTableHeight; row++) {
            for (int column = 0; column < mTableWidth; column++) {

            	// Truncating Math.random() * 30 + 5 gives starts from 5 to 34, and lengths come
            	// out from 5 to 13. The latest finish, 34 + 13 = 47, falls inside the last part's
            	// frames 40 to 52.
            	int startframe = (int) (Math.random() * 30 + 5);
            	mStartFrames[row][column] = startframe;
            	int lengthframe = (int) (Math.random() * 9 + 5);
            	mLengthFrames[row][column] = lengthframe;
            }
        }
        // This call must follow the loop because it reads the arrays just filled. At frame 1 no
        // cell has started yet, since every start is at least 5.
        updateOrePositions(1);
	}
	
	void animateSecondPart() {
    	// The finished part is detached before mBoomSprite is replaced, so only one part is
    	// attached at a time.
    	detachChild(mBoomSprite);
    	
        Vector<TextureRegion> textureRegions =
        		Utils.TextureRegionsForAnimation("x5_bomb", 21, 30, sX5_2SpritesheetTexturePackTextureRegionLibrary);
        
        mBoomSprite = new NonTiledAnimatedSprite(0, 0, 
        		1, 
				textureRegions,
        		sVertexBufferObjectManager,
        		new NonTiledAnimatedSprite.AnimationListener() {

					@Override
					public void onAnimationFrameChanged(
							NonTiledAnimatedSprite pAnimatedSprite) {
						int globalFrame = pAnimatedSprite.getCurrentFrameNum()+1 + 20;
		            	
		            	updateOrePositions(globalFrame);
					}

					@Override
					public void onAnimationEnded(
							NonTiledAnimatedSprite pAnimatedSprite) {
						animateThirdPart();
					} 
				}
				);
        
        mBoomSprite.setScale(2.0f);
        attachChild(mBoomSprite);
		mBoomSprite.animate();
		
		// Applies this part's first global frame at once, as startBombAtIndex does with frame 1.
		updateOrePositions(21);
	}
	
	void animateThirdPart() {
    	detachChild(mBoomSprite);
    	
        Vector<TextureRegion> textureRegions =
        		Utils.TextureRegionsForAnimation("x5_bomb", 31, 39, sX5_3SpritesheetTexturePackTextureRegionLibrary);
        
        mBoomSprite = new NonTiledAnimatedSprite(0, 0, 
        		1, 
				textureRegions,
        		sVertexBufferObjectManager,
        		new NonTiledAnimatedSprite.AnimationListener() {

					@Override
					public void onAnimationFrameChanged(
							NonTiledAnimatedSprite pAnimatedSprite) {
						int globalFrame = pAnimatedSprite.getCurrentFrameNum()+1 + 30;
		            	
		            	updateOrePositions(globalFrame);
					}

					@Override
					public void onAnimationEnded(
							NonTiledAnimatedSprite pAnimatedSprite) {
						animateFourthPart();
					} 
				}
				);
        
        mBoomSprite.setScale(2.0f);
        attachChild(mBoomSprite);
		mBoomSprite.animate();
		
		updateOrePositions(31);
	}
	
	void animateFourthPart() {
    	detachChild(mBoomSprite);
    	
        Vector<TextureRegion> textureRegions =
        		Utils.TextureRegionsForAnimation("x5_bomb", 40, 52, sX5_4SpritesheetTexturePackTextureRegionLibrary);
        
        mBoomSprite = new NonTiledAnimatedSprite(0, 0, 
        		1, 
				textureRegions,
        		sVertexBufferObjectManager,
        		new NonTiledAnimatedSprite.AnimationListener() {

					@Override
					public void onAnimationFrameChanged(
							NonTiledAnimatedSprite pAnimatedSprite) {
						int globalFrame = pAnimatedSprite.getCurrentFrameNum()+1 + 39;
		            	
		            	updateOrePositions(globalFrame);
					}

					@Override
					public void onAnimationEnded(
							NonTiledAnimatedSprite pAnimatedSprite) {
		            	// Only part four ends in done; the earlier parts chain to the next part
		            	// instead.
		            	done();
					} 
				}
				);
        
        mBoomSprite.setScale(2.0f);
        attachChild(mBoomSprite);
		mBoomSprite.animate();
		
		updateOrePositions(40);
	}
	
	/**
	 * Example: a cell with start 10 and length 8 is left alone before frame 10, is moved 0.5 of
	 * the way at frame 14, and is bombed at frame 18, when the fraction reaches 1.
	 */
	void updateOrePositions(int currentFrameNum) {
        for (int row = 0; row < mTableHeight; row++) {
            for (int column = 0; column < mTableWidth; column++) {
            	if (currentFrameNum < mStartFrames[row][column]) {
            		continue;
            	}
            	// The float cast makes the division fractional, so 4 / 8 gives 0.5 rather than 0;
            	// the cap keeps late frames at exactly 1.
            	float percentMove = Math.min(
            			((float)currentFrameNum - mStartFrames[row][column])/mLengthFrames[row][column],
            			1);
            	if (percentMove>=1) {
            		// push the start frame out of reach so the cell is bombed only once
            		mStartFrames[row][column] = 100;
            		mBombListener.bombAt(new TableIndex(row, column));
            	} else {
            		// The fraction passed here lies in [0, 1) and is 0 on the cell's start frame.
            		mGamePlayScene.moveOreFarFromCenter(row, column, percentMove);
            	}
            }
        }
	}
	
    @Override
    public void done() {

		Debug.d("Bomb","Start done");
		// bombDone is posted to the update thread, so it runs after the last part's animation
		// callback has returned.
		mContext.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				mBombListener.bombDone(X5Bomb.this);
			} 
		});
		Debug.d("Bomb","Finish done");
    }
}
