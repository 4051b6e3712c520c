/*
 * Wraps an Image as an Element of type 5, reading its width and height once when made.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image with its size.
 */
public final class Picture extends Element {
	
	Image image;
	public int width;
	public int height;
	
	public Picture(Image image) {
		super((byte)5);
		this.image = image;
		width = image.getWidth();
		height = image.getHeight();
	}

}
