package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Builds code blocks for BytecodeVm in tests. script() opens a block whose one method has ints in
 * slots 1..15, value objects (48) in 16..31, arrays (64) in 32..39, instances (16) in 40..47 and
 * a byte, char and short slot in 48, 49, 50; run() closes it, runs it in a new BytecodeVm and
 * hands the VM back with its locals.
 */
final class Asm {
	
	/**
	 * TYPE_TABLE entries 1..10: int[], boolean[], char[], byte[], short[], TickTimer[], Glyph[],
	 * int[][], class 1[], value[].
	 */
	static final int[] TYPES = { 1, 0, 1, 2, 0, 1, 3, 0, 1, 4, 0, 1, 5, 0, 1, 48, 11, 1, 48, 19, 1, 1, 0, 2, 16, 1, 1, 48, 0, 1 };
	
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	
	Asm op(int... bytes) {
		for (int b : bytes) {
			out.write(b);
		}
		return this;
	}
	
	Asm u16(int v) {
		// Big-endian, and ByteArrayOutputStream.write keeps the low 8 bits: 0x1234 gives 0x12,
		// 0x34.
		return op(v >> 8, v);
	}
	
	Asm i32(int v) {
		// Shifts keep the sign, so -1 gives four 0xFF bytes.
		return op(v >> 24, v >> 16, v >> 8, v);
	}
	
	int pos() {
		return out.size();
	}
	
	byte[] bytes() {
		return out.toByteArray();
	}
	
	/** TYPE_TABLES (1) with table 1 as described above. */
	Asm typeTables() {
		return op(1).u16(0).u16(1).op(50, 1, 15, 48, 16, 64, 8, 16, 8, 4, 1, 3, 1, 5, 1);
	}
	
	/** TYPE_TABLE (8) with TYPES. */
	Asm typeTable() {
		// The count is of entries, three bytes each: 30 / 3 = 10.
		op(8).u16(0).u16(TYPES.length / 3);
		return op(TYPES);
	}
	
	/** METHOD_BEGIN (90) on table 1 naming class c, method m as main. */
	Asm methodBegin(int c, int m) {
		return op(90).u16(0).u16(1).op(c, m);
	}
	
	static Asm script() {
		return header().methodBegin(0, 0);
	}
	
	static Asm header() {
		return new Asm().typeTables().typeTable();
	}
	
	/** DEFINE_CLASSES (5) for count classes, each written next by cls. */
	Asm classes(int count) {
		return op(5).u16(0).op(count);
	}
	
	/**
	 * One class whose methods live in code block 1, with int statics and int slots. Each method is
	 * {index, codeStart, argSlots...}; each virtual {nameId, codeStart, argSlots...}; all use table 1.
	 */
	Asm cls(int index, int superIndex, int statics, int slots, int[][] methods, int[][] virtuals) {
		op(1).u16(0).op(index, superIndex, 1, 'C', statics);
		for (int i = 0; i < statics; i++) {
			op(1, i);
		}
		method(methods);
		op(slots);
		for (int i = 0; i < slots; i++) {
			op(1, 0);
		}
		return method(virtuals);
	}
	
	private Asm method(int[][] methods) {
		op(methods.length);
		for (int[] m : methods) {
			// Index or nameId, codeStart in 16 bits, table 1, then the number of argSlots.
			op(m[0]).u16(m[1]).u16(1).op(m.length - 2);
			for (int i = 2; i < m.length; i++) {
				op(m[i]);
			}
		}
		return this;
	}
	
	/** LOAD_CONST (102) of an int. */
	Asm load(int slot, int value) {
		return op(102, slot).i32(value);
	}
	
	/** A string constant into a value slot: CONST_POOL (100) then LOAD_CONST_DATA (103). */
	Asm string(int slot, String s) {
		// 4 bytes for the 48, the 8 and the 16-bit length, then 2 per char, so "hi" gives 8.
		op(100).u16(4 + 2 * s.length()).op(48, 8).u16(s.length());
		for (int i = 0; i < s.length(); i++) {
			u16(s.charAt(i));
		}
		return op(103, 0).u16(0).op(slot);
	}
	
	/** Ends the block with METHOD_END and runs it as block 0 in a new VM; methods is block 1. */
	BytecodeVm run(Asm... methods) {
		op(91);
		BytecodeVm vm = new BytecodeVm();
		// Block 1 is null when no methods are given.
		vm.codeBlocks = new byte[][] { bytes(), methods.length > 0 ? methods[0].bytes() : null };
		vm.codeIndex = 0;
		vm.run(0, -1);
		return vm;
	}
	
	/** Runs script in vm, where elements made in Java before the script live. */
	static int[] run(BytecodeVm vm, Asm script) {
		// Appends METHOD_END to script itself, so each script is meant to run once.
		vm.codeBlocks = new byte[][] { script.op(91).bytes() };
		vm.codeIndex = 0;
		vm.run(0, -1);
		return vm.locals;
	}

}
