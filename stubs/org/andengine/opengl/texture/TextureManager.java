// Stand-in for AndEngine's TextureManager (no GPU): only passed to textures.
package org.andengine.opengl.texture;

public class TextureManager {
}
