package oracle.opensync.db;

/**
 * A base class for DBConnection implementations.
 */
public abstract class BaseConnection implements DBConnection
{
    /**
     * Begins a database transaction. The transaction is terminated
     * by a call to <code>commit()</code> or <code>rollback()</code>.
     * 
     * @param mode <code>Deferred</code>, <code>Immediate</code>
     *  or <code>Exclusive</code>. <code>Null</code> means <code>Deferred</code>.
     *  
     * @throws DBException if a database access error occurs.
     */
    public void beginTransaction(String mode) throws DBException
    {
        // The mode is concatenated into the SQL as is. A null mode gives a plain BEGIN
        // TRANSACTION, which defaults to deferred.
        executeUpdate("BEGIN " + (mode == null ? "" : mode) + " TRANSACTION");
    }
    
    /**
     * Makes permanent all changes made in the current transaction.
     * 
     * @throws DBException if a database access error occurs.
     */
    public void commit() throws DBException
    {
        executeUpdate("COMMIT");
    }
    
    /**
     * Creates an empty in-memory BufferedBlob.
     * 
     * @return      the new blob.
     * 
     * @throws DBException      on error.
     */
    public DBBlob createBlob()  throws DBException
    {
        // The blob lives only in memory and is not tied to this connection.
        return new BufferedBlob();
    }
    
    /**
     * Executes a statement (such as an insert, update, or delete statement) and 
     * returns a count of the number of rows affected.
     * 
     * @return the number of rows affected.
     * @throws DBException if a database access error occurs.
     */
    public int executeUpdate(String sql) throws DBException
    {
        // Each call goes through the factory, which creates a statement for the SQL and closes it
        // again.
        return DBFactory.getInstance().executeUpdate(this, sql);
    }
    
    /**
     * Cancels the transaction.
     * 
     * @throws DBException if a database access error occurs.
     */
    public void rollback() throws DBException
    {
        // Issues a plain ROLLBACK statement, so a transaction must already be open.
        executeUpdate("ROLLBACK");  
    }
}
