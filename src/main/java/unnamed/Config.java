package unnamed;

/**
 * A rectangle. Its edges are inclusive: it covers x..x+width and y..y+height, as the contains
 * test of CALL 7/8 reads it. Every store is cut to 16 bits.
 */
public final class Config extends Element {
	
	/**
	 * These are shorts, so a value outside -32768..32767 wraps when it is stored.
	 */
	public short x;
	public short y;
	public short width;
	public short height;
	
	public Config(int x, int y, int width, int height) {
		super((byte)7);
		setBounds(x, y, width, height);
	}
	
	public Config(Config other) {
		this(other.x, other.y, other.width, other.height);
	}
	
	/**
	 * Centred in other when center is set, else on other's left edge.
	 */
	public final void alignX(Config other, boolean center) {
		// Example: width 20 in other at x 10 with width 100 gives x 50. A wider rectangle gets an
		// x left of other's.
		x = (short)(center ? other.x + (other.width - width) / 2 : other.x);
	}
	
	public final void alignY(Config other, boolean center) {
		y = (short)(center ? other.y + (other.height - height) / 2 : other.y);
	}
	
	public final boolean isEmpty() {
		return width <= 0 || height <= 0;
	}
	
	public final void copyFrom(Config other) {
		setBounds(other.x, other.y, other.width, other.height);
	}
	
	public final void translate(int dx, int dy) {
		// The compound assignment cuts the sum to 16 bits, as setBounds does.
		x += dx;
		y += dy;
	}
	
	public final void setBounds(int x, int y, int width, int height) {
		this.x = (short)x;
		this.y = (short)y;
		this.width = (short)width;
		this.height = (short)height;
	}
	
	/**
	 * The smallest rectangle holding a and b, into dst (which may be a or b).
	 */
	public static void union(Config dst, Config a, Config b) {
		int left = Math.min(a.x, b.x);
		int top = Math.min(a.y, b.y);
		// The edges are summed as ints, and only the stored result is cut to 16 bits.
		int right = Math.max(a.x + a.width, b.x + b.width);
		int bottom = Math.max(a.y + a.height, b.y + b.height);
		dst.setBounds(left, top, right - left, bottom - top);
	}
	
	/**
	 * The part a and b share, into dst (which may be a or b); when they do not overlap, dst gets
	 * width and height 0.
	 */
	public static void intersect(Config dst, Config a, Config b) {
		int left = Math.max(a.x, b.x);
		int top = Math.max(a.y, b.y);
		int right = Math.min(a.x + a.width, b.x + b.width);
		int bottom = Math.min(a.y + a.height, b.y + b.height);
		// Rectangles that do not meet still place dst at left, top, which may lie outside both.
		if (right < left || bottom < top) {
			dst.setBounds(left, top, 0, 0);
		} else {
			dst.setBounds(left, top, right - left, bottom - top);
		}
	}
	
	/**
	 * Rectangles that only touch at an edge overlap, as the edges are inclusive.
	 */
	public static boolean overlaps(Config a, Config b) {
		return a.x <= b.x + b.width && b.x <= a.x + a.width
				&& a.y <= b.y + b.height && b.y <= a.y + a.height;
	}
	
	public static boolean equal(Config a, Config b) {
		return a.x == b.x && a.y == b.y && a.width == b.width && a.height == b.height;
	}

}
