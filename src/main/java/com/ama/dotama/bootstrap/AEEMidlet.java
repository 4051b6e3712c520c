package com.ama.dotama.bootstrap;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet: starts the runtime once and shuts it down when destroyed.
 */
public class AEEMidlet extends MIDlet {
	
	/**
	 * Set by the constructor, so it holds the instance before startApp runs.
	 */
	public static AEEMidlet midlet;
	public static String buildInfo;
	private boolean started;
	
	public AEEMidlet() {
		midlet = this;
	}

	/**
	 * The first call starts the runtime; a later one resumes it after pauseApp, as showing the
	 * canvas does.
	 */
	protected void startApp() {
		if (started) {
			((GameCanvas)Display.getDisplay(this).getCurrent()).showNotify();
			return;
		}
		// Set before init, so every later startApp only resumes the canvas.
		started = true;
		// A missing property comes back as null, which the concatenation turns into the text
		// "null".
		buildInfo = getAppProperty("MIDlet-Name") + " " + getAppProperty("MIDlet-Version");
		GameCanvas.init();
	}

	protected void pauseApp() {
		((GameCanvas)Display.getDisplay(this).getCurrent()).hideNotify();
	}

	public void destroyApp(boolean unconditional) {
		// The runtime is shut down first, while the MIDlet is still alive.
		GameCanvas.shutdown();
		notifyDestroyed();
	}

}
