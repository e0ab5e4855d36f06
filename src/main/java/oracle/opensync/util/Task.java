/*
 * Wraps a TaskRunnable as a Runnable bound to a TaskScheduler's Schedulers and an optional
 * TaskGroup. init stores the handle Schedulers uses to identify the task, and await, cancel and
 * the status queries pass it through. run counts itself as running in its group and records any
 * failure. When it finishes it leaves the group unless it is periodic and not canceled.
 */
package oracle.opensync.util;

public final class Task extends LinkedNode implements Runnable
{
	Task(TaskScheduler scheduler, TaskRunnable runnable) { this(scheduler, runnable, false); }

	Task(TaskScheduler scheduler, TaskRunnable runnable, boolean isPeriodic)
	{
		this(scheduler, runnable, isPeriodic, null);
	}

	Task(TaskScheduler scheduler, TaskRunnable runnable, boolean isPeriodic, TaskGroup group)
	{
		schedulers = scheduler.schedulers;
		this.runnable = runnable;
		this.isPeriodic = isPeriodic;
		this.group = group;
	}

	public void await() throws InterruptedException {
		await(-1);
	}

	public boolean await(long timeout) throws InterruptedException {
		return schedulers.waitForTask(handle, timeout);
	}

	public void cancel() { cancel(true); }

	public void cancel(boolean mayInterrupt) {
		// For a CancellableRunnable the scheduler is told not to interrupt. The runnable's own
		// cancel is called instead when interruption is allowed.
		if (runnable instanceof CancellableRunnable) {
			schedulers.cancelTask(handle, false);
			if (mayInterrupt) ((CancellableRunnable)runnable).cancel();
		} else {
			schedulers.cancelTask(handle, mayInterrupt);
		}
	}

	public Throwable getException() { return exception; }

	public TaskRunnable getRunnable() { return runnable; }

	void init(Object handle) { this.handle = handle; }

	public boolean isCanceled()
	{
		return schedulers.isTaskCanceled(handle);
	}

	public boolean isDone()
	{
		return schedulers.isTaskDone(handle);
	}

	public boolean isSuccessful() { return exception == null; }

	public void run() {
		if (group != null) {
			group.incRunCnt();
		}
		try {
			runnable.run();
		} catch (Throwable e) {
			exception = e;
			throw new RuntimeException();
		} finally {
			if (group != null) {
				group.decRunCnt();
				// A periodic task stays listed between runs so group waits still see it. One-shot
				// or canceled tasks leave the list.
				if (!isPeriodic || isCanceled()) {
					group.removeTask(this);
				}
			}
		}
	}

	private Throwable exception;

	private Object handle;

	private final boolean isPeriodic;

	private final Schedulers schedulers;

	private final TaskGroup group;

	private final TaskRunnable runnable;
}
