package net.sf.renvalix.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Debounces work: each update() call restarts the delay, so only the last call in a burst runs the
 * work.
 */
public final class Updater {

	private final long delay;

	private final Runnable work;

	private Timer timer;

	private Task task;

	public Updater(long millisecondsDelay, Runnable work) {
		this.delay = millisecondsDelay;
		this.work = work;
		this.task = null;
	}

	public synchronized void update() {
		// Cancelling the pending task means a call that arrives inside the delay replaces the
		// earlier one.
		if (task != null) {
			task.cancel();
		}

		// Cancelling the earlier timer ends its thread; a daemon timer does not keep the JVM
		// running.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		task = new Task(work);
		timer.schedule(task, delay);
	}

	private final class Task extends TimerTask {

		private final Runnable job;

		public Task(Runnable job) {
			this.job = job;
		}

		@Override
		public void run() {
			job.run();
		}

	}

}
