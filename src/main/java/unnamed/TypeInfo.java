package unnamed;

/**
 * One entry of TYPE_TABLE: kind (1 int, 2 boolean, 3 char, 4 byte, 5 short, 16 class instance,
 * 48 value object, 64 array), refId (class index or value type) and dims.
 */
public final class TypeInfo {
	public byte kind;
	public byte refId;
	/**
	 * Array dimensions: int[] has 1 and int[][] has 2 in Asm.TYPES.
	 */
	public byte dims;
}
