/*
 * Adapts an Android SQLiteCursor to DBCursor. Callers number columns from 1, the cursor from 0,
 * and every getter wraps a failure in DBException. Date columns hold either "year-month-day
 * hour:minute:second" text with an optional fraction, or a millisecond count as text, and both
 * become a Date. close only deactivates the cursor, because AndroidQuery keeps the same
 * SQLiteCursor and requeries it on its next execution.
 */
package oracle.opensync.db.android;

import android.database.sqlite.SQLiteCursor;

import java.util.Calendar;
import java.util.Date;

import oracle.opensync.db.BufferedBlob;
import oracle.opensync.db.DBBlob;
import oracle.opensync.db.DBCursor;
import oracle.opensync.db.DBException;
import oracle.opensync.db.DBStatement;

class AndroidCursor implements DBCursor {
    private DBStatement stmt;
    private SQLiteCursor rs;
   
    AndroidCursor(DBStatement stmt, SQLiteCursor rs) {
        this.stmt = stmt;
        this.rs = rs;
    }

    public void close() throws DBException {
        try {
            // The cursor is not closed here, so its AndroidQuery can still requery it; the query
            // closes it in its own close.
            rs.deactivate();
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    public DBBlob getBlob(int column) throws DBException {
        try {
            // Callers ask for column 1 to read cursor index 0. A SQL NULL returns null rather than
            // an empty blob.
            byte[] bytes = rs.getBlob(column - 1);
            return (bytes != null) ? new BufferedBlob(bytes) : null;
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    public boolean getBoolean(int col) throws DBException {
        try {
            // Any nonzero value counts as true, so a stored 1 or -1 both read as true.
            return rs.getShort(col - 1) != 0;
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    public byte getByte(int col) throws DBException {
        try {
            // The narrowing cast keeps only the low 8 bits, so a stored 300 comes back as 44.
            return (byte) rs.getInt(col - 1);
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    public byte[] getBytes(int col) throws DBException {
        try {
            return rs.getBlob(col - 1);
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    private static Date getDate(long time) throws DBException {
        return new Date(time);
    }

    private static Date getDate(String dateStr) throws DBException {
        // The five separators are expected in this order, and date[0..4] are filled from the field
        // in front of each one. date[5] holds the seconds, read up to a '.' or to the end of the
        // text.
        char[] seps = {'-', '-', ' ', ':', ':'};
        int[] date = new int[seps.length + 1];

        for (int i = 0, idx = 0; i < seps.length; i++) {
            // parse the date part
            int next = parseNextDateIdx(dateStr, idx, seps[i]);
            date[i] = Integer.parseInt(dateStr.substring(idx, next));
            // Moves past the separator so the next field starts on its first digit.
            idx = next + 1;

            // seconds, up to an optional fraction part
            if (i == seps.length - 1) {
                // Any fraction after the seconds is dropped, and milliseconds are set to 0 below.
                next = dateStr.indexOf('.', idx);
                if (next < 0)
                    next = dateStr.length();
                date[i + 1] = Integer.parseInt(dateStr.substring(idx, next));
            }
        }

        // set values in a local calendar to get the date
        Calendar dt = Calendar.getInstance();
        dt.set(Calendar.YEAR, date[0]);
        // Calendar months are zero-based
        dt.set(Calendar.MONTH, date[1] - 1);
        dt.set(Calendar.DATE, date[2]);
        dt.set(Calendar.HOUR_OF_DAY, date[3]);
        dt.set(Calendar.MINUTE, date[4]);
        dt.set(Calendar.SECOND, date[5]);
        dt.set(Calendar.MILLISECOND, 0);

        return dt.getTime();
    }

    private static int parseNextDateIdx(String str, int idx, char delim)
            throws IllegalArgumentException {
        int next = str.indexOf(delim, idx);
        // A missing separator (-1) throws an IllegalArgumentException, and getDate(int) wraps it
        // in DBException. Integer.parseInt failures on a field are wrapped in the same way.
        if (next >= 1)
            return next;
        else {
            throw new IllegalArgumentException("Date Format unrecognized:: " + str);
        }
    }

    public Date getDate(int col) throws DBException {
        try {
            String timeStr = rs.getString(col - 1);
            if (timeStr == null) {
                return null;
            } else if (timeStr.indexOf(' ') > 0) {
                return getDate(timeStr);
            } else {
                long time = Long.parseLong(timeStr);
                return getDate(time);
            }
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    public double getDouble(int col) throws DBException {
        try {
            return rs.getDouble(col - 1);
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    public float getFloat(int col) throws DBException {
        try {
            return rs.getFloat(col - 1);
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    public int getInt(int col) throws DBException {
        try {
            return rs.getInt(col - 1);
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    public long getLong(int col) throws DBException {
        try {
            return rs.getLong(col - 1);
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    public short getShort(int col) throws DBException {
        try {
            return rs.getShort(col - 1);
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    /**
     * Returns the statement passed to the constructor, which is the AndroidQuery that produced
     * this cursor.
     */
    public DBStatement getStatement() throws DBException {
        return stmt;
    }

    public String getString(int col) throws DBException {
        try {
            return rs.getString(col - 1);
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }

    public boolean next() throws DBException {
        try {
            // Returns false once the cursor moves past the last row. On a fresh cursor the first
            // call lands on the first row.
            return rs.moveToNext();
        } catch (Exception ex) {
            throw new DBException(ex);
        }
    }
}
