/*
 * Exercises BytecodeVm on hand-assembled programs: static and virtual calls, inheritance and super
 * calls, fields, arithmetic and jumps, arrays, casts, constant data, boxing, event dispatch,
 * handle reuse and the crash report. Most tests build the three-class image from classes(), append
 * a main body, run it and read registers, heap arrays or frame state.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Set;

import org.junit.jupiter.api.Test;

class VmTest {
	
	/**
	 * Class 1 (A): static twice(x), virtual 1 the constructor storing field 1, virtual 2 get.
	 * Class 2 (B extends A): virtual 2 returns super.get() + 100. Class 3 (C): two virtuals with
	 * name 2 returning 1 and then 2, and A's constructor.
	 */
	private static Asm classes(Asm methods) {
		// Each method's start offset is captured with pos() before its code is appended, so the
		// class tables below can point into methods.
		int twice = methods.pos();
		methods.op(14, 2, 1, 1, 9, 2);
		int ctor = methods.pos();
		methods.op(63, 0, 1, 1, 10);
		int get = methods.pos();
		methods.op(62, 2, 0, 1, 9, 2);
		int superGet = methods.pos();
		methods.op(3, 2, 0, 3).load(4, 100).op(14, 5, 3, 4, 9, 5);
		int one = methods.pos();
		methods.load(2, 1).op(9, 2);
		int two = methods.pos();
		methods.load(2, 2).op(9, 2);
		// C lists name 2 twice, first returning 1 and then 2; narrowsCasts... relies on the later
		// entry being the one called.
		return Asm.header().classes(3)
				.cls(1, 0, 1, 1, new int[][] { { 0, twice, 1 } }, new int[][] { { 1, ctor, 1 }, { 2, get } })
				.cls(2, 1, 0, 0, new int[0][], new int[][] { { 2, superGet } })
				.cls(3, 0, 0, 1, new int[0][], new int[][] { { 1, ctor, 1 }, { 2, one }, { 2, two } })
				.methodBegin(0, 0);
	}
	
	@Test
	void runsClassesCallsFieldsArithmeticArraysCastsConstantsAndBoxing() {
		Asm methods = new Asm();
		Asm main = classes(methods);
		int body = main.pos();
		main.load(1, 5).op(61, 40, 2, 1, 1);                 // b = new B(5)
		main.op(2, 2, 40, 6);                                 // r6 = b.get()
		main.load(7, 21).op(4, 1, 0, 7, 8);                   // r8 = A.twice(21)
		main.op(65, 1, 0, 8, 64, 9, 1, 0);                    // A.s = r8; r9 = A.s
		main.op(67, 10, 40, 1);                               // r10 = b instanceof A
		main.load(11, 0).load(12, 1).load(13, 10).load(14, 1);
		// The loop offset is measured from body, the start of main's code, and the sum 1 + ... +
		// 10 = 55 ends in r11.
		int loop = main.pos() - body;                         // r11 = 1 + 2 + ... + 10
		main.op(14, 11, 11, 12, 14, 12, 12, 14, 33, 15, 12, 13, 45).u16(loop).op(15);
		main.load(1, 3).load(2, 300).load(3, 2);
		main.op(51, 32, 1, 1, 54, 32, 3, 2, 52, 4, 32, 3, 56, 5, 32);   // int[3]: [2] = 300
		main.op(51, 33, 4, 1, 54, 33, 3, 2, 52, 7, 33, 3);              // byte[3]: [2] = 300
		main.op(51, 34, 8, 1, 51, 35, 1, 1, 55, 34, 1, 3, 35);          // int[3][]: [2] = int[3]
		main.load(12, 1).op(54, 34, 3, 12, 2, 52, 12, 34, 3, 12);       // [2][1] = 300
		main.op(100).u16(12).op(64, 1).u16(2).i32(5).i32(-1).op(103, 0).u16(0).op(36);
		main.op(52, 13, 36, 14);                              // constant {5, -1}[1]
		main.op(78, 16, 40, 78, 17, 40, 76, 14, 16, 17, 79, 41, 16, 16, 1);
		main.op(66, 42, 40, 1, 57, 37, 32, 1, 58, 18, 32, 1);   // b as A; int[] as int[]; no class array
		main.op(51, 38, 9, 1, 58, 19, 38, 9);                   // A[3] is an A[]
		main.op(80, 20, 12, 7, 88, 21, 20, 12, 87, 22, 20, 12); // a Batch is a Batch
		main.load(15, 1).op(53, 23, 34, 2, 3, 15);              // [2][1] through ARRAY_LOAD_INT
		BytecodeVm vm = main.run(methods);
		int[] r = vm.locals;
		// B's get adds 100 to A's get, which returns the 5 the constructor stored.
		assertEquals(105, r[6]);
		assertEquals(42, r[8]);
		assertEquals(42, r[9]);
		assertEquals(1, r[10]);
		assertEquals(55, r[11]);
		assertEquals(300, r[4]);
		assertEquals(3, r[5]);
		// 300 stored into a byte array reads back as 300 - 256 = 44; the int array keeps 300 and
		// has length 3.
		assertEquals(44, r[7]);
		assertEquals(300, r[12]);
		assertEquals(-1, r[13]);
		assertEquals(r[16], r[17]);
		assertEquals(1, r[14]);
		assertEquals(r[40], r[41]);
		assertArrayEquals(new int[] { r[40], r[32], 0, 1, 1, r[20], 300 },
				new int[] { r[42], r[37], r[18], r[19], r[21], r[22], r[23] });
	}
	
	@Test
	void computesComparesAndJumps() {
		Asm main = Asm.script();
		int body = main.pos();
		main.load(1, -7).load(2, 3).load(3, 28).load(4, 0);
		main.op(15, 16, 1, 2, 16, 17, 1, 2, 17, 18, 1, 2, 18, 19, 1, 2);   // - * % /
		main.op(21, 20, 1, 2, 22, 21, 1, 2, 23, 22, 1, 2, 24, 23, 2);      // & | ^ ~
		main.op(25, 24, 2, 2, 26, 25, 1, 2, 27, 26, 1, 3);                 // << >> >>>
		main.op(28, 27, 2, 1, 29, 28, 4, 2, 31, 29, 2);                    // logical and, or, not
		main.op(32, 5, 1, 2, 33, 6, 1, 2, 34, 7, 2, 2, 35, 8, 2, 2, 36, 9, 2, 2, 37, 10, 1, 2);
		main.op(40, 11, 4, 41, 12, 4, 38, 13, 2, 19, 13, 19, 13, 20, 2);   // is zero, not zero, mov, inc, dec
		main.op(6, 7, 30, 46, 50, 68, 75);                                 // no operands
		main.op(102, 48, 0xFF, 102, 49, 0xFF, 0xFF, 102, 50, 0xFF, 0xFE);  // byte, char, short constants
		// Offsets count from body and land past the load into r4, which is why r4 stays 0.
		main.op(42).u16(main.pos() - body + 8).load(4, 99);              // pos counts the 42 already
		main.load(15, 1).op(44).u16(main.pos() - body + 9).op(15).load(4, 98);
		Asm far = new Asm().load(14, 77).op(43, 0).u16(main.pos() + 4);
		main.op(43, 1).u16(0).load(3, 5);
		int[] r = main.run(far).locals;
		// With -7 and 3: remainder -1 and quotient -2 truncate toward zero, -7 & 3 = 1, -7 | 3 =
		// -5, -7 ^ 3 = -6, ~3 = -4, 3 << 3 = 24 and -7 >> 3 = -1. -7 >>> 28 = 15 because the
		// unsigned shift brings in zeros.
		assertArrayEquals(new int[] { -10, -21, -1, -2, 1, -5, -6, -4, 24, -1, 15, 1, 3, 2 },
				new int[] { r[16], r[17], r[18], r[19], r[20], r[21], r[22], r[23], r[24], r[25], r[26], r[27], r[28], r[29] });
		assertArrayEquals(new int[] { 1, 0, 1, 0, 1, 0, 1, 0, 5, 2 },
				new int[] { r[5], r[6], r[7], r[8], r[9], r[10], r[11], r[12], r[13], r[2] });
		// The byte constant reads back as -1, the two 16-bit ones as 65535 and 65534. r14 = 77
		// shows the far method ran, and r3 = 5 that main's load after the call ran too.
		assertArrayEquals(new int[] { -1, 65535, 65534, 0, 77, 5 }, new int[] { r[48], r[49], r[50], r[4], r[14], r[3] });
	}
	
	@Test
	void narrowsCastsChecksArrayStoresAndFindsTheLastMethod() {
		Asm methods = new Asm();
		Asm main = classes(methods);
		main.load(1, 0x1FF).load(2, 65537).op(39, 48, 1, 39, 49, 2, 39, 50, 2);
		main.load(3, 1).load(5, 0).op(61, 40, 2, 1, 3, 61, 41, 3, 1, 3);   // b = new B(1), c = new C(1)
		main.op(2, 2, 41, 4);                                 // c's name 2: the later one
		main.op(51, 32, 9, 3, 54, 32, 5, 40);                 // A[1]: [0] = b passes
		BytecodeVm vm = main.run(methods);
		// Narrowing keeps the low bits: 0x1FF becomes byte -1, and 65537 = 65536 + 1 becomes 1 as
		// both char and short.
		assertEquals(-1, vm.locals[48]);
		assertEquals(1, vm.locals[49]);
		assertEquals(1, vm.locals[50]);
		assertEquals(2, vm.locals[4]);
		assertEquals(vm.locals[40], ((int[])vm.heapArrays[vm.locals[32]])[0]);
		
		Asm bad = classes(new Asm());
		bad.load(3, 1).load(5, 0).op(61, 41, 3, 1, 3).op(51, 32, 9, 3, 54, 32, 5, 41);   // A[0] = c
		// C's parent is 0 rather than A, so storing it into an A array makes the run throw.
		assertThrows(ClassCastException.class, () -> bad.run(methods));
	}
	
	@Test
	void eventHandlerReturnsToThePlaceholderAndRestoresTheCaller() {
		Asm methods = new Asm();
		Asm main = classes(methods);
		BytecodeVm vm = main.run(methods);
		int[] locals = vm.locals;
		int ip = vm.ip;
		Batch batch = new Batch(new byte[] { 1 }, (byte)10);
		batch.grow(2);
		batch.layouts[0] = vm.getMethodAt(1, 0);
		batch.layouts[1] = vm.getMethodAt(1, 0);
		batch.count = 2;
		vm.dispatchEvent(batch.createEvent(new int[] { 4 }));
		// Once both handlers return, no frames remain, and the caller's locals array and
		// instruction pointer are the same ones seen before dispatch.
		assertEquals(0, vm.frameCount);
		assertSame(locals, vm.locals);
		assertEquals(ip, vm.ip);
	}
	
	@Test
	void releasedHandleAndItsBoxAreGivenOutAgainAfterTheNativeOp() {
		Asm main = Asm.script().op(80, 16, 12, 7, 78, 17, 16, 85, 5, 16);   // a batch, its box, release
		main.op(80, 18, 12, 7, 80, 19, 12, 7);
		int[] r = main.run().locals;
		assertNotEquals(r[16], r[17]);
		// The two handles freed by the release come back for the next two allocations; comparing
		// sets allows either order.
		assertEquals(Set.of(r[16], r[17]), Set.of(r[18], r[19]));
	}
	
	@Test
	void crashPrintsTheFrames() {
		Asm methods = new Asm().op(200);
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text));
		try {
			Asm crashing = Asm.header().classes(1)
					.cls(1, 0, 0, 0, new int[][] { { 0, 0, 1 } }, new int[0][]).methodBegin(0, 0);
			crashing.op(4, 1, 0, 1, 2);
			assertThrows(NullPointerException.class, () -> crashing.run(methods));
		} finally {
			// Restored in finally so that a failed assert does not leave System.out captured for
			// later tests.
			System.setOut(out);
		}
		// The report lists the frame that crashed first, then the main frame it was called from.
		assertTrue(text.toString().contains("VM Crash:\n\tmethod: 1 # 0; ip = 0"), text.toString());
		assertTrue(text.toString().contains("\tmethod: 0 #"), text.toString());
	}

}
