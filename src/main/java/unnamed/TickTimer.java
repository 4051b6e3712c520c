/*
 * A tick-counted timer element whose due tick is startTick + elapsed. While registered it is
 * listed in Engine.timers, and while running it is also scheduled with the engine.
 */
package unnamed;

public final class TickTimer extends Element {
	
	public Batch event;
	public boolean running;
	public int elapsed;
	int timeoutScale;
	public boolean repeating;
	public int duration;
	public int startTick;
	boolean registered;

	protected final void releaseResources() {
		Interpreter.release(event);
	}
	
	public TickTimer() {
		super((byte)11);
		this.event = new Batch(new byte[] { 0x30 }, (byte)10);
		this.event.kind = 5;
		this.timeoutScale = Engine.timeScale;
	}
	
	public TickTimer(int duration, boolean repeating) {
		this();
		this.duration = duration;
		this.repeating = repeating;
	}
	
	public final void start() {
		if (registered) {
			// Removed first, so a restart never lists the timer twice.
			Engine.timers.remove(this);
		}
		startTick = Engine.tick;
		elapsed = duration;
		running = true;
		registered = true;
		Engine.timers.add(this);
		Engine.scheduleTimer(this);
	}
	
	public final void restart(int duration, boolean repeating) {
		this.duration = duration;
		this.repeating = repeating;
		start();
	}
	
	public final void stop() {
		if (registered) {
			Engine.timers.remove(this);
			registered = false;
		}
		running = false;
	}

	public final void pause() {
		if (!registered || !running) {
			return;
		}
		// Turns elapsed into the ticks still remaining: a duration of 100 started at tick 1000 and
		// paused at 1030 leaves 70.
		elapsed -= Engine.tick - startTick;
		running = false;
		Engine.unscheduleTimer(this);
	}
	
	public final void advance(int ticks) {
		if (!registered) {
			return;
		}
		elapsed += ticks;
		if (running) {
			Engine.rescheduleTimer(this);
		}
	}
	
	public final void resume() {
		if (!registered || running) {
			return;
		}
		// Resuming at tick 1500 with 70 left sets startTick to 1470 and elapsed to 100, so getTime
		// gives 1570, which is 70 ticks ahead.
		startTick = Engine.tick - duration + elapsed;
		elapsed = duration;
		running = true;
		Engine.scheduleTimer(this);
	}
	
	public final void dispose() {
		stop();
		event = null;
	}

	protected final long getTime() {
		return startTick + elapsed;
	}
	
}
