package oracle.opensync.osp;

/**
 * The RuleReader object.
 */
public interface RuleReader
{
  /**
   * Close the reader.
   */
  public void close() throws PluginException;

  /**
   * Read a record.
   *
   * @return The next rule record, or null when there are no more.
   */
  public RuleRecord read() throws PluginException;
}
