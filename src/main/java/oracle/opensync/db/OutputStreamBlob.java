package oracle.opensync.db;

import java.io.InputStream;
import java.io.OutputStream;

import oracle.opensync.util.UtilException;
import oracle.opensync.util.UtilExceptionConstants;

/**
 * The OutputStreamBlob is a DBBlob implementation that wraps an OutputStream.
 */
public class OutputStreamBlob implements DBBlob,UtilExceptionConstants 
{
    /**
     * The stream is handed out as is and is never copied.
     */
    private OutputStream os;
    
    /**
     * The OutputStreamBlob constructor.
     * @param os the wrapped OutputStream.
     */
    public OutputStreamBlob(OutputStream os)
    {
        this.os = os;
    }

    /**
     * Not supported by this Blob.
     * @throws DBException always.
     */
    public InputStream getInputStream()  throws DBException
    {
        // This blob can only be written to. -10005 marks the unsupported operation.
        throw new DBException(new UtilException(-10005, "OutputStreamBlob.getInputStream()"));
    }
    
    /**
     * Returns the wrapped OutputStream.
     * @return the OutputStream.
     */
    public OutputStream getOutputStream()  throws DBException 
    {
        // Every call returns the same stream, so successive writers append to one another.
        return os;
    }
    
    /**
     * Not supported by this Blob.
     * @throws DBException always.
     */
    public long size() throws DBException
    {
        // The size cannot be known from an output stream.
        throw new DBException(new UtilException(-10005, "OutputStreamBlob.size()"));
    }
}
