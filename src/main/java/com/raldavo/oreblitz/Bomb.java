package com.raldavo.oreblitz;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Base of the bomb effects. A subclass builds its sprites, stays hidden until startBombAtIndex,
 * reports each cell it hits through its own BombListener and ends with bombDone(this).
 */
public abstract class Bomb extends Entity {

	public interface BombListener {
		public void bombAt(TableIndex pTableIndex);
		public void bombDone(Bomb pBomb);
	}

	public static VertexBufferObjectManager sVertexBufferObjectManager;

	// The cell the bomb started at, null until startBombAtIndex.
	protected TableIndex mBombIndex;
	// Step counter, 1 at the start.
	protected int mBombCount;

	public abstract void startBombAtIndex(TableIndex pIndex);

	public abstract void done();
}
