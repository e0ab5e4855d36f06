/*
 * Abstract adapter over a platform scheduler, where schedulers and tasks travel as opaque Object
 * handles returned by createScheduler and schedule. Subclasses implement scheduling, cancellation,
 * waiting and shutdown. purge does nothing unless it is overridden.
 */
package oracle.opensync.util;

public abstract class Schedulers {
	public abstract boolean awaitTermination(Object scheduler, long timeout) throws
			InterruptedException;

	public abstract void cancelTask(Object task, boolean mayInterrupt);

	public abstract Object createScheduler(int nThreads,
			TaskSchedulerCallbacks callbacks);

	public abstract boolean isTaskCanceled(Object task);

	public abstract boolean isTaskDone(Object task);

	public void purge(Object scheduler)
	{
	}

	public abstract Object schedule(Object scheduler, Runnable runnable,
			long delay, long period, boolean isFixedRate);

	public abstract void shutdown(Object scheduler, boolean now);

	public abstract boolean waitForTask(Object task, long timeout) throws InterruptedException;
}
