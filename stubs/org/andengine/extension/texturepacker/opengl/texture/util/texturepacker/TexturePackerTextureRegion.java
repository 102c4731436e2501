// Stand-in for AndEngine TexturePacker extension's TexturePackerTextureRegion: a region named by its src.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.TextureRegion;

public class TexturePackerTextureRegion extends TextureRegion {
	public TexturePackerTextureRegion(final ITexture pTexture, final int pWidth, final int pHeight, final String pSource) {
		super(pTexture, pWidth, pHeight, pSource);
	}
}
