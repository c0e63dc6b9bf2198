// Stand-in for the BungeeCord proxy (not part of the plug-in): its task scheduler. Tasks really
// run after their delay and then every period (a period of 0 runs once), and really stop when
// cancelled. Methods that neither the plug-in nor the PluginManager calls throw
// UnsupportedOperationException.
package standin;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInScheduler implements TaskScheduler {

	/**
	 * All tasks share this one thread here, so a task that blocks holds up the rest; the real
	 * scheduler runs each task on a thread of its own.
	 */
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "Stand-in scheduler");
		thread.setDaemon(true);
		return thread;
	});

	private static class Task implements ScheduledTask {
		final Plugin owner;
		final Runnable runnable;
		ScheduledFuture<?> future;

		Task(Plugin owner, Runnable runnable) {
			this.owner = owner;
			this.runnable = runnable;
		}

		void run() {
			try {
				runnable.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		/**
		 * getId throws here, while a real task gives its id.
		 */
		@Override public int getId() { throw new UnsupportedOperationException(); }
		@Override public Plugin getOwner() { return owner; }
		@Override public Runnable getTask() { return runnable; }
		@Override public void cancel() { future.cancel(false); }
	}

	@Override
	public ScheduledTask schedule(Plugin owner, Runnable runnable, long delay, long period, TimeUnit unit) {
		Task task = new Task(owner, runnable);
		task.future = period > 0 ? executor.scheduleAtFixedRate(task::run, delay, period, unit)
				: executor.schedule(task::run, delay, unit);
		return task;
	}

	@Override
	public ScheduledTask schedule(Plugin owner, Runnable runnable, long delay, TimeUnit unit) {
		return schedule(owner, runnable, delay, 0, unit);
	}

	@Override
	public void cancel(ScheduledTask task) {
		task.cancel();
	}

	@Override public ScheduledTask runAsync(Plugin owner, Runnable runnable) { throw new UnsupportedOperationException(); }
	@Override public void cancel(int id) { throw new UnsupportedOperationException(); }
	@Override public int cancel(Plugin owner) { throw new UnsupportedOperationException(); }
	@Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }

	public void stop() {
		executor.shutdownNow();
	}
}
