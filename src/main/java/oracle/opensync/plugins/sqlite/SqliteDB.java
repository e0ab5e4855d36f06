/*
 * Manages one SQLite-backed database for the sync plugin. It keeps snapshot metadata from the
 * OSE$TABLES meta table in memory and tracks per-publisher transaction sequences in OSE$TRSEQ. The
 * data connection is either shared through a transaction object or opened on the file
 * p.root/name.db. When the plugin has queues, a SqliteQDB is created whose connection holds the
 * meta tables, and most public methods hand their work to it. Without queues, callback stages
 * drive the session: stage 0 builds one Transaction per publisher and begins an exclusive
 * transaction, stage 4 clears change states and replays index and script metadata, and stage 5
 * commits. hasChanges, stateClean and ta are shared between callback, openWriter and clearState.
 */
package oracle.opensync.plugins.sqlite;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.opensync.db.DBBlob;
import oracle.opensync.db.DBConnection;
import oracle.opensync.db.DBCursor;
import oracle.opensync.db.DBException;
import oracle.opensync.db.DBFactory;
import oracle.opensync.db.DBStatement;
import oracle.opensync.osp.ConfigRecord;
import oracle.opensync.osp.Database;
import oracle.opensync.osp.DatabaseRule;
import oracle.opensync.osp.Plugin;
import oracle.opensync.osp.PluginException;
import oracle.opensync.osp.RuleReader;
import oracle.opensync.osp.SnapshotReader;
import oracle.opensync.osp.SnapshotWriter;
import oracle.opensync.osp.Transaction;
import oracle.opensync.util.ByteBuffer;
import oracle.opensync.util.Debug;
import oracle.opensync.util.ObjectList;
import oracle.opensync.util.PlatformFactory;

public class SqliteDB implements Database, SqliteExceptionConstants
{
    /**
     * Maps an Integer snapId to its SqliteSnap. addSnap and removeSnap keep it in step with the
     * Pub lists and with idxSnap/scSnap.
     */
    private Hashtable   snapById = new Hashtable();
    /**
     * One Pub per publisher id, created on demand by getPub. Its order sets the order of the
     * transactions built in makeClientTrans.
     */
    ObjectList          pubs = new ObjectList(3);
    String              name;
    SqlitePlugin        p;
    
    /**
     * Data connection for snapshot tables. When it comes from a shared transaction object, close
     * leaves it open.
     */
    DBConnection        conn;
    /**
     * Non-null only when p.hasQueues; then transactions, readers, writers and trseq bookkeeping go
     * through it.
     */
    SqliteQDB           qdb;
    
    // connection holding the OSE$ meta tables
    DBConnection        oseConn;

    // index metatype snapshot, or null
    private SqliteSnap  idxSnap;
    
    // script metatype snapshot, or null
    private SqliteSnap  scSnap;
    
    boolean             isShared;
    /**
     * Set true by clearState and reset to false at callback stage 0, so change states are cleared
     * at most once between stage 0 and the first writer or stage 4.
     */
    boolean             stateClean;
    /**
     * Transactions built at callback stage 0 and returned by getTransactions when there is no
     * queue database; set back to null after stage 4 or an error callback.
     */
    private Transaction[] ta;
    
    /**
     * Set by any write through conn (via executeUpdate) and by the DDL and writer entry points. An
     * error callback rolls back when it is true and commits when it is false.
     */
    boolean 		hasChanges;

    ByteBuffer          buf;


    // database transaction modes
    static final String TM_IMD = "IMMEDIATE";
    static final String      TM_EXCL = "EXCLUSIVE";
    static final String      TM_DEF = "DEFERRED";
    
    /**
     * Appended to the database name to form the file path under p.root.
     */
    static final String DB_EXT 		= ".db";

    // meta-table creation sql strings

	private static final String CRE_TBL_TXT =
      	"CREATE TABLE OSE$TABLES(ID INTEGER PRIMARY KEY, " +
        "PUBID INTEGER, NAME TEXT, COLS TEXT, " +
        "ATTRS BLOB, FLAGS INTEGER, CREATE_CC BLOB, " +
        "DROP_CC BLOB, DIRTY_STATE TEXT)";
    
    /**
     * OSE$TRSEQ holds one TRSEQ per PUBID. Publisher id -1 stores the next starting sequence used
     * by makeClientTrans.
     */
    private static final String CRE_TSEQ_TXT =
      	"CREATE TABLE OSE$TRSEQ(PUBID INTEGER PRIMARY KEY, " +
      	"TRSEQ INTEGER)";
    
    // meta-table column indexes
    
    static final int OSETBL_ID = 1;
    /**
     * 1-based bind and column positions that follow the column order of CRE_TBL_TXT;
     * OSETBL_NUMCOLS equals its nine columns.
     */
    static final int OSETBL_COLS = 4, OSETBL_PUBID = 2, OSETBL_NAME = 3;
    static final int OSETBL_ATTRS = 5, OSETBL_FLAGS = 6;
    static final int OSETBL_CRCC = 7, OSETBL_DRCC = 8;
    static final int OSETBL_DIRTYSTATE = 9, OSETBL_NUMCOLS = 9;
    
