package unnamed;

/**
 * A point of an Envelope: from frame time on it moves from x, y, z with velocity vx, vy, vz and
 * acceleration ax, ay, az per frame, all in 8-bit fixed point (256 is one pixel).
 */
public final class Keyframe extends Element {
	
	public int x;
	public int y;
	public int z;
	public int vx;
	public int vy;
	public int vz;
	public int ax;
	public int ay;
	public int az;
	/**
	 * The frame this point takes effect; a vx of 256 moves x one pixel a frame.
	 */
	public int time;
	public boolean visible;
	
	public Keyframe() {
		super((byte)23);
	}

}
