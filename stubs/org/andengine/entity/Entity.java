// Stand-in for AndEngine's Entity (no rendering): tree, transform, look, modifiers, and the update and draw passes.
package org.andengine.entity;

import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;

public class Entity implements IEntity {
	protected float mX;
	protected float mY;
	protected float mScaleX = 1;
	protected float mScaleY = 1;
	protected float mScaleCenterX;
	protected float mScaleCenterY;
	private float mAlpha = 1;
	private boolean mVisible = true;
	private boolean mIgnoreUpdate;

	private IEntity mParent;
	private final ArrayList<IEntity> mChildren = new ArrayList<IEntity>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

	public Entity() {
		this(0, 0);
	}

	public Entity(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public IEntity getParent() {
		return mParent;
	}

	@Override
	public void setParent(final IEntity pEntity) {
		mParent = pEntity;
	}

	/** Attach order is draw order: the last attached is on top. */
	public void attachChild(final IEntity pEntity) {
		mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	public boolean detachChild(final IEntity pEntity) {
		if (pEntity == null || !mChildren.remove(pEntity)) {
			return false;
		}
		pEntity.setParent(null);
		return true;
	}

	public void detachChildren() {
		for (final IEntity child : mChildren) {
			child.setParent(null);
		}
		mChildren.clear();
	}

	@Override
	public boolean detachSelf() {
		final IEntity parent = mParent;
		return parent instanceof Entity && ((Entity) parent).detachChild(this);
	}

	@Override
	public int getChildCount() {
		return mChildren.size();
	}

	@Override
	public IEntity getChildByIndex(final int pIndex) {
		return mChildren.get(pIndex);
	}

	// Transform, relative to the parent; scale is applied about the scale centre (local coordinates)

	@Override
	public float getX() {
		return mX;
	}

	@Override
	public float getY() {
		return mY;
	}

	public void setX(final float pX) {
		mX = pX;
	}

	public void setY(final float pY) {
		mY = pY;
	}

	@Override
	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	@Override
	public void setScale(final float pScale) {
		mScaleX = pScale;
		mScaleY = pScale;
	}

	public void setScaleCenterX(final float pScaleCenterX) {
		mScaleCenterX = pScaleCenterX;
	}

	public void setScaleCenterY(final float pScaleCenterY) {
		mScaleCenterY = pScaleCenterY;
	}

	@Override
	public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
		mScaleCenterX = pScaleCenterX;
		mScaleCenterY = pScaleCenterY;
	}

	@Override
	public float[] convertLocalToSceneCoordinates(final float pX, final float pY) {
		final float parentX = mX + mScaleCenterX + (pX - mScaleCenterX) * mScaleX;
		final float parentY = mY + mScaleCenterY + (pY - mScaleCenterY) * mScaleY;
		return mParent == null ? new float[] { parentX, parentY } : mParent.convertLocalToSceneCoordinates(parentX, parentY);
	}

	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		final float[] parent = mParent == null ? new float[] { pX, pY } : mParent.convertSceneToLocalCoordinates(pX, pY);
		parent[0] = mScaleCenterX + (parent[0] - mX - mScaleCenterX) / mScaleX;
		parent[1] = mScaleCenterY + (parent[1] - mY - mScaleCenterY) / mScaleY;
		return parent;
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	/** An invisible entity is not drawn but still updates and can still be hit. */
	@Override
	public void setVisible(final boolean pVisible) {
		mVisible = pVisible;
	}

	public float getAlpha() {
		return mAlpha;
	}

	@Override
	public void setAlpha(final float pAlpha) {
		mAlpha = pAlpha;
	}

	/** Nothing is drawn, so the tint has no effect. */
	@Override
	public void setColor(final float pRed, final float pGreen, final float pBlue) {
	}

	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		mEntityModifiers.add(pEntityModifier);
	}

	/** Removes it without calling its listener. */
	public boolean unregisterEntityModifier(final IEntityModifier pEntityModifier) {
		return mEntityModifiers.remove(pEntityModifier);
	}

	/** Removes them all without calling any listener. */
	public void clearEntityModifiers() {
		mEntityModifiers.clear();
	}

	public int getEntityModifierCount() {
		return mEntityModifiers.size();
	}

	/** No update handler is ever registered on an entity here, so there are none to clear. */
	public void clearUpdateHandlers() {
	}

	public void setIgnoreUpdate(final boolean pIgnoreUpdate) {
		mIgnoreUpdate = pIgnoreUpdate;
	}

	@Override
	public final void onUpdate(final float pSecondsElapsed) {
		if (!mIgnoreUpdate) {
			onManagedUpdate(pSecondsElapsed);
		}
	}

	/**
	 * Modifiers (last registered first), then children. Each pass works on a copy, so callbacks may
	 * attach, detach, register or clear; what is removed meanwhile is skipped and what is added waits
	 * for the next frame. A modifier that finishes is removed at once.
	 */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		if (!mEntityModifiers.isEmpty()) {
			final IEntityModifier[] modifiers = mEntityModifiers.toArray(new IEntityModifier[mEntityModifiers.size()]);
			for (int i = modifiers.length - 1; i >= 0; i--) {
				final IEntityModifier modifier = modifiers[i];
				if (mEntityModifiers.contains(modifier)) {
					modifier.onUpdate(pSecondsElapsed, this);
					if (modifier.isFinished()) {
						mEntityModifiers.remove(modifier);
					}
				}
			}
		}
		if (!mChildren.isEmpty()) {
			for (final IEntity child : mChildren.toArray(new IEntity[mChildren.size()])) {
				if (child.getParent() == this) {
					child.onUpdate(pSecondsElapsed);
				}
			}
		}
	}

	@Override
	public final void onDraw(final GLState pGLState, final Camera pCamera) {
		if (mVisible) {
			onManagedDraw(pGLState, pCamera);
		}
	}

	/** Nothing is rendered; the pass goes down to the visible children in draw order. */
	protected void onManagedDraw(final GLState pGLState, final Camera pCamera) {
		for (int i = 0; i < mChildren.size(); i++) {
			mChildren.get(i).onDraw(pGLState, pCamera);
		}
	}

	/** Overridden by the game; nothing here calls it. */
	public void reset() {
	}
}
