package unnamed;

/**
 * A method: classId is the code block holding its body, codeStart the offset of its first
 * opcode there, owner the index of the class that defines it.
 */
public final class Layout {
	public short classId;
	public byte owner;
	public byte nameId;
	public int codeStart;
	public byte[] localTypes;
	/**
	 * The local slots a call's arguments are put into, in order.
	 */
	public byte[] argSlots;
}
