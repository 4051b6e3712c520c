/*
 * Executes the engine-facing instructions of the bytecode VM held in data. Each handler advances
 * the shared pc through data.code and takes every operand byte as an unsigned register number into
 * data.locals. Objects pass between registers as ids into heapObjects or heapArrays. Results go
 * back into a register, and a list of elements comes back as a new int array of ids stored on the
 * VM heap. It also releases elements, decodes string constants and checks type codes.
 */
package unnamed;

public final class Interpreter {
	
	public static BytecodeVm data;
	
	public static int pc;
	public static int destReg;
	public static int srcReg;
	public static int srcReg2;
	public static int srcReg3;
	public static int srcReg4;
	public static int srcReg5;
	public static int srcReg6;
	public static int tmpA;
	public static int tmpB;
	public static int tmpC;
	
	/**
	 * Returns the index of the first entry with this kind, refId and one dimension, or 0 when
	 * none matches.
	 */
	public static byte findRecord(byte kind, byte refId, byte c) {
		for (int i = 0; i < data.typeInfos.length; i++) {
			if (kind == data.typeInfos[i].kind
					&& refId == data.typeInfos[i].refId 
					&& 1 == data.typeInfos[i].dims) {
				return (byte)i;
			}
		}
		return 0;
	}
	
	public static void execute(int op) {
		
		switch (op) {
		case 0x01: { Engine.refresh(); return; } 
		case 0x05: { Engine.flush(); return; }
		case 0x06: {
			// Operands: the register holding the element id, then the register that receives the
			// array id.
			srcReg = data.code[++pc] & 0xFF;
			destReg = data.code[++pc] & 0xFF;
			TickTimer[] timers = 
				Engine.getTimers(data.locals[srcReg]);
			// r[0] defaults to 0, so the destination gets 0 when the engine returns no timers; an
			// empty slot in the list becomes id 0.
			int[] r = new int[1];
			if (timers != null) {
				r[0] = data.heap.store(findRecord((byte)48, (byte)11, (byte)1), new int[timers.length]);
				int[] t = (int[])data.heapArrays[r[0]];
				for (int i = 0; i < t.length; i++) {
					Element entry = timers[i];
					t[i] = entry == null ? 0 : entry.id;
				}
			}
			data.locals[destReg] = r[0];
			return;
		}
		case 0x07: {
			srcReg = data.code[++pc] & 0xFF;
			Indicator display =(Indicator)data.heapObjects[data.locals[srcReg]];
			Engine.removeIndicator(display);
			return;
		}
		case 0x03: {
			srcReg = data.code[++pc] & 0xFF;
			int timer = data.locals[srcReg];
			Engine.activate(timer);
			return;
		}
		case 0x04: {
			srcReg = data.code[++pc] & 0xFF;
			int timer = data.locals[srcReg];
			Engine.deactivate(timer);
			return;
		}
		case 0x02: {
			srcReg = data.code[++pc] & 0xFF;
			destReg = data.code[++pc] & 0xFF;
			// The register holds the heap id of a Config; the id of the new element goes to the
			// destination register.
			Config config = (Config)data.heapObjects[data.locals[srcReg]];
			Element element = Engine.createElement(config);
			data.locals[destReg] = element.id;
			return;
		}
		}
	}

	public static int readField(Element element, int field) {
		switch (field) {
		case 1: 
			// Field codes 1 to 5 read Indicator properties. A missing event reads as 0, and so
			// does any other field code.
			if (((Indicator)element).keyEvent == null) {
				return 0;
			}
			return ((Indicator)element).keyEvent.id;
		case 2:
			if (((Indicator)element).locked) { 
				return 1; 
			} else {
				return 0;
			}
		case 3:
			return ((Indicator)element).backColor;
		case 4:
			return ((Indicator)element).mode;
		case 5: 
			if (((Indicator)element).paintEvent == null) {
				return 0;
			}
			return ((Indicator)element).paintEvent.id;
		}
		return 0;
	}

