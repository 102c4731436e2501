/*
 * Shows leaderboard rows as slot displays on one layer inside a clipping entity, ordered by weekly
 * or all-time score and ranked from 1. showWeekly and showAllTime heap-sort mSlots and switch
 * every slot to that score. updatePosition then turns each slot's index into its position and
 * rank. With more than four slots, touches go to a ScrollDetector whose callbacks move the layer
 * by the dragged distance. After release, onManagedUpdate keeps moving the layer, using the last
 * distance as a speed that decays to zero, and limitHeight clamps the layer after every move.
 */
package com.raldavo.oreblitz;

import android.graphics.Rect;

import java.util.Vector;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.debug.Debug;

public class LeaderBoardDisplay extends Sprite implements ScrollDetector.IScrollDetectorListener{

	/**
	 * The order of this vector is the display order. Sorting reorders it, and updatePosition maps
	 * each index to a position and a rank.
	 */
	private Vector<LeaderBoardSlotDisplay> mSlots = new Vector<LeaderBoardSlotDisplay>();
	/**
	 * Holds the last reported scroll distance, which becomes the glide speed for each frame after
	 * release.
	 */
	private float mVelocity = 0.0f;
	/**
	 * True between scroll start and scroll finish, and while it is set onManagedUpdate does not
	 * glide.
	 */
	private boolean isScrolling = false;
	private ScrollDetector mScrollDetector = new ScrollDetector(this);
	/**
	 * Holds every slot, and scrolling moves only this layer's Y, never the slots themselves.
	 */
	private Entity leaderBoardSlotLayer;
	private ClippingEntity mSlotMask = new ClippingEntity(0, 0, 20, 18, 425, 378);
	
	public LeaderBoardDisplay(Vector<LeaderBoardRecord> pLeaderBoard,
			OnlineMenuScene pOnlineMenuScene,
			TexturePackTextureRegionLibrary pMenuComponentSpritesheetTexturePackTextureRegionLibrary,
			float pX, float pY, TextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		
		//Make the mask
		attachChild(mSlotMask);
		
		leaderBoardSlotLayer = new Entity();
		mSlotMask.attachChild(leaderBoardSlotLayer);
		
		//Make all the slot records
		int leaderBoardSize = pLeaderBoard.size();
		Rect validRect = new Rect();
		// The rectangle spans 20,17 to 420,395 from the display's own position and is passed
		// unchanged to every slot.
		validRect.set((int)pX+20, (int)pY+17, (int)pX+420, (int)pY+395);
		
		for (int leaderBoardIndex = 0; leaderBoardIndex < leaderBoardSize; leaderBoardIndex++) {
			LeaderBoardSlotDisplay slot = new LeaderBoardSlotDisplay(pLeaderBoard.get(leaderBoardIndex),validRect,pOnlineMenuScene,pMenuComponentSpritesheetTexturePackTextureRegionLibrary);
			leaderBoardSlotLayer.attachChild(slot);
			
			mSlots.add(slot);
		}
		
		showWeekly();
	}
	
	public void resetAllWeeklyScore() {
		int leaderBoardSize = mSlots.size();
		for (int leaderBoardIndex = 0; leaderBoardIndex < leaderBoardSize; leaderBoardIndex++) {
			mSlots.get(leaderBoardIndex).resetWeeklyScore();
		}
		// Slots are not sorted again here; only their positions and ranks are set again.
		updatePosition();
	}
	
	public void clearAllProfilePicture() {
		int leaderBoardSize = mSlots.size();
		for (int leaderBoardIndex = 0; leaderBoardIndex < leaderBoardSize; leaderBoardIndex++) {
			mSlots.get(leaderBoardIndex).clearProfilePictures();
		}
	}
	
	public void showWeekly() {
		//Sort by weekly high score
		sortByWeeklyScore();
		
		int leaderBoardSize = mSlots.size();
		for (int leaderBoardIndex = 0; leaderBoardIndex < leaderBoardSize; leaderBoardIndex++)
			mSlots.get(leaderBoardIndex).showWeekly();
		
		updatePosition();
	}
	
