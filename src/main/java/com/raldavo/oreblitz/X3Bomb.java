/*
 * Plays a 27-frame explosion animation and, on ten chosen frames, asks the listener to bomb cells
 * around a table index one at a time. startBombAtIndex stores the index, sets mBombCount to 1 and
 * starts the sprite. Each frame callback calls bombOne, which uses mBombCount as a step counter to
 * pick the next cell. The end of the animation calls done, which hands the bomb back through
 * bombDone on the update thread.
 */
package com.raldavo.oreblitz;

import java.util.Vector;

import org.andengine.audio.sound.Sound;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.debug.Debug;

public class X3Bomb extends Bomb {
	
	/**
	 * Used only in done, to post the completion callback onto the update thread.
	 */
	private OreBlitzActivity mContext;
	
	/**
	 * Table bounds are copied from GamePlayScene at construction; bombOne skips any cell whose row
	 * is outside 0 to height-1 or whose column is outside 0 to width-1.
	 */
	private int mTableWidth;
	private int mTableHeight;
	
    NonTiledAnimatedSprite mBoomSprite;
    SequenceEntityModifier mAction;
    public static TexturePackTextureRegionLibrary sX3SpritesheetTexturePackTextureRegionLibrary;
    Bomb.BombListener mBombListener;
    
    /**
     * Static and shared by all X3Bomb instances; it is played once for each cell bombOne actually
     * hits, so it must be assigned before the first in-bounds hit.
     */
    public static Sound sX3BombSound;
    
    public X3Bomb(OreBlitzActivity pContext, Bomb.BombListener pBombListener) {
    	super();
		mContext = pContext;
    	mBombListener = pBombListener;
        mTableHeight = GamePlayScene.TABLE_HEIGHT;
        mTableWidth = GamePlayScene.TABLE_WIDTH;
    	// With a count of 0 no branch of bombOne matches, so a call before startBombAtIndex
    	// neither reads the null index nor hits anything.
    	this.setVisible(false);
    	this.mBombIndex = null;
    	this.mBombCount = 0;
    }

