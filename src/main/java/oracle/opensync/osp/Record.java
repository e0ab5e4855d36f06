package oracle.opensync.osp;

import oracle.opensync.util.Debug;

/**
 * A Plugin record object.
 */
public class Record
{
  static public final int INSERT = 0;
  static public final int UPDATE = 1;
  static public final int DELETE = 2;

  /**
   * @param rdr The snapshot reader.
   * @param rec The record to fill.
   */
  static public boolean read(SnapshotReader rdr, Record rec)
   throws PluginException
  {
    return rdr.read(rec);
  }

  /**
   * @param wtr The snapshot writer.
   * @param rec The record to write.
   */
  static public void write(SnapshotWriter wtr, Record rec)
   throws PluginException
  {
    // Starts true so the handler can tell a write that threw (ok still true) from one that
    // returned false.
    boolean ok = true;

    try
    {
      ok = wtr.write(rec);

      if (!ok)
        throw new PluginException();
    }

    catch(PluginException bde)
    {
      switch(rec.type)
      {
        // Retried even when the first write threw. A throw on the retry propagates; a false return
        // is ignored.
        case INSERT:
          // a failed insert is retried as an update
          rec.type = UPDATE;
          wtr.write(rec);
          break;

        // An update that threw is rethrown; one that returned false is retried as an insert.
        case UPDATE:
          if (ok)
            throw bde;
          rec.type = INSERT;
          wtr.write(rec);
          break;

        case DELETE:
          // A delete that returned false is dropped silently; one that threw is rethrown.
          if (ok)
            throw bde;
          break;

        default:
          Debug.raiseError("Invalid dml type: " + rec.type);
      }
    }
  }

  public byte[] buf;
  public int length;
  public int cliVer;
  public int svrVer;
  public int type;
  public Blob[] blobs;
  public int blobCnt;
}
