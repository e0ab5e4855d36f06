/*
 * Reads the rows of a SQLite-backed snapshot through one cursor and packs each row into a Record.
 * The constructor opens the query from snap.makeSelect() with the starting row id bound. Each
 * read() advances one row. It turns the state letter into a DML type, copies the two version
 * columns, and encodes the data columns into a reusable buffer: two-bit column states first, then
 * length-prefixed values, then the blob sizes. Blob values travel as handles in a shared array
 * instead of being copied into the buffer.
 */
package oracle.opensync.plugins.sqlite;

import oracle.opensync.db.DBBlob;
import oracle.opensync.db.DBConnection;
import oracle.opensync.db.DBCursor;
import oracle.opensync.db.DBStatement;
import oracle.opensync.db.PluginBlob;
import oracle.opensync.osp.Blob;
import oracle.opensync.osp.PluginException;
import oracle.opensync.osp.Record;
import oracle.opensync.osp.SnapshotReader;
import oracle.opensync.util.ByteBuffer;
import oracle.opensync.util.ByteBufferOutputStream;
import oracle.opensync.util.Debug;

class SqliteSnapReader
   implements SnapshotReader, SqliteExceptionConstants
{

   /* ***********************************************************************
    * Data members
    * *********************************************************************** */

   private static final int OFF_CVER = 4;
   private static final int OFF_ROWID = 1;
   private static final int OFF_STATE = 2;
   private static final int OFF_SVER = 3;
   /**
    * Number of non-null blob columns in the current row, which is also how many 8-byte sizes
    * follow the column values.
    */
   private int blobCnt;
   private SqliteSnap snap;
   private int colStSize;
   /**
    * Reused by every read and handed to the record as is, so a record's blob handles are replaced
    * by the next read; it stays null when the snapshot has no blob columns.
    */
   private Blob[] blobs;
   private long[] blobSizes;
   private ByteBuffer buf;
   private DBConnection conn;
   private DBStatement stmt;
   private DBCursor cursor;

   /* ***********************************************************************
    * Constructors
    * *********************************************************************** */

   SqliteSnapReader(
      SqliteSnap snap)
         throws Exception
   {
      this(snap, 1);
   }

   SqliteSnapReader(
      SqliteSnap snap,
      int        rowid)
         throws Exception
   {
      // A read-only snapshot cannot be read here; the constructor fails with -13008 before any
      // statement is opened.
      if (snap.readOnly)
      {
         throw new SqliteException(-13008, snap.name);
      }
      this.snap = snap;
      colStSize = SqliteUtils.getColStateSize(snap.cols.length);
      if (snap.blobCols != null && snap.blobCols.size() != 0)
      {
         blobs = new Blob[snap.blobCols.size()];
         blobSizes = new long[blobs.length];
      }
      buf = new ByteBuffer();

      conn = snap.db.conn;
      stmt = conn.createStatement(snap.makeSelect());
      try
      {
         stmt.bindInt(1, rowid);
         cursor = stmt.executeQuery();
      }
      catch (Exception e)
      {
         // The statement is closed before rethrowing, because no reader exists afterwards to close
         // it.
         SqliteUtils.closeStmt(stmt);
         throw e;
      }
   }

   /* ***********************************************************************
    * Interface methods
    * *********************************************************************** */

   public void close()
      throws PluginException
   {
      try
      {
         cursor.close();
         stmt.close();
      }
      catch (Exception e)
      {
         throw new PluginException(e);
      }
   }

   public boolean read(
      Record rec)
         throws PluginException
   {
    //
    // Each column state is written to the buffer as follows:
    //
    // State   Binary
    // -----   ------
    // NONE    00
    // VALUE   01
    // NULL    10
    //
      boolean nullVal;
      int     colCount;

      try
      {
         if (!cursor.next())
         {
            return false;
         }
         colCount = snap.cols.length;
         // The state letter, server version and client version follow the data columns; with 3
         // data columns they sit at cursor positions 5, 6 and 7.
         rec.type = SqliteUtils.state2type(cursor.getString(colCount + 2), snap);
         rec.svrVer = cursor.getInt(colCount + 3);
         rec.cliVer = cursor.getInt(colCount + 4);
         // A non-delete record reports a client version one above the stored value, e.g. stored 4
         // gives 5; a delete keeps the stored value.
         if (rec.type != 2)
         {
            ++rec.cliVer;
         }
         // The first colStSize bytes hold the column states; setColState overwrites each column's
         // two bits in place, which replaces whatever the previous row left there.
         buf.setSize(colStSize);
         ByteBufferOutputStream os = new ByteBufferOutputStream(buf);

         blobCnt = 0;
         for (int colSeq = 0; colSeq < colCount; colSeq++)
         {
            // Blob values are not written to the buffer; their handles and sizes are collected and
            // the sizes are appended after every other value.
            if (snap.isBlobCol(colSeq))
            {
               DBBlob blob = cursor.getBlob(colSeq + 1);
               nullVal = blob == null;
               if (!nullVal)
               {
                  blobs[blobCnt] = new PluginBlob(blob);
                  blobSizes[blobCnt++] = blob.size();
               }
            }
            else if (snap.isBinaryCol(colSeq))
            {
               byte[] val = cursor.getBytes(colSeq + 1);
               nullVal = val == null;
               if (!nullVal)
               {
                  SqliteUtils.writeBytes(os, val);
               }
            }
            else
            {
               String val = cursor.getString(colSeq + 1);
               nullVal = val == null;
               if (!nullVal)
               {
                  SqliteUtils.writeString(os, val);
               }
            }
            int colState;
            if (nullVal)
            {
               // In a delete a missing value is marked NONE rather than NULL.
               if (rec.type == 2)
               {
                  colState = SqliteUtils.CS_NONE;
               }
               else
               {
                  colState = SqliteUtils.CS_NULL;
               }
            }
            else
            {
               colState = SqliteUtils.CS_VAL;
            }
            SqliteUtils.setColState(buf.array(), colSeq, colState);
         }
         if (blobCnt != 0)
         {
            // Each size is written as 8 bytes, in the same order as the handles stored in blobs.
            for (int ii = 0; ii < blobCnt; ii++)
            {
               SqliteUtils.writeLong(os, blobSizes[ii]);
            }
         }
         Debug.check(blobs != null || blobCnt == 0);

         // The record refers to this reader's buffer and blob array, not to copies.
         rec.buf = buf.array();
         rec.length = buf.size();
         rec.blobs = blobs;
         rec.blobCnt = blobCnt;
         return true;
      }
      catch (Exception e)
      {
         // The exception is tagged with the snapshot and with the record fields as they stood when
         // it failed.
         Debug.addDiag(e, "SqliteSnapReader.read");
         Debug.addDiag(e, "dbName", snap.db.name);
         Debug.addDiag(e, "snapName", snap.name);
         Debug.addDiag(e, "dmlType", rec.type);
         Debug.addDiag(e, "bufLen", rec.length);
         Debug.addDiag(e, "blobCnt", rec.blobCnt);
         throw new PluginException(e);
      }
   }
}
