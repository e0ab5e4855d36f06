/*
 * Plain public-field holder for one transaction: its id, publisher id, type, priority and an array
 * of snapshot ids.
 */
package oracle.opensync.osp;

public class Transaction
{
  static public final int PRIO_HIGH = 0;
  static public final int PRIO_DEFAULT = 1;
  static public final int PRIO_LOWEST = 1;

  static public final int TYPE_CLIENT = 0;
  static public final int TYPE_SERVER = 1;

  static public final int ID_NONE = -1;

  public long trId;
  public int pubId;
  public int type;
  public int prio;
  public int[] snapIds;
}
