package oracle.opensync.syncagent;

import oracle.opensync.util.Debug;
import oracle.opensync.util.MessageBundle;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.StringList;

/**
 * BG UI.
 */
public final class BGUI implements BGMessageConstants, BGUIConstants {
    /** 
     * Pause command mask.
     * @see #getCommands()
     */
    public static final int CMD_PAUSE = 1;

    /** 
     * Resume command mask. 
     * @see #getCommands()
     */
    public static final int CMD_RESUME = 2;

    /** 
     * Stop command mask.
     * @see #getCommands() 
     */
    public static final int CMD_STOP = 4;
    
    /*-------------------------------------------------- Constructors fields --*/
    private FormApp app;
    // Strings defined in resource bundle
    private final String S_NONE;
    private final String S_SUCC;
    private final String S_FAIL;
    private final String S_INPROG;
    private final String S_NONET;
    /*------------------------------------------------------- Instance data --*/
    private BGAgent agent;
    private BGEngine eng;
    private StringList dbs;
    private BGDB selDB;
    
    private boolean isAlive;
    
    /**
     * This is the only input to getCommands, and only updateAgentStatus sets it. Until the first
     * refresh it stays 0, so no commands are offered.
     */
    private int status; // value of last agent.getStatusCode()


    /*---------------------------------------------------------- Construction 
     */

    /**
     * Creates BGUI.
     * 
     * @param anApp an application
     */
    public BGUI(FormApp anApp) {
        super();
        app = anApp;
        
        MessageBundle b = MessageBundle.getMainBundle();
        S_NONE = b.getString(BGUIConstants.NONE);
        S_SUCC = b.getString(BGUIConstants.SUCCEEDED);
        S_FAIL = b.getString(BGUIConstants.FAILED);
        S_INPROG = b.getString(BGUIConstants.IN_PROGRESS);
        S_NONET = b.getString(12012);
        status = 0;
    }

    /*------------------------------------------------------ Instance methods 
     */

    /**
     * A speed in bits per second with units suffix.
     * 
     * @param s speed
     * @return formatted string
     */
    private final String netSpeed2Str(int s) {
        // The unit suffix is fixed and not localized, e.g. 9600 becomes "9600 bps".
        return s + " bps"; // NON-NLS
    }

    /**
     * Converts publication priority to string representation.
     * 
     * @param aPrio publication priority
     * @return priority
     */
    private final String prio2str(int aPrio) {
        return aPrio + ""; // NON-NLS
    }


    /**
     * Shows error.
     * 
     * @param ex exception
     */
    private void showError(Exception ex) {
        // The message may be null. The class name and toString text are passed as well, so the
        // form always has something to show.
        String name = ex.getClass().getName();
        String msg = ex.getMessage();
        String text = ex.toString();
        app.showError(name, msg, text);
    }

    /**
     * A time as formatted string.
     * 
     * @param time time
     * @return formatted string
     */
    private final String time2str(long time) {
        PlatformFactory pf = PlatformFactory.getInstance();
        // The time is in milliseconds, shown on a 24-hour clock to the second. The pattern is
        // fixed and not taken from the message bundle.
        return pf.formatDate("yyyy-MM-dd HH:mm:ss", time); // NON-NLS
    }


    /**
     * Updates agent status and, while the agent is running, the database list.
     */
    private void updateAgentStatus() {
        // The database list is refreshed only while the agent reports code 2 (running). In any
        // other state the list and selection from the last refresh are kept.
        status = agent.getStatusCode();
        app.setAgentStatus(BGAgentStatus.statusName(status));
        if (status == 2) {
            dbs = eng.getDBNames();
            // An empty list clears the selection with index -1. This blanks the compose and apply
            // areas.
            if (dbs.size() == 0) {
                app.setDatabaseList(dbs, -1);
                onDBSelected(-1);
            } else {
                int sel = -1;
                if (selDB != null) {
                    // Matching is by name, so the previous selection survives a refresh even when
                    // a new list is returned. If the name is gone, the code falls back to the
                    // first entry below.
                    sel = dbs.indexOf(selDB.name);
                    if (sel != -1) {
                        // The list is set before onDBSelected so the shown selection matches the
                        // status that onDBSelected then fills in.
                        app.setDatabaseList(dbs, sel);
                        onDBSelected(sel);
                    }
                }

                if (sel == -1) {
                    app.setDatabaseList(dbs, 0);
                    onDBSelected(0);
                }
            }
        }
    }

    /**
     * Updates apply status.
     * 
     * @param db DB
     */
    private void updateApplyStatus(BGDB db) {
        // startTime 0 means never started, and then endTime must also be 0. Start set with endTime
        // 0 means in progress. Otherwise the operation finished, and a null ex means success. A
        // null db shows the same as never started.
        ApplyStatus s = db != null ? db.getApplyStatus() : null;
        if (s == null || s.startTime == 0) {
            Debug.check(s == null || s.endTime == 0);
            app.setApplyStatus(S_NONE, ""); // NON-NLS
        } else if (s.endTime == 0) {
            app.setApplyInProgress();
        } else {
            app.setApplyStatus(s.ex == null ? S_SUCC : S_FAIL, 
                               time2str(s.endTime));
        }
    }

