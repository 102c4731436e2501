// Stand-in for AndEngine's VertexBufferObjectManager (no GPU): only passed to entities.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
