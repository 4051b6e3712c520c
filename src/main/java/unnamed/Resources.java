package unnamed;

import java.io.InputStream;
import java.util.Vector;

/**
 * The resource table /res.txt: one entry a line, a number read as a Short and anything else kept
 * as a String (a resource path). Entry 3 is the logo's y offset.
 */
public final class Resources {
	
	public static Object[] entries;
	
	public static void load() {
		StringBuffer text = new StringBuffer();
		try {
			// A missing /res.txt throws here and is caught, which leaves an empty text and four
			// null entries.
			InputStream in = Resources.class.getResourceAsStream("/res.txt");
			for (int c; (c = in.read()) != -1; ) {
				// Each byte becomes one char, as in ISO-8859-1; multibyte UTF-8 is not decoded.
				text.append((char)c);
			}
			in.close();
		} catch (Exception e) {
		}
		Vector lines = new Vector();
		int start = 0;
		// Running to i == length makes a last line without a newline count.
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == '\n') {
				// trim also drops the \r of CRLF lines.
				String line = text.toString().substring(start, i).trim();
				if (line.length() > 0) {
					try {
						// A number outside the short range, such as 40000, fails here and is kept
						// as a String.
						lines.addElement(new Short(Short.parseShort(line)));
					} catch (NumberFormatException e) {
						lines.addElement(line);
					}
				}
				start = i + 1;
			}
		}
		// Four entries at least, so entry 3 can be read even from a short table.
		entries = new Object[Math.max(4, lines.size())];
		lines.copyInto(entries);
	}

}