    // index snapshot column indexes
    private static final int IDXTBL_NAME = 1, IDXTBL_TBL = 2;
    /**
     * 1-based column positions in the index metatype snapshot's table, as read by doIndexes.
     */
    private static final int IDXTBL_TYPE = 3, IDXTBL_COLS = 4;
    private static final int IDXTBL_STATE = 5;
    
    
    // meta-table sql strings
    
    private static final String SEL_TSEQ_TXT = "SELECT TRSEQ FROM " +
      	"OSE$TRSEQ WHERE PUBID = ?";

    /**
     * Used together with INS_TSEQ_TXT by setTrSeq: update first, and insert only when no row
     * matched.
     */
    private static final String UPD_TSEQ_TXT = "UPDATE OSE$TRSEQ " +
      	"SET TRSEQ = ? WHERE PUBID = ?";

    private static final String INS_TSEQ_TXT = "INSERT INTO OSE$TRSEQ " +
      	"VALUES(?, ?)";

    /**
     * Only rows with a null DIRTY_STATE are loaded, so rows marked 'O' by SAVE_OLD_TBL_TXT or 'N'
     * by createSnapshot under a queue are skipped by loadSnapshots.
     */
    private static final String SEL_TBL_TXT = "SELECT * FROM OSE$TABLES " +
        "WHERE DIRTY_STATE IS NULL";

    private static final String UPD_TBL_TXT = "UPDATE OSE$TABLES SET " +
        "FLAGS = ? WHERE ID = ?";

    private static final String INS_TBL_TXT = "INSERT INTO OSE$TABLES VALUES" +
        "(?, ?, ?, ?, ?, ?, ?, ?, ?)";
  
    /**
     * Moves a row to a negated id and marks it 'O', unless it is marked 'N'. OR IGNORE leaves the
     * row unchanged if the negated id already exists. Example: dropping id 7 with a null state
     * turns the row into id -7, so the following DEL_TBL_TXT for id 7 deletes nothing.
     */
    private static final String SAVE_OLD_TBL_TXT =
        "UPDATE OR IGNORE OSE$TABLES SET ID = -ID, DIRTY_STATE = 'O' " +
        "WHERE ID = ? AND (DIRTY_STATE IS NULL OR DIRTY_STATE <> 'N')";
    
    private static final String DEL_TBL_TXT = "DELETE FROM OSE$TABLES " +
        "WHERE ID = ?";

    // BeginTrSeq values
    private static final int                BEGIN_TRSEQ = 1;
    
    // OSE.TRSEQ table column indexes
    private static final int                OSETSEQ_PUBID = 1;
    /**
     * 1-based column positions of OSE$TRSEQ, following CRE_TSEQ_TXT.
     */
    private static final int                OSETSEQ_TRSEQ = 2;
    private static final int                OSETSEQ_NUMCOL = 2;
    

    /**
     * Constructor.  Creates instance of SqliteDB.
     */
    SqliteDB(SqlitePlugin _p, String name) throws Exception
    {
        // A null tx makes the instance open its own connection on the database file rather than
        // share one.
        this(_p, name, null);
    }

    /**
     * Constructor.  Creates instance of SqliteDB.
     */
    SqliteDB(SqlitePlugin _p, String name, Object tx) throws Exception
    {
        p = _p;
        this.name = name;
        // Picks the connection: the one for the shared tx, or else the file p.root/name.db, opened
        // through p.lMgr when the plugin has one.
        isShared = (tx != null);
        conn = isShared ?
           DBFactory.getInstance().getConnection(tx) :
           (p.lMgr == null ? DBFactory.getInstance().getConnection(
           PlatformFactory.getInstance().getFiles().makePath(p.root, name + DB_EXT)) :
           p.lMgr.getConnection(PlatformFactory.getInstance().getFiles().makePath(p.root,
           name + DB_EXT)));
        
        // SqliteQDB is given this instance, so conn must already be set. Its connection then
        // becomes oseConn, and the meta tables live there instead of on conn.
        if (p.hasQueues)
        {
    		qdb = new SqliteQDB(this);
    		oseConn = qdb.conn;
        }
        else
        	oseConn = conn;
        // A failed load is taken to mean the meta tables do not exist yet; they are created and
        // the load is retried once, and a second failure propagates to the caller.
        try
        {
            loadSnapshots();
        }
        catch (Exception e)
        {
            createMetaTables();
            loadSnapshots();
        }
    }


//
// private methods
//
    
    
    /**
     * Add the specified snapshot to this object's tables.  Add snapshot
     * information to hashtable
     */
    private void addSnap(SqliteSnap sn) throws SqliteException
    {
        // Ids of zero or below are rejected with -13014; SAVE_OLD_TBL_TXT keeps dropped rows under
        // negated ids.
        if (sn.snapId <= 0)
            throw new SqliteException(-13014, new Integer(sn.snapId),
                       sn.name);
        // metaType 0 is an ordinary snapshot, 1 the single index table held in idxSnap, and 2 the
        // single script table held in scSnap. Debug.check enforces that there is at most one of
        // each.
        switch (sn.metaType)
        {
            case 0:
                break;
            case 1:
                Debug.check(idxSnap == null);
                idxSnap = sn;
                break;
            case 2:
                Debug.check(scSnap == null);
                scSnap = sn;
                break;
            default:
                Debug.raiseError("Invalid snap metatype: " + sn.metaType);
        }
        snapById.put(new Integer(sn.snapId), sn);
        // getPub creates the publisher entry on first use, so every registered snapshot belongs to
        // exactly one Pub list.
        getPub(sn.pubId).snaps.add(sn);
    }
    
