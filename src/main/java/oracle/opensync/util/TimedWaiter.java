/*
 * Blocks on this object's monitor until the subclass's isReady holds. A negative timeout waits
 * without limit, zero only polls, and a positive timeout returns false once it runs out.
 */
package oracle.opensync.util;

abstract class TimedWaiter
{
    public void await() throws InterruptedException
    {
        await(-1);
    }

    public synchronized boolean await(long timeout) throws InterruptedException
    {
        if (timeout < 0) {
            while (!isReady()) {
                wait();
            }
            return true;
        } else if (timeout == 0) {
            return isReady();
        }
        long start = -1;
        while (!isReady()) {
            if (start != -1) {
                // Each wakeup subtracts the time since the last wait, so repeated wakeups never
                // extend the total timeout.
                timeout = timeout - (System.currentTimeMillis() - start);  
                if (timeout <= 0) {
                    return false;
                }
            }
            start = System.currentTimeMillis();
            wait(timeout);
        }
        return true;
    }
    protected abstract boolean isReady();
}
