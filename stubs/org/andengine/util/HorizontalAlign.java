// Stand-in for AndEngine's HorizontalAlign: text alignment.
package org.andengine.util;

public enum HorizontalAlign {
	CENTER
}
