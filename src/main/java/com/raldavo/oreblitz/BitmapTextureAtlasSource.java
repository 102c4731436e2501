package com.raldavo.oreblitz;

import android.graphics.Bitmap;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;

/**
 * Adapts a Bitmap already in memory, e.g. a downloaded profile picture, into an atlas source.
 */
public class BitmapTextureAtlasSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {

	private final Bitmap mBitmap;

	// pBitmap may be null when the download did not decode; the source is then empty and loads nothing.
	public BitmapTextureAtlasSource(Bitmap pBitmap) {
		super(0, 0, pBitmap == null ? 0 : pBitmap.getWidth(), pBitmap == null ? 0 : pBitmap.getHeight());
		mBitmap = pBitmap;
	}

	@Override
	public BitmapTextureAtlasSource deepCopy() {
		return new BitmapTextureAtlasSource(mBitmap);
	}

	// A new copy every call, because the atlas recycles the bitmap after uploading it.
	@Override
	public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
		return mBitmap == null ? null : mBitmap.copy(pBitmapConfig, false);
	}
}
