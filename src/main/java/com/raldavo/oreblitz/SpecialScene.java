/*
 * Base for scene entities that can release their own textures and remove their touch areas from a
 * given scene when asked.
 */
package com.raldavo.oreblitz;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;

public abstract class SpecialScene extends Entity {

	public abstract void clearAllTextures();
	public abstract void clearAllTouch(Scene pScene);
}