	@Override
	public void startBombAtIndex(TableIndex pBombIndex) {
		this.mBombIndex = pBombIndex;
    	// Count 1 makes the next bombOne call hit the upper-left neighbour first.
    	this.mBombCount = 1;
    	this.setVisible(true);
		
        // Frames 1 to 27 come from the static library, which must be loaded before any bomb
        // starts.
        Vector<TextureRegion> textureRegions = Utils.TextureRegionsForAnimation("x3_bomb", 1, 27, sX3SpritesheetTexturePackTextureRegionLibrary);
        
        // The negative offset puts the sprite's corner above and to the left of this entity's
        // origin.
        mBoomSprite = new NonTiledAnimatedSprite(-80, -95, 
        		1, 
				textureRegions,
        		sVertexBufferObjectManager,
        		new NonTiledAnimatedSprite.AnimationListener() {

					@Override
					public void onAnimationFrameChanged(
							NonTiledAnimatedSprite pAnimatedSprite) {
						
						int frame = pAnimatedSprite.getCurrentFrameNum();

						// each of these frames hits the next cell around the bomb
						switch (frame) {
						// Ten frames call bombOne, but bombOne has only nine steps; the tenth
						// call, on frame 27, finds mBombCount at 10 and does nothing.
						case 9:
                			bombOne();
                			break;
						case 11:
                			bombOne();
                			break;
                		case 13:
                			bombOne();
                			break;
						case 16:
                			bombOne();
                			break;
                		case 18:
                			bombOne();
                			break;
                		case 20:
                			bombOne();
                			break;
						case 22:
                			bombOne();
                			break;
                		case 24:
                			bombOne();
                			break;
                		case 26:
                			bombOne();
                			break;
                		case 27:
                			bombOne();
                			break;
            			default:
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
		// At 0.0376 per frame, the 27 frames run for about 1.02 in total.
		mBoomSprite.setTimePerFrame(0.0376F);
		mBoomSprite.animate();
	}
	
    /**
     * Counts 1 to 8 walk once around the bomb: down the left column, then the bottom centre, up
     * the right column, then the top centre. Count 9 hits the bomb cell itself. The counter
     * advances even when the target is off the table. For a bomb at row 0, column 0, the step to
     * (-1, -1) is skipped silently and later steps still land on their own frames.
     */
    public void bombOne() {
        if(mBombCount == 1) {
        	mBombCount = mBombCount + 1;
        	if (mBombIndex.row - 1 >= 0 && mBombIndex.row - 1 < mTableHeight &&
        			mBombIndex.column - 1 >= 0 && mBombIndex.column - 1 < mTableWidth) {
        		mBombListener.bombAt(new TableIndex(mBombIndex.row - 1 , mBombIndex.column- 1));
        		// Sound plays only for in-bounds hits, so a bomb on an edge or corner plays it
        		// fewer than nine times.
        		sX3BombSound.play();
        	}
        } else if(mBombCount == 2) {
        	mBombCount = mBombCount + 1;
        	if (mBombIndex.row >= 0 && mBombIndex.row < mTableHeight &&
        			mBombIndex.column - 1 >= 0 && mBombIndex.column - 1< mTableWidth) {
        		mBombListener.bombAt(new TableIndex(mBombIndex.row, mBombIndex.column - 1));
        		sX3BombSound.play();
        	}
        } else if(mBombCount == 3) {
        	mBombCount = mBombCount + 1;
        	if (mBombIndex.row + 1 >= 0 && mBombIndex.row + 1 < mTableHeight &&
        			mBombIndex.column - 1 >= 0 && mBombIndex.column - 1 < mTableWidth) {
        		mBombListener.bombAt(new TableIndex(mBombIndex.row + 1, mBombIndex.column - 1));
        		sX3BombSound.play();
        	}
        } else if(mBombCount == 4) {
        	mBombCount = mBombCount + 1;
        	if (mBombIndex.row + 1 >= 0 && mBombIndex.row + 1 < mTableHeight &&
        			mBombIndex.column >= 0 && mBombIndex.column < mTableWidth) {
        		mBombListener.bombAt(new TableIndex(mBombIndex.row + 1, mBombIndex.column));
        		sX3BombSound.play();
        	}
        } else if(mBombCount == 5) {
        	mBombCount = mBombCount + 1;
        	if (mBombIndex.row + 1 >= 0 && mBombIndex.row + 1 < mTableHeight &&
        			mBombIndex.column + 1 >= 0 && mBombIndex.column + 1 < mTableWidth) {
        		mBombListener.bombAt(new TableIndex(mBombIndex.row + 1, mBombIndex.column + 1));
        		sX3BombSound.play();
        	}
        } else if(mBombCount == 6) {
        	mBombCount = mBombCount + 1;
        	if (mBombIndex.row >= 0 && mBombIndex.row < mTableHeight &&
        			mBombIndex.column + 1 >= 0 && mBombIndex.column + 1 < mTableWidth) {
        		mBombListener.bombAt(new TableIndex(mBombIndex.row, mBombIndex.column + 1));
        		sX3BombSound.play();
        	}
        } else if(mBombCount == 7) {
        	mBombCount = mBombCount + 1;
        	if (mBombIndex.row - 1 >= 0 && mBombIndex.row - 1 < mTableHeight &&
        			mBombIndex.column + 1 >= 0 && mBombIndex.column + 1 < mTableWidth) {
        		mBombListener.bombAt(new TableIndex(mBombIndex.row - 1, mBombIndex.column + 1));
        		sX3BombSound.play();
        	}
        } else if(mBombCount == 8) {
        	mBombCount = mBombCount + 1;
        	if (mBombIndex.row - 1 >= 0 && mBombIndex.row - 1 < mTableHeight &&
        			mBombIndex.column >= 0 && mBombIndex.column < mTableWidth) {
        		mBombListener.bombAt(new TableIndex(mBombIndex.row - 1, mBombIndex.column));
        		sX3BombSound.play();
        	}
        } else if(mBombCount == 9) {
        	mBombCount = mBombCount + 1;
        	if (mBombIndex.row >= 0 && mBombIndex.row < mTableHeight &&
        			mBombIndex.column >= 0 && mBombIndex.column < mTableWidth) {
        		mBombListener.bombAt(new TableIndex(mBombIndex.row, mBombIndex.column));
        		sX3BombSound.play();
        	}
        }
    }
    
    @Override
    public void done() {

		Debug.d("Bomb","Start done");
		// bombOne's hits happen inside the animation callbacks, but bombDone is posted to run
		// later on the update thread. done returns before bombDone runs, and the two log lines
		// bracket only the posting.
		mContext.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				mBombListener.bombDone(X3Bomb.this);
			} 
		});
		Debug.d("Bomb","Finish done");
    }
}
