// Stand-in for AndEngine's IBitmapTextureAtlasSource: a source that yields a fresh Bitmap for each upload.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;

public interface IBitmapTextureAtlasSource {
	public int getTextureWidth();

	public int getTextureHeight();

	public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig);
}
