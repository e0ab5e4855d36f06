package oracle.opensync.util;

/**
 * Work that a TaskScheduler runs. Unlike Runnable, run may throw; Task keeps the failure for
 * getException.
 */
public interface TaskRunnable
{
	void run() throws Exception;
}
