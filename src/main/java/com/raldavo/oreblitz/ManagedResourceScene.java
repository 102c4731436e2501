/*
 * Base for scenes whose textures are loaded, started and released through three hooks.
 */
package com.raldavo.oreblitz;

import org.andengine.entity.scene.Scene;

public abstract class ManagedResourceScene extends Scene {
	public abstract void startScene();
	public abstract void loadResources();
	public abstract void unloadResources();
}
