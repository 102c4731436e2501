// Stand-in for AndEngine's FontFactory: reads a TTF asset into a java.awt font at the given size.
package org.andengine.opengl.font;

import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.ITexture;

import android.content.res.AssetManager;

public class FontFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		// Any path is accepted here; AndEngine's FontFactory throws unless it is empty or ends
		// with a slash.
		sAssetBasePath = pAssetBasePath;
	}

	public static Font createFromAsset(final FontManager pFontManager, final ITexture pTexture, final AssetManager pAssetManager, final String pAssetPath, final float pSize, final boolean pAntiAlias, final int pColor) {
		final String path = sAssetBasePath + pAssetPath;
		try (InputStream in = pAssetManager.open(path)) {
			final java.awt.Font awtFont = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, in).deriveFont(pSize);
			return new Font(pTexture, awtFont, pAntiAlias);
		} catch (final IOException | FontFormatException e) {
			throw new IllegalArgumentException("Cannot read font asset: " + path, e);
		}
	}
}
