package oracle.opensync.db;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The DBBlob is an interface to access a Blob field value.
 * @see DBCursor#getBlob(int col)
 */
public interface DBBlob
{
    /**
     * Returns a byte stream containing the Blob value.
     * @return the byte stream containing the Blob value.
     */
    public InputStream getInputStream() throws DBException;
    
    /**
     * Returns a stream which can be used to write the Blob contents.
     * @return OutputStream which can be used to write the Blob contents.
     */
    public OutputStream getOutputStream() throws DBException;
    
    /**
     * Returns the number of bytes in the Blob
     * @return the number of bytes in the Blob
     */
    public long size() throws DBException;
}
