// Stand-in for AndEngine's IFont: text metrics at the font's size.
package org.andengine.opengl.font;

public interface IFont {
	public float measureText(CharSequence pText);

	public float getLineHeight();
}
