package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The handset's sound and fonts. A sound is numbered by its entry in Resources.entries, a WAV
 * resource path; players holds a prefetched Player per loaded sound. Where the machine has no
 * sound, nothing is loaded and the sound calls do nothing.
 */
public final class Device {
	
	/**
	 * Keyed by the Integer sound number. Only open adds entries and only close removes them.
	 */
	static final Hashtable players = new Hashtable();
	/** The VolumeControl level (0..100) every player gets. */
	static int volume = 100;
	
	/**
	 * Sets the volume of every sound, loaded now or later.
	 */
	public static void select(int level) {
		volume = level;
		for (Enumeration e = players.elements(); e.hasMoreElements(); ) {
			setVolume((Player)e.nextElement());
		}
	}
	
	/**
	 * The device's plain system font of the MIDP size given (0 medium, 8 small, 16 large).
	 */
	public static Element fetch(int size) {
		// size must be Font.SIZE_SMALL, SIZE_MEDIUM or SIZE_LARGE, because getFont rejects other
		// values.
		return new TextFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size));
	}
	
	public static void load(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			// Reopens each sound, so a loaded one gets a fresh player; a sound that fails to load
			// stays unloaded.
			open(ids[i]);
		}
	}
	
	/**
	 * Plays the sound, loading it first when it has no open player.
	 */
	public static void start(int id) {
		// A new Integer finds the entry because Hashtable compares keys with equals.
		Player player = (Player)players.get(new Integer(id));
		// MicroEmulator's players close themselves when the sound ends (and always report CLOSED).
		if (player == null || player.getState() == Player.CLOSED) {
			player = open(id);
		}
		// The player is null when the sound could not be loaded, and playing then does nothing.
		if (player != null) {
			// A MediaException from start is ignored, as in stop.
			try {
				player.start();
			} catch (MediaException e) {
			}
		}
	}
	
	public static void stop(int id) {
		Player player = (Player)players.get(new Integer(id));
		if (player != null) {
			try {
				player.stop();
			} catch (MediaException e) {
			}
		}
	}
	
	/**
	 * Frees the players of these sounds; start loads them again.
	 */
	public static void save(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			close(ids[i]);
		}
	}
	
	private static Player open(int id) {
		// The old player is closed first, so each sound has at most one.
		close(id);
		try {
			Player player = Manager.createPlayer(
				Device.class.getResourceAsStream((String)Resources.entries[id]), "audio/x-wav");
			// prefetch acquires the resources now, so start does not have to.
			player.prefetch();
			setVolume(player);
			players.put(new Integer(id), player);
			return player;
		} catch (MediaException | IOException | IllegalArgumentException e) {
			// No sound. MicroEmulator throws IllegalArgumentException when Java Sound has no line.
			return null;
		}
	}
	
	private static void close(int id) {
		Player player = (Player)players.remove(new Integer(id));
		if (player != null) {
			player.close();
		}
	}
	
	private static void setVolume(Player player) {
		// Players without a VolumeControl keep their own level.
		VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
		if (control != null) {
			control.setLevel(volume);
		}
	}

}
