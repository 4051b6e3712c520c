package unnamed;

/**
 * The screens the program sees: the first one opened, the one on top, and the one that has the
 * keys.
 */
public final class Game {
	public static Element mainElement;
	public static Element activeElement;
	/**
	 * Engine.destroy sets it to null, and while it is null Engine.refresh drops the keys.
	 */
	public static Indicator indicator;
}
