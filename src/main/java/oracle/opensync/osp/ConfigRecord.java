package oracle.opensync.osp;

/**
 * A configuration record read from the database.
 */
public class ConfigRecord
{
  /**
   * The only defined type; SqliteBGConfigReader rejects every other value.
   */
  static public final int NETWORK = 0;

  public int type;
  public byte[] data;
}
