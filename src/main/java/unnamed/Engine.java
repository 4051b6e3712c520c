package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Screens, keys, timers and the game clock. The program's main loop runs the frame step on the
 * VM's thread (Timer.tick, or refresh then flush): refresh advances the clock, hands over the keys
 * the UI thread queued and fires due timers; flush draws a frame. Screens are kept in state order,
 * so a higher state is drawn later, on top.
 */
public final class Engine {
	
	public static Vector timers = new Vector();
	public static int tick;
	/** Ticks the game clock moves on each frame step. */
	public static int timeScale = 1;
	
	private static Vector screens = new Vector();
	private static Vector scheduled = new Vector();
	/**
	 * Keys are added on the UI thread and drained on the VM's thread. Vector's methods are
	 * synchronized.
	 */
	private static Vector keys = new Vector();
	private static boolean hidden;
	private static boolean destroyed;
	
	/**
	 * Constructing an Engine resets all static state. It replaces every list, so references held
	 * to the old lists no longer see changes.
	 */
	public Engine() {
		timers = new Vector();
		screens = new Vector();
		scheduled = new Vector();
		keys = new Vector();
		tick = 0;
		hidden = false;
		destroyed = false;
	}
	
	/**
	 * While the MIDlet is hidden this waits, and the clock stands still. Once it is destroyed the
	 * VM's thread ends here.
	 */
	public static void refresh() {
		// Event handlers run native ops of their own, which move the shared operand cursor.
		int pc = Interpreter.pc;
		waitWhileHidden();
		// While timers are paused the clock stands still, but keys and timers already due are
		// still handled.
		if (!Timer.paused) {
			tick += timeScale;
		}
		while (!keys.isEmpty()) {
			// Keys are taken from the front one at a time, so keys queued during this loop are
			// handled in this step too.
			int key = ((Integer)keys.elementAt(0)).intValue();
			keys.removeElementAt(0);
			// When no screen has the keys, they are dropped.
			if (Game.indicator != null) {
				// An upper-case letter is its lower-case key with shift held.
				boolean shift = key >= 'A' && key <= 'Z';
				// Example: 'A' (65) reaches the screen as 'a' (97) with shift set.
				Game.indicator.handleKey(shift ? key + 32 : key, shift);
			}
		}
		// Due timers are taken out before any handler runs. A timer rescheduled by a handler
		// cannot fire again until the next step.
		Vector fired = new Vector();
		while (!scheduled.isEmpty() && ((TickTimer)scheduled.elementAt(0)).getTime() <= tick) {
			fired.addElement(scheduled.elementAt(0));
			scheduled.removeElementAt(0);
		}
		for (int i = 0; i < fired.size(); i++) {
			TickTimer timer = (TickTimer)fired.elementAt(i);
			// Skips a timer that an earlier handler in this step stopped or removed.
			if (!timer.running || !timer.registered) {
				continue;
			}
			Batch event = timer.event;
			// The timer is restarted or stopped before its handler runs, so the handler can still
			// stop or restart it.
			if (timer.repeating) {
				timer.start();
			} else {
				timer.stop();
			}
			// The event's one argument is the timer's handle.
			Interpreter.data.dispatchEvent(event.createEvent(new int[] { timer.id }));
		}
		Interpreter.pc = pc;
	}
	
	/**
	 * Draws one frame: each active screen's buffer is cleared to its back colour and its paint event
	 * (screen, buffer, rectangle) runs, then the canvas shows the buffers.
	 */
	public static void flush() {
		int pc = Interpreter.pc;
		Indicator[] list = new Indicator[screens.size()];
		// Works on a copy, so paint handlers can open or close screens during the loop.
		screens.copyInto(list);
		for (int i = 0; i < list.length; i++) {
			Indicator screen = list[i];
			if (screen.active) {
				// A fresh graphics, so the clip and colour the program set on the buffer stay.
				Graphics background = screen.buffer.image.getGraphics();
				background.setColor(screen.backColor);
				// Fills from the buffer's 0, 0 over the size of the screen's rectangle.
				background.fillRect(0, 0, screen.config.width, screen.config.height);
				Interpreter.data.dispatchEvent(screen.paintEvent.createEvent(
						new int[] { screen.id, screen.buffer.id, screen.config.id }));
			}
		}
		Interpreter.pc = pc;
		GameCanvas.running = false;
		GameCanvas.repaintAndWait();
	}
	