    /**
     * Add a transaction to the queue database, if any
     */
    public void addTransaction(Transaction t) throws PluginException
    {
        if (qdb != null) qdb.addTransaction(t);
    }

    /**
     * Apply the transactions currently in the queue (if any)
     */
    public int apply() throws PluginException
    {
        if (qdb != null) return qdb.apply();
        return 0;
    }
    
    /**
     * Handle a session stage callback
     */
    public void callback(int rc, Exception e) throws PluginException
    {
    	// With a queue database every stage goes to it; the branch below runs only without one.
    	if (qdb != null) 
    		qdb.callback(rc, e);
    	else
    	{
    		try
    		{
    			// An error in any stage ends the session: work done through conn is rolled back if
    			// anything was written, otherwise committed, and the transaction list is dropped.
    			if (e != null)
    			{
    				if (hasChanges)
    					conn.rollback();
    				else
    					conn.commit();

    				ta = null;
    				return;
    			}

    			switch (rc)
    			{
    				// clearState must come first so pending states are settled once. resetSnap
    				// must follow doIndexes and doScripts, because it clears hasRecs, and both of
    				// those return early when hasRecs is false.
    				case 4:
                        if (!stateClean) clearState();
    					doIndexes();
    					doScripts();
    					resetSnap();
    					ta = null;
    					break;

    				case 5:
						conn.commit();
						break;

    				// Starts a session: the flags are reset, one transaction per publisher is
    				// built, and conn enters an exclusive transaction that stage 5 or an error
    				// callback ends. Other rc values are ignored.
    				case 0:
    					hasChanges = false;
    					stateClean = false;
    					makeClientTrans();
    					conn.beginTransaction(TM_EXCL);
    					break;
    			}
    		}
    		catch (Exception f)
    		{
                Debug.addDiag(f, "SqliteDB.callback");
				Debug.addDiag(f, "dbName", name);
				Debug.addDiag(f, "stage", rc);
                Debug.addDiag(f, "e", e);
				throw new PluginException(f);
    		}
    	}
    }
    
    // clear states in all modifed snapshots
    void clearState() throws Exception
    {
        // Only writable snapshots have OSE_ST$ state tables; read-only ones are skipped.
        Enumeration en = snapById.elements();
        SqliteSnap sn;
        while (en.hasMoreElements())
        {
        	sn = (SqliteSnap)en.nextElement();
        	if (!sn.readOnly)
        		clearState(sn);
        }

        // Stores the last trId plus one under publisher -1, where makeClientTrans starts next
        // time. Example: ta with trIds 11, 12, 13 stores 14, so the next session numbers from 15.
        // With an empty or null ta nothing is stored.
        if (ta == null || ta.length == 0)
            stateClean = true;
        else
        {
            // remember where we are so far so that next change deletion
            // will start from the right point
            setPubTrSeq(-1, ta[ta.length - 1].trId + 1);
            stateClean = true;
        }
    }

    // clear change states in the state table of a modified snapshot
    void clearState(SqliteSnap sn) throws Exception
    {
        StringBuffer sb = new StringBuffer(128);
        
		// remove deleted change rows
        
        sb.setLength(0);
        // Drops state rows in 'D' or 'G' state outright.
        sb.append("DELETE FROM OSE_ST$").append(sn.name).append(" WHERE ");
        sb.append("OSE$STATE").append(" = 'D' OR ").append("OSE$STATE");
        sb.append(" = 'G'");
        executeUpdate(conn, sb.toString());

        // increase cver for changed rows
        // and set change state to 'C'
        sb.setLength(0);
       	// Turns 'I' and 'U' rows into 'C' and bumps the change version. Example: a 'U' row with
       	// OSE$CVER 3 becomes 'C' with 4.
       	sb.append("UPDATE ").append("OSE_ST$").append(sn.name);
       	sb.append(" SET ").append("OSE$STATE").append(" = 'C', ");
       	sb.append("OSE$CVER").append(" = ").append("OSE$CVER");
       	sb.append(" + 1 WHERE ").append("OSE$STATE");
        sb.append(" = 'I' OR ").append("OSE$STATE").append(" = 'U'");
        executeUpdate(conn, sb.toString());
    }

    /**
     * Close the database
     */
    public void close() throws PluginException
    {
        try
        {
            // The queue database is closed first; conn is closed only when this instance opened
            // it.
            if (qdb != null) qdb.close();
            if (!isShared) conn.close();
        }
		catch (Exception e) { throw new PluginException(e); }
    }
    
    /**
     * Compose queue transactions (if any)
     */
    public void compose(int prio) throws PluginException
    {
        if (qdb != null) qdb.compose(prio);
    }
    
