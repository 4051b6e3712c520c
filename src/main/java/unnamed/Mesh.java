package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A Glyph drawn from a Control's frames: a column of depth cells going down from its place, each
 * the frame of primary for the group's animation frame, the last one from secondary when that is
 * set (a rope's end, a stack's top). Its reference pixel is primary's.
 */
public final class Mesh extends Glyph {
	
	public Control primary;
	public Control secondary;
	public int depth;
	
	public Mesh(Control primary, int x, int y, int z) {
		// Every cell of the column is primary's frame size tall.
		super((byte)20, x, y, z, primary.size());
		this.primary = primary;
		// Puts primary's reference pixel on the mesh's place.
		offsets = new int[] { -primary.referenceX, -primary.referenceY };
		depth = 1;
	}
	
	public void setValues(Control secondary, int x, int y, int z, int depth) {
		this.secondary = secondary;
		// Stored as shorts: values outside -32768..32767 wrap.
		this.x = (short)x;
		this.y = (short)y;
		this.z = (short)z;
		this.depth = depth;
	}
	
	public int baseline() {
		// With depth 2 and size 8, the baseline is 16 below the top.
		return top() + size * depth;
	}
	
	void draw(Graphics graphics, int left, int top, int frame) {
		for (int i = 0; i < depth; i++) {
			// Only the last cell can take secondary; with depth 1 that is the single cell.
			Control control = i == depth - 1 && secondary != null ? secondary : primary;
			control.drawFrame(graphics, control.lookup(frame), left + left(), top + top() + i * size, 0);
		}
	}

}
