package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Saved data in RMS record stores. lookup, register and count name a store and make it the open
 * one; write, read and query work on the records of that store (ids from 1, as RMS gives them).
 */
public final class Settings {
	
	/** GameCanvas passes keys on to the game only while this is set (static field 9/5). */
	public static boolean inputEnabled;
	/** GameCanvas draws the logo over the game while this is set (static field 9/9). */
	public static boolean logoVisible;
	
	private static RecordStore store;
	private static String storeName;
	
	/**
	 * Opens the store named so as the current one, then closes the one before: RMS keeps one open
	 * state per store, and a store must be closed before it is deleted. When the store can't be
	 * opened, the one before stays the current one.
	 */
	private static boolean open(String name, boolean create) {
		// Asking for the current store again opens nothing, so a store is never open twice.
		if (name.equals(storeName)) {
			return true;
		}
		try {
			RecordStore opened = RecordStore.openRecordStore(name, create);
			// The old store is closed only after the new one opened, so a failed open leaves it
			// current.
			close();
			store = opened;
			storeName = name;
			return true;
		} catch (RecordStoreException e) {
			return false;
		}
	}
	
	/**
	 * The current store; with none open, write, read and query take their RecordStoreException
	 * path.
	 */
	private static RecordStore current() throws RecordStoreNotOpenException {
		if (store == null) {
			throw new RecordStoreNotOpenException("no store open");
		}
		return store;
	}
	
	static void close() {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException e) {
			}
			// Cleared even when closing threw, so open never hands back a store it tried to close.
			store = null;
			storeName = null;
		}
	}
	
	/**
	 * A new StringValue of the name when the store exists (and is now the current one), else null.
	 */
	public static Element lookup(StringValue name) {
		return open(name.text, false) ? new StringValue(name) : null;
	}
	
	public static void remove(StringValue name) {
		// The current store is closed first, because RMS refuses to delete an open store.
		if (name.text.equals(storeName)) {
			close();
		}
		try {
			RecordStore.deleteRecordStore(name.text);
		} catch (RecordStoreException e) {
		}
	}
	
	public static void register(StringValue name) {
		// A store that can't be made is ignored; the one before stays current.
		open(name.text, true);
	}
	
	/**
	 * The number of records in the store, 0 when there is no such store.
	 */
	public static int count(StringValue name) {
		try {
			// store is the named one here, since open just made it current or it already was.
			return open(name.text, false) ? store.getNumRecords() : 0;
		} catch (RecordStoreException e) {
			return 0;
		}
	}
	
	/**
	 * Stores length bytes of data from offset as the record; an id the store has not given out
	 * yet adds a new record.
	 */
	public static void write(int recordId, int offset, byte[] data, int length) {
		try {
			// With next id 5, record ids 5 and 9 both add a record, and RMS numbers it 5 either
			// way.
			if (recordId >= current().getNextRecordID()) {
				store.addRecord(data, offset, length);
			} else {
				store.setRecord(recordId, data, offset, length);
			}
		} catch (RecordStoreException e) {
		}
	}
	
	/**
	 * Copies the record into buffer from offset; the number of bytes read, 0 for no such record.
	 */
	public static int read(byte[] buffer, int recordId, int offset) {
		try {
			// buffer must hold the whole record from offset; otherwise RMS throws
			// ArrayIndexOutOfBoundsException, which is not caught here.
			return current().getRecord(recordId, buffer, offset);
		} catch (RecordStoreException e) {
			return 0;
		}
	}
	
	/**
	 * The size of the record in bytes, 0 for no such record.
	 */
	public static int query(int recordId) {
		try {
			return current().getRecordSize(recordId);
		} catch (RecordStoreException e) {
			return 0;
		}
	}
	
	public static void copyArray(Object src, int srcPos, Object dst, int dstPos, int length) {
		// Overlapping ranges of one array copy as though through a temporary array.
		System.arraycopy(src, srcPos, dst, dstPos, length);
	}

}
