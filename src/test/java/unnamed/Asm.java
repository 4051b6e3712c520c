package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Builds code blocks for BytecodeVm in tests. script() opens a block whose one method has ints in
 * slots 1..15, value objects (48) in 16..31, arrays (64) in 32..39 and instances (16) in 40..47;
 * run() closes it, runs it in a new BytecodeVm and hands the VM back with its locals.
 */
final class Asm {
	
	static final int INT = 1, VALUE = 16, ARRAY = 32, OBJECT = 40;
	
	/** TYPE_TABLE entries 1..10: int[], boolean[], char[], byte[], short[], TickTimer[], Glyph[], int[][], class 1[], value[]. */
	static final byte[] TYPES = { 1, 0, 1, 2, 0, 1, 3, 0, 1, 4, 0, 1, 5, 0, 1, 48, 11, 1, 48, 19, 1, 1, 0, 2, 16, 1, 1, 48, 0, 1 };
	
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	
	Asm op(int... bytes) {
		for (int b : bytes) {
			out.write(b);
		}
		return this;
	}
	
	Asm u16(int v) {
		return op(v >> 8, v);
	}
	
	Asm i32(int v) {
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
		return op(1).u16(0).u16(1).op(47, 1, 15, 48, 16, 64, 8, 16, 8);
	}
	
	/** TYPE_TABLE (8) with TYPES. */
	Asm typeTable() {
		op(8).u16(0).u16(TYPES.length / 3);
		return op(toInts(TYPES));
	}
	
	/** METHOD_BEGIN (90) on table 1 naming class c, method m as main. */
	Asm methodBegin(int c, int m) {
		return op(90).u16(0).u16(1).op(c, m);
	}
	
	static Asm script() {
		return new Asm().typeTables().typeTable().methodBegin(0, 0);
	}
	
	/** LOAD_CONST (102) of an int. */
	Asm load(int slot, int value) {
		return op(102, slot).i32(value);
	}
	
	/** A string constant into a value slot: CONST_POOL (100) then LOAD_CONST_DATA (103). */
	Asm string(int slot, String s) {
		op(100).u16(4 + 2 * s.length()).op(48, 8).u16(s.length());
		for (int i = 0; i < s.length(); i++) {
			u16(s.charAt(i));
		}
		return op(103, 0).u16(0).op(slot);
	}
	
	/** Ends the block with METHOD_END and runs it as block 0 in a new VM. */
	BytecodeVm run() {
		op(91);
		BytecodeVm vm = new BytecodeVm();
		vm.codeBlocks = new byte[][] { bytes() };
		vm.codeIndex = 0;
		vm.run(0, -1);
		return vm;
	}
	
	static int[] toInts(byte[] b) {
		int[] r = new int[b.length];
		for (int i = 0; i < b.length; i++) {
			r[i] = b[i];
		}
		return r;
	}

}
