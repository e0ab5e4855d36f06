/*
 * Mutex that its owning thread may lock repeatedly. lock skips waiting for the current owner and
 * counts each acquisition. unlock releases the lock and wakes waiters only when the count returns
 * to zero, so two locks need two unlocks. A non-owner calling unlock gets
 * IllegalMonitorStateException.
 */
package oracle.opensync.util;

public class ReentrantMutex extends Mutex {

	public synchronized void lock() throws InterruptedException
	{
		lock(-1);
	}

	public synchronized boolean lock(long timeout) throws InterruptedException
	{
		Thread t = Thread.currentThread();
		if (lockOwner != t) {
			if (!await(timeout)) return false;
		}
		locked = true;
		++lockCnt;
		lockOwner = t;
		return true;
	}

	public synchronized void unlock()
	{
		Thread t = Thread.currentThread();
		if (lockOwner != t) {
			throw new IllegalMonitorStateException("oracle.opensync.util.Mutex.unlock(): current thread not owner");
		}
        if (locked) {
            --lockCnt;
            if (lockCnt == 0) {
				locked = false;
                lockOwner = null;
                notifyAll();
            }
        }
	}

	private Thread lockOwner;

	private int lockCnt;
}
