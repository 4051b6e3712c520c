/*
 * Wraps a Java String as an Element of type 8, with constructors that turn numbers, chars,
 * booleans, char arrays and UTF-8 bytes into text. Most operations hand off to String and return a
 * new StringValue, leaving this one as it was; append instead replaces text on this object.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * A string value of the program. text is the Java string; only append changes it, the other
 * operations give a new StringValue.
 */
public final class StringValue extends Element {
	
	/**
	 * Package-private so that other classes, such as TextFont and Settings, read the String
	 * directly.
	 */
	String text;
	
	public StringValue(String text) {
		super((byte)8);
		this.text = text;
	}
	
	public StringValue(char[] chars) {
		this(new String(chars));
	}
	
	public StringValue(StringValue other) {
		this(other.text);
	}
	
	public StringValue(int value) {
		this(Integer.toString(value));
	}
	
	/**
	 * The short and byte forms widen to int, so -5 gives "-5" as in the int form.
	 */
	public StringValue(short value) {
		this(Integer.toString(value));
	}
	
	public StringValue(byte value) {
		this(Integer.toString(value));
	}
	
	public StringValue(char value) {
		this(String.valueOf(value));
	}
	
	public StringValue(boolean value) {
		this(value ? "true" : "false");
	}
	
	/**
	 * Decodes as UTF-8, the same charset toBytes encodes with, so the two round-trip any valid
	 * text.
	 */
	public StringValue(byte[] bytes) {
		this(new String(bytes, StandardCharsets.UTF_8));
	}
	
	public final byte[] toBytes() {
		return text.getBytes(StandardCharsets.UTF_8);
	}
	
	public final char[] toChars() {
		return text.toCharArray();
	}
	
	public final int length() {
		return text.length();
	}
	
	public final StringValue substring(int start) {
		return new StringValue(text.substring(start));
	}
	
	public final StringValue substring(int start, int end) {
		return new StringValue(text.substring(start, end));
	}
	
	public final int indexOf(StringValue part) {
		return text.indexOf(part.text);
	}
	
	public final int indexOf(StringValue part, int from) {
		return text.indexOf(part.text, from);
	}
	
	public final int indexOf(char c) {
		return text.indexOf(c);
	}
	
	public final int indexOf(char c, int from) {
		return text.indexOf(c, from);
	}
	
	/**
	 * Changes this object in place, so every holder of the same StringValue sees the longer text;
	 * copy gives one that append on this object leaves alone.
	 */
	public final void append(StringValue other) {
		text = text + other.text;
	}
	
	/**
	 * Every occurrence of target is replaced.
	 */
	public final StringValue replace(StringValue target, StringValue replacement) {
		return new StringValue(text.replace(target.text, replacement.text));
	}
	
	public final StringValue copy() {
		return new StringValue(this);
	}
	
	public final char charAt(int index) {
		return text.charAt(index);
	}
	
	public final StringValue trim() {
		return new StringValue(text.trim());
	}
	
	/**
	 * The decimal text of the string's hash code.
	 */
	public final StringValue hash() {
		// The int hash code goes through the int constructor: "a" hashes to 97 and gives "97", and
		// a negative hash keeps its minus sign.
		return new StringValue(text.hashCode());
	}

}
