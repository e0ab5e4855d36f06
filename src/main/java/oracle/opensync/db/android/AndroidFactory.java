/*
 * Opens the SQLite file named by filename. With create true the file is opened or created;
 * otherwise it must already exist and is opened read-write. params is not used. Any failure is
 * wrapped in a DBException, and success returns the handle inside an AndroidConnection.
 */
package oracle.opensync.db.android;

import android.database.sqlite.SQLiteDatabase;

import oracle.opensync.db.DBConnection;
import oracle.opensync.db.DBException;
import oracle.opensync.db.DBFactory;
import oracle.opensync.db.DBParameters;

public class AndroidFactory extends DBFactory {
    public DBConnection getConnection(String filename, DBParameters params, boolean create)
            throws DBException {
        try {
            SQLiteDatabase db = create
                    ? SQLiteDatabase.openOrCreateDatabase(filename, null)
                    : SQLiteDatabase.openDatabase(filename, null, SQLiteDatabase.OPEN_READWRITE);
            return new AndroidConnection(db);
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }
}
