package oracle.opensync.syncagent;

import java.io.IOException;

import oracle.opensync.ose.OSEException;
import oracle.opensync.ose.OSEExceptionConstants;
import oracle.opensync.ose.OSESession;
import oracle.opensync.osp.Database;
import oracle.opensync.util.Debug;
import oracle.opensync.util.LinkedIterator;
import oracle.opensync.util.LinkedList;
import oracle.opensync.util.LogWriter;
import oracle.opensync.util.ObjectList;
import oracle.opensync.util.StringList;
import oracle.opensync.util.TaskGroup;
import oracle.opensync.util.TaskRunnable;
import oracle.opensync.util.TaskScheduler;

/**
 * This class implements the engine (in the background) that searches the user-defined rules in order to decide
 * whether it is appropriate to start a synchronization, and starts the synchronization. It also performs the actual
 * sync and receives server notifications.
 */
class BGEngine implements OSEExceptionConstants, BGExceptionConstants, BGMessageConstants {

  /**
   * Bounds for the backoff in extendRetryInt, in milliseconds: a ceiling of 600000 (10 min) and a
   * floor of 30000 (30 s).
   */
  private static final int RETRY_INT_MAX = 10*60*1000;
  private static final int RETRY_INT_MIN = 30*1000;

  /**
   * A retry interval of 0 means no failure since the last successful sync or clearBG; otherwise it
   * is the current backoff.
   */
  private int netRetryInt;
  private OSEEngine ose;
  private BGDB platDB;
  private int syncRetryInt;
  private TaskGroup taskGroup;
  private TaskGroup timerTaskGroup;

  private LinkedList dbs = new LinkedList();
  private LinkedList rules = new LinkedList();

  /**
   * Starts with both priorities allowed; applyRules replaces this object with the allowed state
   * computed by evalRules.
   */
  private Prios allowed = new Prios(true, true);
  private Prios dial = new Prios();

  private String userName = "UNKNOWN";

  final SyncStatus ss = new SyncStatus();
  final Prios hasEvt = new Prios();

  /**
   * run() locks this runnable, not the engine, so two bgsync runs never overlap while the engine
   * lock stays free for event and timer callbacks.
   */
  private TaskRunnable syncRunnable = new TaskRunnable() {
    synchronized public void run() throws Exception {
      bgsync();
    }
  };

  private TaskRunnable netPollRunnable = new TaskRunnable() {
    public void run() throws Exception {
      netMgr.poll();
    }
  };

  final LogWriter lw;
  final TaskScheduler ts;
  final NetworkManager netMgr;
  final PowerManager pwrMgr;
  final BGUI ui;

  /**
   * Creates the object and copies the environment from <i>agent</i>.
   *
   * @param   agent   the {@link BGAgent BGAgent} object that
   *                  represents the BG syncagent
   */
  BGEngine(BGAgent agent) throws Exception {
    lw = agent.lw;
    ts = agent.ts;
    netMgr = agent.netMgr;
    pwrMgr = agent.pwrMgr;
    ui = agent.ui;
    /*
     * Create default HP and NP rules
     */
    rules.addLast(NetworkRule.getDefault(this, true));
    rules.addLast(NetworkRule.getDefault(this, false));
  }

  /**
   * Inits the engine fields.
   *
   */
  private void clearBG() {
    // Returns the engine to its pre-init state; with taskGroup null, scheduleSync and
    // scheduleNetPoll fail their checks until initBG runs again.
    netRetryInt = 0;
    syncRetryInt = 0;
    allowed.set(true, true);
    dial.set(false, false);
    hasEvt.set(false, false);
    dbs.clear();
    platDB = null;
    taskGroup = null;
    timerTaskGroup = null;
  }

  /**
   * Returns the names of the publications of the given databases.
   *
   * @param   dbs     a list of {@link BGDB BGDB} objects
   * @return  a <i>StringList</i> with the publication names
   * @see             #pubNames2Str
   */
  private static StringList db2PubNames(ObjectList dbs) {
    StringList pubs = new StringList(4);
    for (int i = 0, dbsSize = dbs.size(); i < dbsSize; i++) {
      pubs.addAllStrings(((BGDB)dbs.get(i)).pubs);
    }
    return pubs;
  }

