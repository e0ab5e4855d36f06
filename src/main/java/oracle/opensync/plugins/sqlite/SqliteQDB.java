/*
 * Maintains a separate SQLite queue file next to the main database, holding transactions (TRANS),
 * their per-snapshot row data (DATAQ) and their blob data (BLOBQ). compose copies changed rows out
 * of each writable snapshot into a new type-0 transaction per publication, numbered from the
 * compose sequence kept in the main database. apply replays queued type-1 transactions, whose
 * TRIDs are negated sequence numbers, back into snapshots and then deletes them. callback drives
 * staged locking and transactions over both connections, while syncCommit and recoverLastSync keep
 * the two files consistent when a sync commit is interrupted.
 */
package oracle.opensync.plugins.sqlite;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.opensync.db.DBConnection;
import oracle.opensync.db.DBCursor;
import oracle.opensync.db.DBException;
import oracle.opensync.db.DBFactory;
import oracle.opensync.db.DBStatement;
import oracle.opensync.osp.Blob;
import oracle.opensync.osp.PluginException;
import oracle.opensync.osp.Record;
import oracle.opensync.osp.Transaction;
import oracle.opensync.util.ByteBuffer;
import oracle.opensync.util.ByteBufferOutputStream;
import oracle.opensync.util.Debug;
import oracle.opensync.util.IntList;
import oracle.opensync.util.Mutex;
import oracle.opensync.util.ObjectList;
import oracle.opensync.util.PlatformFactory;

class SqliteQDB implements SqliteExceptionConstants  {
  private static final String  QDB_PFX = "OSE$";

  /**
   * TRANS holds one row per queued transaction; SNAPIDS packs the snapshot ids as consecutive
   * 4-byte big-endian ints, and the (PRIO, TYPE) index serves the filters in the selects below.
   */
  private static final String  CRE_TRANS_TXT  = "CREATE TABLE " + QDB_PFX + "TRANS(TRID INTEGER PRIMARY KEY, " +
                                                                                   "PUBID INTEGER, " +
                                                                                   "PRIO INTEGER, " +
                                                                                   "TYPE INTEGER, " +
                                                                                   "SNAPIDS BLOB)";
  private static final String  CRE_TRANS_IDX_TXT = "CREATE INDEX " + QDB_PFX +
                                                   "TRANS_IDX ON " + QDB_PFX + "TRANS(PRIO, TYPE)";
  /**
   * DATAQ rows are keyed by TRID and SNAPID, and their insertion ROWID gives the order in which
   * they are read back.
   */
  private static final String  CRE_DATAQ_TXT = "CREATE TABLE " +                  QDB_PFX + "DATAQ(TRID INTEGER, " +
                                                                                                   "SNAPID INTEGER, " +
                                                                                                   "DATA BLOB, " +
                                                                                                   "STATE TEXT, " +
                                                                                                   "SVER INTEGER, " +
                                                                                                   "CVER INTEGER)";
  private static final String  CRE_DATAQ_IDX_TXT = "CREATE INDEX " + QDB_PFX +
                                                   "DATAQ_IDX ON " + QDB_PFX +
                                                                     "DATAQ(TRID, SNAPID)";
  /**
   * BLOBQ holds blob contents per TRID; RECID is the key SEL_BLOBQ_TXT looks rows up by, and TRID
   * is what removeTransaction deletes by.
   */
  private static final String  CRE_BLOBQ_TXT      = "CREATE TABLE " + QDB_PFX + "BLOBQ(TRID INTEGER, " +
                                                                                        "RECID INTEGER, " +
                                                                                        "DATA BLOB)";
  private static final String  CRE_BLOBQ_IDX1_TXT = "CREATE INDEX " + QDB_PFX +
                                                   "BLOBQ_IDX1 ON " + QDB_PFX +
                                                                      "BLOBQ(TRID)";
  private static final String  CRE_BLOBQ_IDX2_TXT = "CREATE INDEX " + QDB_PFX +
                                                    "BLOBQ_IDX2 ON " + QDB_PFX +
                                                                      "BLOBQ(RECID)";

  /**
   * Bind positions for INS_TRANS_TXT, which also match the column order of the SEL_TRANS_TXT
   * results read in getTransactions.
   */
  private static final int OSETR_TRID    = 1;
  private static final int OSETR_PUBID   = 2;
  private static final int OSETR_PRIO    = 3;
  private static final int OSETR_TYPE    = 4;
  private static final int OSETR_SNAPIDS = 5;
  private static final int OSETR_NUMCOLS = 5;

  /**
   * The ORDER BY clause is left without a direction so getTransactions can append ASC or DESC.
   */
  private static final String  SEL_TRANS_TXT = "SELECT TRID, " +
                                                "PUBID, " +
                                                "PRIO, " +
                                                "TYPE, " +
                                                "SNAPIDS " +
                                                "FROM " + QDB_PFX + "TRANS " +
                                                "WHERE PRIO <= ? AND " +
                                                      "TYPE = ? " +
                                               "ORDER BY TRID";

  private static final String  SEL_PUB_TRANS_TXT = "SELECT TRID, " +
                                                    "PUBID, " +
                                                    "PRIO, " +
                                                    "TYPE, " +
                                                    "SNAPIDS " +
                                                    "FROM " + QDB_PFX + "TRANS " +
                                                    "WHERE PUBID = ? AND " +
                                                          "PRIO <= ? AND " +
                                                          "TYPE = ? " +
                                                   "ORDER BY TRID";