    /**
     * Updates compose status.
     * 
     * @param db DB
     */
    private void updateComposeStatus(BGDB db) {
        // This uses the same start/end/ex rules as updateApplyStatus.
        ComposeStatus s = db != null ? db.getComposeStatus() : null;

        if (s == null || s.startTime == 0) {
            Debug.check(s == null || s.endTime == 0);
            app.setComposeStatus(S_NONE, ""); // NON-NLS
        } else if (s.endTime == 0) {
            app.setComposeInProgress();
        } else {
            app.setComposeStatus(s.ex == null ? S_SUCC : S_FAIL, 
                                 time2str(s.endTime));
        }
    }

    /**
     * Updates UI with current network status.
     */
    private void updateNetworkStatus() {
        BGNetworkStatus i = agent.netMgr.getCurrentStatus();
        app.setNetworkStatus(i.networkName, netSpeed2Str(i.networkSpeed));
    }

    /**
     * Updates UI with current power status.
     */
    private void updatePowerStatus() {
        BGPowerStatus i = agent.pwrMgr.getCurrentStatus();
        // The battery level is shown as a percentage, e.g. 59 becomes "59%".
        app.setPowerStatus(i.batteryLevel + "%"); // NON-NLS
    }

    /**
     * Updates sync status.
     */
    private void updateSyncStatus() {
        SyncStatus s = eng.getSyncStatus();
        // This uses the same start/end/ex rules as updateApplyStatus, but the engine status is
        // never null here.
        if (s.startTime == 0) {
            Debug.check(s.endTime == 0);
            app.setSyncStatus(S_NONE, ""); // NON-NLS
        } else if (s.endTime == 0) {
            app.setSyncInProgress();
        } else {
            app.setSyncStatus(s.ex == null ? S_SUCC : S_FAIL, 
                              time2str(s.endTime));
        }
    }

    /**
     * Returns executable commands. It is an OR'ed mask of {@link #CMD_PAUSE},
     * {@link #CMD_RESUME}, {@link #CMD_STOP}.
     * 
     * @return commands
     */
    public int getCommands() {
        // Paused (4) gives CMD_RESUME | CMD_STOP = 6, and running (2) gives CMD_PAUSE | CMD_STOP =
        // 5. Every other code, including pending ones, gives 0, so no command is offered
        // mid-transition.
        switch (status) {
        case 4: // paused
            return CMD_RESUME | CMD_STOP;
        case 2: // running
            return CMD_PAUSE | CMD_STOP;
        default:
            return 0;
        }
    }

    /**
     * Called when BGUI starts. Not for public use.
     * 
     * @param ag agent
     */
    synchronized void init(BGAgent ag) {
        // This must run before any callback, since every update and command goes through agent or
        // eng.
        agent = ag;
        eng = ag.eng;
    }

    /**
     * Called as the result of agent status update. Not for public use.
     */
    void invokeUpdateAgentStatus() {
        // Nothing is posted to the UI thread until showMainForm has set isAlive.
        if (isAlive) {
            app.invoke(new Runnable() {
                public void run() {
                    updateAgentStatus();
                }
            });
        }
    }

    /**
     * Called as the result of apply status update. Not for public use.
     * 
     * @param db target DB
     */
    void invokeUpdateApplyStatus(final BGDB db) {
        // The comparison is by identity. Updates for databases other than the one selected are
        // dropped, because only the selected one is displayed.
        if (isAlive && db == selDB) {
            app.invoke(new Runnable() {
                public void run() {
                    updateApplyStatus(db);
                }
            });
        }
    }

    /**
     * Called as the result of compose status update. Not for public use.
     * 
     * @param db target DB
     */
    void invokeUpdateComposeStatus(final BGDB db) {
        // Same as invokeUpdateApplyStatus: only the selected database's compose status reaches the
        // UI.
        if (isAlive && db == selDB) {
            app.invoke(new Runnable() {
                public void run() {
                    updateComposeStatus(db);
                }
            });
        }
    }


    /**
     * Called as the result of network status update. Not for public use.
     */
    void invokeUpdateNetworkStatus() {
        if (isAlive) {
            app.invoke(new Runnable() {
                public void run() {
                    updateNetworkStatus();
                }
            });
        }
    }

    /**
     * Called as the result of power status update. Not for public use.
     */
    void invokeUpdatePowerStatus() {
        if (isAlive) {
            app.invoke(new Runnable() {
                public void run() {
                    updatePowerStatus();
                }
            });
        }
    }

    /**
     * Called as the result of sync status update. Not for public use.
     */
    void invokeUpdateSyncStatus() {
        if (isAlive) {
            app.invoke(new Runnable() {
                public void run() {
                    updateSyncStatus();
                }
            });
        }
    }

    /**
     * User interface callback method. Called when app is activated.
     * Not for public use.
     */
    public void onActivate() {
        if (isAlive) {
            showMainForm();
        }
    }