    void createMetaTables() throws Exception
    {
        DBFactory db = DBFactory.getInstance();

        // OSE$TRSEQ goes on conn in its own exclusive transaction, which is rolled back on failure
        // so no half-created state is committed.
        conn.beginTransaction(TM_EXCL);
		try
		{
			db.executeUpdate(conn, CRE_TSEQ_TXT);
		}
		catch (DBException e)
		{
			conn.rollback();
			throw e;
		}
		conn.commit();

		// OSE$TABLES goes on oseConn. With a queue, that is a separate connection that also needs
		// OSE$TRSEQ plus the queue's own tables. Without a queue, oseConn is conn, so OSE$TRSEQ is
		// not created twice.
		oseConn.beginTransaction(TM_EXCL);
        
		try
		{
			db.executeUpdate(oseConn, CRE_TBL_TXT);
			if (qdb != null)
			{
				db.executeUpdate(oseConn, CRE_TSEQ_TXT);	
	       		qdb.createMetaTables();
            }	
        }
		catch (Exception e)
		{
        	oseConn.rollback();
			throw e;
		}
        
        oseConn.commit();
    }
    

    /**
     * Create a new snapshot.
     */
    public void createSnapshot(String sname, int pri, int snapId, int type,
        byte[] attrs) throws PluginException
    {
    	// Set before any work, so a failure still makes an error callback roll back rather than
    	// commit.
    	hasChanges = true;
        DBStatement stmt = null;
        SqliteSnap added = null;
        try
        {
        	// A duplicate id fails with -13009 before any DDL or insert.
        	if (snapById.get(new Integer(snapId)) != null)
        		throw new SqliteException(-13009, new Integer(snapId));

        	chkSetDDL();
        	
    		SqliteSnap sn = new SqliteSnap(this, snapId, pri, sname,
    			type, attrs);
    		// Registered in memory before the insert; added records this so the catch block can
    		// undo the registration if the insert fails.
    		addSnap(sn);
    		added = sn;
    		stmt = oseConn.createStatement(INS_TBL_TXT);
    		stmt.bindInt(OSETBL_ID, sn.snapId);
    		stmt.bindInt(OSETBL_PUBID, sn.pubId);
    		stmt.bindString(OSETBL_NAME, sn.name);
    		stmt.bindString(OSETBL_COLS, sn.makeColStr());
    		stmt.bindBytes(OSETBL_ATTRS, sn.attrs, 0, sn.attrs.length);
    		stmt.bindInt(OSETBL_FLAGS, sn.flags);
    		// The create and drop command lists are serialized into blobs with writeStrings; a
    		// null list stores a null blob.
    		if (sn.crCC != null)
    		{
    			DBBlob bl = oseConn.createBlob();
    			OutputStream os = bl.getOutputStream();
    			SqliteUtils.writeStrings(os, sn.crCC);
    			stmt.bindBlob(OSETBL_CRCC, bl);
    		}
    		else stmt.bindBlob(OSETBL_CRCC, null);
    		
    		if (sn.drCC != null)
    		{
    			DBBlob bl = oseConn.createBlob();
    			OutputStream os = bl.getOutputStream();
    			SqliteUtils.writeStrings(os, sn.drCC);
    			stmt.bindBlob(OSETBL_DRCC, bl);
    		}
    		else stmt.bindBlob(OSETBL_DRCC, null);
    			
    		// Under a queue the new row is marked 'N', so loadSnapshots skips it and
    		// SAVE_OLD_TBL_TXT will not preserve it if it is dropped.
    		if (qdb != null)
    			stmt.bindString(OSETBL_DIRTYSTATE, "N");
    		stmt.executeUpdate();
        }
        catch (Exception e)
        {
            if (added != null) removeSnap(added);
            Debug.addDiag(e, "SqliteDB.createSnapshot");
            Debug.addDiag(e, "dbName", name);
            Debug.addDiag(e, "snapName", sname);
            Debug.addDiag(e, "pubId", pri);
            Debug.addDiag(e, "snapId", snapId);
            Debug.addDiag(e, "flags", type);
            Debug.addDiag(e, "infoLen", attrs.length);
            throw new PluginException(e);
        }
        finally
        {
        	SqliteUtils.closeStmt(stmt);
        }
    }
   
    // begin an exclusive transaction and set the DDL flag if not already set
    private void chkSetDDL() throws DBException
    {
    	// Only with a queue database: conn enters an exclusive transaction the first time, and the
    	// qdb.hasDDL flag stops it from being begun again while that flag stays set.
    	if (qdb != null && !qdb.hasDDL)
    	{
        	conn.beginTransaction(TM_EXCL);
        	qdb.hasDDL = true;
        }
    }

