/*
 * Applies incoming Records to a SQLite snapshot table by decoding the buffer layout that
 * SqliteSnapReader builds and binding the values to cached statements. Six statement slots are
 * created on first use: slots 0 to 2 hold the data statement for each DML type (0 insert, 1
 * update, 2 delete), and slots 3 to 5 hold the matching version statement at type + OFF_CVER.
 * write() runs the data statement and then, for a writable snapshot, the version statement. When
 * the version statement changes no row of an insert or update, write() falls back to updVer.
 * write() binds blob handles from rec.blobs, which createBlobs() fills with new blobs for each
 * non-null blob column.
 */
package oracle.opensync.plugins.sqlite;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import oracle.opensync.db.DBConnection;
import oracle.opensync.db.DBStatement;
import oracle.opensync.db.PluginBlob;
import oracle.opensync.osp.Blob;
import oracle.opensync.osp.PluginException;
import oracle.opensync.osp.Record;
import oracle.opensync.osp.SnapshotWriter;
import oracle.opensync.util.Debug;

public class SqliteSnapWriter
   implements SnapshotWriter, SqliteExceptionConstants
{

   /* ***********************************************************************
    * Data members
    * *********************************************************************** */

   private static final int NUM_STMT = 6;
   static final int OFF_CVER = 3;
   static final int OFF_PRIO = 1;
   static final int OFF_SVER = 2;
   private SqliteSnap snap;
   private int colStSize;
   private DBConnection conn;
   private DBStatement[] stmt;
   private Blob[] blobs;

   /* ***********************************************************************
    * Constructors
    * *********************************************************************** */

   SqliteSnapWriter(
      SqliteSnap snap)
         throws Exception
   {
      this.snap = snap;
      colStSize = SqliteUtils.getColStateSize(snap.cols.length);
      conn = snap.db.conn;
      stmt = new DBStatement[SqliteSnapWriter.NUM_STMT];
      if (snap.blobCols != null && snap.blobCols.size() != 0)
      {
         blobs = new Blob[snap.blobCols.size()];
      }
      // For a writable snapshot the snap.drCC batch runs only once: needCC is set afterwards, so
      // later writers on the same snapshot skip it.
      if (!snap.readOnly && !snap.needCC)
      {
         snap.db.executeBatch(conn, snap.drCC);
         snap.needCC = true;
      }
      snap.hasRecs = true;
   }

   /* ***********************************************************************
    * Private methods
    * *********************************************************************** */

   private void bindVal(
      DBStatement stmt,
      int         colSeq,
      Object      val)
         throws Exception
   {
      // Parameters are 1-based, so colSeq 0 binds parameter 1. Anything that is not a String, null
      // included, goes through bindBytes, and that is how write() binds a NULL.
      if (val instanceof String)
         stmt.bindString(colSeq + 1, (String)val);
      else
         stmt.bindBytes(colSeq + 1, (byte[])val);
   }

   private Object readVal(
      int         colSeq,
      InputStream is)
         throws Exception
   {
      // Either decoder returns null only when the stream ends cleanly before a length prefix;
      // callers treat that as a corrupt buffer (-13001).
      if (snap.isBinaryCol(colSeq))
      {
         return SqliteUtils.readBytes(is);
      }
      else
      {
         return SqliteUtils.readString(is);
      }
   }

   private void updVer(
      Record rec,
      int    verSeq)
         throws Exception
   {
      int verType;
      DBStatement verStmt;
      // Uses the same slot as the version statement in write(), type + 3, and creates that
      // statement here if the slot is empty.
      verType = rec.type + 3;
      verStmt = stmt[verType];
      if (verStmt == null)
      {
         verStmt = conn.createStatement(snap.makeUpdStmt(verType));
         stmt[verType] = verStmt;
      }
      int colSeq, valCnt;
      valCnt = 0;
      byte[] bufStr = rec.buf;
      ByteArrayInputStream is = new ByteArrayInputStream(bufStr, 0, rec.length);
      // A buffer shorter than its column-state header is rejected as corrupt.
      if (is.skip(colStSize) != colStSize) // skip column state bytes
      {
         throw new SqliteException(-13001, snap.name);
      }
      for (colSeq = 0; colSeq < snap.cols.length; colSeq++)
      {
         // Only VAL columns have bytes in the stream, so each of them must be read, key or not, to
         // keep the stream aligned with the next key value.
         if (SqliteUtils.getColState(bufStr, colSeq) == SqliteUtils.CS_VAL)
         {
            Object val = readVal(colSeq, is);
            if (val == null)
            {
               throw new SqliteException(-13001, snap.name);
            }
            if (snap.isPKCol(colSeq))
            {
               bindVal(verStmt, valCnt, val);
               valCnt++;
               // The loop stops once every key value is bound; with two key columns it ends right
               // after the second key value is read.
               if (valCnt >= snap.pkCols.size())
               {
                  break;
               }
            }
         }
      }
      // Version parameters follow the key parameters: with two key columns, parameter 3 gets 1,
      // parameter 4 the server version and parameter 5 the client version.
      verStmt.bindInt(snap.pkCols.size() + 1, 1);
      verStmt.bindInt(snap.pkCols.size() + 2, rec.svrVer);
      verStmt.bindInt(snap.pkCols.size() + 3, rec.cliVer);
      // If the version statement still finds no row, the write fails with -13013.
      if (verStmt.executeUpdate() == 0)
      {
         throw new SqliteException(-13013);
      }
   }

   /* ***********************************************************************
    * Public methods
    * *********************************************************************** */

   public void close()
      throws PluginException
   {
      for (int stmtIdx = 0; stmtIdx < SqliteSnapWriter.NUM_STMT; stmtIdx++)
      {
         try
         {
            if (stmt[stmtIdx] != null)
               stmt[stmtIdx].close();
         }
         catch (Exception e)
         {
            throw new PluginException(e);
         }
      }
   }

   public void createBlobs(
      Record rec)
         throws PluginException
   {
      // Deletes carry no column values, so no blobs are created for them.
      if (blobs != null && rec.type != 2)
      {
         SqliteUtils.createBlobs(conn, snap, blobs, rec);
      }
   }

   public boolean expectBlobs()
      throws PluginException
   {
      // True only when the snapshot has blob columns.
      return blobs != null;
   }

   public void truncate()
      throws PluginException
   {
      try
      {
         // Removes every row of the snapshot table on the snapshot's connection.
         snap.db.executeUpdate(conn, "DELETE FROM " + snap.name);
      }
      catch (Exception e)
      {
         Debug.addDiag(e, "SqliteSnapWriter.truncate");
         Debug.addDiag(e, "dbName", snap.db.name);
         Debug.addDiag(e, "snapId", snap.snapId);
         Debug.addDiag(e, "snapName", snap.name);
         throw new PluginException(e);
      }
   }

   public boolean write(
      Record rec)
         throws PluginException
   {
    //
    // If the status statement affects no rows, the version is updated
    // through updVer instead.
    //
      int dirSeq, verSeq;
      DBStatement dirStmt, verStmt;
      try
      {
         // rec.type selects the cached data statement, which is built the first time that type is
         // seen and reset before each later rebinding.
         dirStmt = stmt[rec.type];
         if (dirStmt == null)
         {
            dirStmt = conn.createStatement(snap.makeUpdStmt(rec.type));
            stmt[rec.type] = dirStmt;
         }
         else
         {
            dirStmt.reset(true);
         }
         verStmt = null;
         // A read-only snapshot keeps no version rows, so verStmt stays null and only the data
         // statement runs.
         if (!snap.readOnly)
         {
            verSeq = rec.type + SqliteSnapWriter.OFF_CVER;
            verStmt = stmt[verSeq];
            if (verStmt == null)
            {
               verStmt = conn.createStatement(snap.makeUpdStmt(verSeq));
               stmt[verSeq] = verStmt;
            }
            else
            {
               verStmt.reset(true);
            }
         }
         int colSeq, valCnt;
         valCnt = 0;
         byte[] bufStr = rec.buf;
         ByteArrayInputStream is = new ByteArrayInputStream(bufStr, 0, rec.length);
         if (is.skip(colStSize) != colStSize) // skip column state bytes
         {
            throw new SqliteException(-13001, snap.name);
         }
         boolean nullVal;
         colSeq = 0;
         int blobSeq;
         blobSeq = 0;
         int numCols;
       //
       // Deletes bind only the primary key columns.
       //
         if (rec.type == 2)
         {
            // For a delete only the first pkCols.size() columns of the buffer are read.
            numCols = snap.pkCols.size();
         }
         else
         {
            numCols = snap.cols.length;
         }
         for (; colSeq < numCols; colSeq++)
         {
            // A delete treats every bound column as present whatever its state bits say; otherwise
            // only VAL counts as a value, so both NULL and NONE bind NULL.
            nullVal = !(rec.type == 2 ||
                        SqliteUtils.getColState(bufStr, colSeq) == SqliteUtils.CS_VAL);
            if (snap.isBlobCol(colSeq))
            {
               if (nullVal)
               {
                  dirStmt.bindBlob(colSeq + 1, null);
               }
               else
               {
                  // Blob handles are consumed from rec.blobs in column order, one for each
                  // non-null blob column.
                  dirStmt.bindBlob(colSeq + 1, ((PluginBlob)rec.blobs[blobSeq]).getBlob());
                  blobSeq++;
               }
            }
            else if (nullVal)
            {
               bindVal(dirStmt, colSeq, null);
            }
            else
            {
               // Each read advances the stream, so values come out in column order and NULL
               // columns, which have no bytes, are passed over.
               Object val = readVal(colSeq, is);
               if (val == null)
               {
                  throw new SqliteException(-13001, snap.name);
               }
               bindVal(dirStmt, colSeq, val);
               // The version statement receives only key values, numbered by its own counter from
               // parameter 1; in a delete every bound column counts as a key value.
               if (verStmt != null &&
                  (rec.type == 2 ||
                   snap.isPKCol(colSeq)))
               {
                  bindVal(verStmt, valCnt, val);
                  valCnt++;
               }
            }
         }
         // Every blob handle the record carries must have been bound.
         Debug.check(blobSeq == rec.blobCnt);
         // Zero changed rows means the target row is absent; the check allows this for updates and
         // deletes only, and the caller learns of it through false.
         if (dirStmt.executeUpdate() == 0)
         {
            Debug.check(rec.type != 0);
            return false;
         }
         if (verStmt != null)
         {
         //
         // Version columns are bound only for inserts and updates.
         //
            if (rec.type != 2)
            {
               // Deletes bind only key values on the version statement.
               verStmt.bindInt(snap.pkCols.size() + 1, 1);
               verStmt.bindInt(snap.pkCols.size() + 2, rec.svrVer);
               verStmt.bindInt(snap.pkCols.size() + 3, rec.cliVer);
            }
            // If an insert or update changes no version row, updVer rebinds the key values and
            // versions on the same slot and runs it again, throwing if it again finds no row.
            if (verStmt.executeUpdate() == 0)
            {
               Debug.check(rec.type != 0);
               if (rec.type != 2)
               {
                  updVer(rec, 0);
               }
            }
         }
         return true;
      }
      catch (Exception e)
      {
         Debug.addDiag(e, "SqliteSnapWriter.write");
         Debug.addDiag(e, "dbName", snap.db.name);
         Debug.addDiag(e, "snapName", snap.name);
         Debug.addDiag(e, "dmlType", rec.type);
         Debug.addDiag(e, "bufLen", rec.length);
         Debug.addDiag(e, "blobCnt", rec.blobCnt);
         throw new PluginException(e);
      }
   }
}
