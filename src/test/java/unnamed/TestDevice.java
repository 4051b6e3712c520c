package unnamed;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Makes MicroEmulator's default device current, as org.microemu.app.Headless does but without
 * starting a MIDlet, so javax.microedition.lcdui images, graphics and fonts work in a test JVM. An
 * empty MIDlet is made current too: Image.createImage(String) finds resources through its class.
 */
final class TestDevice {
	
	static void init() {
		// Runs once per JVM: if any device is already current, nothing here is rebuilt.
		if (DeviceFactory.getDevice() != null) {
			return;
		}
		EmulatorContext context = new EmulatorContext() {
			final DisplayComponent displayComponent = new NoUiDisplayComponent();
			final InputMethod inputMethod = new J2SEInputMethod();
			// Field initialisers run in order, so this display is built while fontManager is still
			// null.
			final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			final FontManager fontManager = new J2SEFontManager();
			
			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}
			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}
			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}
			public FontManager getDeviceFontManager() {
				return fontManager;
			}
			public InputStream getResourceAsStream(String name) {
				// Resource names resolve against the test class path, from its root when they
				// start with "/".
				return TestDevice.class.getResourceAsStream(name);
			}
			public boolean platformRequest(String url) {
				return false;
			}
		};
		J2SEDevice device = new J2SEDevice();
		DeviceFactory.setDevice(device);
		// Reads org/microemu/device/default/device.xml from the MicroEmulator jar.
		device.init(context);
		MIDletBridge.setCurrentMIDlet(new MIDlet() {
			protected void startApp() {
			}
			protected void pauseApp() {
			}
			protected void destroyApp(boolean unconditional) {
			}
		});
	}
	
	/**
	 * Reads one pixel of the buffer's image; getRGB gives ARGB, and the alpha byte is masked off
	 * so results compare with plain 0xRRGGBB constants.
	 */
	static int pixel(Buffer buffer, int x, int y) {
		int[] rgb = new int[1];
		buffer.image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

}
