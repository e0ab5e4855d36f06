package oracle.opensync.db;

import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.UtilExceptionConstants;

/**
 * A static to return the appropriate platform-specific DBFactory
 */
public abstract class DBFactory implements UtilExceptionConstants
{
    /**
     * The cached factory, created on the first getInstance() call or set through setDBFactory. It
     * is shared by all callers.
     */
    private static DBFactory dbf;
    
    /**
     * Returns the DBFactory instance.
     * @return the DBFactory instance.
     * @throws DBException   on failure.
     */
    public static DBFactory getInstance() throws DBException
    {
        try
        {
            if(dbf == null)
            {
                String platform = PlatformFactory.getPlatformName();
                // A null platform name is reported as an exception, which the catch below wraps.
                if(platform == null)
                    throw new Exception("Unrecognized Platform: " + platform);
                // The implementation is picked by platform name: RIM, ANDROID, or SQLite over JDBC
                // for anything else. It is loaded by name, so only the chosen class has to be
                // present at run time.
                if(platform.equals("RIM"))
                {
                    // Instantiate the RIM DBFactory
                    dbf = (DBFactory) Class.forName("oracle.opensync.db.rim.RIMFactory").newInstance();
                }
                else if(platform.equals("ANDROID"))
                {
                    // Instantiate the Android DBFactory
                    dbf = (DBFactory) Class.forName("oracle.opensync.db.android.AndroidFactory").newInstance();
                }
                else
                {
                    // Instantiate the JDBC DBFactory
                    dbf = (DBFactory) Class.forName("oracle.opensync.db.jdbc.sqlite.SqliteJDBCFactory").newInstance();
                }
            }
            return dbf;
        }
        catch(Exception ex)
        {
            // Any failure, including a missing or non-instantiable class, is rethrown as a
            // DBException with error code -10112.
            throw new DBException(ex);
        }
    }

    /**
     * Sets the DBFactory instance.
     * @param dbFactory the DBFactory instance.
     */
    public static void setDBFactory(DBFactory dbFactory)
    {
        // Replaces the cached factory. Passing null makes the next getInstance() pick one by
        // platform again.
        dbf = dbFactory;
    }
    
    /**
     * Executes an update SQL statement.
     * @param conn the DBConnection.
     * @param sql the parameterized SQL statement.
     * @throws DBException   on failure.
     */
    public int executeUpdate(DBConnection conn, String sql) throws DBException
    {
        // The statement is closed in finally, even when executeUpdate throws.
        DBStatement stmt = conn.createStatement(sql);
        try
        {
            return stmt.executeUpdate();
        }
        finally
        {
            stmt.close();
        }
    }
    
    /**
     * Returns a DBConnection for a given connection.
     * The factory must support this interface
     * @param shared the connection that can be shared.
     * @return the connection to the database.
     * @throws DBException   on failure.
     */
    public DBConnection getConnection(Object shared)  throws DBException
    {
        // By default sharing is unsupported. Subclasses that accept a shared connection override
        // this.
        throw new DBException(new Exception(getClass().getName() + " does not support connection sharing"));
    }
    
    /**
     * Returns a DBConnection for a given database uri with no credentials.
     * @param uri the database URI.
     * @return the connection to the database.
     * @throws DBException   on failure.
     */
    public DBConnection getConnection(String uri)  throws DBException
    {
        // Uses no credentials and allows the database to be created.
        return getConnection(uri, null, true);
    }
    
    /**
     * Returns a DBConnection for a given database uri.
     * @param uri the database URI.
     * @param pars the user and password.
     * @param create true if the database can be created.
     * @return the connection to the database.
     * @throws DBException   on failure.
     */
    public abstract DBConnection getConnection(String uri, DBParameters pars, boolean create)  throws DBException;

    /**
     * Returns the connection's internal object.
     * @param conn the connection.
     * @return the internal object.
     * @throws DBException   on failure.
     */
    public Object getInternal(DBConnection conn)  throws DBException
    {
        throw new DBException(new Exception("Internal connection not supported"));
    }
    
    /**
     * Loads any platform specific database driver class.
     * @param driver the driver class.
     * @throws DBException   on failure.
     */
    public void loadDriver(String driver)  throws DBException
    {
        try
        {
            // Class.forName loads and initializes the class, which is how JDBC drivers register
            // themselves.
            Class.forName(driver);
        }
        catch(Exception ex)
        {
            throw new DBException(ex);
        }
    }
}
