/*
 * Runs small assembled scripts in BytecodeVm to check event batches and tick timers, then reads
 * the results from the VM's locals, heap arrays and Engine.tick. The last test drives a TickTimer
 * straight from Java by setting Engine.tick by hand.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EventsTest {
	
	/**
	 * Appends times copies of the three-byte instruction 86, 1, 1 to code.
	 */
	private static Asm refresh(Asm code, int times) {
		for (int i = 0; i < times; i++) {
			code.op(86, 1, 1);
		}
		return code;
	}
	
	@Test
	void sentBatchRunsItsVirtualAndStaticHandlersUntilRemovedOrCleared() {
		Asm methods = new Asm();
		// Each pos() is taken before its code is written, so cls can point the constructor and the
		// handlers at those offsets in block 1.
		int ctor = methods.pos();
		methods.op(10);
		int onObject = methods.pos();
		methods.op(62, 1, 0, 1, 19, 1, 63, 0, 1, 1, 10);      // this.count++
		int onClass = methods.pos();
		methods.op(64, 1, 1, 0, 19, 1, 65, 1, 0, 1, 10);      // A.count++
		Asm main = Asm.header().classes(1)
				.cls(1, 0, 1, 1, new int[][] { { 0, onClass } }, new int[][] { { 1, ctor }, { 2, onObject } })
				.methodBegin(0, 0);
		main.op(61, 40, 1, 1, 80, 16, 12, 7);
		main.op(85, 6, 16, 40, 2, 85, 9, 16, 1, 0, 85, 11, 16);   // both run
		main.op(85, 10, 16, 85, 11, 16);                          // the static one is removed
		main.op(85, 1, 16, 85, 11, 16, 85, 11, 16, 62, 3, 40, 1, 85, 3, 16);   // held, then once
		main.op(85, 4, 16, 85, 11, 16);                           // cleared: nothing runs
		main.op(62, 2, 40, 1, 64, 1, 1, 0);
		BytecodeVm vm = main.run(methods);
		// The static handler ran only in the first send (A.count 1); r3 read this.count as 2 while
		// the batch was held, and the single run after that brought it to 3.
		assertEquals(1, vm.locals[1]);
		assertEquals(2, vm.locals[3]);
		assertEquals(3, vm.locals[2]);
	}
	
	@Test
	void timerFiresAtItsDueTickThroughPauseResumeStopAndAdvance() {
		new Engine();
		Asm methods = new Asm();
		methods.op(64, 1, 1, 0, 19, 1, 65, 1, 0, 1, 65, 1, 1, 16, 10);   // A.count++, A.last = timer
		Asm main = Asm.header().classes(1).cls(1, 0, 2, 0, new int[][] { { 1, 0, 16 } }, new int[0][]).methodBegin(0, 0);
		main.load(1, 3).load(2, 1).op(80, 16, 11, 10, 1, 2, 81, 17, 16, 1, 85, 9, 17, 1, 1);
		refresh(main.op(85, 2, 16), 7);                          // due at 3 and 6
		main.op(85, 5, 16, 3, 86, 1, 4, 16, 85, 5, 16, 4, 85, 13, 16, 5);   // paused at 7
		refresh(main, 5).op(86, 1, 3, 16);                       // resumed at 12: due at 14
		refresh(main, 2).load(6, 1).op(86, 1, 6, 6, 32);
		refresh(main.op(85, 9, 16), 5).op(85, 12, 16, 7);        // stopped
		main.load(8, 4).load(9, 0).op(85, 3, 16, 8, 9).load(10, 2).op(85, 1, 16, 10);   // due at 25
		refresh(main, 5).op(64, 11, 1, 0);
		refresh(main, 1).op(64, 12, 1, 0, 85, 12, 16, 13, 64, 14, 1, 1);
		refresh(main.op(86, 17, 4), 3).op(86, 17, 5);
		BytecodeVm vm = main.run(methods);
		int[] r = vm.locals;
		assertEquals(1, r[3]);
		assertEquals(1, r[4]);
		assertEquals(2, r[5]);
		// The array at r32 holds exactly the timer's handle r16.
		assertArrayEquals(new int[] { r[16] }, (int[])vm.heapArrays[r[32]]);
		assertEquals(0, r[7]);
		assertEquals(3, r[11]);
		assertEquals(4, r[12]);
		assertEquals(0, r[13]);
		// The handler stores the firing timer in A.last, which the script read into r14.
		assertEquals(r[16], r[14]);
		assertEquals(25, Engine.tick);
	}
	
	@Test
	void pauseKeepsTheRemainingTicksAndResumeMovesTheDueTick() {
		new BytecodeVm();
		new Engine();
		TickTimer timer = new TickTimer(100, false);
		Engine.tick = 50;
		timer.start();
		Engine.tick = 80;
		timer.pause();
		// Started at tick 50 and paused at 80, 30 of its 100 ticks have passed, so 70 remain.
		assertEquals(70, timer.elapsed);
		Engine.tick = 200;
		timer.resume();
		// Resumed at tick 200 with 70 left, it is due at 200 + 70 = 270.
		assertEquals(270, timer.getTime());
	}

}