    /**
     * User interface callback method. Called as the result of DB selection
     * change. Not for public use.
     * @param index database index
     */
    public void onDBSelected(int index) {
        Debug.check(isAlive);
        // -1 means no selection and clears selDB, so later status updates for any database are
        // ignored.
        if (index == -1) {
            selDB = null;
            updateComposeStatus(null);
        } else {
            selDB = eng.getBGDB(dbs.getString(index));
            Debug.check(selDB != null);
            updateComposeStatus(selDB);
        }
        // This runs after the branch, so it sees the newly selected database, or null.
        updateApplyStatus(selDB);
    }

    /**
     * User interface callback method. Pauses the agent.
     * Not for public use.
     */
    public void onPause() {
        // A failed pause is reported to the user instead of propagated to the UI caller.
        try {
            agent.pause();
        } catch (BGException ex) {
            showError(ex);
        }
    }

    /**
     * User interface callback method. Refreshes agent and sync status.
     * Not for public use.
     */
    public void onRefresh() {
        Debug.check(isAlive);
        updateAgentStatus();
        updateSyncStatus();
    }

    /**
     * User interface callback method. Resumes the agent.
     * Not for public use.
     */
    public void onResume() {
        try {
            agent.resume();
        } catch (BGException ex) {
            showError(ex);
        }
    }

    /**
     * User interface callback method. Shows agent details.
     * Not for public use.
     */
    public void onShowAgentDetails() {
        BGAgentStatus s = agent.getStatus();
        String state = BGAgentStatus.statusName(s.statusCode);
        String pid = new Integer(s.processId).toString();
        String speed = netSpeed2Str(s.networkSpeed);
        String bat = s.batteryPower + "%"; // NON-NLS
        app.showAgentDetails(state, s.clientId, pid, s.networkName, speed, bat);
    }

    /**
     * User interface callback method. Shows apply details of the selected
     * database. Not for public use.
     */
    public void onShowApplyDetails() {
        // Fields left null mean "not applicable": no database selected, apply never started, or,
        // for end, apply still running.
        String state = S_NONE;
        String dbName = null;
        String start = null;
        String end = null;
        String err = null;

        if (selDB != null) {
            dbName = selDB.name;
            ApplyStatus s = selDB.getApplyStatus();
            if (s.startTime != 0) {
                if (s.endTime == 0) {
                    state = S_INPROG;
                } else {
                    state = s.ex == null ? S_SUCC : S_FAIL;
                }
                start = time2str(s.startTime);
                end = s.endTime != 0 ? time2str(s.endTime) : null;
                err = s.ex != null ? s.ex.toString() : null;
            }
        }
        app.showApplyDetails(state, dbName, start, end, err);
    }

    /**
     * User interface callback method. Shows compose details of the selected
     * database. Not for public use.
     */
    public void onShowComposeDetails() {
        String state = S_NONE;
        String dbName = null;
        String start = null;
        String end = null;
        String prio = null;
        String err = null;

        // Priority and times stay null unless a compose has started. End also stays null while the
        // compose is running.
        if (selDB != null) {
            ComposeStatus s = selDB.getComposeStatus();
            dbName = selDB.name;
            if (s.startTime != 0) {
                if (s.endTime == 0) {
                    state = S_INPROG;
                } else {
                    state = s.ex == null ? S_SUCC : S_FAIL;
                }
                start = time2str(s.startTime);
                if (s.endTime != 0) {
                    end = time2str(s.endTime);
                }
                prio = prio2str(s.prio);
                err = s.ex != null ? s.ex.toString() : null;
            }
        }
        app.showComposeDetails(state, dbName, start, end, prio, err);
    }

    /**
     * User interface callback method. Shows sync details.
     * Not for public use.
     */
    public void onShowSyncDetails() {
        SyncStatus s;
        String state;
        String start = null;
        String end = null;
        String prio = null;
        String err = null;
        String pubs = null;

        s = eng.getSyncStatus();
        if (s.startTime == 0) {
            state = S_NONE;
        } else {
            if (s.endTime == 0) {
                state = S_INPROG;
            } else {
                state = s.ex == null ? S_SUCC : S_FAIL;
            }
        }

        if (s.startTime != 0) {
            start = time2str(s.startTime);
            end = s.endTime != 0 ? time2str(s.endTime) : null;
            prio = prio2str(s.prio);
            // pubs stays null when the sync status carries no publication list.
            if (s.pubs != null) {
                pubs = BGEngine.pubNames2Str(s.pubs);
            }
            err = s.ex != null ? s.ex.toString() : null;
        }

        app.showSyncDetails(state, start, end, prio, pubs, err);
    }

    /**
     * User interface callback method. Shuts the agent down.
     * Not for public use.
     */
    public void onStop() {
        try {
            agent.shutdown();
        } catch (BGException ex) {
            showError(ex);
        }
    }

    /**
     * Shows main form.
     */
    public void showMainForm() {
        // isAlive is set on the UI thread before the first update. This lets the invoke methods
        // post and satisfies the check in onDBSelected, which updateAgentStatus may call. The form
        // is shown last so it opens with current data.
        app.invoke(new Runnable() {
            public void run() {
                isAlive = true;
                updateAgentStatus();
                updateSyncStatus();
                app.showMainForm();
            }
        });
    }

}
