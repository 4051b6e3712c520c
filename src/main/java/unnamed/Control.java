package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image strip: square frames side by side, as tall as the image. A frame sequence (all frames in
 * order until one is configured) is played one step every delay ticks; frames are drawn with their
 * reference pixel at the place given.
 */
public final class Control extends Element {
	
	private Image image;
	int referenceX;
	int referenceY;
	private int size;
	private int delay;
	private int[] sequence;
	private Buffer buffer;
	
	private Control(Image image) {
		super((byte)3);
		this.image = image;
		// The frame side is the image height, so capacity is the image width divided by it.
		size = image.getHeight();
		// lookup divides by delay, so configure must give a delay of at least 1.
		delay = 1;
	}
	
	/** The strip whose path is resource entry n. */
	public static Element create(int n) {
		try {
			return new Control(Image.createImage((String)Resources.entries[n]));
		} catch (IOException e) {
			// A missing or unreadable image reaches the caller as an unchecked exception.
			throw new RuntimeException(e.toString());
		}
	}
	
	/** The frame at step of the sequence, which repeats. */
	public int map(int step) {
		// A negative step gives a negative remainder, so steps must be 0 or more.
		return sequence == null ? step % capacity() : sequence[step % sequence.length];
	}
	
	/** The side of a frame in pixels. */
	public int size() {
		return size;
	}
	
	/** The ARGB colour of pixel (x, y) of frame. */
	public int compute(int frame, int x, int y) {
		// Reads a single pixel into a new array on each call.
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, frame * size + x, y, 1, 1);
		return rgb[0];
	}
	
	/** Pixels as whole frames. */
	public int ratio(int pixels) {
		// Rounds down: 40 pixels of 16-pixel frames is 2 frames.
		return pixels / size;
	}
	
	/** Frames as pixels. */
	public int scale(int frames) {
		return frames * size;
	}
	
	/** sequence is an int[] of frames, or null for all frames in order. */
	public void configure(int referenceX, int referenceY, int delay, Object sequence) {
		this.referenceX = referenceX;
		this.referenceY = referenceY;
		this.delay = delay;
		this.sequence = (int[])sequence;
	}
	
	/**
	 * A Shape showing the top-left width x height pixels of frame; null when they are not all in
	 * the strip.
	 */
	public Object createAt(int frame, int width, int height) {
		try {
			// Image.createImage throws IllegalArgumentException when the region leaves the image,
			// for example a frame index at or past capacity.
			return new Shape(new Picture(Image.createImage(image, frame * size, 0, width, height, Sprite.TRANS_NONE)));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	/** The Buffer apply draws into. */
	public void bind(Buffer buffer) {
		this.buffer = buffer;
	}
	
	/** Draws frame into the bound Buffer at (x, y), turned by a Sprite transform. */
	public void apply(int frame, int x, int y, int transform) {
		// The reference pixel lands at (x, y). With reference (8, 8), a call at (20, 30) draws
		// from (12, 22). bind must come first.
		drawFrame(buffer.graphics, frame, x - referenceX, y - referenceY, transform);
	}
	
	/** The number of frames in the strip. */
	public int capacity() {
		return image.getWidth() / size;
	}
	
	/** The frame shown at tick. */
	public int lookup(int tick) {
		return map(tick / delay);
	}
	
	/** Whether the first pass of the sequence is still playing at tick. */
	public boolean isActive(int tick) {
		// Example: 4 frames at delay 3 stay active for ticks 0..11.
		return tick < (sequence == null ? capacity() : sequence.length) * delay;
	}
	
	void drawFrame(Graphics graphics, int frame, int x, int y, int transform) {
		graphics.drawRegion(image, frame * size, 0, size, size, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

}
