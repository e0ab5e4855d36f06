/*
 * Lets many DBConnection objects share one open real database connection. A LimitConnection opens
 * its real connection through DBFactory only when it calls the manager's activate. Activating a
 * different one first disconnects the current one, which commits its open transaction and closes
 * its real statements. LimitStatement keeps its SQL and creates a real statement on first use, so
 * it survives such switches. A begun transaction is remembered in trMode and begun again on
 * reconnect, so work done before a switch is already committed.
 */
package oracle.opensync.db;

import java.util.Date;

import oracle.opensync.util.Debug;
import oracle.opensync.util.LinkedIterator;
import oracle.opensync.util.LinkedList;
import oracle.opensync.util.LinkedNode;

/**
 * Manager for LimitDBConnections, which implement the DBConnection interface.
 */
public class LimitConnectionManager
{    
    /**
     * The LimitConnection whose real connection is open, or null; set and cleared only under the
     * manager's lock.
     */
    private LimitConnection cc; //current connection

    /**
     * Closes the current real connection before opening the new one. cc is cleared once the
     * current one is closed, and is set to lc only after lc.connect() succeeds.
     */
    synchronized void activate(LimitConnection lc) throws DBException
    {
        if(cc!=lc)
        {
            if(cc!=null)
            {
                cc.disconnect();
                cc = null;
            }
            lc.connect();
            cc = lc;
        }
    }
    
    /**
     * Only forgets lc as current; closing its real connection is left to the caller.
     */
    synchronized void deactivate(LimitConnection lc)  throws DBException
    {
        if(cc==lc)
            cc = null;
    }

    /**
     * Returns a DBConnection for a given database url with no credentials.
     * @param url the database URL.
     * @return the connection to the database.
     */
    public DBConnection getConnection(String url)
    {
        return getConnection(url, null, true);
    }

    /**
     * Returns a DBConnection for a given database url.
     * @param url the database URL.
     * @param pars the user and password.
     * @param toCreate true if the database can be created.
     * @return the connection to the database.
     */
    public DBConnection getConnection(String url, DBParameters pars, boolean toCreate)
    {
        // No real connection is opened here; it is made when the returned connection first
        // activates.
        return new LimitConnection(this, url, pars, toCreate);
    }

    /**
     * A statement for a DBConnection.
     */
    static final class LimitStatement extends LinkedNode implements DBStatement
    {
        /**
         * Real statement; null until first use and again after deactivate, which runs whenever the
         * owning connection disconnects.
         */
        DBStatement stmt;
        LimitConnection conn;
        String sql;

        LimitStatement(LimitConnection conn, String sql)
        {
            this.conn = conn;
            this.sql = sql;
        }
        
        /**
         * Creating the real statement through the connection also makes that connection current,
         * which may disconnect another one; a non-null stmt means the owner is still connected,
         * since disconnect nulls every statement.
         */
        synchronized void activate() throws DBException
        {
            if(stmt==null)
            {
                stmt = conn.createDBStatement(sql);
            }
        }
        
        public synchronized void bindBlob(int key, DBBlob blob) throws DBException
        {
            activate();
            // Bindings live only in the real statement, so they are lost if another connection
            // becomes current before this statement executes.
            stmt.bindBlob(key, blob);
        }
    
        public synchronized void bindBoolean(int key, boolean b) throws DBException
        {
            activate();
            stmt.bindBoolean(key, b);
        }

        public synchronized void bindByte(int key, byte b) throws DBException
        {
            activate();
            stmt.bindByte(key, b);
        }

        public synchronized void bindBytes(int key, byte[] b) throws DBException
        {
            activate();
            stmt.bindBytes(key, b);
        }

        public synchronized void bindBytes(int key, byte[] b, int off, int len) throws DBException
        {
            activate();
            stmt.bindBytes(key, b, off, len);
        }

        public synchronized void bindDate(int key, Date date) throws DBException
        {
            activate();
            stmt.bindDate(key, date);
        }

        public synchronized void bindDouble(int key, double d) throws DBException
        {
            activate();
            stmt.bindDouble(key, d);
        }

        public synchronized void bindFloat(int key, float f) throws DBException
        {
            activate();
            stmt.bindFloat(key, f);
        }

        public synchronized void bindInt(int key, int key2) throws DBException
        {
            activate();
            stmt.bindInt(key, key2);
        }

        public synchronized void bindLong(int key, long l) throws DBException
        {
            activate();
            stmt.bindLong(key, l);
        }

        public synchronized void bindShort(int key, short s) throws DBException
        {
            activate();
            stmt.bindShort(key, s);
        }

