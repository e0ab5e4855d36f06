package oracle.opensync.osp;

/**
 * The SnapshotReader object.
 */
public interface SnapshotReader
{
  /**
   * Close the reader.
   */
  public void close() throws PluginException;

  /**
   * Read a record.
   *
   * @param rec The record in which to return the data.
   */
  public boolean read(Record rec) throws PluginException;
}
