package oracle.opensync.osp;

/**
 * The Plugin object.
 */
public interface Plugin
{
  /**
   * Step codes are consecutive values from 0 to 0xD, not bits. They can't be OR-ed together, so
   * compare them with equality.
   */
  static public final int SYNC_STARTED = 0;
  static public final int BEFORE_SEND = 0x1;
  static public final int AFTER_SEND = 0x2;
  static public final int BEFORE_RECEIVE = 0x3;
  static public final int AFTER_RECEIVE = 0x4;
  static public final int SYNC_FINISHED = 0x5;
  static public final int RULE_EVAL_STARTED = 0x6;
  static public final int RULE_EVAL_FINISHED = 0x7;
  static public final int COMPOSE_STARTED = 0x8;
  static public final int COMPOSE_FINISHED = 0x9;
  static public final int APPLY_STARTED = 0xA;
  static public final int APPLY_FINISHED = 0xB;
  static public final int SESS_SUSPENDED = 0xC;
  static public final int SESS_RESUMED = 0xD;

  /**
   * Close the plug-in.
   * <ul>
   * <li>This call is used to close all opened database connections.</li>
   * </ul>
   */
  public void close() throws PluginException;

  /**
   * Create the database for an user.
   * <ul>
   * <li>This call is ignored for the SQLite plugin</li>
   * </ul>
   */
  public void createDatabase(String user, byte[] sql) throws PluginException;

  /** @return The default database name for the underlying platform. */
  public String defaultDBName() throws PluginException;

  /**
   * SqlitePlugin ignores the password and switches its data directory to a per-user subdirectory.
   */
  public void init(String user, char[] password) throws PluginException;

  public boolean isPlatform();

  /**
   * Open a database
   */
  public Database openDatabase(String name) throws PluginException;

  public void setBackground(boolean isBG) throws PluginException;

  /** Set debugging mode. */
  public void setDebug(boolean debugMode) throws PluginException;

  /**
   * Create or dispose a connection sharing object.
   *
   * @param name The database name.
   * @param conn The shared connection object.
   */
  public void shareConnection(String name, Object conn) throws PluginException;

  /** @return TRUE if plugin support blobs. */
  public boolean supportsBlobs();

  /** @return TRUE if connection sharing supported. */
  public boolean supportsConnSharing();

  /** @return TRUE if plugin support queues. */
  public boolean supportsQueues();

  /** @return True if blobs should be populated in snapshot writer */
  public boolean writePopulatedBlobs();
}
