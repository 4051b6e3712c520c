package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The drawing surface of a screen: an off-screen image and its graphics.
 */
public final class Buffer extends Element {
	
	Image image;
	Graphics graphics;
	
	public Buffer(int width, int height) {
		super((byte)6);
		// Image.createImage rejects sizes below 1, so an empty or negative size gives a 1 x 1
		// image.
		image = Image.createImage(Math.max(1, width), Math.max(1, height));
		graphics = image.getGraphics();
	}
	
	public final void setColor(int color) {
		graphics.setColor(color);
	}
	
	public final void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}
	
	public final void drawRect(int x, int y, int width, int height) {
		graphics.drawRect(x, y, width, height);
	}
	
	public final void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}
	
	/**
	 * Narrows the clip to its part inside this rectangle.
	 */
	public final void clipRect(int x, int y, int width, int height) {
		graphics.clipRect(x, y, width, height);
	}
	
	public final void setClip(Config rect) {
		// Replaces the clip, where clipRect narrows it.
		graphics.setClip(rect.x, rect.y, rect.width, rect.height);
	}
	
	public final void resetClip() {
		// Opens the clip to the whole image, not to the clip set before.
		graphics.setClip(0, 0, image.getWidth(), image.getHeight());
	}
	
	/**
	 * Copies the pixels of src so that its top-left corner lands at x, y.
	 */
	public final void copyArea(int x, int y, Config src) {
		// Source and target are both in this buffer.
		graphics.copyArea(src.x, src.y, src.width, src.height, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	public final void drawString(StringValue text, TextFont font, int x, int y) {
		graphics.setFont(font.font);
		graphics.drawString(text.text, x, y, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * anchor is a MIDP anchor (0 means TOP | LEFT) and transform a Sprite transform, applied to
	 * the whole picture.
	 */
	public final void drawImage(Picture picture, int x, int y, byte anchor, byte transform) {
		// MicroEmulator's drawRegion places RIGHT and BOTTOM anchors a pixel off, so the anchor is
		// resolved here and the region drawn from its top-left corner.
		boolean turned = (transform & 4) != 0;
		// Every Sprite transform with bit 4 set turns by 90 or 270 degrees, so width and height
		// trade places.
		int width = turned ? picture.height : picture.width;
		int height = turned ? picture.width : picture.height;
		if ((anchor & Graphics.HCENTER) != 0) {
			// Example: a picture 10 pixels wide anchored HCENTER at x 50 is drawn from x 45.
			x -= width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		// When both are set, VCENTER wins over BOTTOM, as HCENTER does over RIGHT.
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= height / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		graphics.drawRegion(picture.image, 0, 0, picture.width, picture.height, transform, x, y,
				Graphics.TOP | Graphics.LEFT);
	}

}
