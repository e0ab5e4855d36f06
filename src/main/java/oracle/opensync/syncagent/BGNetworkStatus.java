/*
 * Holds one network's name, sync proxy, speed, ping delay and flags, all fixed at construction; a
 * speed of zero means no network is present.
 */
package oracle.opensync.syncagent;

public class BGNetworkStatus {
  public static final int PING_ERROR = -2;
  public static final int PING_NOT_REQUIRED = -1;
  public static final int PING_TIMED_OUT = Integer.MAX_VALUE;
  public final String networkName;
  public final String syncProxy;
  public final int networkSpeed;
  public final int networkDelay;
  public final int flags;

  public BGNetworkStatus(String networkName, String syncProxy,
      int networkSpeed, int pingDelay, int flags) {
    this.networkName = networkName;
    this.syncProxy = syncProxy;
    this.networkSpeed = networkSpeed;
    this.networkDelay = pingDelay;
    this.flags = flags;
  }

  public boolean networkPresent() {
    return networkSpeed != 0;
  }
}
