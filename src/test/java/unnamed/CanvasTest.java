/*
 * Starts the MIDlet once in a headless MicroEmulator and checks screen pixels, key handling, pause
 * and destroy. The tests run in @Order and share that one running program, so each depends on the
 * state the ones before it leave. Most checks sleep about 200 ms so that the game thread can draw
 * a frame before a pixel is read.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

import com.ama.dotama.bootstrap.AEEMidlet;

/**
 * Starts the MIDlet with the shipped /x.bin in MicroEmulator's headless host, as program.jad
 * describes it (FPS and memory bars on), and looks at what it shows.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CanvasTest {
	
	private static GameCanvas canvas;
	
	/**
	 * The key codes pressed as a sequence by the fourth and fifth tests.
	 */
	private static final int[] CODE = { '8', '3', '7', '7', '4', '6', '6' };
	
	@BeforeAll
	static void start() throws Exception {
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "320", "240",
				"com.ama.dotama.bootstrap.AEEMidlet", "--propertiesjad", "program.jad" });
		// Polls every 50 ms, at most 100 times (5 s), until GameCanvas.running is false and
		// Game.indicator is set.
		for (int i = 0; i < 100 && (GameCanvas.running || Game.indicator == null); i++) {
			Thread.sleep(50);
		}
		canvas = (GameCanvas)Display.getDisplay(AEEMidlet.midlet).getCurrent();
		Thread.sleep(200);
	}
	
	private static int pixel(int x, int y) {
		int[] rgb = new int[1];
		// Reads one pixel of the emulated display; the mask drops the alpha byte so that checks
		// compare plain RGB.
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
	
	private static int colour() {
		// The program's colour as held in field 0 of class 1 of the running game.
		return GameCanvas.game.classes[1].fieldValues[0];
	}
	
	@Test
	@Order(1)
	void programOpensItsScreenAndEachFrameShowsItWithTheLogoWhileItIsSet() throws Exception {
		assertFalse(GameCanvas.crashed);
		assertTrue(Settings.inputEnabled);
		assertEquals(0x000080, pixel(200, 200));
		Settings.logoVisible = true;
		Thread.sleep(200);
		assertEquals(0xE0E0E0, pixel(160, 50));
		Settings.logoVisible = false;
		Thread.sleep(200);
		assertEquals(0x000080, pixel(160, 50));
		assertEquals(0xDDDDDD, pixel(160, 2));
	}
	
	@Test
	@Order(2)
	void keyReachesTheProgramOnlyWhileInputIsOn() throws Exception {
		canvas.keyPressed('g');
		Thread.sleep(200);
		// The expected colour is '5' times 0x1F3D5B, masked so that each of the three colour bytes
		// stays below 0x80.
		int expected = '5' * 0x1F3D5B & 0x7F7F7F;
		assertEquals(expected, colour());
		assertEquals(expected, pixel(200, 200));
		Settings.inputEnabled = false;
		// With inputEnabled off, this key must leave the colour unchanged.
		canvas.keyPressed('7');
		Thread.sleep(200);
		assertEquals(expected, colour());
		// Turned back on so that later tests still get their keys through.
		Settings.inputEnabled = true;
	}
	
	@Test
	@Order(3)
	void aScreenShowsItsBackColourWhereItsPaintEventDrawsNothing() throws Exception {
		// While hidden, the VM's thread waits in its frame step, so the test may make a screen.
		canvas.hideNotify();
		Thread.sleep(200);
		Indicator top = (Indicator)Engine.createElement(new Config(100, 100, 50, 50));
		top.backColor = 0x00FF00;
		top.setState(1);
		canvas.showNotify();
		Thread.sleep(200);
		// Reads a point inside the 50 by 50 element at (100, 100).
		assertEquals(0x00FF00, pixel(120, 120));
	}
	
	@Test
	@Order(4)
	void hidingPausesTheGameAndTheSecretSequenceShowsTheBuildInfo() throws Exception {
		canvas.hideNotify();
		Thread.sleep(200);
		int tick = Engine.tick;
		Thread.sleep(200);
		// While hidden, Engine.tick does not move over 200 ms.
		assertEquals(tick, Engine.tick);
		int[] code = CODE;
		// The first pass puts '1' in place of the fourth key, which must not show the build info.
		for (int i = 0; i < code.length; i++) {
			canvas.keyPressed(i == 3 ? '1' : code[i]);
		}
		assertEquals(0xDDDDDD, pixel(0, 0));
		// The second pass waits 350 ms before the fourth key; that gap also leaves the pixel at
		// 0xDDDDDD.
		for (int i = 0; i < code.length; i++) {
			if (i == 3) {
				Thread.sleep(350);
			}
			canvas.keyPressed(code[i]);
		}
		assertEquals(0xDDDDDD, pixel(0, 0));
		// An unbroken pass with no wait turns the pixel at (0, 0) to 0xAAAAAA.
		for (int k : code) {
			canvas.keyPressed(k);
		}
		assertEquals(0xAAAAAA, pixel(0, 0));
		canvas.showNotify();
		Thread.sleep(200);
		assertTrue(Engine.tick > tick);
		// Showing the canvas again restarts the clock, and the next frame drops the build info.
		assertEquals(0xDDDDDD, pixel(0, 0));
	}
	
	@Test
	@Order(5)
	void theSequenceEndingWhileAFrameWaitsForItsPaintShowsTheBuildInfoInThatFrame() throws Exception {
		Display display = Display.getDisplay(AEEMidlet.midlet);
		int[] seen = new int[1];
		// Keys arrive on the event thread, which runs paint too; the sleep lets the VM's thread
		// ask for a frame that queues behind them.
		display.callSerially(() -> {
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
			}
			for (int k : CODE) {
				canvas.keyPressed(k);
			}
			// Queued behind the frame the VM's thread asked for during the sleep, so the pixel is
			// read after that frame's paint.
			display.callSerially(() -> seen[0] = pixel(0, 0));
		});
		// Long enough for the 150 ms sleep, the keys and both queued runs.
		Thread.sleep(400);
		assertEquals(0xAAAAAA, seen[0]);
	}
	
	@Test
	@Order(6)
	void theHostPausingTheMidletStopsTheGameClockUntilItResumesIt() throws Exception {
		MIDletAccess host = MIDletBridge.getMIDletAccess(AEEMidlet.midlet);
		host.pauseApp();
		Thread.sleep(200);
		int tick = Engine.tick;
		Thread.sleep(200);
		assertEquals(tick, Engine.tick);
		host.startApp();
		Thread.sleep(200);
		assertTrue(Engine.tick > tick);
	}
	
	@Test
	@Order(7)
	void destroyEndsTheGameThreadQuietlyAndAStartAgainRunsOneGame() throws Exception {
		Thread game = GameCanvas.thread;
		AEEMidlet.midlet.destroyApp(true);
		// destroyApp clears these before it returns, so they are checked before the thread has
		// ended.
		assertNull(GameCanvas.game);
		assertNull(Game.mainElement);
		game.join(1000);
		assertFalse(game.isAlive());
		assertFalse(GameCanvas.crashed);
		((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
		Thread.sleep(500);
		assertNotSame(game, GameCanvas.thread);
		int tick = Engine.tick;
		Thread.sleep(200);
		assertTrue(Engine.tick > tick);
		// Destroyed again so that nothing keeps running after the tests.
		AEEMidlet.midlet.destroyApp(true);
	}

}
