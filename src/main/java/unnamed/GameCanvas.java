/*
 * Hosts the full-screen canvas and the thread that loads and runs the game's bytecode. init builds
 * the canvas, and its constructor starts run on a new thread. run reads code blocks from a
 * resource into a BytecodeVm, creates the Engine and enters the main method. A frame is drawn
 * through repaintAndWait, which hands off to paint on the event thread and spins until paint sets
 * frameDone. shutdown clears the shared statics and sets stopped, so the thread then ends quietly.
 */
package unnamed;

import com.ama.dotama.bootstrap.AEEMidlet;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class GameCanvas extends Canvas implements Runnable {
	
	/**
	 * Assigned by init only after the constructor returns, but the thread the constructor starts
	 * may already be running; run spins until this is non-null.
	 */
	private static GameCanvas instance;
	private static boolean stopped;
	
	public static boolean crashed;
	public static BytecodeVm game;
	private static Engine engine;
	/** The VM's thread, which runs the game. */
	static Thread thread;
	
	public static boolean running;
	private static int frameCounter;
	
	private static Image logoImage;
	private static int logoOffset;
	
	/**
	 * Handshake between repaintAndWait, which clears it and spins, and paint, which sets it once a
	 * frame is drawn. It is volatile so the spinning thread sees paint's write.
	 */
	private static volatile boolean frameDone;
	private static boolean showFps;
	private static boolean showMem;
	
	public static void init() {
		frameDone = true;
		instance = new GameCanvas();
		crashed = false;
		stopped = false;
	 
		final String FPS_ENABLED = AEEMidlet.midlet.getAppProperty("SHOW-FPS");
		showFps = FPS_ENABLED != null && FPS_ENABLED.toLowerCase().compareTo("on") == 0;
		final String MEM_ENABLED = AEEMidlet.midlet.getAppProperty("SHOW-MEM");
		showMem = MEM_ENABLED != null && MEM_ENABLED.toLowerCase().compareTo("on") == 0;
	}

	private GameCanvas() {
		Settings.inputEnabled = false;
		try {
			// A MediaException is ignored, so startup continues on a device that cannot play the
			// tone.
			Manager.playTone(0, 10, 1);
		} catch (MediaException e) {
		}
		Display.getDisplay(AEEMidlet.midlet).setCurrent(this);
		setFullScreenMode(true);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		running = true;
		frameCounter = 1;
		Resources.load();
		Object entry;
		// When entry 3 is present it is a Short used as the logo's top y; otherwise the offset
		// stays 0.
		if ((entry = Resources.entries[3]) != null) {
			logoOffset = ((Short)entry).shortValue();
		}
		thread = new Thread(this);
		thread.start();
	}
	
	public static void repaintAndWait() {
		// Must be cleared before repaint, or paint would see true and return without drawing.
		frameDone = false;
		instance.repaint();
		instance.serviceRepaints();
		while (!frameDone) {
			Thread.yield();
		}
	}

	protected final void paint(Graphics g) {
		// A paint that repaintAndWait did not request draws nothing.
		if (frameDone) {
			return;
		}
		if (running) {
			// loading screen: logo and a pulsing row of dots
			frameCounter++;
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 320, 240);
			drawLogo(g, 160, logoOffset);
			int x;
			// frameCounter % 9 runs from 0 to 8, and values above 4 fold back to 8 - x, so the
			// large dot walks 0,1,2,3,4,4,3,2,1. Example: a counter of 6 folds to 2, so dot 2 is 6
			// px, dots 1 and 3 are 4 px and the rest are 2 px.
			if ((x = frameCounter % 9) > 4) {
				x = 8 - x;
			}
			g.setColor(0xC0C0C0);
			for (int i = 0; i < 5; i++) {
				int s = 2;
				if (i == x) {
					s = 6;
				} else if (i == x - 1 || i == x + 1) {
					s = 4;
				}
				g.fillRect(132 + i * 14 - s / 2, 226 - s / 2, s, s);
			}
			frameDone = true;
			return;
		}
		Renderer.graphics = g;
		// Once the key code is completed, this frame shows only the build info and skips
		// Engine.render.
		if (cheatTriggered) {
			final int width = 2 + Renderer.stringWidth(AEEMidlet.buildInfo);
			final int height = Renderer.fontHeight;
			Renderer.setClip(0, 0, width, height);
			Renderer.fillRect(0, 0, width, height, 0xAAAAAA);
			g.setColor(0xDD0000);
			Renderer.drawString(
					AEEMidlet.buildInfo, 
					1, 1, 
					Graphics.TOP | Graphics.LEFT
					);
			cheatTriggered = false;
			frameDone = true;
			return;
		}
		Engine.render();
		if (Settings.logoVisible) {
			Renderer.setClip(0, 0, 320, 240);
			drawLogo(g, 160, logoOffset);
		} else {
			// Drops the cached image while the logo is hidden; drawLogo reloads it if the logo is
			// shown again.
			logoImage = null;
		}
		if (showFps || showMem) {
			Renderer.setClip(0, 0, 320, Renderer.fontHeight);
			Renderer.fillRect(0, 0, 320, Renderer.fontHeight, 0xDDDDDD);
			g.setColor(0x000000);
		}
		if (showFps) {
			now = System.currentTimeMillis();
			frameCount++;
			if (lastFpsTime == 0) {
				lastFpsTime = now;
			}
			// fps becomes the number of frames painted in the last window of just over a second.
			// It stays -1, and nothing is drawn, until the first window closes.
			if (now - lastFpsTime > 1000L) {
				lastFpsTime = now;
				fps = frameCount;
				frameCount = 0;
			}
			if (fps != -1) {
				Renderer.drawString(
						new StringBuffer().append("FPS: ").append(fps).toString(), 
						319, 0, 
						Graphics.RIGHT | Graphics.TOP
						);
			}
		}
		if (showMem) {
			// Figures are in units of 1000 bytes; used memory is total minus free, each divided
			// separately.
			long max = Runtime.getRuntime().totalMemory() / 1000L;
			long current = max - Runtime.getRuntime().freeMemory() / 1000L;
			Renderer.drawString(
					new StringBuffer().append("").append(
							current
							).append("/").append(
									max
									).toString(), 
					1, 0, 
					Graphics.LEFT | Graphics.TOP
					);
		}
		frameDone = true;
	}

	private static void drawLogo(Graphics g, int x, int y) {
		try {
			if (logoImage == null) {
				// The image is loaded once and cached. Any failure is swallowed, so the frame
				// still completes.
				logoImage = Image.createImage("/logo.png");
			}
			g.drawImage(logoImage, x, y, Graphics.HCENTER | Graphics.TOP);
		} catch (Exception e) {
		}
	}

	private static long lastRepaintTime = 0L;
	
	public static void repaintThrottled() {
		long now;
		// Repaints at most once per 200 ms; a call within that window returns at once without
		// drawing.
		if ((now = System.currentTimeMillis()) - lastRepaintTime > 200L) {
			lastRepaintTime = now;
			repaintAndWait();
		}
	}

	public final void run() {
		while (instance == null) {
			Thread.yield();
		}
		try {
			repaintThrottled();
			BytecodeVm bc = game = new BytecodeVm();
			
			final String resource = "/x.bin";
			InputStream in = getClass().getResourceAsStream(resource);
			// chunks: marker 'e', block index, 16-bit length, then the data
			byte[] tmp = new byte[4];
			while (in.read(tmp, 0, 4) == 4 && tmp[0] == 0x65) {
				int index = tmp[1] & 0xFF;
				int size = (tmp[2] & 0xFF) << 8 | tmp[3] & 0xFF;
				if (bc.codeBlocks == null) {
					// The array is sized from the first chunk's index, which also becomes the
					// entry block. A first index of 5 gives slots 0 to 5, and a later chunk with a
					// higher index throws, which ends the game through the catch below.
					bc.codeBlocks = new byte[index + 1][];
					bc.codeIndex = index;
				}
				byte[] src = new byte[size];
				// read may return fewer bytes than asked for, so the loop repeats until the chunk
				// is full.
				for (int read = 0; read < size; read += in.read(src, read, size - read)) {
				}
				bc.codeBlocks[index] = src;
			}
			in.close();
			repaintThrottled();
			engine = new Engine();
			game.run(game.codeIndex, -1);
			repaintThrottled();
			bc = game;
			Layout method = bc.classes[bc.mainClass].methods[bc.mainMethod];
			int[] args = new int[method.localTypes.length];
			for (int i = 0; i < method.argSlots.length; i++) {
				// Each argument's register number is taken from the code bytes after ip, and that
				// register's value goes into the local slot named by argSlots.
				args[method.argSlots[i]] = bc.locals[bc.code[++bc.ip] & 0xFF];
			}
			bc.ip = -1;
			bc.invoke(args, method);
			bc.run(bc.methodId, bc.ip);
		}
		catch (Throwable t) {
			// Any Throwable, errors included, ends the game here. After shutdown the VM's thread
			// ends this way too, quietly.
			if (stopped) {
				return;
			}
			crashed = true;
			t.printStackTrace();
			game.printCrashTrace();
		}
		// shutdown sets stopped, so the MIDlet is destroyed here only when shutdown has not run.
		if (!stopped) {
			AEEMidlet.midlet.destroyApp(true);
		}
	}

	private static final int[] secretCode = new int[] { KEY_NUM8, KEY_NUM3, KEY_NUM7, KEY_NUM7, KEY_NUM4, KEY_NUM6, KEY_NUM6 };
	private static int codeIndex = 0;
	private static int lastKeyTime = 0;
	
	private static boolean cheatTriggered = false;
	
	public final void keyPressed(int k) {
		int time;
		if ((time = (int)System.currentTimeMillis()) - lastKeyTime > 300) {
			codeIndex = 0;
		}
		lastKeyTime = time;
		if (k == secretCode[codeIndex]) {
			if (++codeIndex == secretCode.length) {
				codeIndex = 0;
				cheatTriggered = true;
				// Keys and paint share the event thread, so a frame in progress can't be waited for
				// here: that frame shows the build info, else one is forced.
				if (frameDone) {
					repaintAndWait();
				}
			}
		} else {
			// A wrong key resets progress to 0 and is not rechecked as the first key of the code.
			codeIndex = 0;
		}
		// Every key reaches the engine once input is enabled, keys of the code included; the
		// constructor disables input.
		if (Settings.inputEnabled) {
			Engine.handleKey(k);
		}
	}

	public final void keyRepeated(int k) {
		keyPressed(k);
	}

	public final void hideNotify() {
		// engine is null until run creates it and again after shutdown, so visibility changes at
		// those times are ignored.
		if (engine != null) {
			Engine.onHide();
		}
	}

	public final void showNotify() {
		if (engine != null) {
			Engine.onShow();
		}
	}

	private static long lastFpsTime = 0;
	private static long now = 0;
	private static int fps = -1;
	private static int frameCount = 0;

	public static void shutdown() {
		// Set first, so an error the thread hits while the statics below are cleared ends run
		// quietly.
		stopped = true;
		if (engine != null) {
			Engine.destroy();
			engine = null;
		}
		Settings.close();
		Heap.instance = null;
		Interpreter.data = null;
		game = null;
		Resources.entries = null;
		instance = null;
		// No paint comes any more, so a frame being waited for is given up, and the interrupt
		// wakes the VM's thread from serviceRepaints or a sleep, to end at its next frame step.
		frameDone = true;
		if (thread != null) {
			thread.interrupt();
		}
	}

}
