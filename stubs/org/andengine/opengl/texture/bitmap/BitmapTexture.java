// Stand-in for AndEngine's BitmapTexture (no GPU upload): reads the image's real size from its PNG header.
package org.andengine.opengl.texture.bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.util.adt.io.in.IInputStreamOpener;

public class BitmapTexture implements ITexture {
	private static final long PNG_SIGNATURE = 0x89504E470D0A1A0AL;
	private static final int IHDR = 0x49484452;

	private final int mWidth;
	private final int mHeight;
	private boolean mLoaded;

	public BitmapTexture(final TextureManager pTextureManager, final IInputStreamOpener pInputStreamOpener) throws IOException {
		final InputStream in = pInputStreamOpener.open();
		try {
			final DataInputStream data = new DataInputStream(in);
			if (data.readLong() != PNG_SIGNATURE) {
				throw new IOException("Not a PNG image");
			}
			data.readInt();
			if (data.readInt() != IHDR) {
				throw new IOException("PNG without IHDR chunk");
			}
			mWidth = data.readInt();
			mHeight = data.readInt();
		} finally {
			in.close();
		}
	}

	@Override
	public void load() {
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
