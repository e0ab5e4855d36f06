package oracle.opensync.db;

import java.util.Date;

/**
 * The DBStatement is an interface used to submit precompiled SQL statements
 * @see DBConnection#createStatement(String)
 */
public interface DBStatement
{
    /**
     * 
     * Binds a Blob value to a parameter.
     * @param index the parameter index, 1 is the first parameter.
     * @param value the parameter value.
     * @throws DBException on an JDBC error.
     */
    public void bindBlob(int index, DBBlob value) throws DBException;
    
    /**
     * 
     * Binds a Boolean value to a parameter.
     * @param index the parameter index, 1 is the first parameter.
     * @param value the parameter value.
     * @throws DBException on an JDBC error.
     */
    public void bindBoolean(int index, boolean value) throws DBException;
    
    /**
     * 
     * Binds a byte value to a parameter.
     * @param index the parameter index, 1 is the first parameter.
     * @param value the parameter value.
     * @throws DBException on an JDBC error.
     */
    public void bindByte(int index, byte value) throws DBException;
    
    /**
     * 
     * Binds a byte[] value to a parameter.
     * @param index the parameter index, 1 is the first parameter.
     * @param value the parameter value.
     * @throws DBException on an JDBC error.
     */
    public void bindBytes(int index, byte[] value) throws DBException;
    
    /**
     * 
     * Binds a byte[] value range to a parameter.
     * @param index the parameter index, 1 is the first parameter.
     * @param value the parameter value.
     * @param off the range offset.
     * @param len the range length.
     * @throws DBException on an JDBC error.
     */
    public void bindBytes(int index, byte[] value, int off, int len) throws DBException;

    /**
     * Binds a Date value to a parameter.
     * @param index the parameter index, 1 is the first parameter.
     * @param value the parameter value.
     * @throws DBException on an JDBC error.
     */
    public void bindDate(int index, Date value) throws DBException;

    /**
     * Binds an double value to a parameter.
     * @param index the parameter index, 1 is the first parameter.
     * @param value the parameter value.
     * @throws DBException on an JDBC error.
     */
    public void bindDouble(int index, double value) throws DBException;

    /**
     *Binds a float value to a parameter.
     * @param index the parameter index, 1 is the first parameter.
     * @param value the parameter value.
     * @throws DBException on an JDBC error.
     */
    public void bindFloat(int index, float value) throws DBException;

    /**
     *Binds an int value to a parameter.
     * @param index the parameter index, 1 is the first parameter.
     * @param value the parameter value.
     * @throws DBException on an JDBC error.
     */
    public void bindInt(int index, int value) throws DBException;

    /**
     *Binds an long value to a parameter.
     * @param index the parameter index, 1 is the first parameter.
     * @param value the parameter value.
     * @throws DBException on an JDBC error.
     */
    public void bindLong(int index, long value) throws DBException;

    /**
     *Binds an short value to a parameter.
     * @param index the parameter index, 1 is the first parameter.
     * @param value the parameter value.
     * @throws DBException on an JDBC error.
     */
    public void bindShort(int index, short value) throws DBException;

    /**
     * Binds a String value to a parameter.
     * @param index the parameter index, 1 is the first parameter.
     * @param value the parameter value.
     * @throws DBException on an JDBC error.
     */
    public void bindString(int index, String value) throws DBException;

    /**
     * Closes the statement.
     * @throws DBException on error.
     */
    public void close()  throws DBException;

    /**
     * Submits this DBStatement to the database for querying.
     * And returns a DBCursor for this query
     * @throws DBException on an JDBC error.
     */
    public DBCursor executeQuery() throws DBException;

    /**
     * Submits this DBStatement to the database.
     * @return The number of updated rows.
     * @throws DBException on an JDBC error.
     */
    public int executeUpdate() throws DBException;

    /**
     * Returns the connection which is used to create this statement.
     * @return the DBConnection object.
     */
    public DBConnection getConnection() throws DBException;

    /**
     * Resets the statement and possibly binds.
     * @param clearBindings the flag to clear all bind variables.
     * @throws DBException on an JDBC error.
     */
    public void reset(boolean clearBindings) throws DBException;
}
