// Stand-in for AndEngine's IEntity (no rendering): a node of the scene tree.
package org.andengine.entity;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.opengl.util.GLState;

public interface IEntity extends IUpdateHandler {
	public IEntity getParent();

	public void setParent(final IEntity pEntity);

	public int getChildCount();

	public IEntity getChildByIndex(final int pIndex);

	public boolean detachSelf();

	public float getX();

	public float getY();

	public void setPosition(final float pX, final float pY);

	public void setScale(final float pScale);

	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY);

	public void setColor(final float pRed, final float pGreen, final float pBlue);

	public void setAlpha(final float pAlpha);

	public boolean isVisible();

	public void setVisible(final boolean pVisible);

	/** Returns a new array {x, y}. */
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY);

	/** Returns a new array {x, y}. */
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY);

	public void onDraw(final GLState pGLState, final Camera pCamera);
}