	public static void writeField(Element element, int field) {
		switch (field) {
		// Each case reads its own operands, so the pc advances by a different amount per case:
		// none for 12, three for 10.
		case 9: {
			srcReg = data.code[++pc] & 0xFF;
			Glyph glyph = (Glyph)data.heapObjects[data.locals[srcReg]];
			((Group)element).add(glyph);
			return;
		}
		case 10: {
			srcReg = data.code[++pc] & 0xFF;
			srcReg2 = data.code[++pc] & 0xFF;
			srcReg3 = data.code[++pc] & 0xFF;
			((Group)element).place(data.locals[srcReg], data.locals[srcReg2], data.locals[srcReg3]);
			return;
		}
		case 11: {
			srcReg = data.code[++pc] & 0xFF;
			Glyph glyph = (Glyph)
					data.heapObjects[data.locals[srcReg]];
			((Group)element).remove(glyph);
			return;
		}
		case 12: {
			((Group)element).clear();
			return;
		}
		case 13: {
			srcReg = data.code[++pc] & 0xFF;
			srcReg2 = data.code[++pc] & 0xFF;
			int x = data.locals[srcReg];
			int y = data.locals[srcReg2];
			((Group)element).setPosition(x, y);
			return;
		}
		case 15: {
			srcReg = data.code[++pc] & 0xFF;
			srcReg2 = data.code[++pc] & 0xFF;
			destReg = data.code[++pc] & 0xFF;
			Glyph first = (Glyph)data.heapObjects[data.locals[srcReg]];
			Glyph second = (Glyph)data.heapObjects[data.locals[srcReg2]];
			// Ignores element and compares the two glyphs, giving 1 or 0.
			data.locals[destReg] = Group.overlaps(first, second) ? 1 : 0;
			return;
		}
		case 16: {
			srcReg = data.code[++pc] & 0xFF;
			((Group)element).setFrame(data.locals[srcReg]);
			return;
		}
		case 17: {
			destReg = data.code[++pc] & 0xFF;
			Glyph[] entries = 
					((Group)element).getChildren();
			int[] r = new int[1];
			if (entries != null) {
				// Same pattern as opcode 0x06, using the array record found for kind 48 and refId
				// 19.
				r[0] = data.heap.store(findRecord((byte)48, (byte)19, (byte)1), new int[entries.length]);
				int[] t = (int[])data.heapArrays[r[0]];
				for (int i = 0; i < t.length; i++) {
					Element entry = entries[i];
					t[i] = entry == null ? 0 : entry.id;
				}
			}
			data.locals[destReg] = r[0];
			return;
		}
		}
	}

	
	public static void release(Object object) {
		if (object == null) { 
			return; 
		}
		short ref = ((Element)object).id;
		// A slot already marked -1 is left alone. The mark is set before releaseResources runs, so
		// elements that reach each other in a cycle are released only once.
		if (data.heap.slots[ref].state == -1) {
			return; 
		}
		data.heap.slots[ref].state = -1;
		// The slot of its boxing Ref is marked too, without calling its releaseResources.
		if (data.heap.slots[ref].ref != null) {
			data.heap.slots[
			              data.heap.slots[ref].ref.id
			              ].state
			              = -1;
		}
		((Element)object).releaseResources();
	}
	
	
	public static void readConstant(int[] result, int index, byte[] pool, int p) {
		Element string = null;
		// The tag is one byte past p. Only tag 8 is decoded, and any other tag stores 0. p is
		// local, so the caller's position does not move.
		switch (pool[++p]) {
		case 8:	{
			// UTF-16 string with a 16-bit length prefix
			int len;
			// Length and chars are big-endian: length bytes 0x00 0x03 give three chars read from
			// the next six bytes.
			char[] buf = new char[len = 
			                      	(pool[++p] & 0xFF) << 8 | pool[++p] & 0xFF];
			for (int i = 0; i < len; i++) {
				buf[i] = (char)(
						(pool[++p] & 0xFF) << 8 | pool[++p] & 0xFF
						);
			}
			string = new StringValue(buf);
			break;
		}
		
		}
		result[index] = string == null ? 0 : string.id;
	}

	public static boolean isCompatible(byte actual, byte expected) {
		// An expected code of 0 accepts anything. Beyond equality, only an actual 0x14 matches an
		// expected 0x13, and not the reverse.
		if (actual == expected || expected == 0) {
			return true;
		}
		switch (actual) {
		case 0x14: 
			if (expected == 0x13) { 
				return true;
			} 
		}
		return false;
	}


}
