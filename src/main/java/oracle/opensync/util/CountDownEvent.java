/*
 * Waitable event that is ready once it has been activated and its count has reached zero;
 * countDown wakes threads waiting on this object at the transition to zero and does nothing before
 * activation or once zero.
 */
package oracle.opensync.util;

public class CountDownEvent extends TimedWaiter
{
	private boolean active;
	private int count;

	public CountDownEvent()
	{
		// Don't activate by default
	}

	public CountDownEvent(int cnt)
	{
		if (cnt < 0)
		{
			throw new IllegalArgumentException
				("CountDownEvent: negative initial count");
		}
		activate(cnt);
	}

	public synchronized void activate(int cnt)
	{
		count = cnt;
		active = true;
	}

	public synchronized void countDown()
	{
		if (active && count != 0)
		{
			if (--count == 0)
			{
				notifyAll();
			}
		}
	}

	public synchronized int getCount()
	{
		return count;
	}

	public synchronized boolean isActive()
	{
		return active;
	}

	protected boolean isReady()
	{
		return (active && count == 0);
	}
}
