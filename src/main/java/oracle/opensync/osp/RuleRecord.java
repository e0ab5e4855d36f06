package oracle.opensync.osp;

/**
 * A rule record read from the database.
 */
public class RuleRecord
{
  /**
   * SqliteRuleReader fills these from PUB_NAME, SCRIPT_NAME and TEXT respectively.
   */
  public String pubName;
  public String ruleName;
  public byte[] data;
}
