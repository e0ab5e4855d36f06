package oracle.opensync.util;

/**
 * A task that stops on request instead of being interrupted; Task.cancel calls cancel, and run
 * should return soon after.
 */
public interface CancellableRunnable extends TaskRunnable
{
	void cancel();
}
