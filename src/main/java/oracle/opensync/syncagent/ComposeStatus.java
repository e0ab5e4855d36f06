package oracle.opensync.syncagent;

/**
 * Compose status information.
 */
final class ComposeStatus {
    /**
     * 0 while a compose is running or has never run since the last clear.
     */
    long endTime;

    /**
     * null for success
     */
    Exception ex; 

    /**
     * Compose priority.
     */
    int prio = 1;

    /**
     * 0 means no compose has started since creation or the last clear.
     */
    long startTime;

    /**
     * Routine to handle post compose logic.
     * This is called at the end of the compose operation.
     * 
     * @param ex Exception or <code>null</code> for success
     */
    synchronized void afterCompose(Exception ex) {
        this.endTime = System.currentTimeMillis();
        this.ex = ex;
    }

    /**
     * Routine to handle pre compose logic.
     * This is called before the compose operation starts.
     * 
     * @param prio for compose
     */
    synchronized void beforeCompose(int prio) {
        // endTime and ex are reset so readers see "in progress" with no stale error from the
        // previous run.
        this.startTime = System.currentTimeMillis();
        this.endTime = 0;
        this.prio = prio;
        this.ex = null;
    }

    /**
     * Clears internal information and sets it to defaults
     * that reflect a passive state.
     */
    void clear() {
        prio = 1;
        startTime = 0;
        endTime = 0;
        this.ex = null;
    }

    /**
     * Copy data.
     * 
     * @return copy
     */
    synchronized ComposeStatus copy() {
        // Runs under the same lock as beforeCompose and afterCompose, so all four fields come from
        // one consistent state.
        ComposeStatus s = new ComposeStatus();
        s.prio = prio;
        s.startTime = startTime;
        s.endTime = endTime;
        s.ex = ex;
        return s;
    }
}
