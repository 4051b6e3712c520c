package unnamed;

import java.util.Calendar;

/**
 * A date and time in the default time zone. Months are given 1-based, as CALL 13/1 reads them.
 */
public final class DateTime extends Element {
	
	public Calendar calendar;
	
	public DateTime() {
		super((byte)13);
		calendar = Calendar.getInstance();
	}
	
	/**
	 * Midnight of that day.
	 */
	public DateTime(int year, int month, int day) {
		this(year, month, day, 0, 0, 0);
	}
	
	public DateTime(int year, int month, int day, int hour, int minute, int second) {
		this();
		// clear drops the current time first, so fields not set, such as milliseconds, are zero
		// and not taken from now.
		calendar.clear();
		// Calendar months start at 0, so 1 for January becomes 0.
		calendar.set(year, month - 1, day, hour, minute, second);
	}

}
