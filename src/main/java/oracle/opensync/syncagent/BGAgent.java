package oracle.opensync.syncagent;

import oracle.opensync.util.Debug;
import oracle.opensync.util.Event;
import oracle.opensync.util.FileLogHandler;
import oracle.opensync.util.Files;
import oracle.opensync.util.LogHandler;
import oracle.opensync.util.LogWriter;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.TaskRunnable;
import oracle.opensync.util.TaskScheduler;
import oracle.opensync.util.TaskSchedulerCallbacks;

/**
 * Main class to background synchronization.
 */
public class BGAgent
  implements TaskRunnable, TaskSchedulerCallbacks, BGMessageConstants, BGExceptionConstants
{
  private static final String LOG_DIR = "bglog";

  /**
   * Command codes handed from the public API to run(). NONE means no command is pending.
   */
  private static final int STOP = 1;
  private static final int PAUSE = 2;
  private static final int RESUME = 3;
  private static final int START = 0;
  private static final int NONE =  -1;

  private int state = BGAgentStatus.STOPPED;
  private int cmd = NONE;
  private Event cmdEvent = new Event();
  private Event runningEvent = new Event();
  private Event pausedEvent = new Event();
  private boolean isShutdown;
  Platform p;
  BGUI ui;
  LogWriter lw;
  TaskScheduler ts;
  NetworkManager netMgr;
  PowerManager pwrMgr;
  BGEngine eng;
  private FileLogHandler fileLogHandler;

  /**
   * Creates the agent and schedules its main task.
   * @throws Exception unexpected internal error.
   */
  public BGAgent() throws Exception {
    this.p = Platform.getInstance();
    FormApp app = p.getFormApp();
    this.ui = new BGUI(app);
    app.setUI(ui);
    lw = new LogWriter("syncagent");
    ts = new TaskScheduler(8, this);
    netMgr = p.getNetworkManager();
    pwrMgr = p.getPowerManager();
    eng = new BGEngine(this);
    netMgr.init(this);
    pwrMgr.init(this);
    ui.init(this);
    // Scheduled last, once every part is initialized. run() blocks on cmdEvent, so the task stays
    // idle until start() posts START.
    ts.schedule(this);
  }

  /**
   * Transition from <code>PAUSE_PENDING</code> to <code>PAUSED</code>.
   * @throws Exception unexpected internal error.
   */
  private void doPause() throws Exception {
    // Engine work runs outside the agent lock, so synchronized callers such as getStatusCode() are
    // not blocked while sync tasks stop. Only the state change takes the lock.
    eng.stopSyncTasks();
    eng.clear();
    synchronized (this) {
      // pause() set PAUSE_PENDING before posting the command, and every other request is ignored
      // or rejected in that state.
      Debug.check (state == BGAgentStatus.PAUSE_PENDING);
      setState(BGAgentStatus.PAUSED);
      // Wakes callers of waitForStatus(PAUSED). invokeCmd reset this event when the command was
      // posted.
      pausedEvent.set();
      lw.write(0, 12002);
    }
  }

  /**
   * Transition from <code>RESUME_PENDING</code> to <code>RUNNING</code>.
   * @throws Exception unexpected internal error.
   */
  private void doResume() throws Exception {
    eng.init();
    synchronized (this) {
      Debug.check (state == BGAgentStatus.RESUME_PENDING);
      setState(BGAgentStatus.RUNNING);
      runningEvent.set();
      lw.write(0, 12003);
    }
  }

  /**
   * Transition from <code>STOP_PENDING</code> to <code>STOPPED</code>.
   * @throws Exception unexpected internal error.
   */
  private void doShutdown() throws Exception {
    // Leaves the state at STOP_PENDING. terminated(), the scheduler callback, completes the move
    // to STOPPED.
    eng.stopSyncTasks();
    eng.clear();
    ts.shutdown();
  }

  /**
   * Transition from <code>START_PENDING</code> to <code>RUNNING</code>.
   * @throws Exception unexpected internal error.
   */
  private void doStart() throws Exception {
    // Log handlers are attached only on START. fileLogHandler is created here and closed in
    // terminated().
    LogHandler debugHandler = PlatformFactory.getInstance().getDebugLogHandler();
    if (debugHandler != null) lw.addHandler(debugHandler);
    Files files = PlatformFactory.getInstance().getFiles();
    fileLogHandler = new FileLogHandler(files.makePath(files.getOpenSyncHome(), LOG_DIR));
    lw.addHandler(fileLogHandler);
    eng.init();
    synchronized (this) {
      Debug.check (state == BGAgentStatus.START_PENDING);
      setState(BGAgentStatus.RUNNING);
      runningEvent.set();
      lw.write(0, 12000);
    }
  }

  /** Takes the pending command and clears it. */
  private synchronized int getCmd() {
    // The event is reset and the command read under the same lock that invokeCmd holds. A command
    // posted after this point sets the event again and is not lost.
    cmdEvent.reset();
    int cmd = this.cmd;
    this.cmd = NONE;
    return cmd;
  }

  /** Initiates transition to a <code>*_PENDING</code> state. */
  private void invokeCmd(int cmd) {
    // Caller must hold the agent lock; every caller is synchronized. Only one command may be
    // pending at a time. Callers move to a *_PENDING state first, and further requests are ignored
    // or rejected until run() finishes the command.
    Debug.check (this.cmd == NONE);
    this.cmd = cmd;
    // Clearing both events makes waitForStatus block until this transition completes, instead of
    // returning on a signal from an earlier one.
    runningEvent.reset(); pausedEvent.reset();
    cmdEvent.set();
  }

  /**
   * Caller must hold the agent lock. Every state change is pushed to the UI.
   */
  private final void setState(int newState) {
    this.state = newState;
    ui.invokeUpdateAgentStatus();
  }

  // ======================================================= API: Messages

  /**
   * Adds a message log handler.
   * @param handler a handler which receives all messages written to the
   *   message log.
   * @throws BGException if the handler cannot be added.
   */
  public void addLogHandler(BGMessageHandler handler) throws BGException {
    lw.addHandler(handler);
  }

  // ===================================================== API: Agent Status

  /**
   * Gets agent status.
   * @return an object containing status information.
   * @see #getSyncStatus
   * @see #getStatusCode
   * @see #isTerminated
   */
  public BGAgentStatus getStatus() {
    String clientId = eng.getSyncUser();
    BGNetworkStatus networkStatus = netMgr.getCurrentStatus();
    BGPowerStatus powerStatus = pwrMgr.getCurrentStatus();
    return new BGAgentStatus(
      state,
      p.getAppName(), p.getProcessId(), clientId,
      networkStatus.networkName, networkStatus.networkSpeed,
      powerStatus.batteryLevel);
  }

  /**
   * Synchronously obtains agent status code.
   * @return the current status code, one of <code>BGAgentStatus...</code>.
   * @see #getStatus
   * @see #getSyncStatus
   * @see #isTerminated
   */
  public synchronized int getStatusCode() {
    return state;
  }

  /**
   * Obtains sync status.
   * @return a snapshot of the current synchronization status.
   * @throws BGException if the sync status cannot be obtained.
   * @see #getStatus
   * @see #getStatusCode
   * @see #isTerminated
   */
  public BGSyncStatus getSyncStatus() throws BGException {
    return eng.getBGSyncStatus();
  }

  /**
   * Returns true if the main task has terminated.
   * @see #getStatus
   * @see #getStatusCode
   * @see #getSyncStatus
   * @see #waitForStatus
   */
  public synchronized boolean isTerminated() {
    return isShutdown;
  }

  /**
   * Requests a pause operation.  It stops any sync tasks, DBs etc.
   * @throws BGException <code>BAD_STATUS</code> the background sync task is
   *   not <code>RUNNING</code>, <code>PAUSE_PENDING</code> or <code>PAUSED</code>.
   * @see #resume
   */
  public synchronized void pause() throws BGException {
    // Only RUNNING starts a pause. A pause already pending or done is ignored, and any other state
    // raises BAD_STATUS.
    switch (state) {
    case BGAgentStatus.RUNNING:  // start initiating pause
      setState(BGAgentStatus.PAUSE_PENDING);
      invokeCmd(PAUSE);
      break;
    case BGAgentStatus.PAUSE_PENDING: // silently ignore
    case BGAgentStatus.PAUSED:
      break;
    default:
      String stateName = BGAgentStatus.statusName(this.state);
      throw new BGException(-12516, stateName);
    }
  }

  /**
   * Removes a message log handler.
   * @param handler the handler to be removed.
   */
  public void removeLogHandler(BGMessageHandler handler) {
    lw.removeHandler(handler);
  }

  /**
   * Resumes operation after a pause operation.
   * If already running, this method does nothing.
   * For initial startup, use {@link #start} instead.
   * @throws BGException <code>BAD_STATUS</code> the background sync task is
   *   not <code>RUNNING</code>, <code>PAUSED</code>, <code>START_PENDING</code>
   *   or <code>RESUME_PENDING</code>.
   * @see #pause
   * @see #start
   */
  public synchronized void resume() throws BGException {
    // From PAUSED this posts RESUME. Start and resume transitions already under way are ignored.
    switch (state) {
    case BGAgentStatus.RUNNING:  // silently ignore
    case BGAgentStatus.START_PENDING:
    case BGAgentStatus.RESUME_PENDING:
      break;
    case BGAgentStatus.PAUSED:
      setState(BGAgentStatus.RESUME_PENDING);
      invokeCmd(RESUME);
      break;
    default:
      String stateName = BGAgentStatus.statusName(this.state);
      throw new BGException(-12516, stateName);
    }
  }

  /** TaskRunnable implementation: called by scheduler to run. */
  @Override
  public void run() throws Exception {
    // Single worker loop that runs one command at a time. STOP is its only exit and ends the main
    // task.
    for (;;) {
      cmdEvent.await();
      int cmd = getCmd();
      switch (cmd) {
      case STOP: doShutdown(); return;
      case PAUSE: doPause(); break;
      case RESUME: doResume(); break;
      case START: doStart(); break;
      default: Debug.raiseError("Invalid command code set in BGAgent: " + cmd);
      }
    }
  }

  /**
   * Display the main agent UI form.
   */
  public void showUI() {
    ui.showMainForm();
  }

  /**
   * Requests shutdown of the agent threads etc.
   * When returned from this method, it cannot be assumed that the
   * agent is actually terminated.
   * @throws BGException <code>BAD_STATUS</code> the background sync task is
   *   not <code>RUNNING</code> or <code>PAUSED</code>.
   * @see #isTerminated
   * @see #waitForStatus
   */
  public synchronized void shutdown() throws BGException {
    // A start, pause or resume that is still pending is rejected. Shutdown must wait until that
    // transition has finished.
    switch (state) {
    case BGAgentStatus.STOPPED: // silently ignore
    case BGAgentStatus.STOP_PENDING:
      break;
    case BGAgentStatus.RUNNING:
    case BGAgentStatus.PAUSED:
      setState(BGAgentStatus.STOP_PENDING);
      invokeCmd(STOP);
      break;
    default:
      throw new BGException(-12516, BGAgentStatus.statusName(state));
    }
  }

  /**
   * Starts the sync agent's main task.
   * Does nothing if already started.
   * @throws BGException <code>BAD_STATUS</code> the background sync task is
   *   pending a pause or a stop.
   * @see #resume
   */
  public synchronized void start() throws BGException {
    switch (state) {
    case BGAgentStatus.STOPPED:
      setState(BGAgentStatus.START_PENDING);
      invokeCmd(START);
      break;
    case BGAgentStatus.START_PENDING: // silently ignore
    case BGAgentStatus.RUNNING:  // silently ignore
    case BGAgentStatus.RESUME_PENDING:
      break;
    // start() on a paused agent behaves like resume().
    case BGAgentStatus.PAUSED:
      setState(BGAgentStatus.RESUME_PENDING);
      invokeCmd(RESUME);
      break;
    default:
      String stateName = BGAgentStatus.statusName(this.state);
      throw new BGException(-12516, stateName);
    }
  }

  /** TaskSchedulerCallbacks implementation. */
  @Override
  public synchronized void terminated() {
    // Completes STOP_PENDING -> STOPPED. isShutdown is the flag read by isTerminated() and
    // waitForStatus(STOPPED).
    try {
      Debug.check (state == BGAgentStatus.STOP_PENDING);
      setState(BGAgentStatus.STOPPED);
      isShutdown = true;
      lw.write(0, 12001);
      try {
        fileLogHandler.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      p.stopAgent();
    }
    catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Synchronously waits for the agent to reach a specific status.
   * @param status The agent status code to wait for.
   * @param millis The maximum wait time in milliseconds.
   * @return the result of the wait; true if already terminated when
   *   waiting for <code>STOPPED</code>.
   * @throws BGException status is not <code>STOPPED</code>,
   *   <code>RUNNING</code> or <code>PAUSED</code>.
   * @see #getStatus
   * @see #getStatusCode
   */
  public boolean waitForStatus(int status, long millis)
    throws BGException, InterruptedException
  {
    // Not synchronized, so it can block without holding the lock that the worker needs to finish
    // the transition. RUNNING and PAUSED wait on events that invokeCmd resets. While a command is
    // pending, the wait lasts until that command completes or the time runs out.
    switch(status){
    case BGAgentStatus.STOPPED:
      // Once terminated, there is no need to ask the scheduler.
      if(isTerminated()) return true; // already terminated
      return ts.awaitTermination(millis);
    case BGAgentStatus.RUNNING:
      return runningEvent.await(millis);
    case BGAgentStatus.PAUSED:
      return pausedEvent.await(millis);
    default:
      String stateName = BGAgentStatus.statusName(state);
      throw new BGException(-12533, stateName);
    }
  }

}
