/*
 * Runs short assembled scripts through BytecodeVm and checks the strings, Config rectangles,
 * dates, seeded random numbers, resources and Buffer drawing they produce. Each test loads
 * constants into numbered registers with Asm and runs the script. It then reads locals directly or
 * follows a register's handle into heapObjects or heapArrays. Drawn pixels are read back through
 * TestDevice, which the shared setup makes current first.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ValuesTest {
	
	@BeforeAll
	static void device() {
		TestDevice.init();
	}
	
	/**
	 * Follows the handle in register slot to the StringValue it names on the VM heap and returns
	 * its text; the cast fails if the slot points at any other object.
	 */
	private static String text(BytecodeVm vm, int slot) {
		return ((StringValue)vm.heapObjects[vm.locals[slot]]).text;
	}
	
	/**
	 * Returns the Config behind a register's handle as x, y, width, height, which is not the order
	 * the VM's field reads give (see the last test).
	 */
	private static int[] rect(BytecodeVm vm, int slot) {
		Config c = (Config)vm.heapObjects[vm.locals[slot]];
		return new int[] { c.x, c.y, c.width, c.height };
	}
	
	@Test
	void stringsAreBuiltMeasuredSearchedCutReplacedAppendedAndConverted() {
		Asm s = Asm.script().string(16, "ab,cd,ab").string(23, "ab").string(27, "  hi \t").string(28, "\u00e9!");
		s.load(1, -42).load(2, 'x').load(3, 300).load(4, 70000).load(5, 1);
		s.op(80, 17, 8, 7, 1).op(80, 18, 8, 10, 2).op(80, 19, 8, 11, 3);              // from int, char, byte
		s.op(80, 20, 8, 15, 4).op(80, 21, 8, 20, 5);                                   // from short, boolean
		s.op(80, 22, 8, 3, 16).op(85, 16, 16, 30);                                     // copies of "ab,cd,ab"
		s.op(85, 4, 16, 6);                                                            // r6 = length
		s.load(7, 1).op(85, 8, 16, 23, 8).op(85, 12, 16, 23, 7, 9);                    // r8, r9 = indexOf("ab"), from 1
		s.load(10, ',').load(11, 3).op(85, 13, 16, 10, 12).op(85, 23, 16, 10, 11, 13); // r12, r13 = indexOf(','), from 3
		s.op(85, 17, 16, 7, 14);                                                       // r14 = charAt(1)
		s.load(15, 5).op(85, 5, 16, 11, 15, 24).op(85, 6, 16, 7, 25);                  // substring(3, 5), substring(1)
		s.op(85, 14, 16, 23, 18, 26);                                                  // replace("ab", "x")
		s.op(85, 18, 27, 29).op(85, 22, 23, 31);                                       // trim, hash
		s.op(85, 2, 26, 32).op(85, 1, 28, 33).op(80, 27, 8, 21, 33);                   // toChars; toBytes and back
		s.op(85, 9, 16, 17);                                                           // append "-42"
		BytecodeVm vm = s.run();
		int[] r = vm.locals;
		String[] texts = new String[16];
		for (int i = 0; i < 16; i++) {
			texts[i] = text(vm, 16 + i);
		}
		// These are slots 16 to 31 in order. The append on slot 16 runs last, so every earlier
		// search and cut sees plain "ab,cd,ab". Slot 27 held "  hi \t" only until its trim filled
		// slot 29; it then took the text rebuilt from slot 33's bytes. Narrowing gives 300 - 256 =
		// 44 and 70000 - 65536 = 4464.
		assertArrayEquals(new String[] { "ab,cd,ab-42", "-42", "x", "44", "4464", "true", "ab,cd,ab", "ab", "cd", "b,cd,ab",
				"x,cd,x", "\u00e9!", "\u00e9!", "hi", "ab,cd,ab", Integer.toString("ab".hashCode()) }, texts);
		// Length 8; "ab" at 0 and, searching from 1, at 6; ',' at 2 and, from 3, at 5; charAt(1)
		// is 'b'.
		assertArrayEquals(new int[] { 8, 0, 6, 2, 5, 'b' }, new int[] { r[6], r[8], r[9], r[12], r[13], r[14] });
		assertArrayEquals("x,cd,x".toCharArray(), (char[])vm.heapArrays[r[32]]);
		assertArrayEquals(new byte[] { (byte)0xC3, (byte)0xA9, '!' }, (byte[])vm.heapArrays[r[33]]);
	}
	
	@Test
	void rectanglesAreMadeMovedResizedComparedUnitedAndIntersected() {
		Asm s = Asm.script().load(1, 10).load(2, 20).load(3, 30).load(4, 40);
		s.op(80, 16, 7, 2, 1, 2, 3, 4);                                                // a = (10, 20, 30, 40)
		s.op(80, 17, 7, 11, 16).op(80, 18, 7, 11, 16).op(80, 19, 7, 11, 16).op(80, 20, 7, 11, 16);
		s.op(86, 7, 2, 16, 17, 5);                                                     // r5 = equal(a, b)
		s.load(6, 5).load(7, -5).op(85, 14, 17, 6, 7);                                 // b = (15, 15, 30, 40)
		s.op(86, 7, 2, 16, 17, 8).op(86, 7, 1, 16, 17, 9);                             // r8 = equal(a, b), r9 = overlaps
		s.op(85, 13, 18, 17).op(85, 17, 19, 17);                                       // c = c | b, d = d & b
		s.load(10, 100).op(85, 14, 20, 10, 10).op(85, 17, 20, 17).op(85, 3, 20, 11);   // e moved off b, e &= b; r11 = isEmpty
		s.op(80, 23, 7, 11, 20);                                                       // h = copy of that empty e
		s.load(1, 0).load(2, 1).load(13, 7).op(85, 15, 20, 1, 1, 13, 13);             // e = (0, 0, 7, 7)
		s.load(12, -1).op(85, 4, 20, 12, 3);                                           // resize: width kept, height 30
		s.op(80, 21, 7, 11, 20).op(85, 16, 21, 16, 2).op(85, 1, 21, 16, 1);            // f = e centred across a, at a's top
		s.op(85, 16, 20, 16, 2).op(85, 1, 20, 16, 2).op(85, 3, 20, 14);                // e centred in a; r14 = isEmpty
		s.op(80, 22, 7, 11, 16).op(85, 12, 22, 18);                                    // g = copy of a, then of c
		BytecodeVm vm = s.run();
		int[] r = vm.locals;
		assertArrayEquals(new int[] { 1, 0, 1, 1, 0 }, new int[] { r[5], r[8], r[9], r[11], r[14] });
		assertArrayEquals(new int[] { 15, 15, 30, 40 }, rect(vm, 17));
		// The union of a (x 10 to 40, y 20 to 60) and b (x 15 to 45, y 15 to 55) spans x 10 to 45
		// and y 15 to 60: width 35, height 45.
		assertArrayEquals(new int[] { 10, 15, 35, 45 }, rect(vm, 18));
		// The intersection spans x 15 to 40 and y 20 to 55: width 25, height 35.
		assertArrayEquals(new int[] { 15, 20, 25, 35 }, rect(vm, 19));
		// Centring 7 by 30 inside a gives x = 10 + (30 - 7) / 2 = 21 with integer division and y =
		// 20 + (40 - 30) / 2 = 25; the resize with -1 kept width 7.
		assertArrayEquals(new int[] { 21, 25, 7, 30 }, rect(vm, 20));
		assertArrayEquals(new int[] { 21, 20, 7, 30 }, rect(vm, 21));
		assertArrayEquals(new int[] { 10, 15, 35, 45 }, rect(vm, 22));
		// The empty intersection keeps e's moved position (10 + 100, 20 + 100) and drops the size
		// to zero.
		assertArrayEquals(new int[] { 110, 120, 0, 0 }, rect(vm, 23));
	}
	
	@Test
	void datesRandomNumbersAndResourcesAreRead() throws Exception {
		byte[] file;
		try (InputStream in = ValuesTest.class.getResourceAsStream("/res.txt")) {
			file = in.readAllBytes();
		}
		Asm s = Asm.script().load(1, 2024).load(2, 2).load(3, 29).load(4, 15).load(5, 4).load(6, 5);
		s.op(80, 16, 13, 8, 1, 2, 3).op(80, 17, 13, 4, 1, 2, 3, 4, 5, 6).op(80, 18, 13, 7);
		s.op(85, 6, 16, 1).op(85, 1, 16, 2).op(85, 3, 16, 3);                          // 2024-02-29: year, month, day
		s.op(85, 5, 17, 4).op(85, 9, 17, 5).op(85, 2, 17, 6);                          // 15:04:05: hour, minute, second
		s.op(85, 6, 18, 7).op(85, 1, 18, 8);                                           // now: year, month
		s.load(9, 1234).load(10, 10).op(80, 19, 14, 4, 9);
		s.op(85, 3, 19, 11).op(85, 1, 19, 10, 12);                                     // nextInt, then one below 10
		s.string(20, "/res.txt").string(21, new String(file, StandardCharsets.UTF_8)).string(22, "/missing");
		s.op(80, 23, 15, 2, 20).op(80, 24, 15, 2, 22);
		s.op(85, 1, 23, 32).op(85, 1, 24, 33);                                         // bytes of both
		s.op(85, 1, 21, 34).op(85, 3, 23, 34, 13).op(85, 3, 24, 34, 14);               // equal to the text's bytes?
		BytecodeVm vm = s.run();
		int[] r = vm.locals;
		Calendar now = Calendar.getInstance();
		Random random = new Random(1234);
		// Calendar months count from 0, so the month for now is compared with MONTH + 1, while the
		// fixed date gives 2 for February.
		assertArrayEquals(new int[] { 2024, 2, 29, 3, 4, 5, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1 },
				new int[] { r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8] });
		// Both sides start from seed 1234. The VM's second value matches the next int with its
		// sign bit cleared, modulo 10.
		assertEquals(random.nextInt(), r[11]);
		assertEquals((random.nextInt() & 0x7fffffff) % 10, r[12]);
		assertArrayEquals(file, (byte[])vm.heapArrays[r[32]]);
		assertEquals(0, ((byte[])vm.heapArrays[r[33]]).length);
		// The found resource's bytes equal the text's bytes. The missing one gave an empty array,
		// so its comparison is 0.
		assertArrayEquals(new int[] { 1, 0 }, new int[] { r[13], r[14] });
	}
	
	@Test
	void rectanglesLinesTextAndImagesAreDrawnClippedAndCopied() {
		BytecodeVm vm = new BytecodeVm();
		Buffer buffer = new Buffer(40, 40);
		Picture picture = new Picture(Image.createRGBImage(new int[] { 0xFF0000, 0x0000FF }, 2, 1, false));
		Asm s = Asm.script().load(15, buffer.id).load(14, picture.id).string(16, "Wm");
		s.load(1, 0).load(2, 40).load(3, 0xFFFFFF).op(85, 11, 15, 3).op(85, 8, 15, 1, 1, 2, 2);  // white
		s.load(3, 0).op(85, 11, 15, 3);                                                // black pen
		s.load(4, 14).load(5, 10).op(85, 10, 15, 1, 4, 5, 2).op(85, 8, 15, 1, 1, 2, 2); // clip (0, 14, 10, 26)
		s.load(6, 12).load(7, 4).op(80, 17, 7, 2, 6, 4, 7, 7);                         // Config(12, 14, 4, 4)
		s.op(85, 3, 15, 17).op(85, 8, 15, 1, 1, 2, 2).op(85, 5, 15);                   // setClip, fill, reset
		s.load(3, 0x0000FF).op(85, 11, 15, 3).load(8, 19).op(85, 7, 15, 1, 8, 8, 8);   // blue line y 19
		s.load(3, 0xFF0000).op(85, 11, 15, 3).load(9, 1).op(85, 4, 15, 9, 9, 7, 7);    // red rect (1, 1)..(5, 5)
		s.load(10, 8).load(11, 3).op(80, 18, 7, 2, 10, 9, 11, 11);                     // Config(8, 1, 3, 3)
		s.load(3, 0x00FF00).op(85, 11, 15, 3).op(85, 1, 15, 18);                       // green fill of it
		s.op(85, 9, 15, 6, 9, 18);                                                     // copied to (12, 1)
		s.load(12, Sprite.TRANS_MIRROR).load(13, 9).op(85, 12, 15, 14, 9, 13, 1, 12);  // mirrored at (1, 9)
		s.load(12, 0).load(13, 12).load(5, 40).op(85, 12, 15, 14, 8, 13, 5, 12);       // bottom-right at (19, 12)
		s.load(3, 0).op(85, 11, 15, 3).op(86, 2, 2, 1, 19).op(79, 19, 19, 48, 4);      // black; font of size 0, unboxed
		s.load(10, 20).op(85, 2, 15, 16, 19, 10, 10);                                  // "Wm" at (20, 20)
		s.load(11, 'W').op(85, 1, 19, 16, 1).op(85, 2, 19, 11, 2).op(81, 3, 19, 1).op(81, 4, 19, 2).op(81, 5, 19, 3);
		s.op(81, 6, 14, 1).op(81, 7, 14, 2);
		int[] r = Asm.run(vm, s);
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 0);
		assertArrayEquals(new int[] { font.stringWidth("Wm"), font.charWidth('W'), font.getHeight(), font.getBaselinePosition(),
				font.getHeight() - font.getBaselinePosition(), 2, 1 }, new int[] { r[1], r[2], r[3], r[4], r[5], r[6], r[7] });
		// The black fill clipped to (0, 14, 10, 26) reaches (5, 15) but not (5, 12) above or (11,
		// 15) beside it. The Config clip (12, 14, 4, 4) blackens (13, 15) but not (17, 15). After
		// the reset, the blue line crosses (17, 19).
		assertArrayEquals(new int[] { 0, 0xFFFFFF, 0xFFFFFF, 0, 0xFFFFFF, 0x0000FF },
				new int[] { TestDevice.pixel(buffer, 5, 15), TestDevice.pixel(buffer, 5, 12), TestDevice.pixel(buffer, 11, 15), TestDevice.pixel(buffer, 13, 15),
						TestDevice.pixel(buffer, 17, 15), TestDevice.pixel(buffer, 17, 19) });
		// The red rectangle is only an outline: corners (1, 1) and (5, 5) are red and (3, 3) stays
		// white. The green square at (8, 1) reappears at (13, 2) after the copy to (12, 1).
		assertArrayEquals(new int[] { 0xFF0000, 0xFF0000, 0xFFFFFF, 0x00FF00, 0x00FF00 },
				new int[] { TestDevice.pixel(buffer, 1, 1), TestDevice.pixel(buffer, 5, 5), TestDevice.pixel(buffer, 3, 3), TestDevice.pixel(buffer, 9, 2), TestDevice.pixel(buffer, 13, 2) });
		// The 2 by 1 image is red then blue. Mirrored at (1, 9) it reads blue, red; placed by its
		// bottom-right at (19, 12) it fills (17, 11) and (18, 11) unmirrored.
		assertArrayEquals(new int[] { 0x0000FF, 0xFF0000, 0xFF0000, 0x0000FF },
				new int[] { TestDevice.pixel(buffer, 1, 9), TestDevice.pixel(buffer, 2, 9), TestDevice.pixel(buffer, 17, 11), TestDevice.pixel(buffer, 18, 11) });
		// Counts black pixels at or beyond (20, 20), where the text went, then checks that the
		// column to its left stays white.
		int ink = 0;
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 40; y++) {
				ink += TestDevice.pixel(buffer, x, y) == 0 && x >= 20 && y >= 20 ? 1 : 0;
			}
		}
		assertTrue(ink > 0 && TestDevice.pixel(buffer, 19, 25) == 0xFFFFFF);
	}
	
	@Test
	void configStoresAreCutTo16Bits() {
		Asm s = Asm.script().load(1, 70000).load(2, 40000).op(80, 16, 7, 2, 1, 2, 1, 2);  // Config(70000, 40000, ...)
		s.op(80, 17, 7, 11, 16).op(85, 9, 17, 2, 1);                                   // moved to (40000, 70000)
		s.load(3, 30000).op(85, 14, 17, 3, 3);                                         // translate by 30000
		BytecodeVm vm = s.run();
		// Every value keeps 16 bits: 70000 - 65536 = 4464 and 40000 - 65536 = -25536.
		assertArrayEquals(new int[] { 4464, -25536, 4464, -25536 }, rect(vm, 16));
		// Moving to (40000, 70000) gives x -25536 and y 4464. Adding 30000 gives 4464 and 34464,
		// which wraps to 34464 - 65536 = -31072.
		assertArrayEquals(new int[] { 4464, -31072, 4464, -25536 }, rect(vm, 17));
	}
	
	@Test
	void edgesAreInclusiveForContainsAndOverlaps() {
		Asm s = Asm.script().load(1, 10).load(2, 5).load(3, 15).load(4, 16).load(5, 3);
		s.op(80, 16, 7, 2, 1, 1, 2, 2).op(80, 17, 7, 2, 3, 3, 5, 5).op(80, 18, 7, 2, 4, 1, 5, 5);
		s.op(85, 8, 16, 3, 3, 6).op(85, 8, 16, 4, 3, 7).op(85, 8, 16, 1, 1, 8);        // (15, 15), (16, 15), (10, 10)
		s.op(86, 7, 1, 16, 17, 9).op(86, 7, 1, 16, 18, 10);                            // touching corner, a column apart
		int[] r = s.run().locals;
		// The 5 by 5 rectangle at (10, 10) contains (10, 10) and (15, 15), so its right and bottom
		// edges count, but it does not contain (16, 15). A rectangle starting at (15, 15) overlaps
		// it by that corner; one starting at x 16 does not.
		assertArrayEquals(new int[] { 1, 0, 1, 1, 0 }, new int[] { r[6], r[7], r[8], r[9], r[10] });
	}
	
	@Test
	void configFieldsReadAsWidthYXHeight() {
		Asm s = Asm.script().load(1, 1).load(2, 2).load(3, 3).load(4, 4).op(80, 16, 7, 2, 1, 2, 3, 4);
		s.op(81, 5, 16, 1).op(81, 6, 16, 2).op(81, 7, 16, 3).op(81, 8, 16, 4);
		int[] r = s.run().locals;
		// Config(1, 2, 3, 4) read by fields 1 to 4 gives 3, 2, 1, 4, so field 1 is width and field
		// 3 is x.
		assertArrayEquals(new int[] { 3, 2, 1, 4 }, new int[] { r[5], r[6], r[7], r[8] });
	}

}
