package oracle.opensync.db;

import java.io.InputStream;
import java.io.OutputStream;

import oracle.opensync.util.UtilException;
import oracle.opensync.util.UtilExceptionConstants;

/**
 * The InputStreamBlob is a DBBlob implementation that wraps an InputStream.
 */
public class InputStreamBlob implements DBBlob,UtilExceptionConstants 
{
    /**
     * The stream is handed out as is and is never copied or reset.
     */
    private InputStream is;
    
    /**
     * The InputStreamBlob constructor.
     * @param is the wrapped InputStream.
     */
    public InputStreamBlob(InputStream is)
    {
        this.is = is;
    }

    /**
     * Returns the wrapped InputStream.
     * @return the InputStream.
     */
    public InputStream getInputStream()  throws DBException
    {
        // Every call returns the same stream, so bytes read once are gone for the next caller.
        return is; 
    }
    
    /**
     * Not supported by this Blob.
     * @throws DBException always.
     */
    public OutputStream getOutputStream()  throws DBException 
    {
        // This blob cannot be written to. -10005 marks the unsupported operation.
        throw new DBException(new UtilException(-10005, "InputStreamBlob.getOutputStream()"));
    }
    
    /**
     * Not supported by this Blob.
     * @throws DBException always.
     */
    public long size() throws DBException
    {
        // The length is unknown without consuming the stream.
        throw new DBException(new UtilException(-10005, "InputStreamBlob.size()"));
    }
}
