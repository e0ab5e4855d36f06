/*
 * Runs SELECT statements for AndroidConnection. Bind calls fill a 1-based list of text arguments.
 * The first executeQuery passes that list to rawQueryWithFactory with this object as the cursor
 * factory, so newCursor can save the SQLiteQuery and bind NULL where needed. Later executions set
 * the new arguments on the saved cursor, bind NULLs again and requery it. reset deactivates the
 * cursor, and close closes it and empties the argument list.
 */
package oracle.opensync.db.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteMisuseException;
import android.database.sqlite.SQLiteQuery;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Vector;

import oracle.opensync.db.BufferedBlob;
import oracle.opensync.db.DBBlob;
import oracle.opensync.db.DBConnection;
import oracle.opensync.db.DBCursor;
import oracle.opensync.db.DBException;
import oracle.opensync.db.DBStatement;
import oracle.opensync.util.Debug;

/**
 * Runs SELECTs through rawQuery. Every bound value is kept as a string selection argument, so all
 * parameters reach SQLite as text; a null or skipped one reaches it as NULL. One cursor is kept and
 * requeried on later executions.
 */
class AndroidQuery implements DBStatement, SQLiteDatabase.CursorFactory {
    private String sql;
    /**
     * Entry ix-1 holds the value for placeholder ix. A null entry comes either from binding null
     * or from a gap left by binding a higher index first, and bindNulls turns it into SQL NULL.
     */
    private Vector<String> selArgs;
    private SQLiteCursor c;
    /**
     * Set only by newCursor on the first execution, and bindNulls relies on it. This is why
     * executeQuery calls bindNulls only once the cursor exists.
     */
    private SQLiteQuery q;
    
    private AndroidConnection conn;

	AndroidQuery(AndroidConnection conn, String sql) throws Exception {
		this.conn = conn;
		this.sql = sql;
        this.selArgs = new Vector<>(10);
	}
    
    public final void bindBlob(int ix, DBBlob b) throws DBException {
        if (b != null) {
            BufferedBlob bb = (BufferedBlob) b;
            // Only a BufferedBlob is accepted. Its size is narrowed to int and its bytes are then
            // bound as text like any other byte array.
            bindBytes(ix, bb.array(), 0, (int) bb.size());
        } else
            bindBytes(ix, null);
    }

    public final void bindBoolean(int ix, boolean v) throws DBException {
        // Binds the text "true" or "false", whereas AndroidStatement binds 1 or 0.
        bindString(ix, Boolean.toString(v));
    }

    public final void bindByte(int ix, byte v) throws DBException {
        bindString(ix, Byte.toString(v));
    }

    public final void bindBytes(int ix, byte[] v) throws DBException {
        bindBytes(ix, v, 0, (v != null) ? v.length : 0);
    }

    public final void bindBytes(int ix, byte[] v, int off, int len) throws DBException {
        String str = null;
        if (v != null) {
            try {
                // Bytes are decoded as UTF-8, so binary data reaches SQLite as text. With off 2
                // and len 3, only v[2] to v[4] are decoded.
                str = new String(v, off, len, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Debug.raiseError(ex);
            }
        }
        bindString(ix, str);
    }

    public final void bindDate(int ix, Date v) throws DBException {
        // Binds the text that Date.toString produces.
        bindString(ix, (v != null) ? v.toString() : null);
    }

    public final void bindDouble(int ix, double v) throws DBException {
        bindString(ix, Double.toString(v));
    }

    public final void bindFloat(int ix, float v) throws DBException {
        bindString(ix, Float.toString(v));
    }

    public final void bindInt(int ix, int v) throws DBException {
        bindString(ix, Integer.toString(v));
    }

    public final void bindLong(int ix, long v) throws DBException {
        bindString(ix, Long.toString(v));
    }

    public final void bindShort(int ix, short v) throws DBException {
        bindString(ix, Short.toString(v));
    }

    public final void bindString(int ix, String v) throws DBException {
        try {
            // Grows the list with null entries as needed. For example, bindString(3, "x") on an
            // empty list gives [null, null, "x"]. An index of 0 or less makes set throw, and that
            // is wrapped in DBException.
            if (ix > selArgs.size())
                selArgs.setSize(ix);
            selArgs.set(ix - 1, v);
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    public void close() throws DBException {
        if (c != null) {
            c.close();
            c = null;
        }
        // Because c is null afterwards, a later executeQuery builds a new cursor through
        // rawQueryWithFactory.
        selArgs.setSize(0);
    }

    public DBCursor executeQuery() throws DBException {
        try {
            String[] sa = null;
            // With no arguments bound, sa stays null, which rawQuery accepts for SQL without
            // placeholders.
            if (selArgs.size() != 0) {
                sa = selArgs.toArray(new String[selArgs.size()]);
                // The arguments are bound as strings, which may not be null, so a null goes in as
                // "" and bindNulls binds NULL in its place.
                for (int i = 0; i < sa.length; i++)
                    if (sa[i] == null) sa[i] = "";
            }
            if (c == null) {
                // Android calls newCursor on this factory during this call, which saves q and
                // binds NULLs.
                c = (SQLiteCursor) this.conn.conn.rawQueryWithFactory(this, sql, sa, null);
            } else {
                // When sa is null, the cursor keeps the arguments it had from the previous
                // execution.
                if (sa != null) {
                    c.setSelectionArguments(sa);
                    // Runs after the new strings are set, so NULL replaces each "" that stands for
                    // a null argument.
                    bindNulls();
                }
                // requery reports failure by returning false, and that is turned into an exception
                // here.
                if (!c.requery())
                    throw new SQLiteException("requiery() failed for \"" + sql + "\"");
            }
            // Every call wraps the same SQLiteCursor, so an earlier AndroidCursor from this query
            // sees the requeried rows.
            return new AndroidCursor(this, c);
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    /**
     * Called by rawQueryWithFactory once the string arguments are bound; the query is kept so that
     * a requery can bind its nulls too.
     */
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        q = query;
        bindNulls();
        return new SQLiteCursor(driver, editTable, query);
    }

    private void bindNulls() {
        // SQLite parameters start at 1, so selArgs [null, "5"] binds NULL to parameter 1 and
        // leaves parameter 2 as "5".
        for (int i = 0; i < selArgs.size(); i++)
            if (selArgs.get(i) == null) q.bindNull(i + 1);
    }

    public int executeUpdate() throws DBException {
        // A query never runs as an update; this always throws.
        throw new DBException(new SQLiteMisuseException());
    }

    public DBConnection getConnection() throws DBException {
        return conn;
    }

    public void reset(boolean clearBindings) throws DBException {
        // Deactivating keeps the cursor for a later requery. With clearBindings false, the old
        // arguments are used again on the next execution.
        if (c != null)
            c.deactivate();
        if (clearBindings)
            selArgs.setSize(0);
    }
}