    /**
     * Process and drop all index records.
     */
    void doIndexes() throws Exception
    {
        // Nothing to do when there is no index table or it has no pending records.
        if (idxSnap == null || !idxSnap.hasRecs)
            return;

        // select all changed index rows
        Vector v = new Vector();
        StringBuffer sb = new StringBuffer(128);
        DBStatement stmt = null;
        DBCursor cur = null;
        // Rows with any non-null OSE$STATE are pending index changes.
        sb.append("SELECT * FROM ").append(idxSnap.name).append(" WHERE ");
        sb.append("OSE$STATE").append(" IS NOT NULL");
        try
		{
        	stmt = conn.createStatement(sb.toString());
			cur = stmt.executeQuery();
			
			String s, type;
			while (cur.next())
			{
				s = SqliteUtils.quote(cur.getString(IDXTBL_NAME));
				type = cur.getString(IDXTBL_STATE);
				// 'D' drops the index, 'U' drops and recreates it, and 'I' only creates it. Any
				// other state fails with -13010.
				if (type.equals("D") || type.equals("U"))
				{
					sb.setLength(0);
					sb.append("DROP INDEX ").append(s);
					v.addElement(sb.toString());
				}
				if (type.equals("I") || type.equals("U"))
				{
					// get remaining needed parts for building create index
					// statement
					String tbnm = cur.getString(IDXTBL_TBL);
					String uniq = cur.getString(IDXTBL_TYPE);
					String cols = cur.getString(IDXTBL_COLS);
					
					// strip off database name, if present
					int i = tbnm.indexOf('.');
					if (i != -1) tbnm = tbnm.substring(i + 1);
					
					String tbn = SqliteUtils.quote(tbnm);
					
					// build index creation statement
					sb.setLength(0);
					sb.append("CREATE ");
					// Type 'P' or 'U' makes the index unique. Example: name IX1, table T, type U,
					// cols "A,B" builds CREATE UNIQUE INDEX on the quoted IX1 ON the quoted
					// T(A,B).
					if (uniq.equals("P") ||
						uniq.equals("U"))
						sb.append("UNIQUE ");
					sb.append("INDEX ").append(s).append(" ON ");
					sb.append(tbn).append('(').append(cols);
					sb.append(')');
					v.addElement(sb.toString());
				}
				else if (!type.equals("D"))
					throw new SqliteException(-13010, s);
			}
		}
		finally
		{
        	SqliteUtils.closeCursor(cur);
        	SqliteUtils.closeStmt(stmt);
		}
        
        // execute the script, ignoring failing statements
        int len = v.size();
        // Statements run only after the cursor is closed. Each failure is swallowed on its own, so
        // one bad index does not stop the rest; successes set hasChanges through executeUpdate.
        for (int i = 0; i < len; ++i)
            try { executeUpdate(conn, (String)v.elementAt(i)); }
            catch (DBException e) { }
        // Removes 'D' rows and nulls all states, so the same records are not replayed next
        // session.
        clearMeta(idxSnap);
    }
    
    /**
     * Process and drop all script records.
     */
    int doScripts() throws Exception
    {
        // res is not changed on any path, so the method returns 0.
        int res = 0;
        
        if (scSnap == null)
            return res;

        boolean hasRecs = scSnap.hasRecs;
        if (!hasRecs)
            return res;
        
        // select all script rows
        Vector vs = new Vector();
        Vector vn = new Vector();
        StringBuffer sb = new StringBuffer(128);
        DBStatement stmt = null;
        DBCursor cur = null;
        // Only SQL scripts in 'I' or 'U' state are taken, in ascending WEIGHT order, which is the
        // order they run in.
        sb.append("SELECT ").append("SCRIPT_NAME").append(", ");
        sb.append("TEXT").append(" FROM ").append(scSnap.name);
        sb.append(" WHERE ").append("SCRIPT_TYPE");
        sb.append(" = 'SQL' AND ").append("OSE$STATE");
        sb.append(" IN ('U','I') ORDER BY ").append("WEIGHT");
        try
        {
        	stmt = conn.createStatement(sb.toString());
        	cur = stmt.executeQuery();
        	String s, n;
        	while (cur.next())
        	{
        		n = cur.getString(1);
        		byte[] b = cur.getBytes(2);
        		// The text bytes are decoded with the platform default charset; null or empty
        		// scripts are skipped.
        		s = (b != null) ? new String(b) : null;
        		if (s != null && s.length() != 0)
        		{
        			vn.addElement(n);
        			vs.addElement(s);
        		}
        	}
        }
		finally
		{
        	SqliteUtils.closeCursor(cur);
        	SqliteUtils.closeStmt(stmt);
		}
        
        // execute the script, ignoring failing statements
        
        int len = vs.size();
        // As in doIndexes, each failing script is ignored and the rest still run.
        for (int i = 0; i < len; ++i)
            try { executeUpdate(conn, (String)vs.elementAt(i)); }
            catch (DBException e) { }
        clearMeta(scSnap);
        return res;
    }

    /**
     * Drop the specified snapshot
     */
    public void dropSnapshot(int snapId) throws PluginException
    {
    	hasChanges = true;
        DBStatement stmt = null;
        try
        {
        	chkSetDDL();
        	SqliteSnap sn = getSnap(snapId);
        	// drop data and support tables in the database
        	if (!sn.readOnly)
        		executeUpdate(conn, "DROP TABLE " + "OSE_ST$" + sn.name);
        	executeUpdate(conn, "DROP TABLE " + sn.name);
        	// The old row is first moved to the negated id, so the delete below removes it only
        	// when it was not saved, for example a row still marked 'N'.
        	if (qdb != null)
        	{
        		// keep the old meta row under a negated id
        		stmt = oseConn.createStatement(SAVE_OLD_TBL_TXT);
        		stmt.bindInt(1, snapId);
        		stmt.executeUpdate();
        		SqliteUtils.closeStmt(stmt);
        		stmt = null;
        	}
        	stmt = oseConn.createStatement(DEL_TBL_TXT);
        	stmt.bindInt(1, snapId);
        	stmt.executeUpdate();
        	// remove entry from snap-by-id hashtable
        	removeSnap(sn);
        }
        catch (Exception e)
        {
            Debug.addDiag(e, "SqliteDB.dropSnapshot");
            Debug.addDiag(e, "dbName", name);
            Debug.addDiag(e, "snapId", snapId);
            throw new PluginException(e);
        }
    	finally
    	{
    		SqliteUtils.closeStmt(stmt);
    	}
    }
    
