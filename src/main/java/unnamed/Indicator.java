/*
 * An Element that turns device key codes into the game's key codes according to the bit mask in
 * mode and sends each accepted key to the VM as an event built from keyEvent. It also holds a
 * display Config, a Buffer of that size and a paint event.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class Indicator extends Element {
	
	public boolean locked;
	public Config config;
	public int backColor;
	public int mode;
	protected boolean active;
	protected int state;
	protected Buffer buffer;
	protected Batch paintEvent;
	protected Batch keyEvent;

	
	protected final void releaseResources() {
		Interpreter.release(config);
		Interpreter.release(buffer);
		Interpreter.release(paintEvent);
		Interpreter.release(keyEvent);
	}
	
	protected Indicator(Config displayConfig) {
		super((byte)10);
		this.config = displayConfig;
		state = 0;
		backColor = 0xFFFFFF;
		// 0x1B sets bits 1, 2, 8 and 0x10; bit 4, the keypad used as a joystick, starts off.
		mode = 0x1B;
		locked = false;
		active = true;
		buffer = new Buffer(config.width, config.height);
		paintEvent = new Batch(new byte[] {0x30, 0x30, 0x30}, (byte)10);
		paintEvent.kind = 1;
		keyEvent = new Batch(new byte[] {0x30, 0x01, 0x01, 0x02}, (byte)10);
		keyEvent.kind = 2;
	}
	
	public final int getState() {
		return state;
	}
	public final void setState(int value) {
		Engine.removeIndicator(this);
		state = value;
		Engine.addIndicator(this);
	}
	
	public final void handleKey(int key, boolean shift) {
		int newKey;
		switch (key) {
		case 10: 
			key = -5; 
			break;
		}
		// map QWERTY letters to keypad digits, '*' and '#'
		if (mode != 0x3B) {
			if (key == 122) {
				key = 121;
			}
			int index;
			if ((index = "mrtyfghvbnuj".indexOf(key)) >= 0) {
				if (index < 10) {
					key = Canvas.KEY_NUM0 + index;
				} else if (index == 10) {
					key = Canvas.KEY_STAR;
				} else if (index == 11) {
					key = Canvas.KEY_POUND;
				} 
			}
		}
		// -128 marks a key not yet accepted. The bits are tried in order and the first match wins,
		// so with bits 4 and 8 both set, KEY_NUM2 becomes -1, not a digit.
		newKey = -128;
		if ((mode & 0x01) != 0) {
			switch (key) {
			case -4:	newKey = -4; break;
			case -3:	newKey = -3; break;
			case -2:	newKey = -2; break;
			case -1:	newKey = -1; break;
			}
		}
		if (newKey == -128 && (mode & 2) != 0) {
			switch (key) {
			case -7: 	newKey = -7; break;
			case -6: 	newKey = -6; break;
			case -5: 	newKey = -5; break;
			case 8:		newKey = -8; break;
			}
		}
		// numeric keypad used as a joystick
		if (newKey == -128 && (mode & 4) != 0) {
			switch (key) {
			case Canvas.KEY_NUM2: newKey = -1; break;
			case Canvas.KEY_NUM4: newKey = -3; break;
			case Canvas.KEY_NUM6: newKey = -4; break;
			case Canvas.KEY_NUM8: newKey = -2; break;
			case Canvas.KEY_NUM5: newKey = -5; break;
			}
		}
		if (newKey == -128 && (mode & 0x10) != 0) {
			switch (key) {
			case Canvas.KEY_STAR: newKey = Canvas.KEY_STAR; break;
			case Canvas.KEY_POUND: newKey = Canvas.KEY_POUND; break;
			}
		}
		if (newKey == -128 && (mode & 8) != 0) {
			if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
				newKey = key;
			}
		}
		// A key that no enabled bit accepts is dropped. The event carries this element's id, the
		// mode, the mapped key and 1 if shift was held.
		if (newKey != -128) {
			GameCanvas.game.dispatchEvent(keyEvent.createEvent(
				new int[] { 
						id, 
						mode, 
						newKey, 
						(shift ? 1 : 0) })
					);
		}
	}

}