  private static final String  INS_TRANS_TXT = "INSERT INTO " + QDB_PFX + "TRANS " +
                                               "VALUES(?, ?, ?, ?, ?)";
  private static final String  DEL_TRANS_TXT = "DELETE FROM " + QDB_PFX + "TRANS " +
                                               "WHERE TRID = ?";

  /**
   * Bind positions for INS_DATAQ_TXT; SEL_DATAQ_TXT returns its columns in a different order,
   * starting with DATA.
   */
  static final int DATAQ_TRID     = 1;
  static final int DATAQ_SNAPID   = 2;
  static final int DATAQ_DATA     = 3;
  static final int DATAQ_STATE    = 4;
  static final int DATAQ_SVER     = 5;
  static final int DATAQ_CVER     = 6;
  static final int DATAQ_NUMCOLS  = 6;

  private static final String  INS_DATAQ_TXT = "INSERT INTO " + QDB_PFX + "DATAQ " +
                                               "VALUES(?, ?, ?, ?, ?, ?)";
  /**
   * ROWID is both selected and used for ordering, so rows come back in insertion order.
   */
  private static final String  SEL_DATAQ_TXT = "SELECT DATA, " +
                                                "STATE, " +
                                                "SVER, " +
                                                "CVER, " +
                                                "ROWID " +
                                                "FROM " + QDB_PFX + "DATAQ " +
                                                "WHERE TRID = ? AND " +
                                                      "SNAPID = ? " +
                                                 "ORDER BY ROWID";
  private static final String  DEL_DATAQ_TXT = "DELETE FROM " + QDB_PFX + "DATAQ " +
                                               "WHERE TRID = ?";

  /**
   * Bind positions for INS_BLOBQ_TXT; initWrite binds only TRID and leaves the rest to the caller.
   */
  static final int BLOBQ_TRID    = 1;
  static final int BLOBQ_RECID   = 2;
  static final int BLOBQ_DATA    = 3;
  static final int BLOGQ_NUMCOLS = 3;

  private static final String  INS_BLOBQ_TXT = "INSERT INTO " + QDB_PFX + "BLOBQ " +
                                               "VALUES(?, ?, ?)";
  private static final String  SEL_BLOBQ_TXT = "SELECT DATA " +
                                                "FROM " + QDB_PFX + "BLOBQ " +
                                                "WHERE RECID = ? " +
                                             "ORDER BY ROWID";
  private static final String  DEL_BLOBQ_TXT = "DELETE FROM " + QDB_PFX + "BLOBQ " +
                                               "WHERE TRID = ?";
  /**
   * last_insert_rowid() returns the rowid of the most recent successful insert on the same
   * connection.
   */
  private static final String  SEL_LAST_ROWID_TXT = "SELECT last_insert_rowid()";

  /**
   * Bind positions for SEL_TRANS_TXT (ST_) and SEL_PUB_TRANS_TXT (SPT_).
   */
  private static final int ST_PAR_PRIO = 1;
  private static final int ST_PAR_TYPE = 2;

  private static final int SPT_PAR_PUBID = 1;
  private static final int SPT_PAR_PRIO  = 2;
  private static final int SPT_PAR_TYPE  = 3;

  /**
   * Run on the queue connection when the main database did not commit a sync: rows marked 'N' are
   * deleted, and rows marked 'O' get their ID negated and their mark cleared.
   */
  private static final String[]  ROLLBACK_OSE_TBL_TXT = {"DELETE FROM OSE$TABLES WHERE DIRTY_STATE = 'N'",
                                                         "UPDATE OSE$TABLES SET ID = -ID, " +
                                                                                  "DIRTY_STATE = NULL " +
                                                                              "WHERE DIRTY_STATE = 'O'"};
  /**
   * Run once both databases hold the same sync sequence: 'O' rows are deleted and 'N' rows lose
   * their mark.
   */
  private static final String[]  COMMIT_OSE_TBL_TXT =   {"DELETE FROM OSE$TABLES" +
                                                                          " WHERE DIRTY_STATE = 'O'",
                                                         "UPDATE OSE$TABLES SET DIRTY_STATE = NULL " +
                                                                              "WHERE DIRTY_STATE = 'N'"};

  // special sequence ids kept in the sequence table
  static final int  COMPOSE_SEQ              = -1;
  static final int  APPLY_SEQ                = -2;
  static final int  SYNC_SEQ                 = -3;
  static final int  SYNC_TR_STATE            = -4;

  /**
   * syncCommit sets SYNC_TR_STATE to 1 between its two commits and back to 0 afterwards; a nonzero
   * value found later makes chkRecoverLastSync call recoverLastSync.
   */
  static final int  SYNC_TR_STATE_0          = 0;
  static final int  SYNC_TR_STATE_1          = 1;

  /**
   * Buffer size for copyBlobs; a 10000-byte blob is copied in reads of at most 4096 bytes, for
   * example 4096, 4096 and 1808.
   */
  private static final int  CHUNK            = 4096;

  /**
   * Locked and unlocked by the callback stages only in the branches where db.p.isBG is set.
   */
  private Mutex       mtx = new Mutex();
  /**
   * Record reused by composeSnap across calls and created on first use.
   */
  private Record      rec;

