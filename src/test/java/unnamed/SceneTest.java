package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SceneTest {
	
	@BeforeAll
	static void device() {
		TestDevice.init();
		Resources.load();
	}
	
	@Test
	void glyphsAndMeshesArePlacedMovedFoundListedAndDrawnInZOrder() {
		BytecodeVm vm = new BytecodeVm();
		Buffer buffer = new Buffer(24, 24);
		// The Java-made buffer's handle goes into slot 15 so the script can reach it.
		Asm s = Asm.script().load(15, buffer.id);
		s.load(1, 2).load(2, 3).load(3, 0).load(4, 4).op(80, 16, 19, 3, 1, 2, 3, 4);   // a = Glyph(2, 3, 0, 4)
		s.load(5, 1).op(86, 3, 1, 5, 17);                                              // c = Control.create(1): 8x8 red, green, blue, yellow
		s.load(6, 12).op(80, 18, 20, 6, 17, 6, 2, 5);                                  // m = Mesh(c, 12, 3, 1)
		s.op(80, 19, 22, 14, 16, 20);                                                  // g = Group(a, null)
		s.op(85, 15, 19, 16, 18, 40);                                                  // r40 = overlaps(a, m)
		s.load(6, 4).load(8, 5).op(85, 6, 19, 18, 6, 8, 5, 5);                         // g.place(m, 4, 5, 1, visible)
		s.op(85, 15, 19, 16, 18, 41);                                                  // r41 = overlaps(a, m)
		s.load(9, 2).op(85, 7, 18, 9);                                                 // m.depth grows to 2: a column of two frames
		s.op(85, 17, 19, 32).op(56, 42, 32).op(52, 43, 32, 3);                         // r42, r43 = children length, [0]
		s.op(85, 8, 19, 8, 8, 44).op(85, 8, 19, 1, 2, 45).op(85, 8, 19, 3, 3, 46);     // find (5, 5), (2, 3), (0, 0)
		s.load(1, 0).load(2, 24).op(80, 21, 7, 2, 1, 1, 2, 2);                         // Config(0, 0, 24, 24)
		s.load(3, 0xFFFFFF).op(85, 11, 15, 3).op(85, 8, 15, 1, 1, 2, 2);               // white background
		s.load(3, 0x0000FF).op(85, 11, 15, 3);                                         // blue pen
		s.load(3, 0xFF00FF).op(85, 4, 19, 9, 9).op(85, 10, 19, 5, 5, 3);               // 2x2 grid, tile (1, 1) magenta
		s.op(85, 13, 19, 5, 1).op(85, 16, 19, 5);                                      // position (1, 0), frame 1
		s.op(85, 1, 19, 15, 21);                                                       // g.draw(buffer, config)
		int[] r = Asm.run(vm, s);
		// No overlap before the group places m, overlap after; two children, a first.
		assertArrayEquals(new int[] { 0, 1, 2, r[16] }, new int[] { r[40], r[41], r[42], r[43] });
		// (5, 5) finds m, (2, 3) finds a, (0, 0) finds nothing.
		assertArrayEquals(new int[] { r[18], r[16], 0 }, new int[] { r[44], r[45], r[46] });
		assertEquals(0xFFFFFF, TestDevice.pixel(buffer, 0, 0));
		assertEquals(0x0000FF, TestDevice.pixel(buffer, 3, 3));     // a, moved by the group's position
		assertEquals(0x00FF00, TestDevice.pixel(buffer, 6, 6));     // m (frame 1) over a
		assertEquals(0x00FF00, TestDevice.pixel(buffer, 12, 20));   // m's second cell
		assertEquals(0xFF00FF, TestDevice.pixel(buffer, 13, 12));   // the tile's cell is (13, 12)..(24, 24)
		assertEquals(0xFFFFFF, TestDevice.pixel(buffer, 22, 2));
	}
	
	@Test
	void tilesAreSetMovedReadAndCleared() {
		Asm s = Asm.script().op(80, 16, 22, 14, 20, 20);                               // g = Group(null, null)
		s.load(1, 0).load(2, 1).load(3, 2).load(4, 3).load(5, 7).load(6, 9);
		s.op(85, 4, 16, 4, 3);                                                         // 3 columns, 2 rows
		s.op(85, 10, 16, 1, 1, 5).op(85, 10, 16, 3, 2, 6);                             // (0, 0) = 7, (2, 1) = 9
		s.op(85, 7, 16, 3, 2, 2, 1);                                                   // move (2, 1) to (1, 0)
		s.op(85, 3, 16, 2, 1, 7).op(85, 3, 16, 3, 2, 8).op(85, 3, 16, 1, 1, 9);        // r7..r9 = (1, 0), (2, 1), (0, 0)
		s.op(81, 10, 16, 1).op(81, 11, 16, 2);                                         // columns, rows
		s.op(85, 2, 16).op(85, 3, 16, 1, 1, 12);                                       // clear; r12 = (0, 0)
		// 9 moved to (1, 0) and left (2, 1) empty; 3 columns and 2 rows; clear empties (0, 0).
		int[] r = s.run().locals;
		assertArrayEquals(new int[] { 9, 0, 7, 3, 2, 0 }, new int[] { r[7], r[8], r[9], r[10], r[11], r[12] });
	}
	
	@Test
	void envelopeCurvesSlowToTheirTargetAndRepeatInMode1() {
		Asm s = Asm.script().op(80, 15, 24, 1);                                        // a new Envelope
		s.load(1, 10).load(2, 20).load(3, 0).load(4, 1).load(5, 4).op(85, 6, 15, 1, 2, 3, 4, 5);   // to (10, 20, 0), shown, in 4 frames
		s.load(6, 32).op(85, 3, 15, 6, 16).op(81, 7, 16, 7).op(81, 8, 16, 2).op(81, 9, 16, 3);      // r7..r9 = x, y, visible at frame 2
		s.load(1, 50).op(85, 5, 15, 1, 10).op(85, 2, 15, 6, 11);                                    // r10 = timeAt(50), r11 = valueAt(32)
		s.load(6, 64).op(85, 3, 15, 6, 17).op(81, 12, 17, 7).op(81, 13, 17, 2);                     // r12, r13 = x, y at frame 4, the end
		s.op(82, 15, 1, 4).load(6, 96).op(85, 3, 15, 6, 18).op(81, 14, 18, 7);                      // mode 1: r14 = x at frame 6
		s.load(1, 100).op(85, 4, 15, 1).load(1, 40).op(85, 1, 15, 1, 2, 3, 4);                      // rate 10; to (40, 20, 0)
		s.load(1, 50).op(85, 5, 15, 1, 1);                                                          // r1 = timeAt(50)
		int[] r = s.run().locals;
		// 1 - (1 - 1/2)^2 = 3/4: x 7.5 is read as 7 and y as 15.
		assertArrayEquals(new int[] { 7, 15, 1 }, new int[] { r[7], r[8], r[9] });     // 3/4 of the way at half time
		// r12 and r13 are the target; in mode 1, frame 6 repeats frame 2, so x is 7 again.
		assertArrayEquals(new int[] { 32, 50, 10, 20, 7 }, new int[] { r[10], r[11], r[12], r[13], r[14] });
		// From x 7.5 at frame 6 the longest axis is 32 pixels: 3 frames at rate 10.
		assertEquals(6 * 16 + 24, r[1]);
	}
	
	@Test
	void controlFramesSequencesShapesAndDrawing() {
		BytecodeVm vm = new BytecodeVm();
		Buffer buffer = new Buffer(8, 8);
		Asm s = Asm.script().load(15, buffer.id).load(1, 1).load(2, 0).load(3, 3).load(4, 17).load(5, 2).load(6, 4).load(7, 5).load(8, 8);
		s.op(86, 3, 1, 1, 16);                                                         // c = Control.create(1): 8x8 red, green, blue, yellow
		s.op(85, 2, 16, 9).op(85, 10, 16, 10).op(85, 5, 16, 3, 11).op(85, 4, 16, 4, 12);   // r9..r12 = size, capacity, scale(3), ratio(17)
		s.op(85, 3, 16, 1, 2, 2, 13);                                                  // r13 = compute(1, 0, 0)
		s.op(51, 32, 1, 5).op(54, 32, 2, 3).op(54, 32, 1, 1).op(78, 24, 32);           // boxed {3, 1}
		s.op(85, 6, 16, 6, 6, 5, 24);                                                  // configure(4, 4, 2, {3, 1})
		s.op(85, 1, 16, 1, 40).op(85, 11, 16, 7, 41).op(85, 12, 16, 3, 42).op(85, 12, 16, 6, 43);   // map(1), lookup(5), isActive(3), (4)
		s.op(85, 7, 16, 5, 8, 8, 25).op(79, 26, 25, 48, 18);                           // shape = createAt(2, 8, 8)
		s.load(14, 9).op(85, 7, 16, 3, 14, 14, 14);                                    // r14 = createAt(3, 9, 9): not in the strip
		s.op(81, 27, 26, 1).op(81, 44, 27, 1);                                         // r44 = shape.content.width
		s.op(85, 1, 26).op(86, 18, 1, 45).op(85, 2, 26).op(86, 18, 1, 46);             // show: r45 = current; hide: r46
		s.op(85, 8, 16, 15).op(85, 9, 16, 5, 6, 6, 2);                                 // bind(buffer); apply(2, 4, 4, 0)
		int[] r = Asm.run(vm, s);
		// scale(3) is 3 * size 8 = 24.
		assertArrayEquals(new int[] { 8, 4, 24, 2 }, new int[] { r[9], r[10], r[11], r[12] });
		// Frame 1 is green, read with full alpha.
		assertEquals(0xFF00FF00, r[13]);
		assertArrayEquals(new int[] { 1, 3, 1, 0 }, new int[] { r[40], r[41], r[42], r[43] });
		// createAt outside the strip gives 0; after hide no shape is current.
		assertArrayEquals(new int[] { 8, r[26], 0, 0 }, new int[] { r[44], r[45], r[46], r[14] });
		assertEquals(0x0000FF, TestDevice.pixel(buffer, 0, 0));      // frame 2 with its reference pixel (4, 4) at (4, 4)
		assertEquals(0x0000FF, TestDevice.pixel(buffer, 7, 7));
	}
	
	@Test
	void pointFrameIsTimeOver16AndPositionShiftsTheWholeSum() {
		BytecodeVm vm = new BytecodeVm();
		Envelope envelope = new Envelope();
		Keyframe start = envelope.segments[0];
		start.x = 512;
		start.vx = 256;
		start.time = 1;
		envelope.firstFrame = 1;
		envelope.lastFrame = 10;
		Asm s = Asm.script().load(15, envelope.id);
		// 15 / 16 is frame 0, before firstFrame 1.
		s.load(1, 15).op(85, 3, 15, 1, 16);                                            // time 15: frame 0, before the first
		s.load(1, 50).op(85, 3, 15, 1, 17).op(81, 2, 17, 7).op(81, 3, 17, 6);          // time 50: frame 3, dt 2
		int[] r = Asm.run(vm, s);
		assertEquals(0, r[16]);
		assertEquals(3, envelope.frame);
		// Frame 3 is 2 past time 1: 512 + 2 * 256 = 1024, which is 4 pixels.
		assertEquals(4, r[2]);
		// No acceleration, so the velocity stays 256.
		assertEquals(256, r[3]);
	}
	
	@Test
	void rateMapsPercentOnto1To10() {
		BytecodeVm vm = new BytecodeVm();
		Envelope[] envelopes = { new Envelope(), new Envelope(), new Envelope() };
		Asm s = Asm.script().load(1, 0).load(2, 50).load(3, 100);
		for (int i = 0; i < 3; i++) {
			s.load(15, envelopes[i].id).op(85, 4, 15, i + 1);
		}
		Asm.run(vm, s);
		// 0 percent still gives rate 1, not 0.
		assertArrayEquals(new int[] { 1, 5, 10 }, new int[] { envelopes[0].rate, envelopes[1].rate, envelopes[2].rate });
	}

}
