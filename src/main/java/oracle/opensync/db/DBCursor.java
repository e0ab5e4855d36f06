package oracle.opensync.db;

import java.util.Date;

/**
 * The DBCursor is an interface for a forward-only cursor on a result set from a query.
 * The next() method makes the current cursor to be a new row.
 * @see DBStatement#executeQuery()
 */
public interface DBCursor
{   
    /**
     * Closes the cursor.
     * @throws DBException on error.
     */
    public void close()  throws DBException;

    /**
     * Returns the desired column field value as a DBBlob.
     * @param index the column index, 1 is the first column.
     * @return the Blob value.
     * @throws DBException on an JDBC error.
     */
    public DBBlob getBlob(int index)  throws DBException;
    
    /**
     * Returns the desired column field value as a boolean.
     * @param index the column index, 1 is the first column.
     * @return the boolean value.
     * @throws DBException on an JDBC error.
     */
    public boolean getBoolean(int index)  throws DBException;

    /**
     * Returns the desired column field value as a byte.
     * @param index the column index, 1 is the first column.
     * @return the byte value.
     * @throws DBException on an JDBC error.
     */
    public byte getByte(int index)  throws DBException;

    /**
     * Returns the desired column field value as a byte array.
     * @param index the column index, 1 is the first column.
     * @return the bytes in the column field.
     * @throws DBException on an JDBC error.
     */
    public byte[] getBytes(int index)  throws DBException;
        
    /**
     * Returns the desired column field value as a Date.
     * @param index the column index, 1 is the first column.
     * @return the Date value.
     * @throws DBException on an JDBC error.
     */
    public Date getDate(int index)  throws DBException;

    /**
     * Returns the desired column field value as a double.
     * @param index the column index, 1 is the first column.
     * @return the double value.
     * @throws DBException on an JDBC error.
     */
    public double getDouble(int index)  throws DBException;

    /**
     * Returns the desired column field value as a float.
     * @param index the column index, 1 is the first column.
     * @return the float value.
     * @throws DBException on an JDBC error.
     */
    public float getFloat(int index)  throws DBException;

    /**
     * Returns the desired column field value as an int.
     * @param index the column index, 1 is the first column.
     * @return the int value.
     * @throws DBException on an JDBC error.
     */
    public int getInt(int index)  throws DBException;

    /**
     * Returns the desired column field value as an long.
     * @param index the column index, 1 is the first column.
     * @return the long value.
     * @throws DBException on an JDBC error.
     */
    public long getLong(int index)  throws DBException;

    /**
     * Returns the desired column field value as a short.
     * @param index the column index, 1 is the first column.
     * @return the short value.
     * @throws DBException on an JDBC error.
     */
    public short getShort(int index)  throws DBException;

    /**
     * Returns the desired column field value as a String.
     * @param index the column index, 1 is the first column.
     * @return the String value.
     * @throws DBException on an JDBC error.
     */
    public String getString(int index)  throws DBException;

    /**
     * Returns the statement from which this cursor was opened
     * @return the statement.
     * @throws DBException on an JDBC error.
     */
    public DBStatement getStatement()  throws DBException;

    /**
     * Positions the cursor on next row.
     * @return true if there is a next row and false otherwise.
     * @throws DBException on an JDBC error.
     */
    public boolean next()  throws DBException;
}