  private SqliteDB  db;
  DBConnection      conn;
  /**
   * Cleared at callback stage 0; when true, syncCommit writes sequences to both databases and
   * onError also rolls back the main connection.
   */
  boolean           hasDDL;
  /**
   * Highest compose TRID used: compose loads it from the main database and advances it per added
   * transaction, and saveComposeSeq and chkClientTrans copy it into the queue.
   */
  long              compSeq;
  /**
   * Reset to -1 at stage 0; when hasDDL is set, syncCommit stores it as SYNC_SEQ in both
   * databases.
   */
  long              maxTrSeq = -1;
  /**
   * Statements cached by initWrite and initRead and reused, after a reset, for every transaction
   * and snapshot until close.
   */
  DBStatement       insData;
  DBStatement       selData;
  DBStatement       selBlobs;
  DBStatement       insBlob;
  DBStatement       selLastRowId;

  /**
   * Opens the queue file, named by prefixing the database name with OSE$, under the plugin root,
   * through the plugin's lqMgr when one is set.
   */
  SqliteQDB(SqliteDB db) throws Exception {
    this.db = db;
    String  path = PlatformFactory.getInstance().getFiles().makePath(db.p.root, QDB_PFX + db.name + ".db");
    if (db.p.lqMgr == null)
      conn = DBFactory.getInstance().getConnection(path);
    else
      conn = db.p.lqMgr.getConnection(path);
  }

  /**
   * Replays the queued records of one snapshot for trId into that snapshot. A zero-length record
   * of type 2 truncates the snapshot, and any other zero-length record fails with -13001. For a
   * record with blobs, the writer creates target blobs, which are filled from the queue blobs
   * before the record is written.
   */
  private void applySnap(long trId, SqliteSnap s) throws Exception
  {
    Record      rec = new Record();
    Blob[]      scBlobs;
    int         blobCnt;
    SqliteQueueReader  qr = null;
    SqliteSnapWriter   sw = null;

    try {
      qr = new SqliteQueueReader(this, trId, s);
      sw = new SqliteSnapWriter(s);
      if (rec == null)
        rec = new Record();

      while ((qr.read(rec))) {
        if (rec.length == 0) {
          // an empty record is only valid as a truncate marker
          if (rec.type == 2)
            sw.truncate();
          else
            throw new SqliteException(-13001, s.name);
        }
        else {
          // The queue blobs are saved before createBlobs, which leaves the writer's target blobs
          // in rec.blobs; the count must stay the same so copyBlobs can pair the blobs index by
          // index.
          if (rec.blobCnt != 0) {
            blobCnt = rec.blobCnt;
            scBlobs = rec.blobs;

            sw.createBlobs(rec);
            Debug.check(blobCnt == rec.blobCnt);

            copyBlobs(rec.blobs, scBlobs, blobCnt);
          }
          Record.write(sw, rec);
        }
      }
    }
    catch (Exception ex) {
      // Diagnostics naming the snapshot are attached and the same exception is rethrown; the
      // finally block closes the reader and writer in either case.
      Debug.addDiag(ex, "SqliteQDB.applySnap");
      Debug.addDiag(ex, "snapName", s.name);
      Debug.addDiag(ex, "snapId", s.snapId);
      throw ex;
    }
    finally {
      if (qr != null)
        qr.close();
      if (sw != null)
        sw.close();
    }
  }

  /**
   * Reports pending type-0 transactions with non-empty SNAPIDS by priority: bit 4 when any has
   * PRIO 0, bit 8 when any has PRIO 1. For example, with only a PRIO 1 row the first count is
   * above 0 so res=4, the PRIO 0..0 count is 0 so res=0, and the PRIO 1..1 count is nonzero so
   * res=8.
   */
  private int chkClientTrans() throws Exception
  {
    DBStatement stmt = null;
    int         res = 0;

    try {
      stmt = conn.createStatement("SELECT COUNT(*) " +
                                   "FROM " + QDB_PFX + "TRANS " +
                                   "WHERE TYPE = ? AND " +
                                         "PRIO >= ? AND " +
                                         "PRIO <= ? AND " +
                                         "SNAPIDS <> ?");
      stmt.bindInt(1, 0);
      stmt.bindInt(2, 0);
      stmt.bindInt(3, 1);
      // Comparing against an empty byte array skips transactions with no snapshot ids; rows with
      // NULL SNAPIDS also fail the <> test under SQL null rules.
      byte     ba[] = {};
      stmt.bindBytes(4, ba);
      if (SqliteUtils.execScalarInt(stmt) == 0)
        return 0;

      res = 4;

      // Only the PRIO bounds are rebound here, so the query relies on reset(false) keeping the
      // TYPE and SNAPIDS bindings.
      stmt.reset(false);
      stmt.bindInt(3, 0);
      if (SqliteUtils.execScalarInt(stmt) == 0)
        res = 0;

      stmt.reset(false);
      stmt.bindInt(2, 1);
      stmt.bindInt(3, 1);
      if (SqliteUtils.execScalarInt(stmt) != 0)
        res |= 8;

      // The in-memory compose sequence, unless it is -1, is also written into the queue's sequence
      // table.
      if (compSeq != -1)
        db.setTrSeq(conn, COMPOSE_SEQ, compSeq);
    }
    finally {
      SqliteUtils.closeStmt(stmt);
    }

    return res;
  }

