package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.media.Player;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

class StorageTest {
	
	@BeforeAll
	static void context() {
		// RecordStore asks MIDletBridge's emulator for its store manager; keep one already set up.
		Common emulator = MIDletBridge.getMicroEmulator() instanceof Common c ? c : new Common(null);
		if (emulator.getRecordStoreManager() == null) {
			emulator.setRecordStoreManager(new MemoryRecordStoreManager());
		}
		Resources.load();
	}
	
	@Test
	void savesRecordsUnderANameReadsThemInANewVmCountsCopiesAndRemoves() {
		Asm save = Asm.script().string(16, "scores").load(4, 1);
		save.op(86, 9, 2, 16, 86, 9, 7, 4, 8, 86, 9, 3, 16);                           // remove; r8 = query(1) with no store open; register
		save.load(1, 3).op(51, 32, 4, 1);                                              // byte[3] {7, 0, 9}
		save.load(2, 0).load(3, 7).op(54, 32, 2, 3).load(2, 2).load(3, 9).op(54, 32, 2, 3);
		save.load(5, 0).load(6, 5).load(7, 1);
		save.op(86, 9, 5, 4, 5, 32, 1);        // write(1, 0, data, 3): adds record 1
		save.op(86, 9, 5, 4, 2, 32, 7);        // write(1, 2, data, 1): record 1 becomes {9}
		save.op(86, 9, 5, 6, 5, 32, 1);        // write(5, 0, data, 3): adds record 2
		// With no store open yet, the query in r8 gives 0.
		assertEquals(0, save.run().locals[8]);
		
		// A new VM reads the records back, so they live in the in-memory record store manager set
		// in context(), not in VM state.
		Asm load = Asm.script().string(16, "scores").op(86, 9, 1, 16, 17, 86, 9, 4, 16, 1);
		load.string(21, "missing").op(86, 9, 1, 21, 22);                             // r22 = lookup: "scores" stays open
		load.load(2, 1).op(86, 9, 7, 2, 3).load(2, 2).op(86, 9, 7, 2, 4);   // query(1), query(2)
		load.load(5, 5).load(6, 1).op(51, 33, 4, 5, 51, 34, 4, 5);
		load.op(86, 9, 8, 33, 2, 6, 7);                                      // read(buffer, 2, 1)
		load.load(8, 0).op(78, 18, 33, 78, 19, 34, 86, 9, 6, 18, 6, 19, 8, 7);   // copyArray(buffer, 1, copy, 0, 3)
		load.op(86, 9, 2, 16, 86, 9, 4, 16, 10, 86, 9, 1, 16, 20);          // remove, count, lookup
		BytecodeVm vm = load.run();
		int[] r = vm.locals;
		assertEquals("scores", ((StringValue)vm.heapObjects[r[17]]).text);
		// Two records; query gives 1 for record 1, now {9}, and 3 for record 2.
		assertEquals(2, r[1]);
		assertEquals(1, r[3]);
		assertEquals(3, r[4]);
		assertEquals(3, r[7]);
		// Record 2, {7, 0, 9}, lands in the five-byte buffer at index 1 and r7 counts 3 bytes; the
		// copy moves them to index 0.
		assertArrayEquals(new byte[] { 0, 7, 0, 9, 0 }, (byte[])vm.heapArrays[r[33]]);
		assertArrayEquals(new byte[] { 7, 0, 9, 0, 0 }, (byte[])vm.heapArrays[r[34]]);
		// After remove, count and a fresh lookup of "scores" both give 0, as does the lookup of an
		// absent name.
		assertEquals(0, r[10]);
		assertEquals(0, r[20]);
		assertEquals(0, r[22]);
	}
	
	@Test
	void loadsStartsStopsAndFreesASoundByNumberWithOrWithoutAudio() {
		Asm play = Asm.script().load(1, 1).load(2, 2).load(3, 0).load(4, 50);
		play.op(51, 32, 1, 1, 54, 32, 3, 2);                                // int[] {2}
		play.op(86, 2, 3, 32, 86, 2, 1, 4, 86, 2, 4, 2, 86, 2, 5, 2).run();  // load, select(50), start, stop
		Player player = (Player)Device.players.get(2);
		// Where Java Sound has no Clip line nothing is loaded and nothing throws.
		assertEquals(AudioSystem.isLineSupported(new Line.Info(Clip.class)), player != null);
		if (player != null) {
			assertEquals("audio/x-wav", player.getContentType());
		}
		assertEquals(50, Device.volume);
		// Freeing goes through the same int[] {2} as loading and must leave no player, whether or
		// not audio could load one.
		Asm.script().load(1, 1).load(2, 2).load(3, 0).op(51, 32, 1, 1, 54, 32, 3, 2, 86, 2, 6, 32).run();
		assertTrue(Device.players.isEmpty());
	}

}
