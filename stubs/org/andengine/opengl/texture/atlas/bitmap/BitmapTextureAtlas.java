// Stand-in for AndEngine's BitmapTextureAtlas (no GPU): checks placement and fetches each source's bitmap on upload.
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

	public void addTextureAtlasSource(final IBitmapTextureAtlasSource pSource, final int pTextureX, final int pTextureY) {
		if (pTextureX < 0 || pTextureY < 0 || pTextureX + pSource.getTextureWidth() > mWidth || pTextureY + pSource.getTextureHeight() > mHeight) {
			throw new IllegalArgumentException("Source " + pSource.getTextureWidth() + "x" + pSource.getTextureHeight() + " at (" + pTextureX + "," + pTextureY + ") does not fit in atlas " + mWidth + "x" + mHeight);
		}
		mSources.add(pSource);
		// A loaded atlas writes a new source to the hardware as well.
		if (mLoaded) {
			upload(pSource);
		}
	}

	private void upload(final IBitmapTextureAtlasSource pSource) {
		final Bitmap bitmap = pSource.onLoadBitmap(Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			throw new IllegalStateException("Atlas source returned a null bitmap");
		}
		bitmap.recycle();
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