  /**
   * A nonzero SYNC_TR_STATE left in the queue means syncCommit did not finish, so the sync is
   * recovered before anything else runs.
   */
  private void chkRecoverLastSync() throws Exception
  {
    if (db.getTrSeq(conn, SYNC_TR_STATE, 0) != 0)
      recoverLastSync();
  }

  /**
   * Moves the changed rows of one snapshot at the given priority into the queue under trId,
   * copying blob contents the same way applySnap does. It returns true only if at least one record
   * was written, which decides whether compose lists the snapshot.
   */
  private boolean composeSnap(long trId, int prio, SqliteSnap s) throws Exception
  {
    boolean              written = false;
    SqliteSnapReader     sr = null;
    SqliteQueueWriter    qw = null;

    try {
      if (rec == null)
        rec = new Record();

      sr = new SqliteSnapReader(s, prio);
      qw = new SqliteQueueWriter(this, trId, s);

      while (sr.read(rec)) {
        if (rec.blobCnt != 0) {
          int         blobCnt = rec.blobCnt;
          Blob[]      scBlobs = rec.blobs;

          qw.createBlobs(rec);
          Debug.check(blobCnt == rec.blobCnt);

          copyBlobs(rec.blobs, scBlobs, blobCnt);
        }
        qw.write(rec);
        written = true;
      }
    }
    catch (Exception ex) {
      Debug.addDiag(ex, "SqliteQDB.composeSnap");
      Debug.addDiag(ex, "snapName", s.name);
      Debug.addDiag(ex, "snapId", s.snapId);
      throw ex;
    }
    finally {
      if (sr != null)
        sr.close();
      if (qw != null)
        qw.close();
    }

    return written;
  }

  /**
   * Streams each source blob into the target blob at the same index through the database's shared
   * buffer, which is created on first use and sized to CHUNK; both arrays must hold at least
   * blobCnt entries.
   */
  private void copyBlobs(Blob[] tgBlobs, Blob[] scBlobs, int blobCnt) throws Exception
  {
    InputStream   is = null;
    OutputStream  os = null;

    if (db.buf == null)
      db.buf = new ByteBuffer(CHUNK);
    db.buf.setSize(CHUNK);

    for (int i = 0; i < blobCnt; ++i) {
      try {
        is = scBlobs[i].getInputStream();
        os = tgBlobs[i].getOutputStream();
        int     read;

        while ((read = is.read(db.buf.array(), 0, CHUNK)) != -1)
          os.write(db.buf.array(), 0, read);

        // On success the streams are closed and nulled, so the finally block only closes what an
        // exception left open.
        is.close();
        is = null;
        os.flush();
        os.close();
        os = null;
      }
      finally {
        if (is != null)
          is.close();
        if (os != null)
          os.close();
      }
    }
  }

  /**
   * Cleans up after a failed stage. Commands 0 to 11 roll back the queue, except 6 and 7, which
   * only take or release the mutex. They also roll back the main connection when DDL was seen or
   * the stage is 8 to 11, and release the lock. Negative and larger commands do nothing.
   */
  private void onError(int command, Exception e)
  {
    if (command < 0)
      return;

    if (command <= 11) {
      if (command != 6 && command != 7)
        SqliteUtils.rollback(conn);

      if (hasDDL || (command >= 8 && command <= 11))
        SqliteUtils.rollback(db.conn);

      if (!db.p.isBG)
        db.unlockDB();
      else
        mtx.unlock();
    }
  }

  /**
   * Runs the normal action for a callback stage; commands not listed do nothing.
   */
  private void onNormal(int command) throws Exception
  {
    switch (command) {
      // Stage 0 opens an exclusive queue transaction and finishes any interrupted sync before work
      // starts.
      case 0:
        if (db.p.isBG)
          mtx.lock();
        maxTrSeq = -1;
        hasDDL = false;
        conn.beginTransaction("EXCLUSIVE");
        chkRecoverLastSync();
        break;

      // Stage 4 commits through syncCommit and then releases the mutex in background mode.
      case 4:
        syncCommit();
        if (db.p.isBG)
          mtx.unlock();
        break;

      case 6:
        Debug.check(db.p.isBG);
        mtx.lock();
        break;

      case 7:
        Debug.check(db.p.isBG);
        mtx.unlock();
        break;

      // Stage 8 takes the mutex in background mode or the database lock otherwise, then opens
      // transactions on the main connection first and the queue second.
      case 8:
        if (db.p.isBG)
          mtx.lock();
        else
          db.lockDB();
        // EXCLUSIVE lock to db
        db.conn.beginTransaction("EXCLUSIVE");
        // EXCLUSIVE lock to conn
        conn.beginTransaction("EXCLUSIVE");
        break;

      // Stage 9 commits the queue, then the main database, and then stores compSeq in the queue in
      // a transaction of its own.
      case 9:
        conn.commit();
        db.conn.commit();
        saveComposeSeq();
        if (db.p.isBG)
          mtx.unlock();
        break;

      // Stage 10 takes the mutex only in background mode before opening both transactions.
      case 10:
        if (db.p.isBG)
          mtx.lock();
        // EXCLUSIVE lock to db
        db.conn.beginTransaction("EXCLUSIVE");
        // EXCLUSIVE lock to conn
        conn.beginTransaction("EXCLUSIVE");
        break;

      // Stage 11 commits the main database before the queue, then releases the database lock or
      // the mutex.
      case 11:
        db.conn.commit();
        conn.commit();
        if (!db.p.isBG)
          db.unlockDB();
        else
          mtx.unlock();
        break;
    }
  }

