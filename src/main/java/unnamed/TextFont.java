package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A font with its measures: ascent is the baseline's distance from the top, descent the rest of
 * the height.
 */
public final class TextFont extends Element {
	
	Font font;
	public int height;
	public int ascent;
	public int descent;
	
	public TextFont(Font font) {
		super((byte)4);
		this.font = font;
		height = font.getHeight();
		// The baseline position is the ascent: height 16 with baseline 13 gives descent 3.
		ascent = font.getBaselinePosition();
		descent = height - ascent;
	}
	
	public final int stringWidth(StringValue text) {
		return font.stringWidth(text.text);
	}
	
	public final int charWidth(char c) {
		return font.charWidth(c);
	}

}
