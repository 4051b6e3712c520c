package unnamed;

/**
 * A motion over time: segments are Keyframes in time order, each moving from its own start until
 * the next one begins; the last is where the motion rests. Time counts 16 units a frame. A curve
 * starts where the envelope was at frame and slows to a stop at its target. With mode 0 the
 * motion stops at lastFrame; any other mode repeats it from firstFrame.
 */
public final class Envelope extends Element {
	
	public int mode;
	public int firstFrame;
	public int lastFrame;
	public int frame;
	public int segmentIndex;
	/** Pixels a frame for setCurve, 1..10. */
	public int rate;
	/**
	 * Positions are fixed point, pixels shifted left by 8, so 256 is one pixel.
	 */
	public Keyframe[] segments;
	
	/** At rest at (0, 0, 0), visible. */
	public Envelope() {
		super((byte)24);
		Keyframe rest = new Keyframe();
		rest.visible = true;
		segments = new Keyframe[] { rest };
		rate = 1;
	}
	
	protected void releaseResources() {
		for (int i = 0; i < segments.length; i++) {
			Interpreter.release(segments[i]);
		}
	}
	
	/** A curve to pixel (x, y, z) taking as many frames as its longest axis needs at rate. */
	public void setCurve(int x, int y, int z, int visible) {
		Keyframe start = segments[segmentAt(frame)];
		int dt = frame - start.time;
		// Example: a point 10 pixels away is 2560 in fixed point, or 10 after the shift back. At
		// rate 3 that takes 3 frames.
		int distance = Math.max(Math.abs((x << 8) - position(start.x, start.vx, start.ax, dt)),
				Math.max(Math.abs((y << 8) - position(start.y, start.vy, start.ay, dt)),
						Math.abs((z << 8) - position(start.z, start.vz, start.az, dt)))) >> 8;
		// At least 1 frame, so setCurveTimed never divides by zero.
		setCurveTimed(x, y, z, visible, Math.max(1, distance / rate));
	}
	
	/** A curve to pixel (x, y, z) taking frames frames; visible is 0 to hide along it. */
	public void setCurveTimed(int x, int y, int z, int visible, int frames) {
		Keyframe start = segments[segmentAt(frame)];
		int dt = frame - start.time;
		Keyframe move = new Keyframe();
		move.time = frame;
		move.x = position(start.x, start.vx, start.ax, dt);
		move.y = position(start.y, start.vy, start.ay, dt);
		move.z = position(start.z, start.vz, start.az, dt);
		// Starting at twice the mean speed and slowing evenly covers the distance in frames.
		move.vx = 2 * ((x << 8) - move.x) / frames;
		move.vy = 2 * ((y << 8) - move.y) / frames;
		move.vz = 2 * ((z << 8) - move.z) / frames;
		// Integer division rounds toward zero, so the end keyframe, not the curve, holds the exact
		// target.
		move.ax = -move.vx / frames;
		move.ay = -move.vy / frames;
		move.az = -move.vz / frames;
		move.visible = visible != 0;
		Keyframe end = new Keyframe();
		end.time = frame + frames;
		end.x = x << 8;
		end.y = y << 8;
		end.z = z << 8;
		end.visible = move.visible;
		// The old keyframes are released only after the start position has been read from them.
		releaseResources();
		segments = new Keyframe[] { move, end };
		firstFrame = frame;
		// The curve replaces the whole motion, so a repeat now spans this curve alone.
		lastFrame = end.time;
		segmentIndex = 0;
	}
	
	/**
	 * How far through the motion time is, 0..100. Past lastFrame a repeating motion is moved on by
	 * whole rounds first, so that time falls in its current round.
	 */
	public int valueAt(int time) {
		int span = lastFrame - firstFrame;
		// time counts 16 units a frame, so time >> 4 is the frame.
		if (mode != 0 && span > 0 && time >> 4 >= lastFrame) {
			// Moves by whole rounds only. Example: firstFrame 10, lastFrame 20 and time at frame
			// 35 shift by 20, to 30..40.
			int shift = ((time >> 4) - firstFrame) / span * span;
			for (int i = 0; i < segments.length; i++) {
				// The keyframes move with the window, so segmentAt finds the same segment in each
				// round.
				segments[i].time += shift;
			}
			firstFrame += shift;
			lastFrame += shift;
		}
		if (span == 0) {
			return 100;
		}
		// Clamped, so a time before firstFrame gives 0 and a time past the end of a stopped motion
		// gives 100.
		return Math.max(0, Math.min(100, (time - (firstFrame << 4)) * 100 / (span << 4)));
	}
	
	/** The time at which the motion is percent through. */
	public int timeAt(int percent) {
		return (firstFrame << 4) + percent * ((lastFrame - firstFrame) << 4) / 100;
	}
	
	/** The index of the segment moving at frame. */
	public int segmentAt(int frame) {
		int i = segments.length - 1;
		// The first segment also covers frames before its own time.
		while (i > 0 && segments[i].time > frame) {
			i--;
		}
		return i;
	}
	
	private static int position(int start, int velocity, int acceleration, int dt) {
		return start + velocity * dt + acceleration * dt * dt / 2;
	}

}