  /**
   * Removes every queue transaction past a bound: with gt false those with TRID > trId, with gt
   * true those with TRID < -trId, that is, negated TRIDs above trId. For example, trId 5 with gt
   * true removes TRIDs -6 and -7 but keeps -5.
   */
  private void removeLeftOverTrans(long trId, boolean gt) throws Exception
  {
    DBStatement   stmt = null;
    DBCursor      cr = null;

    try {
      stmt = conn.createStatement("SELECT TRID " +
                                  "FROM " + QDB_PFX + "TRANS " +
                                  "WHERE TRID " + (gt ? "< ?" : "> ?"));
      stmt.bindLong(1, (gt ? -trId : trId));

      cr = stmt.executeQuery();
      while (cr.next())
        removeTransaction(cr.getLong(1));
    }
    finally {
      SqliteUtils.closeCursor(cr);
      SqliteUtils.closeStmt(stmt);
    }
  }

  /**
   * Writes compSeq into the queue's COMPOSE_SEQ in its own exclusive transaction, rolling back if
   * setTrSeq throws a PluginException.
   */
  private void saveComposeSeq() throws Exception
  {
    conn.beginTransaction("EXCLUSIVE");
    try {
      db.setTrSeq(conn, COMPOSE_SEQ, compSeq);
    }
    catch (PluginException ex) {
      conn.rollback();
      throw ex;
    }
    conn.commit();
  }

  /**
   * Commits stage 4. Without DDL, only the sequences are saved and the queue committed. With DDL,
   * SYNC_SEQ is written to both databases and SYNC_TR_STATE set to 1 before the queue commits;
   * then the main database commits, and a second queue transaction applies COMMIT_OSE_TBL_TXT and
   * resets the state to 0. A stop between these steps leaves state 1, which recoverLastSync
   * resolves by comparing the two SYNC_SEQ values.
   */
  private void syncCommit() throws Exception
  {
    if (!hasDDL) {
      db.saveTrSeq();
    }
    else {
      // save max transaction id in both databases
      db.setTrSeq(conn, SYNC_SEQ, maxTrSeq);
      db.setTrSeq(db.conn, SYNC_SEQ, maxTrSeq);
      db.setTrSeq(conn, SYNC_TR_STATE, SYNC_TR_STATE_1);
    }
    conn.commit();

    if (!hasDDL)
      return;

    db.conn.commit();

    // move OSE$TABLES changes in compose area
    conn.beginTransaction("EXCLUSIVE");
    try {
      db.executeBatch(conn, COMMIT_OSE_TBL_TXT);
      db.saveTrSeq();
      db.setTrSeq(conn, SYNC_TR_STATE, SYNC_TR_STATE_0);
    }
    catch (Exception ex) {
      conn.rollback();
      throw ex;
    }
    conn.commit();
  }

  /**
   * Inserts one TRANS row; a TRID that already exists violates the primary key and surfaces as a
   * PluginException, which compose catches.
   */
  void addTransaction(Transaction t) throws PluginException
  {
    DBStatement   stmt = null;

    try {
      try {
        stmt = conn.createStatement(INS_TRANS_TXT);
        stmt.bindLong(OSETR_TRID, t.trId);
        stmt.bindInt(OSETR_PUBID, t.pubId);
        stmt.bindInt(OSETR_PRIO, t.prio);
        stmt.bindInt(OSETR_TYPE, t.type);

        // Snapshot ids are packed as 4-byte big-endian ints, so three ids take 12 bytes; with no
        // ids, the SNAPIDS parameter is not bound.
        if (t.snapIds != null) {
          ByteBuffer            buf = new ByteBuffer();
          DataOutputStream      os = new DataOutputStream(new ByteBufferOutputStream(buf));

          for (int i = 0; i < t.snapIds.length; ++i)
            os.writeInt(t.snapIds[i]);
          os.flush();
          os.close();

          stmt.bindBytes(OSETR_SNAPIDS, buf.array(), 0, buf.size());
        }

        // Exactly one row must be inserted.
        Debug.check(stmt.executeUpdate() == 1);
      }
      catch (Exception ex) {
        Debug.addDiag(ex, "SqliteQDB.addTransaction");
        Debug.addDiag(ex, "dbName", db.name);
        Debug.addDiag(ex, "trId", t.trId);
        Debug.addDiag(ex, "pubId", t.pubId);
        Debug.addDiag(ex, "prio", t.prio);
        Debug.addDiag(ex, "type", t.type);
        Debug.addDiag(ex, "snapCnt", (t.snapIds != null ? t.snapIds.length : 0L));
        throw new PluginException(ex);
      }
    }
    finally {
      SqliteUtils.closeStmt(stmt);
    }
  }

