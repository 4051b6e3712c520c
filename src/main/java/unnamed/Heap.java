package unnamed;

/**
 * Objects, arrays and native values share one space of handles, so instanceRefs, valueRefs,
 * arrayRefs and slots are one table. Handle 0 is null. The arrays are made once: BytecodeVm keeps
 * aliases of them. A handle released by Interpreter.release is freed by the next flush and then
 * given out again.
 */
public final class Heap {
	
	public static Heap instance;
	
	static final int SIZE = 16384;
	
	public final int[][] ints = new int[SIZE][];
	public final Object[] arrays = new Object[SIZE];
	public final Object[] objects = new Object[SIZE];
	public final TypeRef[] slots = new TypeRef[SIZE];
	/**
	 * All three names alias slots, so a write through any of them is seen through the others.
	 */
	public final TypeRef[] instanceRefs = slots;
	public final TypeRef[] valueRefs = slots;
	public final TypeRef[] arrayRefs = slots;
	
	private final int[] freeHandles = new int[SIZE];
	private int freeCount;
	/** One past the highest handle given out so far. */
	private int top = 1;
	
	public Heap(BytecodeVm vm) {
		// Handle 0 needs a slot so lookups of null find one, but allocate starts at top 1, so it
		// is never given out.
		slots[0] = new TypeRef();
		instance = this;
	}
	
	private int allocate(byte type) {
		int handle;
		if (freeCount > 0) {
			// Reused handles come back last freed first; their TypeRef was reset by flush and is
			// kept.
			handle = freeHandles[--freeCount];
		} else if (top < SIZE) {
			handle = top++;
			slots[handle] = new TypeRef();
		} else {
			// At most SIZE - 1 handles, 16383, can be live at once.
			throw new OutOfMemoryError("heap full");
		}
		slots[handle].type = type;
		return handle;
	}
	
	final int register(byte type, Object element) {
		int handle = allocate(type);
		objects[handle] = element;
		return handle;
	}
	
	public final int allocObject(byte classId, int size) {
		int handle = allocate(classId);
		ints[handle] = new int[size];
		return handle;
	}
	
	public final int store(byte typeId, int[] array) {
		return storeArray(typeId, array);
	}
	
	public final int store(byte typeId, boolean[] array) {
		return storeArray(typeId, array);
	}
	
	public final int store(byte typeId, char[] array) {
		return storeArray(typeId, array);
	}
	
	public final int store(byte typeId, byte[] array) {
		return storeArray(typeId, array);
	}
	
	public final int store(byte typeId, short[] array) {
		return storeArray(typeId, array);
	}
	
	private int storeArray(byte typeId, Object array) {
		int handle = allocate(typeId);
		arrays[handle] = array;
		return handle;
	}
	
	/**
	 * Frees every handle whose state Interpreter.release set to -1.
	 */
	public static void flush() {
		Heap heap = instance;
		if (heap == null) {
			return;
		}
		// Handle 0 is skipped so null stays as it is; handles at or above top have no TypeRef yet.
		for (int h = 1; h < heap.top; h++) {
			TypeRef slot = heap.slots[h];
			if (slot.state == -1) {
				heap.ints[h] = null;
				heap.arrays[h] = null;
				heap.objects[h] = null;
				slot.type = 0;
				// Dropping the cached Ref makes Ref.wrap box the handle's next owner afresh.
				slot.ref = null;
				slot.state = 0;
				// state goes back to 0, so each release pushes a handle once and freeHandles never
				// holds more than top - 1.
				heap.freeHandles[heap.freeCount++] = h;
			}
		}
	}

}
