// Stand-in for AndEngine's TextureRegion (no UVs): texture, position, size and the name it was loaded under.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {
	protected final ITexture mTexture;
	protected final float mTextureX;
	protected final float mTextureY;
	protected final float mTextureWidth;
	protected final float mTextureHeight;
	protected final boolean mRotated;
	protected final String mName;

	public TextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pTextureWidth, final float pTextureHeight, final boolean pRotated, final String pName) {
		mTexture = pTexture;
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mTextureWidth = pTextureWidth;
		mTextureHeight = pTextureHeight;
		mRotated = pRotated;
		mName = pName;
	}

	@Override
	public ITexture getTexture() {
		return mTexture;
	}

	public float getTextureX() {
		return mTextureX;
	}

	public float getTextureY() {
		return mTextureY;
	}

	// A region stored rotated in its texture shows with width and height swapped.
	@Override
	public float getWidth() {
		return mRotated ? mTextureHeight : mTextureWidth;
	}

	@Override
	public float getHeight() {
		return mRotated ? mTextureWidth : mTextureHeight;
	}

	@Override
	public String getName() {
		return mName;
	}
}
