package unnamed;

/**
 * What the heap knows of one handle: its type byte (class index, TYPE_TABLE id or native type),
 * the Ref that boxes it once BOX_REF or Ref.wrap made one, and state -1 once released.
 */
public final class TypeRef {
	public byte type;
	public Ref ref;
	/**
	 * 0 while live, -1 from release until flush sets it back to 0.
	 */
	public byte state;
}
