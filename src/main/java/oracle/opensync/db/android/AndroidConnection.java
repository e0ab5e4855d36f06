/*
 * Wraps an open SQLiteDatabase and hands out statements for it. SQL that begins with SELECT, in
 * any letter case, becomes an AndroidQuery; all other SQL becomes an AndroidStatement. One
 * compiled "SELECT CHANGES()" statement is shared by every AndroidStatement so it can report the
 * rows affected, and close releases it before closing the database.
 */
package oracle.opensync.db.android;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import oracle.opensync.db.BaseConnection;
import oracle.opensync.db.DBException;
import oracle.opensync.db.DBStatement;

class AndroidConnection extends BaseConnection {
    /**
     * Package-private because AndroidQuery and AndroidStatement reach the database directly
     * through conn.conn.
     */
    SQLiteDatabase conn;
    SQLiteStatement chStmt;

    AndroidConnection(SQLiteDatabase conn) {
        this.conn = conn;
    }

    public void close() throws DBException {
        try {
            if (chStmt != null) {
                chStmt.close();
                chStmt = null;
            }
            conn.close();
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }
    
    public DBStatement createStatement(String sql) throws DBException {
        try {
            // Compares only the first six characters, ignoring case. "select * from t" becomes a
            // query, while text with leading spaces or starting with "WITH" becomes an update
            // statement.
            if (sql.regionMatches(true, 0, "SELECT", 0, 6))
                return new AndroidQuery(this, sql);
            else
                return new AndroidStatement(this, sql);
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    /**
     * Compiled on first use and reused afterwards. CHANGES() counts the rows touched by the most
     * recent INSERT, UPDATE or DELETE on this database, so call it right after the execute it
     * reports on.
     */
    int getChanges() throws Exception {
        if (chStmt == null)
            chStmt = conn.compileStatement("SELECT CHANGES()");
        return (int) chStmt.simpleQueryForLong();
    }
}
