// Stand-in for AndEngine's Font (no glyph rendering): measures text with the real TTF through java.awt.
package org.andengine.opengl.font;

import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

import org.andengine.opengl.texture.ITexture;

public class Font implements IFont {
	private final ITexture mTexture;
	private final java.awt.Font mAwtFont;
	private final FontRenderContext mFontRenderContext;
	private final float mLineHeight;

	Font(final ITexture pTexture, final java.awt.Font pAwtFont, final boolean pAntiAlias) {
		mTexture = pTexture;
		mAwtFont = pAwtFont;
		mFontRenderContext = new FontRenderContext(null, pAntiAlias, true);
		final LineMetrics lineMetrics = pAwtFont.getLineMetrics("", mFontRenderContext);
		mLineHeight = (float) Math.ceil(lineMetrics.getAscent() + lineMetrics.getDescent());
	}

	@Override
	public float measureText(final CharSequence pText) {
		return (float) mAwtFont.getStringBounds(pText.toString(), mFontRenderContext).getWidth();
	}

	@Override
	public float getLineHeight() {
		return mLineHeight;
	}

	/**
	 * Only loads the texture; AndEngine's Font load and unload also register and unregister the
	 * font with its FontManager.
	 */
	public void load() {
		mTexture.load();
	}

	public void unload() {
		mTexture.unload();
	}
}
