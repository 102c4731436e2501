// Stand-in for AndEngine's BitmapTextureAtlas (no GPU): fetches each source's bitmap on upload.
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

import android.graphics.Bitmap;

public class BitmapTextureAtlas implements ITexture {
	private final int mWidth;
	private final int mHeight;
	private final ArrayList<IBitmapTextureAtlasSource> mSources = new ArrayList<IBitmapTextureAtlasSource>();
	private boolean mLoaded;

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight) {
		this(pTextureManager, pWidth, pHeight, null);
	}

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	/**
	 * pTextureX and pTextureY are ignored and nothing is bounds-checked; AndEngine's atlas places
	 * the source there and throws IllegalArgumentException if it lies outside the atlas.
	 */
	public void addTextureAtlasSource(final IBitmapTextureAtlasSource pSource, final int pTextureX, final int pTextureY) {
		mSources.add(pSource);
		// A loaded atlas writes a new source to the hardware as well.
		if (mLoaded) {
			upload(pSource);
		}
	}

	private static void upload(final IBitmapTextureAtlasSource pSource) {
		pSource.onLoadBitmap(Bitmap.Config.ARGB_8888).recycle();
	}

	@Override
	public void load() {
		for (int i = 0; i < mSources.size(); i++) {
			upload(mSources.get(i));
		}
		mLoaded = true;
	}

	@Override
	public void unload() {
		mLoaded = false;
	}

	@Override
	public boolean isLoadedToHardware() {
		return mLoaded;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}
}
