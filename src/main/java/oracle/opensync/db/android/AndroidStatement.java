/*
 * Runs non-SELECT SQL that is compiled once into a SQLiteStatement. Each bind method maps its Java
 * type onto SQLite's integer, real, text or blob binding, and a null value becomes NULL.
 * executeUpdate executes the statement and asks the shared connection for the number of changed
 * rows. Bound values stay in place between executions until reset(true) clears them, and
 * executeQuery is refused.
 */
package oracle.opensync.db.android;

import android.database.sqlite.SQLiteMisuseException;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import oracle.opensync.db.BufferedBlob;
import oracle.opensync.db.DBBlob;
import oracle.opensync.db.DBConnection;
import oracle.opensync.db.DBCursor;
import oracle.opensync.db.DBException;
import oracle.opensync.db.DBStatement;
import oracle.opensync.util.Utils;

class AndroidStatement implements DBStatement {
    private SQLiteStatement stmt;
    private AndroidConnection conn;

    AndroidStatement(AndroidConnection conn, String sql) throws Exception {
        this.conn = conn;
        // Compiling here means SQL errors surface at construction, and
        // AndroidConnection.createStatement wraps them in DBException.
        this.stmt = conn.conn.compileStatement(sql);
    }
    
    public void bindBlob(int i, DBBlob v) throws DBException {
        if (v != null) {
        	BufferedBlob bb = (BufferedBlob) v;
            // Only a BufferedBlob is accepted; its size is narrowed to int before binding the
            // bytes.
            bindBytes(i, bb.array(), 0, (int)bb.size());
        } else {
            stmt.bindNull(i);
        }
    }

    public final void bindBoolean(int i, boolean v) throws DBException {
        // Stored as the integer 1 or 0, which AndroidCursor.getBoolean reads back as nonzero for
        // true.
        stmt.bindLong(i, (v ? 1 : 0));
    }

    public final void bindByte(int i, byte v) throws DBException {
        stmt.bindLong(i, v);
    }

    public final void bindBytes(int i, byte[] v) throws DBException {
    	if (v != null)
    		stmt.bindBlob(i, v);
    	else
    		stmt.bindNull(i);
    }

    public final void bindBytes(int i, byte[] v, int stFr, int len) throws DBException {
        if (v != null) {
            // The whole array is bound as it is. Any other range binds a new len-byte array copied
            // from position stFr, so stFr 2 with len 3 binds v[2] to v[4].
            if ((stFr == 0) && (len == v.length)) {
                bindBytes(i, v);
            } else {
                byte[] tmp = new byte[len];
                Utils.copy(tmp, 0, v, stFr, len);
                bindBytes(i, tmp);
            }
        } else
            stmt.bindNull(i);
    }

    public void bindDate(int i, Date v) throws DBException {
        if (v != null)
            stmt.bindString(i, v.toString());
        else
            stmt.bindNull(i);
    }

    public final void bindDouble(int i, double v) throws DBException {
        stmt.bindDouble(i, v);
    }

    public final void bindFloat(int i, float v) throws DBException {
        // The float is widened to double, so 0.1f is stored as 0.10000000149011612.
        stmt.bindDouble(i, v);
    }

    public final void bindInt(int i, int v) throws DBException {
        stmt.bindLong(i, v);
    }

    public final void bindLong(int i, long v) throws DBException {
        stmt.bindLong(i, v);
    }

    public final void bindShort(int i, short v) throws DBException {
        stmt.bindLong(i, v);
    }

    public void bindString(int i, String v) throws DBException {
        if (v != null)
            stmt.bindString(i, v);
        else
            stmt.bindNull(i);
    }

    public void close() throws DBException {
        if (stmt != null) {
            stmt.close();
            // Setting stmt to null makes a second close do nothing.
            stmt = null;
        }
    }

    public DBCursor executeQuery() throws DBException {
        throw new DBException(new SQLiteMisuseException());
    }

    public int executeUpdate() throws DBException {
        try {
            stmt.execute();
            // Called right after execute so that CHANGES() reports this statement. A statement
            // other than INSERT, UPDATE or DELETE leaves the earlier count unchanged, and that
            // earlier count is what gets returned.
            return conn.getChanges();
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    public final DBConnection getConnection() throws DBException {
        return conn;
    }

    public void reset(boolean clearBindings) throws DBException {
        if (clearBindings) {
            // With false, the values already bound stay in place and are used by the next
            // executeUpdate.
            stmt.clearBindings();
        }
    }
}
