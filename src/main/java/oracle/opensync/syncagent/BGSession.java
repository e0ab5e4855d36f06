package oracle.opensync.syncagent;

import oracle.opensync.util.MessageBundle;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.PropertiesManager;

/**
 * Background syncagent client API.
 *
 */
public final class BGSession implements BGExceptionConstants, BGMessageConstants {

  /**
   * Disable the syncagent.
   */
  public static final String DISABLE_PROP = "BGSYNC.DISABLE";

  /**
   * Fetched once per session.
   */
  private Platform platform = Platform.getInstance();

  public BGSession() throws BGException {
  }

  /**
   * A BGException passes through unchanged, including the one from errStopped thrown inside the
   * same try, so its code survives. Anything else becomes INTERNAL_ERROR.
   */
  private BGException bgError(Exception e) {
    return e instanceof BGException ? (BGException)e : new BGException(INTERNAL_ERROR, e);
  }

  /**
   * Status 0 is the code reported whenever no agent instance exists.
   */
  private BGException errStopped() {
    return new BGException(OPERATION_NOT_ALLOWED, BGAgentStatus.statusName(0));
  }

  /**
   * Attach a listener to the syncagent.
   *
   * @param listener listener to attach
   * @throws BGException if the agent is not running or the operation fails
   * @see #removeMessageHandler
   */
  public void addMessageHandler(BGMessageHandler listener) throws BGException {
    try {
      BGAgent agent = platform.getAgentInstance();
      if (agent == null) {
        throw errStopped();
      }
      agent.addLogHandler(listener);
    } catch (Exception e) {
      throw bgError(e);
    }
  }

  public boolean agentEnabled() throws BGException {
    // On RIM the agent always reports disabled, without reading the property.
    if (PlatformFactory.getPlatformName().equals("RIM")) {
      return false;
    }
    try {
      return !PropertiesManager.getInstance().getBoolean(DISABLE_PROP);
    } catch (Exception e) {
      throw bgError(e);
    }
  }

  /**
   * Close the session. This currently does nothing.
   *
   */
  public void close() {
  }

  /**
   * Enable/disable the background syncagent. If being disabled, automatically
   * stop.
   *
   * @param b if <code>true</code>, enable the background syncagent
   */
  public void enableAgent(boolean b) throws BGException {
    try {
      // A running agent is stopped before the property is saved. If stopping fails, the property
      // is left unchanged.
      if (!b) {
        stop();
      }
      PropertiesManager props = PropertiesManager.getInstance();
      props.setBoolean(DISABLE_PROP, !b);
      props.save();
    } catch (Exception e) {
      throw bgError(e);
    }
  }

  /**
   * Obtain the current status of the background syncagent.
   *
   * @return the current status of the background syncagent
   * @throws BGException if the operation fails
   */
  public BGAgentStatus getAgentStatus() throws BGException {
    try {
      BGAgent agent = platform.getAgentInstance();
      if (agent == null) {
        // With no agent, a status for code 0 is built locally: the TRACE message text fills both
        // strings, ping is PING_NOT_REQUIRED, and the last argument is -1.
        String k = MessageBundle.getMainBundle().getString(TRACE);
        return new BGAgentStatus(0, platform.getAppName(),
            platform.getProcessId(), k, k, BGNetworkStatus.PING_NOT_REQUIRED, -1);
      } else {
        return agent.getStatus();
      }
    } catch (Exception e) {
      throw bgError(e);
    }
  }

  /**
   * Obtain the current status code of the background syncagent.
   *
   * @return the current status code of the background syncagent
   * @throws BGException if the operation fails
   */
  public int getAgentStatusCode() throws BGException {
    try {
      BGAgent agent = platform.getAgentInstance();
      // Reports 0 when no agent runs, matching getAgentStatus.
      return (agent == null ? 0 : agent.getStatusCode());
    } catch (Exception e) {
      throw bgError(e);
    }
  }

  /**
   * Obtain the current synchronization status.
   *
   * @return the current synchronization status
   * @throws BGException if the agent is not running or the operation fails
   */
  public BGSyncStatus getSyncStatus() throws BGException {
    try {
      BGAgent agent = platform.getAgentInstance();
      if (agent == null) {
        throw errStopped();
      } else {
        return agent.getSyncStatus();
      }
    } catch (Exception e) {
      throw bgError(e);
    }
  }

