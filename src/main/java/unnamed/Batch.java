package unnamed;

/**
 * An event: the handlers registered on it (ids[i] the receiver, 0 for a static handler, and
 * layouts[i] the method) and the arguments they run with. BytecodeVm.dispatchEvent runs them.
 * Sends between begin and end are held and go out once, at the last end.
 */
public final class Batch extends Element {
	
	public int kind;
	public int count;
	public int[] ids;
	public Layout[] layouts;
	public int[] args;
	public int argCount;
	private final byte[] argTypes;
	private int depth;
	private boolean held;
	
	public Batch() {
		this(new byte[0], (byte)12);
	}
	
	/**
	 * argTypes are the declared types of the event's arguments; ownerType is the native type
	 * of the element that raises it.
	 */
	public Batch(byte[] argTypes, byte ownerType) {
		super((byte)12);
		this.argTypes = argTypes;
		argCount = argTypes.length;
		args = new int[argCount];
	}
	
	public final void grow(int n) {
		// Makes room for n more handlers and keeps the first count entries; count itself is not
		// changed.
		int[] newIds = new int[count + n];
		Layout[] newLayouts = new Layout[count + n];
		// ids and layouts stay null until the first grow.
		if (ids != null) {
			System.arraycopy(ids, 0, newIds, 0, count);
			System.arraycopy(layouts, 0, newLayouts, 0, count);
		}
		ids = newIds;
		layouts = newLayouts;
	}
	
	/**
	 * Takes one value for each declared argument and returns this batch, ready to dispatch.
	 */
	public final Batch createEvent(int[] values) {
		// values needs at least one entry per declared type, and extra entries are ignored. args
		// is reused, so the next event overwrites these arguments.
		System.arraycopy(values, 0, args, 0, argTypes.length);
		return this;
	}
	
	public final void begin() {
		depth++;
	}
	
	public final void end() {
		// An end without a begin does nothing. Only the outermost end sends, and only if a send
		// was held, so several held sends go out once.
		if (depth > 0 && --depth == 0 && held) {
			held = false;
			send();
		}
	}
	
	/**
	 * Runs every handler now, with the arguments of the last event, unless a begin holds it.
	 */
	public final void send() {
		if (depth > 0) {
			held = true;
			return;
		}
		// Handlers run native ops of their own, which move the shared operand cursor.
		int pc = Interpreter.pc;
		Interpreter.data.dispatchEvent(this);
		Interpreter.pc = pc;
	}
	
	public final void clear() {
		// The arrays are kept, so handlers added later reuse their room without a grow.
		for (int i = 0; i < count; i++) {
			layouts[i] = null;
		}
		count = 0;
	}
	
	/**
	 * Removes the handler added last.
	 */
	public final void remove() {
		// On an empty batch this does nothing.
		if (count > 0) {
			layouts[--count] = null;
		}
	}
	
	public final void release() {
		Interpreter.release(this);
	}
	
	public final void dump() {
		System.out.println("batch " + id + " kind " + kind + ": " + count + " handlers");
		for (int i = 0; i < count; i++) {
			System.out.println("\t" + ids[i] + " -> method: " + layouts[i].classId + " # " + layouts[i].codeStart);
		}
	}

}
