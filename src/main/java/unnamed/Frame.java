package unnamed;

/**
 * The caller's state saved by BytecodeVm.invoke and restored by popFrame.
 */
public final class Frame {
	public Layout layout;
	public byte[] savedLocalTypes;
	public int[] savedLocals;
	/**
	 * The instruction the caller goes on from once popFrame has restored it.
	 */
	public int returnIp;
}
