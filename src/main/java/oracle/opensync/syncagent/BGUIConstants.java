package oracle.opensync.syncagent;

/**
 * These are ids of entries in the main message bundle, and each value must match an entry there.
 * Being interface fields, they are implicitly public, static and final.
 */
public interface BGUIConstants {
    /**
     * String id: Bat Life Label.
     */
    static final int BAT_LIFE_LABEL = 12621;

    /**
     * String id: Network Name Label.
     */
    static final int NET_NAME_LABEL = 12619;

    /**
     * String id: Network Speed Label.
     */
    static final int NET_SPEED_LABEL = 12620;

    /**
     * String id: Apply Status Label.
     */
    static final int APPLY_LABEL = 12610;

    /**
     * String id: Compose Status Label.
     */
    static final int COMPOSE_LABEL = 12609;

    /**
     * String id: None.
     */
    static final int NONE = 12600;

    /**
     * String id: In Progress.
     */
    static final int IN_PROGRESS = 12603;

    /**
     * String id: Succeeded.
     */
    static final int SUCCEEDED = 12601;

    /**
     * String id: Failed.
     */
    static final int FAILED = 12602;

    /**
     * String id: Sync Status Label.
     */
    static final int SYNC_LABEL = 12606;

    /**
     * String id: Back button.
     */
    static final int BACK_BUTTON = 12622;

    /**
     * String id: Details.
     */
    static final int DETAILS_BUTTON = 12607;

    /**
     * These are title and label ids without individual docs. They sit in the same 12600 block as
     * the labels above.
     */
    static final int COMPOSE_DETAILS_TITLE = 12630;

    static final int APPLY_DETAILS_TITLE = 12631;

    static final int SYNC_DETAILS_TITLE = 12623;

    static final int AGENT_DETAILS_TITLE = 12605;

    static final int AGENT_TITLE = 12616;

    static final int PRIO_LABEL = 12627;

    static final int AGENT_STATUS_LABEL = 12604;

    static final int DATABASE_LABEL = 12608;

    static final int START_TIME_LABEL = 12625;

    static final int END_TIME_LABEL = 12626;

    static final int ERROR_INFO_LABEL = 12629;

    static final int SYNC_PUBS_LABEL = 12628;

    static final int PROC_ID_LABEL = 12618;

    static final int USER_NAME_LABEL = 12617;

    static final int STATE_LABEL = 12624;

    /**
     * String id: PAUSE Command.
     */
    static final int PAUSE_COMMAND = 12613;

    /**
     * String id: RESUME Command.
     */
    static final int RESUME_COMMAND = 12614;

    /**
     * String id: STOP Command.
     */
    static final int STOP_COMMAND = 12615;

    /**
     * String id: HIDE Command.
     */
    static final int HIDE_COMMAND = 12612;
    
	/**
	 * String id: Refresh Command.
	 */
	static final int REFRESH_COMMAND = 12611;

    /**
     * String ids: agent status names.
     */
    static final int STATUS_STOPPED = 12400;

    /**
     * The agent status ids run consecutively from 12400 to 12406. Running and paused are at
     * offsets 2 and 4, the same codes that BGUI.getCommands tests.
     */
    static final int STATUS_START_PENDING = 12401;

    static final int STATUS_RUNNING = 12402;

    static final int STATUS_PAUSE_PENDING = 12403;

    static final int STATUS_PAUSED = 12404;

    static final int STATUS_RESUME_PENDING = 12405;

    static final int STATUS_STOP_PENDING = 12406;

    /**
     * String ids: sync state names.
     */
    static final int SYNC_STATE_IDLE = 12500;

    /**
     * The sync state ids run consecutively from 12500 to 12504.
     */
    static final int SYNC_STATE_PREPARE = 12501;

    static final int SYNC_STATE_SEND = 12502;

    static final int SYNC_STATE_RECEIVE = 12503;

    static final int SYNC_STATE_PROCESS = 12504;
}
