package oracle.opensync.util;

/**
 * Notified by the scheduler it was given to.
 */
public interface TaskSchedulerCallbacks
{
	/**
	 * Called once, after shutdown, when the last task has finished.
	 */
	void terminated();
}
