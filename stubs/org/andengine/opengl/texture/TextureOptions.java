// Stand-in for AndEngine's TextureOptions (no GPU): filter choice, only passed along.
package org.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions BILINEAR = new TextureOptions();

	private TextureOptions() {
	}
}
