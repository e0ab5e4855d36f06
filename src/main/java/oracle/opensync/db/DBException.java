package oracle.opensync.db;

import oracle.opensync.util.UtilException;

/**
 * Wrapper for exceptions thrown by the database class.
 * @see UtilException
 * @see Exception
 */
public class DBException extends UtilException
{ 
    /**
     * The constructor with an underlying cause exception such as NullPointerException
     * @param cause the exception that caused this exception to be thrown.
     */
    public DBException(Throwable cause)
    {
        // Every wrapped cause gets this one error code. The original exception stays reachable
        // through getCause().
        super (-10112);
        
        initCause(cause);
    }
    
    /**
     * The constructor with a given error or status code
     * @param errorCode the error or status code.
     */
    public DBException(int errorCode)
    {
        // Use this when there is a status code but no underlying exception.
        super (errorCode);
    }
}
