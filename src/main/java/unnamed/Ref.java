package unnamed;

/**
 * A boxed handle: kind is the declared kind it was boxed from (16 instance, 48 value, 64 array),
 * typeId the handle's type and content the handle itself.
 */
public final class Ref extends Element {
	
	public byte kind;
	public byte typeId;
	public int content;
	
	public Ref(byte kind, byte typeId, int content) {
		super((byte)0);
		this.kind = kind;
		this.typeId = typeId;
		this.content = content;
	}
	
	/**
	 * Boxes element as BOX_REF does: one Ref per handle, cached on its TypeRef.
	 */
	public static Ref wrap(byte kind, byte typeId, Element element) {
		// Keyed by element.id, so every wrap of one element gives the same Ref, and kind and
		// typeId of later calls are ignored.
		TypeRef slot = Heap.instance.slots[element.id];
		if (slot.ref == null) {
			slot.ref = new Ref(kind, typeId, element.id);
		}
		return slot.ref;
	}
	
	/**
	 * The Java object behind the Ref: an object's int[], an array, or a native Element.
	 */
	public static Object unwrap(Ref ref) {
		if (ref == null) {
			return null;
		}
		// Kinds 16 and 64 index ints and arrays; every other kind, 48 included, indexes objects.
		switch (ref.kind) {
		case 16:
			return Heap.instance.ints[ref.content];
		case 64:
			return Heap.instance.arrays[ref.content];
		}
		return Heap.instance.objects[ref.content];
	}
	
	public static boolean sameRef(Ref a, Ref b) {
		// Equal when both are null, the same object, or the same handle boxed under the same kind.
		return a == b || a != null && b != null && a.kind == b.kind && a.content == b.content;
	}

}
