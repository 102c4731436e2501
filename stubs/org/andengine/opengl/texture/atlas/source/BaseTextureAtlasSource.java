// Stand-in for AndEngine's BaseTextureAtlasSource: position and size of a source inside an atlas.
package org.andengine.opengl.texture.atlas.source;

public abstract class BaseTextureAtlasSource {
	protected int mTextureX;
	protected int mTextureY;
	protected final int mTextureWidth;
	protected final int mTextureHeight;

	public BaseTextureAtlasSource(final int pTextureX, final int pTextureY, final int pTextureWidth, final int pTextureHeight) {
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mTextureWidth = pTextureWidth;
		mTextureHeight = pTextureHeight;
	}

	public int getTextureX() {
		return mTextureX;
	}

	public int getTextureY() {
		return mTextureY;
	}

	public int getTextureWidth() {
		return mTextureWidth;
	}

	public int getTextureHeight() {
		return mTextureHeight;
	}
}
