package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A positioned, showable scene item: a square of side size placed at x, y, drawn in z order. A
 * plain glyph has no image and shows as a box in the pen's colour; offsets, when set, shift the box
 * from (x, y).
 */
public class Glyph extends Element {
	
	public short x;
	public short y;
	public short z;
	public boolean visible;
	public int[] offsets;
	/**
	 * Both sides of the box. A subclass may report another width or bottom through measure and
	 * baseline.
	 */
	int size;
	
	public Glyph(int x, int y, int z, int size) {
		this((byte)19, x, y, z, size);
	}
	
	Glyph(byte type, int x, int y, int z, int size) {
		super(type);
		this.x = (short)x;
		this.y = (short)y;
		this.z = (short)z;
		this.size = size;
		visible = true;
	}
	
	/** The width in pixels. */
	public int measure() {
		return size;
	}
	
	/** The y of the bottom edge. */
	public int baseline() {
		return top() + size;
	}
	
	final int left() {
		// offsets[0] shifts x and offsets[1] shifts y, so a set array needs both entries.
		return offsets == null ? x : x + offsets[0];
	}
	
	final int top() {
		return offsets == null ? y : y + offsets[1];
	}
	
	/**
	 * Draws the glyph moved by (left, top); frame is the animation frame of its group.
	 */
	void draw(Graphics graphics, int left, int top, int frame) {
		// The height is baseline minus top, which is size here but follows a subclass's baseline.
		// The colour is whatever graphics holds.
		graphics.fillRect(left + left(), top + top(), size, baseline() - top());
	}

}
