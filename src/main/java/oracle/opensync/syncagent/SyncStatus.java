/*
 * Shared record of one sync run: publications, priority, start and end times, the resulting
 * exception and progress. Every member is synchronized, so the sync thread and progress callbacks
 * update it while readers take copy() or BGSyncStatus snapshots.
 */
package oracle.opensync.syncagent;

import oracle.opensync.ose.OSEProgressListener;
import oracle.opensync.util.StringList;

final class SyncStatus  implements OSEProgressListener
{
    int prio=1;

    StringList pubs;

    long startTime;

    /**
     * Zero from beforeSync() until afterSync() records completion.
     */
    long endTime;

    Exception ex;

    int progStage=0;

    int progVal;

    synchronized void afterSync(Exception ex) {
        endTime = System.currentTimeMillis();
        this.ex = ex;
        // Progress is cleared on completion, so a finished status shows stage 0 and value 0.
        progStage = 0;
        progVal = 0;
    }

    synchronized void beforeSync(StringList pubs,int prio) {
        startTime = System.currentTimeMillis();
        endTime = 0;
        this.pubs = pubs;
        this.prio = prio;
        ex = null;
        progStage=0;
        progVal=0;
    }

    /**
     * Copies field values, so the pubs list and exception objects are shared with the copy.
     */
    synchronized SyncStatus copy() {
        SyncStatus ss = new SyncStatus();
        ss.pubs = pubs;
        ss.prio = prio;
        ss.startTime = startTime;
        ss.endTime = endTime;
        ss.ex = ex;
        ss.progStage = progStage;
        ss.progVal = progVal;
        return ss;
    }

    synchronized BGSyncStatus getBGSyncStatus() {
        return new BGSyncStatus(this);
    }

    synchronized Exception getException() {
        return ex;
    }


    public synchronized void progress(int stage,int val)
    {
        progStage=stage;
        progVal=val;
    }
}
