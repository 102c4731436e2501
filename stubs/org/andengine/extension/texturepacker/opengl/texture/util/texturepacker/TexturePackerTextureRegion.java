// Stand-in for AndEngine TexturePacker extension's TexturePackerTextureRegion: a region named by its src.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.TextureRegion;

public class TexturePackerTextureRegion extends TextureRegion {
	private final int mID;

	public TexturePackerTextureRegion(final ITexture pTexture, final int pX, final int pY, final int pWidth, final int pHeight, final int pID, final String pSource, final boolean pRotated) {
		super(pTexture, pX, pY, pWidth, pHeight, pRotated, pSource);
		mID = pID;
	}

	public int getID() {
		return mID;
	}

	public String getSource() {
		return mName;
	}
}