	/**
	 * Paints each active screen's buffer at its rectangle over its back colour.
	 */
	public static void render() {
		for (int i = 0; i < screens.size(); i++) {
			Indicator screen = (Indicator)screens.elementAt(i);
			if (screen.active) {
				Config c = screen.config;
				// Each screen is clipped to its own rectangle, so its buffer cannot spill outside
				// it.
				Renderer.setClip(c.x, c.y, c.width, c.height);
				Renderer.fillRect(c.x, c.y, c.width, c.height, screen.backColor);
				Renderer.graphics.drawImage(screen.buffer.image, c.x, c.y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	public static Element createElement(Config config) {
		Indicator screen = new Indicator(config);
		addIndicator(screen);
		if (Game.mainElement == null) {
			Game.mainElement = screen;
		}
		return screen;
	}
	
	public static void addIndicator(Indicator screen) {
		int i = screens.size();
		// Steps back only past higher states, so a new screen goes after those of equal state and
		// is drawn over them.
		while (i > 0 && ((Indicator)screens.elementAt(i - 1)).state > screen.state) {
			i--;
		}
		screens.insertElementAt(screen, i);
		// The top screen is the last in state order, which need not be the one just added.
		Game.activeElement = (Element)screens.lastElement();
	}
	
	public static void removeIndicator(Indicator screen) {
		screens.removeElement(screen);
		// Becomes null once no screens remain.
		Game.activeElement = screens.isEmpty() ? null : (Element)screens.lastElement();
	}
	
	/**
	 * Called on the UI thread; the keys reach the focused screen at the next frame step.
	 */
	public static void handleKey(int key) {
		keys.addElement(new Integer(key));
	}
	
	/**
	 * The registered timers, or only the running ones when runningOnly is set; null when none.
	 */
	public static TickTimer[] getTimers(int runningOnly) {
		Vector list = new Vector();
		for (int i = 0; i < timers.size(); i++) {
			TickTimer timer = (TickTimer)timers.elementAt(i);
			// runningOnly 0 selects every timer, and any other value selects only the running
			// ones.
			if (runningOnly == 0 || timer.running) {
				list.addElement(timer);
			}
		}
		if (list.isEmpty()) {
			// Returns null here, not an empty array.
			return null;
		}
		TickTimer[] result = new TickTimer[list.size()];
		list.copyInto(result);
		return result;
	}
	
	/**
	 * timer must be the handle of a TickTimer, because any other element fails the cast.
	 */
	public static void activate(int timer) {
		((TickTimer)Heap.instance.objects[timer]).resume();
	}
	
	public static void deactivate(int timer) {
		((TickTimer)Heap.instance.objects[timer]).pause();
	}
	
	/**
	 * Keeps the running timers ordered by the tick they are due at.
	 */
	public static void scheduleTimer(TickTimer timer) {
		// Removed first, so a timer is never in the list twice.
		scheduled.removeElement(timer);
		int i = scheduled.size();
		// Steps back only past later ticks, so timers due on the same tick keep the order they
		// were scheduled in.
		while (i > 0 && ((TickTimer)scheduled.elementAt(i - 1)).getTime() > timer.getTime()) {
			i--;
		}
		scheduled.insertElementAt(timer, i);
	}
	
	public static void unscheduleTimer(TickTimer timer) {
		scheduled.removeElement(timer);
	}
	
	public static void rescheduleTimer(TickTimer timer) {
		scheduleTimer(timer);
	}
	
	public static void onHide() {
		hidden = true;
	}
	
	public static void onShow() {
		hidden = false;
	}
	
	public static void destroy() {
		destroyed = true;
		// Clearing hidden wakes a waiting refresh, which then ends on destroyed.
		hidden = false;
		screens.removeAllElements();
		timers.removeAllElements();
		scheduled.removeAllElements();
		keys.removeAllElements();
		Game.mainElement = null;
		Game.activeElement = null;
		Game.indicator = null;
	}
	
	private static void waitWhileHidden() {
		while (hidden) {
			try {
				// Polls every 50 ms until onShow or destroy clears hidden.
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		if (destroyed) {
			throw new IllegalStateException("destroyed");
		}
	}

}
