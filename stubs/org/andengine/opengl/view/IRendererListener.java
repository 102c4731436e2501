// Stand-in for AndEngine's IRendererListener (no rendering): only the type the activity passes to the view.
package org.andengine.opengl.view;

public interface IRendererListener {
}
