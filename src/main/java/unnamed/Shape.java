package unnamed;

/**
 * An element (a Picture cut by Control.createAt) that can be shown as the one current shape.
 */
public final class Shape extends Element {
	
	/**
	 * One shape at a time: show replaces whichever was current.
	 */
	private static Shape current;
	
	public Element content;
	
	Shape(Element content) {
		super((byte)18);
		this.content = content;
	}
	
	public void show() {
		current = this;
	}
	
	public void hide() {
		// Hiding a shape that isn't current leaves the current one shown.
		if (current == this) {
			current = null;
		}
	}
	
	public static Element current() {
		return current;
	}

}