    /**
     * Execute sequence of SQL statements
     */
    void executeBatch(DBConnection dbc, Vector v) throws Exception
    {
        // Unlike the loops in doIndexes and doScripts, this stops at the first failing statement
        // and propagates it.
        int len = v.size();
        for (int i = 0; i < len; ++i)
            executeUpdate(dbc, (String)v.elementAt(i));
    }
    
    /**
     * Execute sequence of SQL statements
     */
    void executeBatch(DBConnection dbc, String[] v) throws Exception
    {
        for (int i = 0; i < v.length; ++i)
            executeUpdate(dbc, v[i]);
    }
    
    /**
     * Execute a non-query sql statement
     */
    int executeUpdate(DBConnection dbc, String sql) throws Exception
    {
    	// Only writes through conn mark changes. Without a queue oseConn is conn, so meta-table
    	// writes count too; with a queue they do not.
    	if (dbc == conn)
    		hasChanges = true;
        return DBFactory.getInstance().executeUpdate(dbc, sql);
    }
    
    /**
     * Returns the database's config record
     */
    public ConfigRecord getConfigRecord(int id) throws PluginException
    {
        return SqliteBGConfigReader.getConfigRecord(conn, id);
    }
    
    /**
     * Get the name of the database 
     */
    public String getName() throws PluginException { return name; }
    
    /**
     * Get the plugin that owns the database
     */
    public Plugin getPlugin() throws PluginException { return p; }
    
    /**
     * Linear search; an unknown id appends a new empty Pub, so a lookup can grow pubs.
     */
    Pub getPub(int pubId)
    {
        int len = pubs.size();
        for (int i = 0; i < len; ++i)
        {
            Pub pu = (Pub)pubs.get(i);
            if (pu.id == pubId) return pu;
        }
        Pub pu = new Pub(pubId);
        pubs.add(pu);
        return pu;
    }
    
    /**
     * Get the per-publisher transaction sequence
     */
    public long getPubTrSeq(int pubId) throws PluginException
    {
        // Returns -1 when the publisher has no stored row.
        try { return getTrSeq(oseConn, pubId); }
        catch (PluginException e)
        {
            Debug.addDiag(e, "SqliteDB.getPubTrSeq");
            Debug.addDiag(e, "dbName", name);
            Debug.addDiag(e, "pubId", pubId);
            throw e;
        }
    }
    
    /**
     * Get the specified snapshot
     */
    SqliteSnap getSnap(int snapId) throws SqliteException
    {
    	// An unknown id fails with -13006.
    	SqliteSnap sn = (SqliteSnap)snapById.get(new Integer(snapId));
        if (sn == null) throw new SqliteException(-13006,
                                 new Integer(snapId));
        return sn;
    }
    
    /**
     * Get the set of transactions currently in the queue.
     */
	public Transaction[] getTransactions(int batchSize, int maxData,
		int prio) throws PluginException
	{
		// Without a queue the arguments are ignored, and the list from stage 0 is returned; it is
		// only non-null between callback stage 0 and stage 4 or an error.
		if (qdb != null) return qdb.getTransactions(batchSize, maxData, prio);
		Debug.check(ta != null);
        return ta;
	}

    /**
     * Create the transaction list data before request processing, one
     * transaction per publisher.
     */
    private void makeClientTrans() throws PluginException
    {
        int len = pubs.size();
        Pub pu;
        Transaction tr;
        SqliteSnap sn;
        
        // start from the trseq stored for publisher id -1
        long trSeq = getTrSeq(oseConn, -1, 0);
        ta = new Transaction[len];
        for (int i = 0; i < len; ++i)
        {
            pu = (Pub)pubs.get(i);
            tr = ta[i] = new Transaction();
            tr.trId = ++trSeq;
            tr.pubId = pu.id;
            tr.prio = 1;
            tr.type = 0;
            int nsnaps = pu.snaps.size();
            tr.snapIds = new int[nsnaps];
            // Each transaction lists every snapshot of its publisher, in Pub list order.
            for (int j = 0; j < nsnaps; ++j)
            {
                sn = (SqliteSnap)pu.snaps.get(j);
                tr.snapIds[j] = sn.snapId;
            }
        }
    }

	/**
	 * Clear the metadata from an index or script table.
	 */
	private void clearMeta(SqliteSnap sn) throws Exception
	{
		// Only valid for index or script tables. Deleted rows are removed first, then every
		// remaining row's state is nulled so it is no longer pending.
		Debug.check(sn.metaType != 0);
		StringBuffer sb = new StringBuffer(128);
        sb.append("DELETE FROM ").append(sn.name).append(" WHERE ");
        sb.append("OSE$STATE").append(" = 'D'");
        executeUpdate(conn, sb.toString());
        sb.setLength(0);
        sb.append("UPDATE ").append(sn.name).append(" SET ");
		sb.append("OSE$STATE").append(" = NULL");
        executeUpdate(conn, sb.toString());
	}
        
