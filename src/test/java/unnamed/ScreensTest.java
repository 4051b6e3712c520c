/*
 * Checks how Indicator screens made by Engine.createElement pass key presses to a bytecode
 * handler, and which screen Game reports as active. The key test assembles one class whose method
 * writes its two arguments to the class's static fields. It installs that method as the only entry
 * in the screen's keyEvent batch, then reads the fields to see what each mode and key pair
 * produced.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScreensTest {
	
	@BeforeAll
	static void device() {
		TestDevice.init();
	}
	
	@Test
	void keysAreMappedByTheTableAndTheModeBitsBeforeTheyReachTheHandler() {
		Asm methods = new Asm().op(65, 1, 0, 2, 65, 1, 1, 3, 10);   // A.key = key, A.shift = shift
		BytecodeVm vm = Asm.header().classes(1)
				.cls(1, 0, 2, 0, new int[][] { { 0, 0, 16, 1, 2, 3 } }, new int[0][]).methodBegin(0, 0).run(methods);
		GameCanvas.game = vm;
		new Engine();
		Indicator screen = (Indicator)Engine.createElement(new Config(0, 0, 8, 8));
		Batch keys = screen.keyEvent;
		keys.grow(1);
		keys.layouts[0] = vm.getMethodAt(1, 0);
		keys.count = 1;
		int[] values = vm.classes[1].fieldValues;
		// mode, key, what the handler gets (-128: nothing)
		int[][] cases = { { 0x1B, 'g', '5' }, { 0x1B, 'z', '3' }, { 0x1B, 'u', '*' }, { 0x1B, 10, -5 },
				{ 0x1B, 8, -8 }, { 0x1F, '5', -5 }, { 0x0C, '2', -1 }, { 0x3B, 'g', -128 }, { 0, -1, -128 },
				{ 1, -1, -1 } };
		for (int[] c : cases) {
			// Reset before each case so that a key the screen drops leaves -128, which the table's
			// "nothing" rows expect.
			values[0] = -128;
			screen.mode = c[0];
			screen.handleKey(c[1], false);
			assertEquals(c[2], values[0], "mode " + c[0] + " key " + c[1]);
		}
		screen.mode = 0x1B;
		Game.indicator = screen;
		// Goes through Game.indicator, set just above. The asserts follow Engine.refresh, and the
		// upper-case 'G' arrives as '5' with the second field at 1.
		Engine.handleKey('G');
		Engine.refresh();
		assertEquals('5', values[0]);
		assertEquals(1, values[1]);
	}
	
	@Test
	void screensStayInStateOrderWithTheTopOneActive() {
		new BytecodeVm();
		new Engine();
		Indicator a = (Indicator)Engine.createElement(new Config(0, 0, 8, 8));
		Indicator b = (Indicator)Engine.createElement(new Config(0, 0, 8, 8));
		Indicator c = (Indicator)Engine.createElement(new Config(0, 0, 8, 8));
		assertSame(a, Game.mainElement);
		assertSame(c, Game.activeElement);
		b.setState(5);
		assertSame(b, Game.activeElement);
		c.setState(-1);
		Engine.removeIndicator(b);
		assertSame(a, Game.activeElement);
		a.setState(-2);
		assertSame(c, Game.activeElement);
	}

}
