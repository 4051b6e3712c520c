package unnamed;

/**
 * A class read by DEFINE_CLASSES. slotTypes and slotRefs cover the inherited slots first.
 */
public final class ClassDef {
	/**
	 * This is plain data filled by its reader, and nothing here checks the counts against the
	 * array lengths.
	 */
	public short classId;
	public short nameLength;
	public short fieldCount;
	public short methodCount;
	public short slotCount;
	public short virtualCount;
	public byte index;
	public byte superIndex;
	public byte[] name;
	public byte[] fieldTypes;
	public byte[] fieldSlots;
	public byte[] slotTypes;
	public byte[] slotRefs;
	public int[] fieldValues;
	public Layout[] methods;
	public Layout[] virtualMethods;
}