    private void removeSnap(SqliteSnap sn)
    {
        // Mirror of addSnap. It clears the matching metatype slot and checks that the snapshot was
        // in its publisher's list.
        switch (sn.metaType)
		{
			case 0:
				break;
			case 1:
				Debug.check(idxSnap != null);
				idxSnap = null;
				break;
			case 2:
				Debug.check(scSnap != null);
				scSnap = null;
				break;
			default:
				Debug.raiseError("Invalid snap metatype: " + sn.metaType);
		}
        boolean b = getPub(sn.pubId).snaps.remove(sn);
        Debug.check(b);
        snapById.remove(new Integer(sn.snapId));
    }
    
    /**
     * Reset the table state information
     */
    void resetSnap() throws Exception
    {
        Enumeration en = snapById.elements();
        SqliteSnap sn;
        while (en.hasMoreElements())
        {
        	sn = (SqliteSnap)en.nextElement();
        	// Runs a snapshot's create commands when flagged. executeBatch stops on the first
        	// failure, so needCC is cleared only after all of them succeed.
        	if (sn.needCC)
        	{
        		// readonly snaps should not need CC
        		Debug.check(!sn.readOnly);
        		executeBatch(conn, sn.crCC);
        		sn.needCC = false;
        	}
        	// Cleared for every snapshot, so doIndexes and doScripts skip until new records
        	// arrive.
        	sn.hasRecs = false;
        }
    }

    /**
     * Writes sequences that setPubTrSeq deferred under a queue. Resetting to -1 marks each one as
     * written, so it is not written again.
     */
    void saveTrSeq() throws PluginException
    {
        int len = pubs.size();
        Pub pu;
        for (int i = 0; i < len; ++i) 
        {
        	pu = (Pub)pubs.get(i);
        	if (pu.trSeq != -1)
        	{
        		setTrSeq(oseConn, pu.id, pu.trSeq);
        		pu.trSeq = -1;
        	}
        }
    }
 
    void lockDB() { }

    /**
     * Open a snapshot for read.
     */
    public SnapshotReader openReader(long trId, int snapId)
        throws PluginException
    {
        // With a queue, reads come from the queued transaction trId; otherwise trId is not used
        // and the snapshot is read directly.
        try { return (qdb != null ?
			new SqliteQueueReader(qdb, trId, getSnap(snapId)) :
			new SqliteSnapReader(getSnap(snapId))); }
        catch (Exception e)
        {
            Debug.addDiag(e, "SqliteDB.openReader");
            Debug.addDiag(e, "dbName", name);
            Debug.addDiag(e, "trId", trId);
            Debug.addDiag(e, "snapId", snapId);
            throw new PluginException(e);
        }
        
    }

    /**
     * Open a reader for all rule records.
     */
	public RuleReader openRuleReader() throws PluginException
	{
        return new SqliteRuleReader(conn);
	}
	
    /**
    * Open a snapshot for write
    */       
   public SnapshotWriter openWriter(long trSeq, int snapId) 
       throws PluginException
   {
        try
        {
            // Queue writes skip the change bookkeeping below. Direct writes mark changes and clear
            // old states once per session before the first writer.
            if (qdb != null)
                return new SqliteQueueWriter(qdb, trSeq, getSnap(snapId));
            hasChanges = true;
            if (!stateClean) clearState();
            return new SqliteSnapWriter(getSnap(snapId));
        }
        catch (Exception e)
        {
            Debug.addDiag(e, "SqliteDB.openWriter");
            Debug.addDiag(e, "dbName", name);
            Debug.addDiag(e, "trId", trSeq);
            Debug.addDiag(e, "snapId", snapId);
         	throw new PluginException(e);
        }
   }
    
    /**
     * Prepare a database rule
     */
    public DatabaseRule prepareRule(String text) throws PluginException
    {
        return new SqliteRule(conn, text);
    }

    void removeSnapshots()
    {
        // Forgets in-memory snapshot and publisher data only; no table or meta row is touched.
        scSnap = idxSnap = null;
        snapById = new Hashtable();
        pubs = new ObjectList(3);
    }

    /**
     * Remove the specified transaction from the local queue
     */
    public void removeTransaction(long trSeq) throws PluginException
    {
    	if (qdb != null) qdb.removeTransaction(trSeq);
    }
    
    /**
     * Set the per-publisher transaction sequence
     */
    public void setPubTrSeq(int pubId, long trSeq) throws PluginException
    {
        try
        {
        	// With a queue the value is held in the Pub until saveTrSeq, and qdb.maxTrSeq only
        	// grows. Example: maxTrSeq 20 with 25 becomes 25, while 18 leaves it at 20. Without a
        	// queue it is written at once.
        	if (qdb != null)
        	{
        		getPub(pubId).trSeq = trSeq;
        		if (qdb.maxTrSeq < trSeq) qdb.maxTrSeq = trSeq;
        	}
        	else
        	{
		  		hasChanges = true;
                setTrSeq(oseConn, pubId, trSeq);
            }
        }
        catch (PluginException e)
        {
            Debug.addDiag(e, "SqliteDB.setPubTrSeq");
            Debug.addDiag(e, "dbName", name);
            Debug.addDiag(e, "pubId", pubId);
            Debug.addDiag(e, "trSeq", trSeq);
            throw e;
        }
    }

