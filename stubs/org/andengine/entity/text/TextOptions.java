// Stand-in for AndEngine's TextOptions (no rendering): the alignment asked for, which changes nothing here.
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

public class TextOptions {
	public TextOptions(final HorizontalAlign pHorizontalAlign) {
	}
}
