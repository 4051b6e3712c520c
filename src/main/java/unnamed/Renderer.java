/*
 * Static drawing helpers over one shared Graphics, which must be set before setClip, fillRect or
 * drawString, since each uses it directly; widths and fontHeight come from the default font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws on the Graphics of the frame being painted, in the default font.
 */
public final class Renderer {
	
	public static Graphics graphics;
	public static int fontHeight = Font.getDefaultFont().getHeight();
	
	public static int stringWidth(String text) {
		return Font.getDefaultFont().stringWidth(text);
	}
	
	public static void setClip(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
	}
	
	/**
	 * Sets the colour on the shared Graphics, where it stays for any later draw.
	 */
	public static void fillRect(int x, int y, int width, int height, int color) {
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
	}
	
	public static void drawString(String text, int x, int y, int anchor) {
		graphics.drawString(text, x, y, anchor);
	}

}
