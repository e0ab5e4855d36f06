package oracle.opensync.osp;

/**
 * The DataBase object.
 */
public interface Database
{
  /**
   * Bit flag for the flags argument of createSnapshot.
   */
  static public final int SNAP_READONLY = 0x01;

  /**
   * apply returns these OR-ed together, one bit each. For example, 0x0006 means high-priority
   * client transactions plus a modified configuration.
   */
  static public final int HAS_NP_CLIENT_TRANS = 0x0008;
  static public final int HAS_HP_CLIENT_TRANS = 0x0004;
  /**
   * Test each flag with a mask, not equality, because several can be set at once.
   */
  static public final int CONFIG_MODIFIED = 0x0002;
  static public final int RULES_MODIFIED = 0x0001;

  /**
   * Add a transaction to the list.
   *
   * @param tr The transaction to add.
   */
  public void addTransaction(Transaction tr) throws PluginException;

  /**
   * Apply a list of updates.
   *
   * @return A combination of HAS_NP_CLIENT_TRANS, HAS_HP_CLIENT_TRANS,
   *         CONFIG_MODIFIED and RULES_MODIFIED flags.
   */
  public int apply() throws PluginException;

  /**
   * Log a callback into the database.
   *
   * @param step The sync step.
   * @param ex The exception to log. If Null, this is a success callback.
   */
  public void callback(int step, Exception ex) throws PluginException;

  /**
   * Close the database
   */
  public void close() throws PluginException;

  /**
   * Uses the same publisher id as getPubTrSeq and getTransactions.
   */
  public void compose(int pubId) throws PluginException;

  /**
   * Delete a snapshot.
   *
   * @param id The snapshot id.
   */
  public void dropSnapshot(int id) throws PluginException;

  /**
   * Make a snapshot and associate it with a snapshot id.
   *
   * @param changeTable The snapshot name.
   * @param pubId The publisher id
   * @param snapId The snapshot id.
   * @param flags The snapshot flags.
   * @param downgradedSchema The snapshot schema.
   */
  public void createSnapshot(String changeTable, int pubId, int snapId, int flags, byte[] downgradedSchema) throws PluginException;

  /** @return Config record for the passed-in type. */
  public ConfigRecord getConfigRecord(int type) throws PluginException;

  /** @return The database name. */
  public String getName() throws PluginException;

  /** @return The Plugin that opened this database. */
  public Plugin getPlugin() throws PluginException;

  /**
   * @param pubId The publisher id for which to return the transaction id.
   * @return The transaction sequence id.
   */
  public long getPubTrSeq(int pubId) throws PluginException;

  /**
   * @param pubId The publisher id of the transaction.
   * @param type The transaction type.
   * @param level The transaction priority.
   */
  public Transaction[] getTransactions(int pubId, int type, int level) throws PluginException;

  /** @return The SnapshotReader */
  public SnapshotReader openReader(long trId, int snapId) throws PluginException;

  /** @return The RuleReader. */
  public RuleReader openRuleReader() throws PluginException;

  /** @return The SnapshotWriter */
  public SnapshotWriter openWriter(long trId, int snapId) throws PluginException;

  /**
   * Prepare the rule for evaluation.
   */
  public DatabaseRule prepareRule(String name) throws PluginException;

  /**
   * trId is the long id held in Transaction.trId.
   */
  public void removeTransaction(long trId) throws PluginException;

   /**
   * Set the transaction id for a publisher
   *
   * @param pubId The publisher id.
   * @param seqId The max sequence id from this publisher just processed.
   */
  public void setPubTrSeq(int pubId, long seqId) throws PluginException;
  
  public int totalChanges(int pubId, int type) throws PluginException;
}
