package oracle.opensync.osp;

/**
 * The SnapshotWriter object.
 */
public interface SnapshotWriter
{
  /**
   * Close the writer.
   */
  public void close() throws PluginException;

  /** Return true if this snapshot wants blobs to be created */
  public boolean expectBlobs() throws PluginException;

  /**
   * Create the blobs allocations for writing
   * @param rec The record in which need to allocate the blobs
   */
  public void createBlobs(Record rec) throws PluginException;

  /** Truncate the table */
  public void truncate() throws PluginException;

  /**
   * Write a record.
   *
   * @param rec The record being written.
   */
  public boolean write(Record rec) throws PluginException;
}
