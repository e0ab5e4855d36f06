/*
 * Manual-reset event: set makes it ready and wakes waiters, and it stays ready until reset.
 */
package oracle.opensync.util;

public class Event extends TimedWaiter
{
	private boolean state;

	protected boolean isReady()
	{
		return state;
	}

	public synchronized boolean isSet()
	{
		return state;
	}

	public synchronized void reset()
	{
		state = false;
	}

	public synchronized void set()
	{
		state = true;
		notifyAll();
	}
}
