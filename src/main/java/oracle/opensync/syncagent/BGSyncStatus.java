package oracle.opensync.syncagent;

/**
 * Represents a publication(s) sync operation. It holds information on the sync
 * operation status.
 */
public class BGSyncStatus {
    /** 
     * Publications being synchronized. 
     */       
    public final String [] pubs;
    
    /**
     * Sync priority.
     */
    public final int prio;
    
    /**
     * Sync start time, in milliseconds. 
     */
    public final long startTime;
    
    /**
     * Sync end time, in milliseconds. 
     */
    public final long endTime;
    
    /**
     * Sync error. If not <code>null</code>, an error occurred during sync. 
     */
    public final Throwable lastError;

    /**
     * Current stage of the sync progress.
     */
    public final int progressStage;

    /**
     * Progress value during progress stage.
     */
    public final int progressVal;

    /**
     * Takes a snapshot of the given sync status into final fields, so the UI can hold it without
     * locking. A null publication list stays null here instead of becoming an empty array.
     */
    BGSyncStatus(SyncStatus s) {
        this.pubs = s.pubs != null ? s.pubs.toStringArray() : null;
        this.prio = s.prio;
        this.startTime = s.startTime;
        this.endTime = s.endTime;
        this.lastError = s.ex; 
        progressStage = s.progStage;
        progressVal = s.progVal;
    }
}