  /**
   * Does the actual synchronization of the pubs and schedules their apply.
   *
   * @param   dbs the list of databases that this engine syncs
   * @param   isHP indicates if the pubs to sync are publications with
   *          priority or not
   * @return  <i>true</i> if synchronization succeeds; otherwise,
   *          <i>false</i>
   */
  private boolean doSync(ObjectList dbs, boolean isHP) {
    // Requires at least one publication across the given databases.
    StringList pubNames = db2PubNames(dbs);
    int npubNames = pubNames.size();
    Debug.check(npubNames != 0);
    Integer prio = new Integer(Prios.prio2num(isHP));
    String pubStr = pubNames2Str(pubNames);
    lw.write(0, SYNC_STARTED, prio, pubStr);
    try {
      ss.beforeSync(pubNames, prio);
      ui.invokeUpdateSyncStatus();
      OSESession ose = getOSESession();
      Debug.check(ose != null);
      ose.setSyncPriority(prio);
      ose.selectPub(null);
      for (int i = 0; i < npubNames; i++) {
        ose.selectPub(pubNames.getString(i));
      }
      ose.sync();
      // Backoff is reset under the engine lock because onSyncError updates these fields while
      // holding it.
      synchronized (this) {
        netRetryInt = 0;
        syncRetryInt = 0;
      }
    } catch (Exception e) {
      ss.afterSync(e);
      ui.invokeUpdateSyncStatus();
      lw.write(e, BGMessageConstants.SYNC_FAILED, prio, pubStr);
      return false;
    }
    ss.afterSync(null);
    ui.invokeUpdateSyncStatus();
    lw.write(0, SYNC_FINISHED, prio, pubStr);
    /*
     * Schedule the apply for every synchronized database.
     */
    for (int dbs_size = dbs.size(), i = 0; i < dbs_size; i++) {
      BGDB db = (BGDB)dbs.get(i);
      db.scheduleApply();
    }
    return true;
  }