        public synchronized void bindString(int key, String val) throws DBException
        {
            activate();
            stmt.bindString(key, val);
        }

        public void close() throws DBException
        {
            deactivate();
            removeList();
        }
    
        synchronized void deactivate()  throws DBException
        {
            if(stmt!=null)
            {
                stmt.close();
                stmt = null;
            }
        }

        public synchronized DBCursor executeQuery()  throws DBException
        {
            activate();
            return stmt.executeQuery();
        }
    
        public synchronized int executeUpdate() throws DBException
        {
            activate();
            return stmt.executeUpdate();
        }
    
        public synchronized DBConnection getConnection() throws DBException
        {
            return conn;
        }

    
        /**
         * Without a real statement there are no bindings to clear, so a fresh one is created
         * instead, which also makes the owner current.
         */
        public synchronized void reset(boolean clearBindings) throws DBException
        {
            if(stmt!=null)
                stmt.reset(clearBindings);
            else
                stmt = conn.createDBStatement(sql);
        }
    }

    /**
     * DBConnection implementation that only holds a real connection while it is
     * the manager's current connection.
     */
    static final class LimitConnection implements DBConnection
    {
        DBConnection conn;
        LimitConnectionManager mgr;
        /**
         * Null when no transaction is open; an empty string means one was begun with the default
         * mode.
         */
        String trMode;
        String url;
        DBParameters pars;
        boolean toCreate;
        /**
         * Every LimitStatement created here, so disconnect and close can drop their real
         * statements.
         */
        LinkedList stmts;

        LimitConnection(LimitConnectionManager mgr, String url, DBParameters pars, boolean toCreate)
        {
            this.mgr = mgr;
            this.url = url;
            this.pars = pars;
            this.toCreate = toCreate;
            this.stmts = new LinkedList();
        }

        public synchronized void beginTransaction(String mode) throws DBException
        {
            mgr.activate(this);
            conn.beginTransaction(mode);
            // Recorded only after beginTransaction succeeds, so a failed begin is not replayed on
            // reconnect.
            trMode = mode == null ? "" : mode;
        }

        public synchronized void close() throws DBException
        {
            // The real connection and statements are closed after the manager stops treating this
            // one as current.
            mgr.deactivate(this);
            if(conn!=null)
            {
                closeStmts();
                conn.close();
            }
        }

        synchronized void closeStmts() throws DBException
        {
            for(LinkedIterator it=stmts.iterator(); it.hasNext();)
            {
                LimitStatement stmt = (LimitStatement) it.next();
                stmt.deactivate();
            }
        }
        
        /**
         * Does not activate; when the real connection is closed, the earlier work was already
         * committed by disconnect, so only trMode is cleared.
         */
        public synchronized void commit() throws DBException
        {
            if(conn!=null)
                conn.commit();
            trMode = null;
        }
        
        synchronized void connect() throws DBException
        {
            Debug.check(conn==null, "conn == null");
            conn = DBFactory.getInstance().getConnection(url, pars, toCreate);

            // Starts the remembered transaction again on the new real connection; if that fails,
            // the connection is closed and conn is null again, so the manager does not record it
            // as current.
            if(trMode!=null)
            {
                try
                {
                    conn.beginTransaction(trMode);
                }
                catch(DBException e)
                {
                    conn.close();
                    conn = null;
                    throw e;
                }
            }
        }

        public synchronized DBBlob createBlob()  throws DBException
        {
            mgr.activate(this);
            return conn.createBlob();
        }

        synchronized DBStatement createDBStatement(String sql)  throws DBException
        {
            mgr.activate(this);
            return conn.createStatement(sql);
        }

        /**
         * Activates the connection now, but the real statement is created on the statement's first
         * use.
         */
        public synchronized DBStatement createStatement(String sql)  throws DBException
        {
            mgr.activate(this);
            LimitStatement stmt = new LimitStatement(this, sql);
            stmts.addLast(stmt);
            return stmt;
        }

        synchronized void disconnect() throws DBException
        {
            Debug.check(conn!=null, "conn != null");
            // Commit an open transaction before the real connection is closed.
            if(trMode!=null)
                conn.commit();
            // Statements are closed before the real connection so none outlives it; conn is set to
            // null last, which connect requires.
            closeStmts();
            conn.close();
            conn = null;
        }

        public synchronized void rollback()  throws DBException 
        {
            // If the connection was switched out, work before the switch was committed and is not
            // undone here; only trMode is cleared.
            if(conn!=null)
                conn.rollback();
            trMode = null;
        }
    }
}