	public void showAllTime() {
		//Sort by Alltime High Score
		sortByAllTimeHighScore();
		
		int leaderBoardSize = mSlots.size();
		for (int leaderBoardIndex = 0; leaderBoardIndex < leaderBoardSize; leaderBoardIndex++)
			mSlots.get(leaderBoardIndex).showAllTime();
		
		updatePosition();
	}
	
	private void updatePosition() {
		int leaderBoardSize = mSlots.size();
		for (int leaderBoardIndex = 0; leaderBoardIndex < leaderBoardSize; leaderBoardIndex++) {
			// Slots sit 92 apart starting at y 25, so index 3 gets y 301 and rank 4.
			mSlots.get(leaderBoardIndex).setPosition(25, leaderBoardIndex*92+25);
			mSlots.get(leaderBoardIndex).setRank(leaderBoardIndex+1);
		}
		
		// Four or fewer slots never scroll, because onAreaTouched only scrolls above four, and
		// only in that case is swallow touch turned on for each slot.
		if (leaderBoardSize <= 4) {
			for (LeaderBoardSlotDisplay display : mSlots) {
				display.setSwallowTouch(true);
			}
		}
	}
	
	
	private void limitHeight() {
		float currentY = leaderBoardSlotLayer.getY();
		
		// Keeps the layer's Y between 368 minus 92 per slot and 0. With six slots, Y stays between
		// -184 and 0. With four or fewer slots the bounds meet or cross, so Y is always 0.
		currentY = Math.min(Math.max(currentY, 368 - mSlots.size()*92), 0) ;
		
		leaderBoardSlotLayer.setY(currentY);
	}
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		
		// Gliding runs only after a scroll has finished and only while the velocity is not zero.
		if (isScrolling || mVelocity == 0.0f)
			return ;
		
		// The step is taken per frame and is not scaled by elapsed time, so a velocity of 10 moves
		// the layer 5 on each frame.
		leaderBoardSlotLayer.setY(leaderBoardSlotLayer.getY()+(mVelocity)/2.0f);
		
		limitHeight();
		
		
		// The velocity moves toward zero by 40 per second and is clamped to exactly 0, which lets
		// the equality check below end the glide. From 10 at 60 frames per second, this takes
		// about 15 frames.
		if (mVelocity < 0) {
			mVelocity = Math.min(mVelocity+pSecondsElapsed*40, 0);
		}
		else {
			mVelocity = Math.max(mVelocity-pSecondsElapsed*40, 0);
		}
		
