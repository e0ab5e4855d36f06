/*
 * Appends records for one snapshot to the queue database once initWrite has prepared it for the
 * transaction. Each write inserts one data row through the shared insData statement. It then
 * inserts one blob row per attached blob, each linked to that data row by its row id.
 */
package oracle.opensync.plugins.sqlite;

import oracle.opensync.db.DBStatement;
import oracle.opensync.db.PluginBlob;
import oracle.opensync.osp.Blob;
import oracle.opensync.osp.PluginException;
import oracle.opensync.osp.Record;
import oracle.opensync.osp.SnapshotWriter;
import oracle.opensync.util.Debug;

/**
 * The SQLite SnapshotWriter object for the queue.
 */
class SqliteQueueWriter
 implements SnapshotWriter, SqliteExceptionConstants
{
  private SqliteQDB qdb;
  private SqliteSnap snap;
  private Blob[] blobs;

  SqliteQueueWriter(SqliteQDB qdb, long trxId, SqliteSnap snap)
   throws Exception
  {
    this.qdb = qdb;
    this.snap = snap;
    qdb.initWrite(trxId, snap);

    if ((snap.blobCols != null) && (snap.blobCols.size() != 0))
    {
      blobs = new Blob[snap.blobCols.size()];
    }
  }

  public void close() throws PluginException
  {
  }

  public void createBlobs(Record rec) throws PluginException
  {
    // Deletes and snapshots without blob columns get no blob allocations.
    if (blobs==null || rec.type == Record.DELETE)
      return;
    SqliteUtils.createBlobs(qdb.conn, snap, blobs, rec);
  }

  public boolean expectBlobs() throws PluginException
  {
    return blobs!=null;
  }

  public void truncate() throws PluginException
  {
    // Truncation is queued as a DELETE record with no data and no blobs; no rows are removed.
    Record rec = new Record();
    rec.type = Record.DELETE;
    write(rec);
  }

  public boolean write(Record rec)
   throws PluginException
  {
    try
    {
      DBStatement stmt = qdb.insData;
      stmt.reset(false);
      // Only parameters 3 to 6 are bound here.
      stmt.bindBytes(3, rec.buf, 0, rec.length);
      stmt.bindString(4, SqliteUtils.type2state(rec.type));
      stmt.bindInt(5, rec.svrVer);
      stmt.bindInt(6, rec.cliVer);

      // Anything other than exactly one inserted row is an internal error.
      if (stmt.executeUpdate() != 1)
        throw new SqliteException(INTERNAL_ERROR);

      if (rec.blobCnt == 0)
        return true;

      stmt = qdb.insBlob;

      if (rec.length < SqliteUtils.getColStateSize(snap.cols.length))
        throw new SqliteException(INVALID_RECORD, snap.name);

      // Must be read right after the data insert; for example, a record with two blobs yields two
      // blob rows that both carry this id.
      long lastRowId = qdb.getLastRowId();

      for(int ii = 0; ii < rec.blobCnt; ii++)
      {
        stmt.reset(false);
        stmt.bindLong(2, lastRowId);

        stmt.bindBlob(3, ((PluginBlob) rec.blobs[ii]).getBlob());
        stmt.executeUpdate();
      }

      return true;
    }

    catch(Exception ex)
    {
      Debug.addDiag(ex, "SqliteQueueWriter.write");
      Debug.addDiag(ex, "dbName", snap.db.name);
      Debug.addDiag(ex, "snapName", snap.name);
      Debug.addDiag(ex, "dmlType", rec.type);
      Debug.addDiag(ex, "bufLen", rec.length);
      Debug.addDiag(ex, "blobCnt", rec.blobCnt);
      throw new PluginException(ex);
    }
  }
}
