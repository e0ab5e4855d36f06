package oracle.opensync.syncagent;

import oracle.opensync.util.MessageBundle;

/**
 * Background sync agent status info, returned by {@link BGAgent#getStatus}.
 */
public class BGAgentStatus {

  /**
   * Status codes. statusName looks up message 12400 + code, e.g. PAUSED (4) maps to 12404.
   */
  public static final int STOPPED = 0;
  public static final int START_PENDING = 1;
  public static final int RUNNING = 2;
  public static final int PAUSE_PENDING = 3;
  public static final int PAUSED = 4;
  public static final int RESUME_PENDING = 5;
  public static final int STOP_PENDING = 6;

  public final int statusCode;
  /** Sync agent name. */
  public final String appName;
  public final int processId;
  /** Sync user (client) id. */
  public final String clientId; 
  /** Current network name. */
  public final String networkName;
  public final int networkSpeed;
  public final int batteryPower;

  /**
   * Snapshot built by BGAgent.getStatus. All fields are final and do not track later changes.
   */
  BGAgentStatus(
    int statusCode, String appName,
    int processId, String clientId,
    String networkName, int networkSpeed, int batteryPower)
  {
    this.statusCode = statusCode;
    this.appName = appName;
    this.processId = processId;
    this.clientId = clientId;
    this.networkName = networkName;
    this.networkSpeed = networkSpeed;
    this.batteryPower = batteryPower;
 }

  /** Gets the localized presentation name for a status code. */
  public static String statusName(int statusCode) {
    return MessageBundle.getMainBundle()
      .getString(statusCode + 12400);
  }
}
