package unnamed;

/**
 * A native object. It takes a handle in Heap.instance under its type when it is made; id is that
 * handle.
 */
public class Element {
	
	public short id;
	
	public Element(byte type) {
		// The handle is cut to a short, so it reads back unchanged only below 32768.
		id = (short)Heap.instance.register(type, this);
	}
	
	/**
	 * Called once by Interpreter.release; natives that own other elements release them here.
	 */
	protected void releaseResources() {
	}

}
