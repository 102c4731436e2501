// Stand-in for AndEngine's TextureRegion (no UVs): texture, size and the name it was loaded under.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {
	private final ITexture mTexture;
	private final float mWidth;
	private final float mHeight;
	private final String mName;

	public TextureRegion(final ITexture pTexture, final float pWidth, final float pHeight, final String pName) {
		mTexture = pTexture;
		mWidth = pWidth;
		mHeight = pHeight;
		mName = pName;
	}

	@Override
	public ITexture getTexture() {
		return mTexture;
	}

	@Override
	public float getWidth() {
		return mWidth;
	}

	@Override
	public float getHeight() {
		return mHeight;
	}

	@Override
	public String getName() {
		return mName;
	}
}