  /**
   * Applies queued type-1 transactions with PRIO up to 1 and returns the chkClientTrans bits
   * combined with the doScripts result.
   */
  int apply() throws PluginException
  {
    try {
      chkRecoverLastSync();
      int     res = chkClientTrans();
      Transaction[]   trs = getTransactions(-1, 1, 1);

      if (trs == null)
        return res;
      if (trs.length == 0)
        return res;

      // APPLY_SEQ in the main database is the highest applied sequence; a transaction whose
      // negated TRID is not above it was applied before and is only deleted. For example, with
      // applySeq 7 and TRIDs -6, -7, -8, -9 in descending order, -6 and -7 are removed without
      // being applied, -8 and -9 are applied, and APPLY_SEQ becomes 9.
      long      applySeq = db.getTrSeq(db.conn, APPLY_SEQ, -1);
      Transaction   lastTr = null;

      for (int i = 0; i < trs.length; ++i) {
        lastTr = trs[i];

        if (-lastTr.trId > applySeq) {
          for (int j = 0; j < lastTr.snapIds.length; ++j) {
            SqliteSnap    s = db.getSnap(lastTr.snapIds[j]);
            applySnap(lastTr.trId, s);
          }
        }

        // Each transaction is removed from the queue whether or not it was applied here.
        removeTransaction(lastTr.trId);
      }

      // lastTr comes last in descending TRID order, so it carries the highest negated TRID.
      if (lastTr != null && -lastTr.trId > applySeq)
        db.setTrSeq(db.conn, APPLY_SEQ, -lastTr.trId);

      db.doIndexes();
      res |= db.doScripts();
      db.resetSnap();

      return res;
    }
    catch (Exception ex) {
      Debug.addDiag(ex, "SqliteQDB.apply");
      Debug.addDiag(ex, "dbName", db.name);
      throw new PluginException(ex);
    }
  }

  /**
   * Dispatches a stage to onNormal when e is null and to onError otherwise, wrapping any failure
   * of that handling with the stage and the original exception as diagnostics.
   */
  void callback(int command, Exception e) throws PluginException
  {
    try {
      if (e == null)
        onNormal(command);
      else
        onError(command, e);
    }
    catch (Exception e2) {
      Debug.addDiag(e2, "SqliteQDB.callback");
      Debug.addDiag(e2, "dbName", db.name);
      Debug.addDiag(e2, "stage", command);
      Debug.addDiag(e2, "e", e);
      throw new PluginException(e2);
    }
  }

  /**
   * Closes every cached statement, then the queue connection.
   */
  void close() throws PluginException
  {
    SqliteUtils.closeStmt(insData);
    SqliteUtils.closeStmt(selData);
    SqliteUtils.closeStmt(selBlobs);
    SqliteUtils.closeStmt(insBlob);
    SqliteUtils.closeStmt(selLastRowId);

    try {
      conn.close();
    }
    catch (Exception ex) {
      throw new PluginException(ex);
    }
  }

  /**
   * Composes one type-0 transaction per publication at the given priority.
   */
  void compose(int prio) throws PluginException
  {
    try {
      // compSeq comes from the main database and seq from the queue; the queue may lag but never
      // lead, and -13013 is raised if it leads. If it lags, it is brought up to compSeq and
      // leftover removal is skipped; if the two are equal, an earlier compose may have left rows.
      compSeq = db.getTrSeq(db.conn, COMPOSE_SEQ, 0);
      long      seq = db.getTrSeq(conn, COMPOSE_SEQ, 0);
      boolean   retry = true;

      if (seq > compSeq)
        throw new SqliteException(-13013);

      if (seq < compSeq) {
        seq = compSeq;
        db.setTrSeq(conn, COMPOSE_SEQ, seq);
        retry = false;
      }

      // A TRID above db's compose sequence can remain in the queue from an earlier run; it is
      // removed before any new data is composed under that TRID.
      if (retry)
        removeLeftOverTrans(compSeq, false);

      IntList   idLst;
      for (int pubIdx = 0; pubIdx < db.pubs.size(); ++pubIdx) {
        SqliteDB.Pub     p = (SqliteDB.Pub)db.pubs.get(pubIdx);
        Transaction t = new Transaction();
        // Each publication's transaction takes the next TRID, and compSeq only advances after a
        // transaction is added, so a publication with no changed snapshot passes its TRID to the
        // next one. For example, compSeq 10 with three publications, of which the second has no
        // changes, yields TRIDs 11 and 12.
        t.trId = compSeq + 1;
        t.pubId = p.id;
        t.prio = prio;
        t.type = 0;
        idLst = new IntList();

        for (int snapIdx = 0; snapIdx < p.snaps.size(); ++snapIdx) {
          SqliteSnap    s = (SqliteSnap)p.snaps.get(snapIdx);

          // Read-only snapshots are never composed.
          if (s.readOnly)
            continue;

          // Only snapshots that wrote at least one record are listed and have their state cleared.
          if (composeSnap(t.trId, prio, s)) {
            idLst.add(s.snapId);
            db.clearState(s);
          }
        }

        if (idLst.size() == 0)
          continue;
        t.snapIds = idLst.toIntArray();

        // The retry path applies only to the first transaction added in this call; retry is
        // cleared after it.
        if (!retry)
          addTransaction(t);
        else {
          // on failure, leftover transactions are removed and the add
          // is retried once
          try {
            addTransaction(t);
          }
          catch (PluginException pe) {
            // TRIDs above the new one are removed, keeping the rows just composed, and the insert
            // is tried once more.
            removeLeftOverTrans(t.trId, false);
            addTransaction(t);
          }
          retry = false;
        }

        ++compSeq;
      }

      // The advanced sequence is stored only in the main database here; the queue's copy is
      // updated later by saveComposeSeq or chkClientTrans.
      if (compSeq > seq)
        db.setTrSeq(db.conn, COMPOSE_SEQ, compSeq);
    }
    catch (Exception ex) {
      Debug.addDiag(ex, "SqliteQDB.compose");
      Debug.addDiag(ex, "dbName", db.name);
      Debug.addDiag(ex, "prio", prio);
      throw new PluginException(ex);
    }
  }

