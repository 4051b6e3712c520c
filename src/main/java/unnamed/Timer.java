package unnamed;

/**
 * The frame clock. tick runs the frame step, Engine.refresh and flush, once the next frame is
 * due; pause and resume stop and restart the game clock (Engine.tick) while frames go on.
 */
public final class Timer {
	
	static int delay = 50;
	static long next;
	static boolean paused;
	
	/**
	 * The first frame is due after first ms, then one every period ms.
	 */
	public static void schedule(int first, int period) {
		next = System.currentTimeMillis() + first;
		delay = period;
	}
	
	public static void tick() {
		long wait;
		// A frame that is already due runs at once, without sleeping.
		if ((wait = next - System.currentTimeMillis()) > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
			}
		}
		// A late frame is not caught up: next 1000, delay 50 and now 1200 give 1200, not 1050.
		next = Math.max(next + delay, System.currentTimeMillis());
		Engine.refresh();
		Engine.flush();
	}
	
	public static void setDelay(int ms) {
		delay = ms;
	}
	
	public static void pause() {
		paused = true;
	}
	
	public static void resume() {
		paused = false;
	}

}
