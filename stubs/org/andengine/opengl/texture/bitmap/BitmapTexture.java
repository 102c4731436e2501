// Stand-in for AndEngine's BitmapTexture (no GPU upload): reads the image's real size from its PNG header.
package org.andengine.opengl.texture.bitmap;

import java.io.DataInputStream;
import java.io.IOException;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.util.adt.io.in.IInputStreamOpener;

public class BitmapTexture implements ITexture {
	private final int mWidth;
	private final int mHeight;
	private boolean mLoaded;

	public BitmapTexture(final TextureManager pTextureManager, final IInputStreamOpener pInputStreamOpener) throws IOException {
		try (DataInputStream in = new DataInputStream(pInputStreamOpener.open())) {
			// The 8-byte signature and the IHDR chunk's length and type come before the width and height.
			in.readFully(new byte[16]);
			mWidth = in.readInt();
			mHeight = in.readInt();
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