  /**
   * Creates the queue tables and indexes on a new queue file; the plain CREATE statements fail if
   * the objects already exist.
   */
  void createMetaTables() throws DBException
  {
    DBFactory   dbm = DBFactory.getInstance();
    dbm.executeUpdate(conn, CRE_TRANS_TXT);
    dbm.executeUpdate(conn, CRE_TRANS_IDX_TXT);
    dbm.executeUpdate(conn, CRE_DATAQ_TXT);
    dbm.executeUpdate(conn, CRE_DATAQ_IDX_TXT);
    dbm.executeUpdate(conn, CRE_BLOBQ_TXT);
    dbm.executeUpdate(conn, CRE_BLOBQ_IDX1_TXT);
    dbm.executeUpdate(conn, CRE_BLOBQ_IDX2_TXT);
  }

  /**
   * Returns the rowid of the latest insert on the queue connection; initWrite must have prepared
   * selLastRowId, which it does only for snapshots with blob columns.
   */
  long getLastRowId() throws Exception
  {
    DBCursor      cr = null;
    long          rowId;

    try {
      Debug.check(selLastRowId != null);
      selLastRowId.reset(false);

      cr = selLastRowId.executeQuery();
      Debug.check(cr.next());
      rowId = cr.getLong(1);
    }
    finally {
      SqliteUtils.closeCursor(cr);
    }
    return rowId;
  }

  /**
   * Loads queued transactions of one type with PRIO up to prio, for all publications when pubId is
   * -1 or for one publication otherwise. Type 0 is read in ascending TRID order and stops at the
   * first TRID above the queue's COMPOSE_SEQ, so transactions composed past the saved sequence are
   * not returned. Other types are read in descending order with no cut-off.
   */
  Transaction[] getTransactions(int pubId, int prio, int type) throws PluginException
  {
    DBStatement   stmt = null;
    DBCursor      cr = null;
    int           idx;
    Transaction   t;
    ObjectList           trLst = null;

    try {
      long      compSeq;
      if (type == 0)
        compSeq = db.getTrSeq(conn, COMPOSE_SEQ);
      else
        compSeq = -1;

      stmt = conn.createStatement((pubId == -1 ? SEL_TRANS_TXT : SEL_PUB_TRANS_TXT) +
                                  (type == 0 ? " ASC" : " DESC"));
      if (pubId == -1) {
        stmt.bindInt(ST_PAR_PRIO, prio);
        stmt.bindInt(ST_PAR_TYPE, type);
      }
      else {
        stmt.bindInt(SPT_PAR_PUBID, pubId);
        stmt.bindInt(SPT_PAR_PRIO, prio);
        stmt.bindInt(SPT_PAR_TYPE, type);
      }
      cr = stmt.executeQuery();
      trLst = new ObjectList(4);

      while (cr.next()) {
        idx = 1;

        t = new Transaction();
        t.trId = cr.getLong(idx++);
        if (compSeq != -1 && t.trId > compSeq)
          break;
        t.pubId = cr.getInt(idx++);
        t.prio = cr.getInt(idx++);
        t.type = cr.getInt(idx++);

        byte[]  snapIds = cr.getBytes(idx++);
        if (snapIds != null) {
          // SNAPIDS must be a whole number of 4-byte ints: a 12-byte value decodes to three ids,
          // and a 10-byte one raises -13013.
          if ((snapIds.length & 0x3) != 0)
            throw new SqliteException(-13013, null, new Exception("Invalid length of snapId array"));
          t.snapIds = new int[snapIds.length >> 2];
          DataInputStream   is = new DataInputStream(new ByteArrayInputStream(snapIds));
          for (int i = 0; i < t.snapIds.length; ++i)
            t.snapIds[i] = is.readInt();
          is.close();
        }
        trLst.add(t);
      }
    }
    catch (Exception ex) {
      Debug.addDiag(ex, "SqliteQDB.getTransactions");
      Debug.addDiag(ex, "dbName", db.name);
      Debug.addDiag(ex, "pubId", pubId);
      Debug.addDiag(ex, "prio", prio);
      Debug.addDiag(ex, "type", type);
      throw new PluginException(ex);
    }
    finally {
      SqliteUtils.closeCursor(cr);
      SqliteUtils.closeStmt(stmt);
    }

    // An empty result gives an empty array, never null.
    Transaction[]   rtrans = new Transaction[trLst.size()];
    for (int i = 0; i < rtrans.length; ++i)
      rtrans[i] = (Transaction)trLst.get(i);
    return rtrans;
  }

