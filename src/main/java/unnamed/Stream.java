package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes of a resource of the jar, read whole when made. A missing resource gives no bytes.
 */
public final class Stream extends Element {
	
	private final byte[] content;
	
	public Stream(StringValue name) {
		super((byte)15);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A name without a leading / is looked up relative to this class's package.
		InputStream in = Stream.class.getResourceAsStream(name.text);
		if (in != null) {
			try {
				byte[] chunk = new byte[1024];
				for (int n; (n = in.read(chunk)) > 0; ) {
					out.write(chunk, 0, n);
				}
				in.close();
			} catch (IOException e) {
				// keeps the bytes read before the error
			}
		}
		// bytes() hands out this array itself, so a caller's change to it is seen by every later
		// call.
		content = out.toByteArray();
	}
	
	public final byte[] bytes() {
		return content;
	}
	
	public final boolean equalsBytes(byte[] other) {
		// Null and a different length are unequal; two empty arrays are equal.
		if (other == null || other.length != content.length) {
			return false;
		}
		for (int i = 0; i < content.length; i++) {
			if (other[i] != content[i]) {
				return false;
			}
		}
		return true;
	}

}
