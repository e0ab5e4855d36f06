/*
 * Watches power status for the background engine. run() reads status from the subclass on each
 * Event signal, shifts current into previous, logs low battery and calls applyRules(EVT_POWER).
 * Unlike the network manager it waits with no timeout, so only cancel() or a subclass setting the
 * protected Event wakes it. init() must run before run().
 */
package oracle.opensync.syncagent;

import oracle.opensync.util.CancellableRunnable;
import oracle.opensync.util.Event;
import oracle.opensync.util.LogWriter;

public abstract class PowerManager implements CancellableRunnable, BGMessageConstants {
    public static final int CURR = 0;
    public static final int PREV = 1;

    private BGEngine eng;

    private volatile boolean isCanceled;

    private LogWriter lw;

    protected Event ev;

    private BGPowerStatus pwrPrev;
    private BGPowerStatus pwrCurr;

    public PowerManager() {
        ev = new Event();
        // Both slots start as the same object, so getStatus() has values before the first read.
        pwrPrev = pwrCurr = new BGPowerStatus(2, 100);
    }

    /**
     * Returns false only when the status is null or shows no battery, which makes run() end. A
     * read error is logged and returns true so the loop keeps waiting.
     */
    private boolean handlePwrEvent() throws Exception {
        BGPowerStatus ps;
        // Clears the signal before the read, so a cancel that arrives during it still wakes the
        // loop.
        ev.reset();
        try {
            ps = getPwrStatus();
            if (ps == null || !ps.hasBattery())
                return false;
        } catch (Exception ex) {
            lw.write(ex, -12506);
            return true;
        }

        onPwrEvent(ps);
        eng.applyRules(Rule.EVT_POWER);
        return true;
    }

    private synchronized void onPwrEvent(BGPowerStatus ps) throws Exception {
        pwrPrev = pwrCurr;
        pwrCurr = ps;
        if (ps.lowBattery())
            lw.write(1, 12200,
                    new Integer(ps.batteryLevel));
    }

    public void cancel() {
        isCanceled = true;
        ev.set();
    }

    void close() throws Exception {}

    protected void finish() {}

    public synchronized BGPowerStatus getCurrentStatus() {
        return pwrCurr;
    }

    protected abstract BGPowerStatus getPwrStatus() throws Exception;

    public synchronized BGPowerStatus[] getStatus() {
        return new BGPowerStatus[] { pwrCurr, pwrPrev };
    }

    public synchronized void init(BGAgent agent) {
        eng = agent.eng;
        lw = agent.lw;
    }

    public void run() throws Exception {
        isCanceled = false;
        // Without a battery the thread ends before start() and never reaches finish().
        if (!handlePwrEvent())
            return;

        try {
            start();

            for (;;) {
                ev.await();
                if (isCanceled)
                    return;
                handlePwrEvent();
            }

        } finally {
            finish();
        }
    }

    protected void start() throws Exception {}

}
