// Stand-in for AndEngine's ITexture (no GPU): a texture with a size and a loaded flag.
package org.andengine.opengl.texture;

public interface ITexture {
	public void load();

	public void unload();

	public boolean isLoadedToHardware();

	public int getWidth();

	public int getHeight();
}
