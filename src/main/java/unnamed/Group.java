package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A layer: a grid of columns x rows tiles (each an RGB colour, 0 for none) spread over the
 * rectangle it is drawn in, and glyphs drawn over it in z order. Positions are relative to the
 * group's origin, which setPosition places inside that rectangle.
 */
public final class Group extends Element {
	
	public int columns;
	public int rows;
	/**
	 * Row-major: tile (column, row) sits at row * columns + column.
	 */
	private int[] cells = new int[0];
	private int x;
	private int y;
	private int frame;
	private final Vector children = new Vector();
	
	/** Either glyph may be null; the others become its first children. */
	public Group(Glyph first, Glyph second) {
		super((byte)22);
		if (first != null) {
			add(first);
		}
		if (second != null) {
			add(second);
		}
	}
	
	public void draw(Buffer buffer, Config config) {
		Graphics graphics = buffer.graphics;
		int left = config.x + x;
		int top = config.y + y;
		// The pen is saved so that tile colours do not change the colour glyphs are drawn in.
		int pen = graphics.getColor();
		// Clipped to config while drawing. resetClip afterwards opens the whole buffer, not the
		// clip that was set before.
		buffer.setClip(config);
		// With rows or columns at 0 no tiles are drawn.
		for (int row = 0; row < rows; row++) {
			// Each edge is computed on its own, so rounding does not add up. Example: 100 pixels
			// over 3 rows gives rows 33, 33 and 34 tall.
			int cellTop = top + row * config.height / rows;
			int cellBottom = top + (row + 1) * config.height / rows;
			for (int column = 0; column < columns; column++) {
				int tile = tileAt(column, row);
				if (tile != 0) {
					int cellLeft = left + column * config.width / columns;
					graphics.setColor(tile);
					graphics.fillRect(cellLeft, cellTop, left + (column + 1) * config.width / columns - cellLeft, cellBottom - cellTop);
				}
			}
		}
		graphics.setColor(pen);
		Glyph[] glyphs = inDrawOrder();
		for (int i = 0; i < glyphs.length; i++) {
			if (glyphs[i].visible) {
				glyphs[i].draw(graphics, left, top, frame);
			}
		}
		buffer.resetClip();
	}
	
	/** Removes every glyph and empties every tile. */
	public void clear() {
		children.removeAllElements();
		// The grid keeps its size.
		cells = new int[columns * rows];
	}
	
	public int tileAt(int column, int row) {
		return cells[row * columns + column];
	}
	
	/** A new grid of empty tiles. */
	public void bind(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		cells = new int[columns * rows];
	}
	
	/** Removes glyph and releases it. */
	public void delete(Glyph glyph) {
		remove(glyph);
		// The release happens even when glyph was not a child.
		Interpreter.release(glyph);
	}
	
	/** Adds glyph at (x, y, z), shown when visible is not 0. */
	public void place(Glyph glyph, int x, int y, int z, int visible) {
		glyph.x = (short)x;
		glyph.y = (short)y;
		glyph.z = (short)z;
		glyph.visible = visible != 0;
		// A glyph that is already a child is only moved, not added twice.
		add(glyph);
	}
	
	/** Moves a tile, leaving its cell empty. */
	public void move(int fromColumn, int fromRow, int toColumn, int toRow) {
		int tile = tileAt(fromColumn, fromRow);
		// The source is emptied first, so a move onto the same cell keeps the tile.
		place(fromColumn, fromRow, 0);
		place(toColumn, toRow, tile);
	}
	
	/** The handle of the topmost visible glyph covering (x, y), or 0. */
	public int find(int x, int y) {
		Glyph[] glyphs = inDrawOrder();
		// The last glyph in draw order is on top, so the search runs backwards.
		for (int i = glyphs.length - 1; i >= 0; i--) {
			Glyph glyph = glyphs[i];
			// Right and bottom edges are exclusive here, unlike in Config.
			if (glyph.visible && x >= glyph.left() && x < glyph.left() + glyph.measure()
					&& y >= glyph.top() && y < glyph.baseline()) {
				return glyph.id;
			}
		}
		return 0;
	}
	
	public void add(Glyph glyph) {
		if (!children.contains(glyph)) {
			children.addElement(glyph);
		}
	}
	
	/** Sets a tile. */
	public void place(int column, int row, int tile) {
		cells[row * columns + column] = tile;
	}
	
	public void remove(Glyph glyph) {
		children.removeElement(glyph);
	}
	
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/** Whether the boxes of the two glyphs share a pixel. */
	public static boolean overlaps(Glyph first, Glyph second) {
		// Boxes that only touch do not overlap, unlike with Config.overlaps.
		return first.left() < second.left() + second.measure() && second.left() < first.left() + first.measure()
				&& first.top() < second.baseline() && second.top() < first.baseline();
	}
	
	/** The animation frame its meshes show. */
	public void setFrame(int frame) {
		this.frame = frame;
	}
	
	public Glyph[] getChildren() {
		Glyph[] glyphs = new Glyph[children.size()];
		children.copyInto(glyphs);
		return glyphs;
	}
	
	/** The children sorted by z, lowest first; equal z keeps the order they were added in. */
	private Glyph[] inDrawOrder() {
		Glyph[] glyphs = getChildren();
		for (int i = 1; i < glyphs.length; i++) {
			Glyph glyph = glyphs[i];
			int j = i;
			// Insertion sort with a strict >, which keeps glyphs of equal z in the order they were
			// added.
			for (; j > 0 && glyphs[j - 1].z > glyph.z; j--) {
				glyphs[j] = glyphs[j - 1];
			}
			glyphs[j] = glyph;
		}
		return glyphs;
	}

}
