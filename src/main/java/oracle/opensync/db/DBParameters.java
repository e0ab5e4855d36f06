package oracle.opensync.db;

/**
 * User Name and Password parameters to use to establish a Database connection
 * @see DBFactory#getConnection(String, DBParameters, boolean)
 */
public class DBParameters
{
    public String user;
    /**
     * The password is a char array rather than a String.
     */
    public char[] pwd;
}
