/*
 * Named, non-reentrant lock built on TimedWaiter. getMutex hands out one shared instance per name
 * from a lazily created static table. lock calls the inherited await and marks the mutex locked
 * when await returns true. unlock clears the flag and wakes waiters.
 */
package oracle.opensync.util;

import java.util.Hashtable;

public class Mutex extends TimedWaiter {

	protected static Hashtable mutexes;

	public static synchronized Mutex getMutex(String name)
	{
		if (mutexes == null) mutexes = new Hashtable();
		Mutex mutex =  (Mutex)mutexes.get(name);
		if (mutex == null) {
			mutex = new Mutex();
			mutexes.put(name, mutex);
		}
		return mutex;
	}

	protected boolean isReady()
	{
		return !locked;
	}

	public synchronized void lock() throws InterruptedException
	{
		lock(-1);
	}

	public synchronized boolean lock(long timeout) throws InterruptedException
	{
		if (!await(timeout)) return false;
		locked = true;
		return true;
	}

	public synchronized void unlock()
	{
		// Unlocking an unlocked mutex does nothing. There is no owner check, so any thread can
		// release it.
		if (locked) {
			locked = false;
			notifyAll();
		}
	}

	protected boolean locked;
}
