/*
 * Shows a full-screen background and a centred loading label, then asks the activity to switch to
 * the requested scene, passing along mInfo. The constructor builds both sprites and calls
 * unloadUnusedTextures. onManagedDraw moves through INIT, READY and LOADING, one step per draw.
 * The switch is therefore requested once, on the second draw, after the loading screen has been
 * drawn at least once. unloadResources releases the two texture names the constructor used.
 */
package com.raldavo.oreblitz;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.util.GLState;

public class LoadingScene extends ManagedResourceScene {
	enum LoadingStates {
		INIT,
		READY,
		LOADING
	}
	
	/**
	 * Advanced only by onManagedDraw, one step per frame, and never goes back once it reaches
	 * LOADING.
	 */
	LoadingScene.LoadingStates mLoadingState;
    
	// Store context
	OreBlitzActivity mContext;
	
	// Info of next scene
	OreBlitzActivity.Scenes mScenes;
	Object mInfo;

	String loadingBgName = null;

	
	public LoadingScene(
			OreBlitzActivity pContext,
			String pLoadingBgName,
			OreBlitzActivity.Scenes pScenes,
			Object pInfo) {
		
		mContext = pContext;
		loadingBgName = pLoadingBgName;
		mInfo = pInfo;
		mLoadingState = LoadingScene.LoadingStates.INIT;
		mScenes = pScenes;
		
		Sprite backgroundSprite = new Sprite(0, 0, TextureRegionFactory.extractFromTexture(mContext.getTexture(loadingBgName)), mContext.getVertexBufferObjectManager());
		attachChild(backgroundSprite);

        Sprite loadingSprite = new Sprite(0, 0, TextureRegionFactory.extractFromTexture(mContext.getTexture("gfx/loading_label.png")), mContext.getVertexBufferObjectManager());
        attachChild(loadingSprite);
        
        // Centres the label on a 480 by 800 layout; for example, a label 200 wide and 60 high
        // lands at x 140, y 370.
        loadingSprite.setX((480 - loadingSprite.getWidthScaled()) / 2);
        loadingSprite.setY((800 - loadingSprite.getHeightScaled()) / 2);
        // wait for next onManagedDraw()
        
        mContext.unloadUnusedTextures();
        
		// Free unneccessary textures to make room for loading
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		super.onManagedDraw(pGLState, pCamera);

		// The first draw only arms READY, so the frame showing the loading screen finishes before
		// the scene change is requested.
		if (mLoadingState == LoadingScene.LoadingStates.INIT) {
			// When this scene is displayed
			mLoadingState = LoadingStates.READY;
		} else if (mLoadingState == LoadingScene.LoadingStates.READY) {
			// At the next onDraw() (the next frame), actually do the loading
			mLoadingState = LoadingScene.LoadingStates.LOADING;
			// The state is set to LOADING first, so no later frame matches either branch and
			// changeSceneTo is called only once.
			mContext.changeSceneTo(mScenes, mInfo);
		}
	}

	@Override
	public void startScene() {
	}

	@Override
	public void loadResources() {}
	
	@Override
	public void unloadResources() {
		// Releases the same two names taken in the constructor: the background passed in and the
		// fixed loading label.
		mContext.dontUseTexture(loadingBgName);
		mContext.dontUseTexture("gfx/loading_label.png");
	}

}
