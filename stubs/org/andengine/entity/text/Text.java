// Stand-in for AndEngine's Text (no rendering): keeps its string; its size is the font's measure of it.
// As in AndEngine, the first string's length is the most characters a later one may have.
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Entity {
	private final IFont mFont;
	private CharSequence mText;
	private float mWidth;
	private final int mCharactersMaximum;

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
		mFont = pFont;
		mCharactersMaximum = pText.length();
		setText(pText);
		// Shapes scale about their centre.
		mScaleCenterX = mWidth / 2;
		mScaleCenterY = pFont.getLineHeight() / 2;
	}

	public CharSequence getText() {
		return mText;
	}

	public void setText(final CharSequence pText) {
		if (pText.length() > mCharactersMaximum) {
			throw new IllegalStateException("Characters: maximum " + mCharactersMaximum + ", required " + pText.length());
		}
		mText = pText;
		mWidth = mFont.measureText(pText);
	}

	public float getWidth() {
		return mWidth;
	}

	public float getWidthScaled() {
		return mWidth * mScaleX;
	}
}
