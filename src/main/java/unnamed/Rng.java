package unnamed;

import java.util.Random;

/**
 * A random number generator; with a seed it gives the numbers java.util.Random gives for it.
 */
public final class Rng extends Element {
	
	public Random random;
	
	public Rng() {
		super((byte)14);
		random = new Random();
	}
	
	public Rng(int seed) {
		super((byte)14);
		random = new Random(seed);
	}

}
