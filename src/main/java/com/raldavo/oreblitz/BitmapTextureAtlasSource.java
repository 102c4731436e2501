package com.raldavo.oreblitz;

import android.graphics.Bitmap;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;

/**
 * Adapts a Bitmap already in memory, e.g. a downloaded profile picture, into an atlas source.
 */
public class BitmapTextureAtlasSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {

	private final Bitmap mBitmap;

	public BitmapTextureAtlasSource(Bitmap pBitmap) {
		super(0, 0, pBitmap.getWidth(), pBitmap.getHeight());
		mBitmap = pBitmap;
	}

	// A new copy every call, because the atlas recycles the bitmap after uploading it.
	@Override
	public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
		return mBitmap.copy(pBitmapConfig, false);
	}
}