  /**
   * Prepares the DATAQ query for one transaction and snapshot and returns its cursor; for
   * snapshots with blob columns, selBlobs is also prepared and left for the caller to bind with a
   * RECID.
   */
  DBCursor initRead(long trId, SqliteSnap snap) throws Exception
  {
    if (selData != null)
      selData.reset(true);
    else
      selData = conn.createStatement(SEL_DATAQ_TXT);
    selData.bindLong(1, trId);
    selData.bindInt(2, snap.snapId);

    if (snap.blobCols != null && snap.blobCols.size() != 0) {
      if (selBlobs != null)
        selBlobs.reset(true);
      else
        selBlobs = conn.createStatement(SEL_BLOBQ_TXT);
    }

    return selData.executeQuery();
  }

  /**
   * Prepares the DATAQ insert with TRID and SNAPID bound, leaving DATA, STATE, SVER and CVER to
   * the caller. For snapshots with blob columns, it also prepares the BLOBQ insert with TRID bound
   * and the last-rowid query that getLastRowId uses.
   */
  void initWrite(long trId, SqliteSnap snap) throws Exception
  {
    if (insData != null)
      insData.reset(true);
    else
      insData = conn.createStatement(INS_DATAQ_TXT);
    insData.bindLong(DATAQ_TRID, trId);
    insData.bindInt(DATAQ_SNAPID, snap.snapId);

    if (snap.blobCols != null && snap.blobCols.size() != 0) {
      if (insBlob != null)
        insBlob.reset(true);
      else
        insBlob = conn.createStatement(INS_BLOBQ_TXT);
      insBlob.bindLong(BLOBQ_TRID, trId);

      if (selLastRowId == null)
        selLastRowId = conn.createStatement(SEL_LAST_ROWID_TXT);
    }
  }

  /**
   * Resolves a sync that stopped with SYNC_TR_STATE set, by comparing SYNC_SEQ in the queue (seq0)
   * and in the main database (seq1). seq1 above seq0 is an error. seq1 below seq0 means the main
   * database never committed, so the OSE$TABLES changes are rolled back and queued transactions
   * above seq1 are dropped. Equal values mean both committed, so the table changes are made final,
   * snapshots reloaded and per-publication sequences raised to the queued transactions.
   */
  void recoverLastSync() throws Exception
  {
    long      seq0 = db.getTrSeq(conn, SYNC_SEQ, -1);
    long      seq1 = db.getTrSeq(db.conn, SYNC_SEQ, -1);

    if (seq1 > seq0)
      throw new SqliteException(-13013);
    if (seq1 < seq0) {
      // revert ddl changes in compose area
      db.executeBatch(conn, ROLLBACK_OSE_TBL_TXT);
      removeLeftOverTrans(seq1, true);
    }
    else {
      // move ddl changes in compose area
      db.executeBatch(conn, COMMIT_OSE_TBL_TXT);

      // rebuild snapshot model
      db.removeSnapshots();
      db.loadSnapshots();

      // re-sync per publication sequence ids
      DBStatement   stmt = null;
      int           pubId;
      long          seq2, pubSeq;
      try {
        // For a publication with type-1 TRIDs -5 and -8, MIN(TRID - 1) is -9 and seq2 becomes 8,
        // the highest negated TRID; the -1 offset keeps a TRID of 0 from giving the 0 that is
        // taken as no rows.
        stmt = conn.createStatement("SELECT MIN(TRID - 1) " +
                                     "FROM " + QDB_PFX + "TRANS " +
                                     "WHERE PUBID = ? AND " +
                                           "TYPE = 1");
        for (int i = 0, size = db.pubs.size(); i < size; ++i) {
          SqliteDB.Pub   pub = (SqliteDB.Pub)db.pubs.get(i);

          pubId = pub.id;
          pubSeq = db.getTrSeq(conn, pubId);

          stmt.bindInt(1, pubId);
          seq2 = SqliteUtils.execScalarLong(stmt);
          if (seq2 != 0) {
            seq2 = -seq2 - 1;
            // A publication sequence is only raised, or set when it reads -1, never lowered.
            if (pubSeq == -1L || seq2 > pubSeq)
              db.setTrSeq(conn, pubId, seq2);
          }

          // The statement is reset before the next publication's id is bound.
          stmt.reset(true);
        }
      }
      finally {
        SqliteUtils.closeStmt(stmt);
      }
    }

    // The state ends at 0 whichever branch ran, so recovery is not repeated.
    db.setTrSeq(conn, SYNC_TR_STATE, SYNC_TR_STATE_0);
  }

  /**
   * Deletes a transaction's BLOBQ rows, then its DATAQ rows, then its TRANS row, each by TRID;
   * deleting a TRID that is absent changes nothing.
   */
  void removeTransaction(long trId) throws PluginException
  {
    DBStatement   stmt = null;
    try {
      stmt = conn.createStatement(DEL_BLOBQ_TXT);
      stmt.bindLong(1, trId);
      stmt.executeUpdate();

      stmt.close();
      stmt = null;
      stmt = conn.createStatement(DEL_DATAQ_TXT);
      stmt.bindLong(1, trId);
      stmt.executeUpdate();

      stmt.close();
      stmt = null;
      stmt = conn.createStatement(DEL_TRANS_TXT);
      stmt.bindLong(1, trId);
      stmt.executeUpdate();
    }
    catch (Exception ex) {
      Debug.addDiag(ex, "SqliteQDB.removeTransaction");
      Debug.addDiag(ex, "dbName", db.name);
      Debug.addDiag(ex, "trId", trId);
      throw new PluginException(ex);
    }
    finally {
      SqliteUtils.closeStmt(stmt);
    }
  }

}
