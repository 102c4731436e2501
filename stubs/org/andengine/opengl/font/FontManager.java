// Stand-in for AndEngine's FontManager (no GPU): only passed to fonts.
package org.andengine.opengl.font;

public class FontManager {
}