    /**
     * Read information about all the snapshots in the local database.
     */
    void loadSnapshots() throws Exception
    {
        DBStatement stmt = null;
        DBCursor cur = null;
        try
        {
        	// Each row is turned into a SqliteSnap and registered through addSnap, so the id and
        	// metatype checks apply to stored rows as well.
        	stmt = oseConn.createStatement(SEL_TBL_TXT);
        	cur = stmt.executeQuery();
        	while (cur.next())
        		addSnap(new SqliteSnap(this, cur));
        }
		finally
		{
        	SqliteUtils.closeCursor(cur);
        	SqliteUtils.closeStmt(stmt);
		}
    }

    // read from the database the trseq associated with publisher id.
    // Return -1 if no record is found
    static long getTrSeq(DBConnection dbc, int id) throws PluginException
    {
    	// Uses -1 as the value for a missing row.
    	return getTrSeq(dbc, id, -1);
    }
    
    // read from the database the trseq associated with publisher id.
    // Return default value if no record is found
    static long getTrSeq(DBConnection dbc, int id, long error)
        throws PluginException
    {
        DBStatement stmt = null;
        DBCursor cur = null;
        long res = error;
        try
        {
            stmt = dbc.createStatement(SEL_TSEQ_TXT);
            stmt.bindInt(1, id);
            cur = stmt.executeQuery();
            // PUBID is the primary key, so at most one row matches and only the first is read.
            if (cur.next()) res = cur.getLong(1);
        }
        catch (Exception e) { throw new PluginException(e); }
        finally
        {
        	SqliteUtils.closeCursor(cur);
        	SqliteUtils.closeStmt(stmt);
        }
        return res;
    }
    
    // set the trseq associated in the database with publisher id
    static void setTrSeq(DBConnection dbc, int id, long trSeq)
        throws PluginException
    {
        DBStatement stmt = null;
        try
        {
            // An update that matches no row is followed by an insert, which gives insert-or-update
            // behaviour. The Debug.check relies on PUBID being unique.
            stmt = dbc.createStatement(UPD_TSEQ_TXT);
            stmt.bindLong(1, trSeq);
            stmt.bindInt(2, id);
            int res = stmt.executeUpdate();
            Debug.check(res <= 1);
            // The update statement is closed before stmt is reused for the insert; the finally
            // block closes whichever one stmt holds last.
            stmt.close();
            if (res == 0)
            {
                // insert new record, since not found for update
                stmt = dbc.createStatement(INS_TSEQ_TXT);
                stmt.bindInt(1, id);
                stmt.bindLong(2, trSeq);
                stmt.executeUpdate();
            }
        }
        catch (Exception e) { throw new PluginException(e); }
        finally
        {
            SqliteUtils.closeStmt(stmt);
        }
    }
	
    /**
     * Groups the snapshots of one publisher. A trSeq of -1 means no pending sequence to save.
     */
    static class Pub
    {
        int      id;
        // ObjectList of SqliteSnaps
        ObjectList  snaps;
        // largest trId seen during trans processing on commit update all
        // trSeqs in database
        long		trSeq;
        /**
         * With no argument the id defaults to -1, the id clearStateand makeClientTrans use for the
         * next starting sequence.
         */
        Pub() { this(-1); }
        Pub(int id)
        {
            this.id = id;
            snaps = new ObjectList();
            trSeq = -1;
        }
    }

    /**
     * Get the total number of changes to apply
     */    
    public int totalChanges(int priHigh, int priLow) throws PluginException
    {
        // Sums, over writable snapshots, the count of 'I', 'U' and 'D' state rows whose OSE$PRIO
        // lies between priHigh and priLow inclusive. Example: priHigh 0 and priLow 2 counts
        // priorities 0, 1 and 2, while priHigh greater than priLow counts nothing.
        try
        {
            int tot = 0;
            Enumeration en = snapById.elements();
            SqliteSnap sn;
            StringBuffer sb = null;
            while (en.hasMoreElements())
            {
            	sn = (SqliteSnap)en.nextElement();
            	if (sn.readOnly) continue;
            	DBStatement st = null;
            	sb = new StringBuffer(128).append("SELECT COUNT(*) FROM ").
            		append("OSE_ST$").append(sn.name);
            	sb.append(" WHERE (");
            	sb.append("OSE$STATE").append(" = 'I' OR ").append("OSE$STATE");
            	sb.append(" = 'U' OR ").append("OSE$STATE");
            	sb.append(" = 'D') AND ").append("OSE$PRIO").append(" >= ? AND ");
            	sb.append("OSE$PRIO").append(" <= ?");
            	// Each snapshot's statement is closed before the next one is built; any failure is
            	// wrapped with diagnostics below.
            	try
            	{
            	    st = conn.createStatement(sb.toString());
            	    st.bindInt(1, priHigh);
            	    st.bindInt(2, priLow);
            	    tot += SqliteUtils.execScalarInt(st);
            	}
            	finally
            	{
            		SqliteUtils.closeStmt(st);
            	}
            }
            return tot;
        }
        catch (Exception e)
        {
            Debug.addDiag(e, "SqliteDB.totalChanges");
            Debug.addDiag(e, "dbName", name);
            Debug.addDiag(e, "prioFrom", priHigh);
            Debug.addDiag(e, "prioTo", priLow);
            throw new PluginException(e);
        }
    }
    
    void unlockDB() { }
    
}
