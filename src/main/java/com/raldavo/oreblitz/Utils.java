/*
 * Builds ordered lists of frame regions from a name prefix and an inclusive range of frame
 * indices.
 */
package com.raldavo.oreblitz;

import java.util.Vector;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.texture.region.TextureRegion;

public class Utils {
	public static Vector<TextureRegion> TextureRegionsForAnimation(String pFrameNamePrefix, int pStartFrameIndex, int pEndFrameIndex, TexturePackTextureRegionLibrary pLibrary) {
		Vector<TextureRegion> textureRegions = new Vector<TextureRegion>();
		
		int i;
		for (i=pStartFrameIndex; i<=pEndFrameIndex; i++) {
			// Each name is the prefix, then "00", then the index as at least two digits, then
			// ".png". So ("triple_rush_wink", 1, 21) gives triple_rush_wink0001.png to
			// triple_rush_wink0021.png. A start index above the end index gives an empty list.
			textureRegions.add(pLibrary.get(pFrameNamePrefix + String.format("00%02d", i) + ".png"));
		}
		
		return textureRegions;
	}
}