  /**
   * Pause the background syncagent.
   *
   * @throws BGException if the agent is not running or the operation fails
   * @see #resume
   */
  public void pause() throws BGException {
    try {
      BGAgent agent = platform.getAgentInstance();
      if (agent == null) {
        throw errStopped();
      } else {
        agent.pause();
      }
    } catch (Exception e) {
      throw bgError(e);
    }
  }

  /**
   * @param listener listener to remove
   * @throws BGException if the agent is not running or the operation fails
   * @see #addMessageHandler
   */
  public void removeMessageHandler(BGMessageHandler listener) throws BGException {
    try {
      BGAgent agent = platform.getAgentInstance();
      if (agent == null) {
        throw errStopped();
      } else {
        agent.removeLogHandler(listener);
      }
    } catch (Exception e) {
      throw bgError(e);
    }
  }

  /**
   * Resume the background syncagent.
   *
   * @throws BGException if the agent is not running or the operation fails
   * @see #pause
   */
  public void resume() throws BGException {
    try {
      BGAgent agent = platform.getAgentInstance();
      if (agent == null) {
        throw errStopped();
      } else {
        agent.resume();
      }
    } catch (Exception e) {
      throw bgError(e);
    }
  }

  /**
   * Show the agent's UI frame.
   *
   * @throws BGException if the agent is not running or the operation fails
   */
  public void showUI() throws BGException {
    try {
      BGAgent agent = platform.getAgentInstance();
      if (agent == null) {
        throw errStopped();
      } else {
        agent.showUI();
      }
    } catch (Exception e) {
      throw bgError(e);
    }

  }

  /**
   * Start the background syncagent.
   *
   * @throws BGException if the agent is disabled or the operation fails
   * @see #stop
   */
  public void start() throws BGException {
    try {
      BGAgent agent = platform.getAgentInstance();
      // An existing instance is started directly; the enabled check applies only when launching a
      // new agent.
      if (agent != null) {
        agent.start();
      } else if (!agentEnabled()) {
        throw new BGException(AGENT_DISABLED);
      } else {
        platform.startAgent();
      }
    } catch (Exception e) {
      throw bgError(e);
    }
  }

  /**
   * Stop the background syncagent.
   *
   * @throws BGException if the operation fails
   * @see #start
   */
  public void stop() throws BGException {
    try {
      BGAgent agent = platform.getAgentInstance();
      // Stopping when no agent exists is a no-op, not an error.
      if (agent != null) {
        agent.shutdown();
      }
    } catch (Exception e) {
      throw bgError(e);
    }
  }

  /**
   * Equivalent to <code>waitForStatus(status, -1)</code>.
   *
   * @param status status to wait for
   * @throws BGException if the agent is not running or the operation fails
   * @throws InterruptedException if interrupted while waiting
   */
  public void waitForStatus(int status) throws BGException, InterruptedException {
    waitForStatus(status, -1);
  }

  /**
   * Wait <code>timeout</code> milliseconds for the agent to reach a status.
   * If the agent is not running, returns <code>true</code> immediately when
   * the stopped status is requested and throws otherwise.
   *
   * @param status status to wait for
   * @param timeout maximum time to wait for the specified status
   * @return <code>true</code> if the agent entered <code>status</code>
   *         before <code>timeout</code> milliseconds have elapsed,
   *         <code>false</code> otherwise
   * @throws BGException if the agent is not running or the operation fails
   * @throws InterruptedException if interrupted while waiting
   * @see BGAgentStatus
   */
  public boolean waitForStatus(int status, long timeout) throws BGException, InterruptedException {
    try {
      BGAgent agent = platform.getAgentInstance();
      if (agent == null) {
        // With no agent, waiting for status 0 succeeds at once; any other status throws.
        if (status == 0) {
          return true;
        }
        throw errStopped();
      } else {
        return agent.waitForStatus(status, timeout);
      }
    } catch (InterruptedException e) {
      throw e;
    } catch (Exception e) {
      throw bgError(e);
    }
  }
}
