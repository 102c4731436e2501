// Stand-in for AndEngine TexturePacker extension's TexturePackTextureRegionLibrary: regions by src name.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import java.util.HashMap;

public class TexturePackTextureRegionLibrary {
	private final HashMap<String, TexturePackerTextureRegion> mSourceMapping = new HashMap<String, TexturePackerTextureRegion>();

	/**
	 * A second region under the same name silently replaces the first here; AndEngine's add throws
	 * on such a collision.
	 */
	void add(final TexturePackerTextureRegion pTextureRegion) {
		mSourceMapping.put(pTextureRegion.getName(), pTextureRegion);
	}

	public TexturePackerTextureRegion get(final String pSource) {
		return mSourceMapping.get(pSource);
	}
}