		if (mVelocity == 0.0f) {
			int leaderBoardSize = mSlots.size();
			for (int leaderBoardIndex = 0; leaderBoardIndex < leaderBoardSize; leaderBoardIndex++)
				mSlots.get(leaderBoardIndex).restoreWeeklyRecordButton();
		}
	}
	
	void exchangeObjectInVector(Vector<LeaderBoardSlotDisplay> vector, int aIndex, int bIndex){
		LeaderBoardSlotDisplay tmpRecord;
		
		// Vector.set returns the element it replaced, so the swap needs one get and two sets.
		tmpRecord = vector.set(aIndex,vector.get(bIndex));
		vector.set(bIndex,tmpRecord);
	}
	
	//Heap sort on a min-heap, which leaves the highest score first
	public void sortByAllTimeHighScore() {
		if (mSlots.size() >1) {
			heapifyByAllTimeHighScore();
			
			// Each pass moves the smallest remaining score, which sits at the heap root, to the
			// end of the unsorted part, then sifts the new root down over indexes 0 to endIndex -
			// 1. Heap sort is not stable, so slots with equal scores can change order from one
			// sort to the next.
			for (int endIndex = mSlots.size()-1; endIndex > 0; endIndex--){
				exchangeObjectInVector(mSlots, 0, endIndex);
				
				siftDownByAllTimeHighScore(0, endIndex - 1);
			}
		}
	}
	
	void heapifyByAllTimeHighScore() {
		// (size - 2) / 2 is the last index that has a child, so with six slots the sift starts at
		// index 2, then 1, then 0.
		for (int startIndex = (mSlots.size() - 2) / 2; startIndex >= 0; startIndex--) {
			siftDownByAllTimeHighScore(startIndex, mSlots.size()-1);
		}
	}
	
	void siftDownByAllTimeHighScore(int startSiftIndex, int endSiftIndex ){
		for (int rootIndex = startSiftIndex ; rootIndex*2+1 <= endSiftIndex ; ) {
			int childIndex = rootIndex*2+1;
			int swapIndex = rootIndex;
			
			// The comparisons are strict, so a root stays in place when a child has an equal
			// score, and the smallest of the root and its two children ends up on top.
			if (mSlots.get(swapIndex).getAllTimeHighScore() > mSlots.get(childIndex).getAllTimeHighScore())
				swapIndex = childIndex;
			
			if (childIndex+1 <= endSiftIndex && mSlots.get(swapIndex).getAllTimeHighScore() > mSlots.get(childIndex+1).getAllTimeHighScore())
				swapIndex = childIndex+1;
			
			if (swapIndex == rootIndex)
				break;
			else
			{
				exchangeObjectInVector(mSlots, rootIndex, swapIndex);
				rootIndex = swapIndex;
			}
		}
	}
	
	/**
	 * Same min-heap sort as sortByAllTimeHighScore, but keyed on each slot's weekly high score.
	 */
	void sortByWeeklyScore() {
		if (mSlots.size() >1) {
			heapifyByWeeklyScore();
			
			for (int endIndex = mSlots.size()-1; endIndex > 0; endIndex--){
				exchangeObjectInVector(mSlots, 0, endIndex);
				
				siftDownByWeeklyScore(0, endIndex - 1);
			}
		}
	}
	
	void heapifyByWeeklyScore() {
		for (int startIndex = (mSlots.size() - 2) / 2; startIndex >= 0; startIndex--) {
			siftDownByWeeklyScore(startIndex, mSlots.size()-1);
		}
	}
	
	void siftDownByWeeklyScore(int startSiftIndex, int endSiftIndex ){
		for (int rootIndex = startSiftIndex ; rootIndex*2+1 <= endSiftIndex ; ) {
			int childIndex = rootIndex*2+1;
			int swapIndex = rootIndex;
			
			if (mSlots.get(swapIndex).getWeeklyHighScore() > mSlots.get(childIndex).getWeeklyHighScore())
				swapIndex = childIndex;
			
			if (childIndex+1 <= endSiftIndex && mSlots.get(swapIndex).getWeeklyHighScore() > mSlots.get(childIndex+1).getWeeklyHighScore())
				swapIndex = childIndex+1;
			
			if (swapIndex == rootIndex)
				break;
			else
			{
				exchangeObjectInVector(mSlots, rootIndex, swapIndex);
				rootIndex = swapIndex;
			}
		}
	}
	
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		// Returns false, so the touch is never reported as handled, whether or not it scrolled.
		if (mSlots.size() > 4)
			mScrollDetector.onTouchEvent(pSceneTouchEvent);
		return false;
	}

	@Override
	public void onScrollStarted(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		Debug.d("SCROLL", "onScrollStarted: "+pDistanceY);
		leaderBoardSlotLayer.setY(leaderBoardSlotLayer.getY() + pDistanceY);
		limitHeight();
		
		mVelocity = pDistanceY;
		
		isScrolling = true;
		
		int leaderBoardSize = mSlots.size();
		for (int leaderBoardIndex = 0; leaderBoardIndex < leaderBoardSize; leaderBoardIndex++)
			mSlots.get(leaderBoardIndex).restoreWeeklyRecordButton();
	}

	@Override
	public void onScroll(ScrollDetector pScollDetector, int pPointerID, float pDistanceX, float pDistanceY) {
		Debug.d("SCROLL", "onScroll: "+pDistanceY);
		leaderBoardSlotLayer.setY(leaderBoardSlotLayer.getY() + pDistanceY);
		limitHeight();
		// Each drag event overwrites the velocity, so the glide after release starts from the last
		// reported distance.
		mVelocity = pDistanceY;
		
		isScrolling = true;

	}

	@Override
	public void onScrollFinished(ScrollDetector pScollDetector, int pPointerID,
			float pDistanceX, float pDistanceY) {
		Debug.d("SCROLL", "onScrollFinished: "+pDistanceY);
		
		// mVelocity is not reset here, so the last onScroll distance becomes the glide speed in
		// onManagedUpdate.
		leaderBoardSlotLayer.setY(leaderBoardSlotLayer.getY() + pDistanceY);
		limitHeight();
		
		isScrolling = false;
		
	}

}
