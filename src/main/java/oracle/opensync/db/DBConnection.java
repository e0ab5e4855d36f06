package oracle.opensync.db;

/**
 * The DBConnection is an interface to a connection to a specific database.
 * @see DBFactory#getConnection(String)
 * @see DBFactory#getConnection(String, DBParameters, boolean)
 */
public interface DBConnection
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
    public void beginTransaction(String mode) throws DBException;

    /**
     * Releases the connection's database resources.
     * 
     * @throws DBException if a database access error occurs
     */
    public void close() throws DBException;

    /**
     * Makes permanent all changes made in the current transaction.
     * 
     * @throws DBException if a database access error occurs.
     */
    public void commit() throws DBException;
    
    /**
     * Creates an instance of Blob to support a large binary object.
     * 
     * @throws DBException if a problem occurs.
     */
    public DBBlob createBlob()  throws DBException;
    
    /**
     * Creates a DBStatement object for sending parameterized SQL statements to the database.
     * 
     * @param sql the parameterized SQL statement.
     * @return the DBStatement.
     * @throws DBException on error.
     */
    public DBStatement createStatement(String sql) throws DBException;
    
    /**
     * Cancels the transaction.
     * 
     * @throws DBException if a database access error occurs.
     */
    public void rollback() throws DBException;  
}
