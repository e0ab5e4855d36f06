/*
 * Reads one snapshot's queued records through a cursor that the queue database prepares for a
 * transaction. Each read copies a row's data, state, server version and client version into the
 * caller's Record. When the snapshot has blob columns and the row has data, it then fetches that
 * row's blobs by row id through the queue database's shared selBlobs statement.
 */
package oracle.opensync.plugins.sqlite;

import oracle.opensync.db.DBCursor;
import oracle.opensync.db.PluginBlob;
import oracle.opensync.osp.Blob;
import oracle.opensync.osp.PluginException;
import oracle.opensync.osp.Record;
import oracle.opensync.osp.SnapshotReader;
import oracle.opensync.util.Debug;

/**
 * The SQLite SnapshotReader object for the queue.
 */
class SqliteQueueReader
 implements SnapshotReader, SqliteExceptionConstants
{
  /**
   * Column positions in the queue cursor; read uses the same numbers as literals.
   */
  private static final int DATAQ_S_ROWID = 5;
  private static final int DATAQ_S_CVER = 4;
  private static final int DATAQ_S_SVER = 3;
  private static final int DATAQ_S_STATE = 2;
  private static final int DATAQ_S_DATA = 1;

  private SqliteQDB qdb;
  private SqliteSnap snap;
  private DBCursor cursor;
  private Blob[] blobs;

  SqliteQueueReader(SqliteQDB qdb, long trxId, SqliteSnap snap)
   throws Exception
  {
    this.qdb = qdb;
    this.snap = snap;
    cursor = qdb.initRead(trxId, snap);

    if ((snap.blobCols != null) && (snap.blobCols.size() != 0))
    {
      // A single array sized to the blob column count is reused for every record, so the next read
      // overwrites rec.blobs.
      blobs = new Blob[snap.blobCols.size()];
    }
  }

  public void close() throws PluginException
  {
    SqliteUtils.closeCursor(cursor);
  }

  public boolean read(Record rec)
   throws PluginException
  {
    try
    {
      if (!cursor.next())
        return false;

      rec.type = SqliteUtils.state2type(cursor.getString(2), snap);
      rec.svrVer = cursor.getInt(3);
      rec.cliVer = cursor.getInt(4);
      rec.buf = cursor.getBytes(1);
      rec.length = (rec.buf == null)
       ? 0
       : rec.buf.length;

      // Rows with no data bytes, and snapshots without blob columns, skip the blob query.
      if ((blobs == null) || (rec.length == 0))
      {
        rec.blobs = null;
        rec.blobCnt = 0;
        return true;
      }

      long rowId = cursor.getLong(5);
      rec.blobCnt = 0;
      rec.blobs = blobs;

      qdb.selBlobs.reset(false);
      qdb.selBlobs.bindLong(1, rowId);

      DBCursor cr = null;

      try
      {
        cr = qdb.selBlobs.executeQuery();

        while(cr.next())
        {
          // More blob rows than blob columns means the record does not match the snapshot.
          if (rec.blobCnt == blobs.length)
            throw new SqliteException(INVALID_RECORD, snap.name);

          blobs[rec.blobCnt++] = new PluginBlob(cr.getBlob(1));
        }
      }

      finally
      {
        if (cr != null)
          cr.close();
      }

      return true;
    }

    catch(Exception ex)
    {
      Debug.addDiag(ex, "SqliteQueueReader.read");
      Debug.addDiag(ex, "dbName", snap.db.name);
      Debug.addDiag(ex, "snapName", snap.name);
      Debug.addDiag(ex, "dmlType", rec.type);
      Debug.addDiag(ex, "bufLen", rec.length);
      Debug.addDiag(ex, "blobCnt", rec.blobCnt);
      throw new PluginException(ex);
    }
  }
}
