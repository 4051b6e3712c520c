package com.ama.dotama.bootstrap;

import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet: starts the runtime once and shuts it down when destroyed.
 */
public class AEEMidlet extends MIDlet {
	
	public static AEEMidlet midlet;
	public static String buildInfo;
	private boolean started;
	
	public AEEMidlet() {
		midlet = this;
	}

	protected void startApp() {
		if (started) {
			return;
		}
		started = true;
		buildInfo = getAppProperty("MIDlet-Name") + " " + getAppProperty("MIDlet-Version");
		GameCanvas.init();
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		GameCanvas.shutdown();
		notifyDestroyed();
	}

}
