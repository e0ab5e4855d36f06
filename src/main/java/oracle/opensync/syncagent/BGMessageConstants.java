/*
 * Codes for the messages the syncagent writes to its log, covering agent state, compose, sync and
 * apply progress, server notifications, network and power events. Failure entries here are
 * negative and progress or status entries are positive, so the sign tells an error from a notice.
 */
package oracle.opensync.syncagent;

public interface BGMessageConstants {

  public static final int AGENT_PAUSED = 12002;
  public static final int AGENT_RESUMED = 12003;
  public static final int AGENT_STARTED = 12000;
  public static final int AGENT_STOPPED = 12001;
  public static final int APPLY_FAILED = -12502;
  public static final int APPLY_FINISHED = 12009;
  public static final int APPLY_STARTED = 12008;
  public static final int BATTERY_LOW = 12200;
  public static final int COMPOSE_FAILED = -12500;
  public static final int COMPOSE_FINISHED = 12005;
  public static final int COMPOSE_STARTED = 12004;
  /**
   * The engine's initialization throws this, with both database names, when a second database also
   * claims to be the platform database.
   */
  public static final int DUPLICATE_PLATFORM_DB = -12528;
  public static final int INTERNAL_ERROR = -12507;
  public static final int INVALID_SERVER_NOTIFICATION = -12513;
  public static final int MEMORY_LOW = 12201;
  public static final int NETWORK_CHANGED = 12011;
  public static final int NETWORK_EVAL = 12013;
  public static final int NET_AUTODIAL_FAILED = -12509;
  public static final int NET_MANAGER_ERROR = -12505;
  public static final int NO_NETWORK = 12012;
  public static final int PLAT_RULE_IN_NON_PLAT_DB = -12508;
  public static final int POWER_MANAGER_ERROR = -12506;
  public static final int RULE_EVAL_DB_LOCKED = -12541;
  public static final int RULE_EVAL_FAILED = -12504;
  public static final int RULE_LOAD_FAILED = -12503;
  public static final int SERVER_NOTIFICATION = 12010;
  public static final int SERVER_NOTIFICATION_FAILED = -12510;
  /**
   * The engine logs SYNC_STARTED, then SYNC_FINISHED or SYNC_FAILED, each with the sync priority
   * and the comma-joined publication names.
   */
  public static final int SYNC_FAILED = -12501;
  public static final int SYNC_FINISHED = 12007;
  public static final int SYNC_STARTED = 12006;
  public static final int TRACE = 12014;
  public static final int UNKNOWN = 12014;
}