  /**
   * Applies the list of rules to the specified <i>event</i> and returns the result.
   *
   * @param   rules the list of {@link Rule Rule} objects to processes
   * @param   event the event to evaluate
   * @param   allowed optional priorities that are already needed
   * @param   dial optional priorities to mark when a network rule needs dialing
   * @return  the needed and allowed priorities for the <i>event</i>
   * @exception Exception encountered while evaluating the list of rules
   */
  static PrioState evalRules(LinkedList rules, int event, Prios allowed, Prios dial) throws Exception {
    // Rules run in list order. An event type of 0 matches every event. Event rules only raise
    // needed, and condition rules only clear allowed.
    PrioState result = new PrioState();
    // Seeding needed from allowed makes already-needed priorities skip their event rules.
    if (allowed != null) result.needed.set(allowed);
    for (LinkedIterator it = rules.iterator(); it.hasNext();) {
      Rule rule = (Rule)it.next();
      if (rule.isEvent()) {
        // An HP event rule is skipped once HP or NP is needed. An NP event rule is skipped once NP
        // is needed. Once NP is needed, no further event rule is evaluated.
        if ((!rule.isHP() || !result.needed.hp) && !result.needed.np) {
          if (rule.getEventType() == event || rule.getEventType() == 0) {
            if (rule.evaluate()) {
              if (rule.isHP()) {
                result.needed.hp = true;
              } else {
                result.needed.np = true;
              }
            }
          }
        }
      } else {
        if (rule.getEventType() == event || rule.getEventType() == 0) {
          rule.evaluate();
        }
        // The stored state is read even when evaluate was skipped, so a false condition keeps
        // blocking its priority until a matching event re-evaluates it.
        if (!rule.getState()) {
          if (rule.isHP()) {
            result.allowed.hp = false;
          } else {
            result.allowed.np = false;
          }
        }
        // Dial flags are only ever set here, never cleared; clearBG is what resets the engine's
        // dial.
        if (dial != null && rule.getType() == 1 && rule.getSubtype() == 2) {
          if (((NetworkRule)rule).needDial()) {
            if (rule.isHP()) {
              dial.hp = true;
            } else {
              dial.np = true;
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Extends the retry interval.
   *
   * @param   retryInt a specified interval
   * @return  the extended retry interval
   */
  private static int extendRetryInt(int retryInt) {
    // For example, 0 gives 30000, then 60000, 120000, 240000, 480000, and after that 600000
    // (capped). The cap also keeps the doubling from overflowing.
    return retryInt == 0 ? RETRY_INT_MIN : Math.min(RETRY_INT_MAX, 2*retryInt);
  }

  /**
   * Collects the databases that need synchronization and are allowed to sync.
   *
   * @param   needHP the list of the Databases that need HP synchronization
   * @param   needNP the list of the Databases that need NP synchronization
   */
  synchronized private void getDBs(ObjectList needHP, ObjectList needNP) {
    // Each needed flag is cleared as its database is handed out, so a request is taken once;
    // onSyncError sets it again on failure. A database can land in both lists.
    if (!allowed.hp && !allowed.np) {
      /*
       * No communication is allowed
       */
      return;
    }
    for (LinkedIterator it = dbs.iterator(); it.hasNext();) {
      BGDB db = (BGDB)it.next();
      if (db.ps.needed.hp && allowed.hp && db.ps.allowed.hp) {
        needHP.add(db);
        db.ps.needed.hp = false;
      }
      if (db.ps.needed.np && allowed.np && db.ps.allowed.np) {
        needNP.add(db);
        db.ps.needed.np = false;
      }
    }
  }

  synchronized private TaskGroup getTimerTaskGroup() {
    return timerTaskGroup;
  }

  /**
   * Initializes the engine, by creating the list of databases that it needs to sync.
   *
   * @exception Exception encountered during engine initialization
   */
  private void initBG() throws Exception {
    // Expects a cleared engine. Databases without background publications are skipped. A second
    // platform database aborts init. With none, the first database becomes the platform database.
    taskGroup = new TaskGroup(ts);
    Debug.check(dbs.size() == 0);
    Debug.check(platDB == null);
    BGDB db;
    Database[] pdbs = ose.getOspDBs();
    for (int i = 0; i < pdbs.length; i++) {
      Database pdb = pdbs[i];
      StringList bgpubs = ose.getBGPubs(pdb.getName());
      if (bgpubs != null) {
        db = new BGDB(this, pdb, bgpubs);
        dbs.addLast(db);
        if (db.isPlat) {
          if (platDB != null) {
            throw new BGException(DUPLICATE_PLATFORM_DB, platDB.name, db.name);
          } else {
            platDB = db;
          }
        }
      }
    }
    if (platDB == null && dbs.size() != 0) {
      platDB = (BGDB) dbs.first();
      platDB.isPlat = true;
    }
    for (LinkedIterator it = dbs.iterator(); it.hasNext();) {
      db = (BGDB) it.next();
      db.scheduleApply();
    }
    netMgr.initConfig(this);
    taskGroup.addTask(netMgr);
    taskGroup.addTask(pwrMgr);
  }

  /**
   * Indicates if communication of a certain priority requires a network connection to be established.
   *
   * @param   isHP if true indicates that high-priority communication is
   *          required; otherwise, indicates normal-priority
   *          communication
   * @return  <i>true</i> if communication of the specified priority requires a
   *          network connection to be established; otherwise,
   *          <i>false</i>
   */
  private synchronized boolean needDial(boolean isHP) {
    // Dialing is needed only when the priority is currently not allowed and a network rule asked
    // for a dial. For example, allowed.hp false and dial.hp true returns true.
    return isHP ? !allowed.hp && dial.hp : !allowed.np && dial.np;
  }

  /**
   * Handles synch errors
   *
   * @param   dbs the list of databases that failed during the
   *          synchronization process
   * @param   isHP if true indicates that the failure occured while performing
   *          a high-priority synchronization; otherwise, indicates that
   *          a normal-priority synchronization was running
   */
  synchronized private void onSyncError(ObjectList dbs, boolean isHP) {
    // The failed databases are re-marked so the next bgsync picks them up again. Errors not listed
    // below, and non-OSE exceptions, schedule nothing here.
    for (int i = 0; i < dbs.size(); i++) {
      BGDB db = (BGDB)dbs.get(i);
      if (isHP) {
        db.ps.needed.hp = true;
      } else {
        db.ps.needed.np = true;
      }
    }
    Exception e = ss.getException();
    if (e instanceof OSEException) {
      // retry the sync or the network poll later, depending on the error
      switch (((OSEException)e).getErrorCode()) {
        // These codes back off the sync itself; doSync resets the interval on success.
        case -12038:
        case -12048:
        case -12049:
          syncRetryInt = extendRetryInt(syncRetryInt);
          scheduleSync(syncRetryInt);
          break;
        // These codes falsify the network rules, blocking both priorities, and back off the
        // network poll instead of the sync.
        case -12041:
        case -12035:
        case -12042:
        case -12106:
          resetNetworkConds();
          netRetryInt = extendRetryInt(netRetryInt);
          scheduleNetPoll(netRetryInt);
          break;
      }
    }
  }

  /**
   * Returns a string of the publication names taken from <i>pubNames</i>, separated by comma.
   *
   * @param   pubNames the list of publication names
   * @return  a string of the publication names taken from <i>pubNames</i>,
   *          separated by comma
   * @see             #db2PubNames
   */
  static String pubNames2Str(StringList pubNames) {
    // For example, ["A","B","C"] gives "A, B, C". An empty list gives "".
    int sz = pubNames.size();
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < sz; i++) {
      buf.append(pubNames.getString(i));
      if (i < sz - 1) {
        buf.append(", ");
      }
    }
    return buf.toString();
  }

  /**
   * Invalidates the network condition stored in the appropriate {@link NetworkRule NetworkRule} object.
   */
  private void resetNetworkConds() {
    // Only non-event rules of type 1, subtype 2 are falsified. Clearing allowed stops syncs until
    // applyRules recomputes it.
    for (LinkedIterator it = rules.iterator(); it.hasNext();) {
      Rule rule = (Rule)it.next();
      if (rule.isEvent()) continue;
      if (rule.getType() == 1) {
        if (rule.getSubtype() == 2) {
          rule.setState(false);
        }
      }
    }
    allowed.hp = false;
    allowed.np = false;
  }

  /**
   * Applies the list of rules and schedules a synchronization.
   *
   * @param   e the event that needs to be processed
   * @exception Exception encountered during the evaluation process
   */
  synchronized void applyRules(int e) throws Exception {
    // Passing null starts needed empty. Needed flags are ORed into every database and never
    // cleared here. A sync is scheduled even when nothing is needed; bgsync then returns at once.
    PrioState state = evalRules(rules, e, null, dial);
    allowed = state.allowed;
    for (LinkedIterator it = dbs.iterator(); it.hasNext();) {
      BGDB db = (BGDB)it.next();
      db.ps.needed.hp |= state.needed.hp;
      db.ps.needed.np |= state.needed.np;
    }
    scheduleSync();
  }

  /**
   * Does the main work of synchronizing the databases that have data
   * to synchronize and apply. High-priority databases are synchronized
   * first; if normal-priority databases remain, another synchronization
   * is scheduled.
   *
   */
  void bgsync() throws OSEException {
    // Each run syncs a single priority, high first. Leftover normal-priority work gets another run
    // scheduled.
    ObjectList hpDbs = new ObjectList(4);
    ObjectList npDbs = new ObjectList(4);
    getDBs(hpDbs, npDbs);
    if (hpDbs.size() == 0 && npDbs.size() == 0) {
      return;
    }
    final boolean isHP = (hpDbs.size() != 0);
    if (!isHP) {
      hpDbs = npDbs;
    }
    // When a dial is needed, no sync is attempted in this run; a dial failure is only logged.
    if (needDial(isHP)) {
      /*
       * No previously established network connection is found, and a dial sequence is performed.
       */
      try {
        if (!netMgr.dial()) {
          // A false result is turned into an exception so both dial failures are logged the same
          // way.
          throw new IOException();
        }
      } catch (Exception e) {
        // log the failed dial sequence
        lw.write(e, NET_AUTODIAL_FAILED);
      }
      return;
    }
    if (!doSync(hpDbs, isHP)) {
      onSyncError(hpDbs, isHP);
    }
    // Hangs up only when no normal-priority work from this run is pending.
    if (isHP && npDbs.size() != 0) {
      synchronized (this) {
        for (int i = 0; i < npDbs.size(); i++) {
          ((BGDB)npDbs.get(i)).ps.needed.np = true;
        }
      }
      scheduleSync();
    } else {
      netMgr.hangup();
    }
  }

  /**
   * Clears the engine fields, by closing the corresponding OSE session, if
   * it exists, and re-initializing the rest of the engine fields.
   *
   * @exception Exception encountered while clearing the engine
   */
  synchronized void clear() throws Exception {
    // unlockFG releases the lock taken in init and is called before the session is closed.
    clearBG();
    if (ose != null) {
      ose.unlockFG();
      ose.close();
      ose = null;
    }
  }

  /**
   * Creates internal copies of the <i>newRules</i> into the <i>rules</i> list
   * and updates various state parameters (periodic tasks, ping interval, etc.)
   *
   * @param   newRules the new rules to add to the list
   */
  synchronized void copyRules(LinkedList newRules) {
    // Rule objects are moved, not duplicated: each is removed from newRules. Timer tasks are
    // cancelled and rebuilt from the rules of subtype 6.
    rules.clear();
    if (timerTaskGroup != null) {
      timerTaskGroup.cancelTasks();
    }
    timerTaskGroup = null;
    // start with -1 and keep the largest ping value of the network rules
    int pingInt = -1;
    LinkedIterator it = newRules.iterator();
    while (it.hasNext()) {
      Rule newRule = (Rule)it.next();
      it.remove();
      if (newRule.getType() == 1) {
        switch (newRule.getSubtype()) {
          case 6:
            TimeRule tr = (TimeRule)newRule;
            if (timerTaskGroup == null) {
              timerTaskGroup = new TaskGroup(ts);
            }
            timerTaskGroup.addTask(new TimerRunnable(tr.isHP()), tr.getStartTime(), false, tr.getPeriod(), true);
            break;
          case 2:
            NetworkRule nr = (NetworkRule)newRule;
            int ping = nr.getPing();
            if (ping > pingInt) {
              pingInt = ping;
            }
            break;
        }
      }
      // hasEvt flags are only set here; only clearBG resets them.
      if (newRule.isEvent()) {
        if (newRule.isHP()) {
          hasEvt.hp = true;
        } else {
          hasEvt.np = true;
        }
      }
      rules.addLast(newRule);
    }
    netMgr.setPingTimeout(pingInt);
    if (hasEvt.hp || hasEvt.np) {
      // user-defined events replace the databases' default events for the
      // corresponding priority
      for (LinkedIterator dbit = dbs.iterator(); dbit.hasNext();) {
        BGDB db = (BGDB)dbit.next();
        if (hasEvt.hp) {
          db.removeDefaultEvent(true);
        }
        if (hasEvt.np) {
          db.removeDefaultEvent(false);
        }
      }
    }
  }

  /**
   * Returns the specified {@link BGDB BGDB} object.
   *
   * @param   name the name of the database that we require.
   * @return  the specified {@link BGDB BGDB} object
   */
  synchronized BGDB getBGDB(String name) {
    // Returns the first database with the name, or null when none matches.
    for (LinkedIterator it = dbs.iterator(); it.hasNext();) {
      BGDB db = (BGDB)it.next();
      if (db.name.equals(name)) {
        return db;
      }
    }
    return null;
  }

  /**
   * Returns the background synchronization status.
   *
   * @return the background synchronization status
   */
  BGSyncStatus getBGSyncStatus() {
    return ss.getBGSyncStatus();
  }

  /**
   * Returns the list of names of all databases that the agent needs to synchronize.
   *
   * @return  a <i>StringList</i> with the names of all databases that
   *          the agent needs to synchronize
   */
  synchronized StringList getDBNames() {
    StringList res = new StringList(dbs.size());
    for (LinkedIterator it = dbs.iterator(); it.hasNext();) {
      BGDB db = (BGDB)it.next();
      res.addString(db.name);
    }
    return res;
  }

  /**
   * Returns the OSESession object.
   *
   * @return  the OSESession object
   */
  final synchronized OSESession getOSESession() {
    return ose;
  }

  /**
   * Returns a copy of the current synchronization status.
   *
   * @return  a copy of the current synchronization status
   */
  SyncStatus getSyncStatus() {
    return ss.copy();
  }

  synchronized TaskGroup getSyncTaskGroup() {
    return taskGroup;
  }

  /**
   * Returns the value of {@link #userName}.
   *
   * @return the value of {@link #userName}
   */
  final synchronized String getSyncUser() {
    return userName;
  }

  /**
   * Initializes the engine fields,  allocates an OSE session, and lock the foreground.
   *
   * @exception Exception encountered while initializing the engine
   */
  synchronized void init() throws Exception {
    // lockFG comes first and clear releases it. If a later step throws, ose stays set and locked
    // until clear.
    ose = new OSEEngine();
    ose.lockFG();
    userName = ose.getUser();
    ose.setUseFiles(true);
    ose.setBackground(true);
    ose.setProgress(ss);
    initBG();
  }

  /**
   * This is the event handler for receiving server notifications.
   *
   * @param   pubName the name of the publication that has data to sync
   * @param   notifType received notification type; 0 marks high priority,
   *          any other value normal priority
   */
  synchronized void processServerNotif(String pubName, int notifType) {
    lw.write(0, SERVER_NOTIFICATION_FAILED, new Integer(notifType), pubName);
    String dbName;
    try {
      // On a lookup failure the notification is logged and dropped, and nothing is scheduled.
      dbName = ose.getDBName(pubName);
    } catch (Exception e) {
      lw.write(e, SERVER_NOTIFICATION_FAILED, new Integer(notifType), pubName);
      return;
    }
    BGDB db = getBGDB(dbName);
    // A publication whose database is not tracked fails this check.
    Debug.check(db != null);
    if (notifType == 0) {
      db.ps.needed.hp = true;
    } else {
      db.ps.needed.np = true;
    }
    scheduleSync();
    // With no network present, a poll also runs at once, alongside the scheduled sync.
    if (!netMgr.isNetworkPresent()) {
      netMgr.poll();
    }
  }

  /**
   * Marks every database for the timer's priority, without consulting the rules.
   */
  synchronized void processTimer(boolean isHP) {
    for (LinkedIterator it = dbs.iterator(); it.hasNext();) {
      BGDB db = (BGDB)it.next();
      if (isHP) {
        db.ps.needed.hp = true;
      } else {
        db.ps.needed.np = true;
      }
    }
    scheduleSync();
  }

  /**
   * Schedules to run a network connection test immediately.
   */
  final void scheduleNetPoll() {
    scheduleNetPoll(0);
  }

  /**
   * Schedules to run a network connection test
   *
   * @param   t a time interval to run the task after
   */
  final synchronized void scheduleNetPoll(long t) {
    // Needs taskGroup, which exists only between initBG and clear.
    Debug.check(taskGroup != null, "Scheduling netpoll when syncagent is paused");
    taskGroup.addTask(netPollRunnable, t);
  }

  /**
   * Schedules to run a synchronization immediately.
   */
  final void scheduleSync() {
    scheduleSync(0);
  }

  /**
   * Schedules to run a synchronization task.
   *
   * @param   t a time interval to run the task after
   */
  final synchronized void scheduleSync(long t) {
    Debug.check(taskGroup != null, "Scheduling sync when syncagent is paused");
    taskGroup.addTask(syncRunnable, t);
  }

  /**
   * Not synchronized, so the awaits happen outside the engine lock that running tasks like bgsync
   * and processTimer need. Timers stop first, so none can schedule a sync after the sync group is
   * cancelled.
   */
  void stopSyncTasks() throws InterruptedException {
    TaskGroup tg = getTimerTaskGroup();
    if (tg != null) {
      tg.cancelTasks();
      tg.await();
    }
    tg = getSyncTaskGroup();
    Debug.check(tg != null, "sync task group is null");
    tg.cancelTasks();
    tg.await();
  }

  /**
   * One instance per time rule, carrying that rule's priority to processTimer.
   */
  private class TimerRunnable implements TaskRunnable {
    private boolean isHP;
    TimerRunnable(boolean isHP) {
      this.isHP = isHP;
    }
    public void run() throws Exception {
      processTimer(isHP);
    }
  }
}
