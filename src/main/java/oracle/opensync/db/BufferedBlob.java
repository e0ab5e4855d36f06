package oracle.opensync.db;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.opensync.util.ByteBuffer;
import oracle.opensync.util.ByteBufferOutputStream;

/**
 * The BufferedBlob is a DBBlob implementation to access an in-memory byte array.
 */
public class BufferedBlob implements DBBlob
{
    /**
     * This is package-visible and shared by every stream this blob hands out.
     */
    ByteBuffer buf;
    
    /**
     * The BufferedBlob constructor.
     */
    public BufferedBlob()
    {
        buf = new ByteBuffer();
    }
    
    /**
     * The constructor
     * @param capacity the initial buffer capacity.
     */
    public BufferedBlob(int capacity)
    {
        buf = new ByteBuffer(capacity);
    }

    /**
     * The constructor
     * @param array the contents of the buffer
     */
    public BufferedBlob(byte[] array)
    {
        buf = new ByteBuffer(array);
    }
    
    /**
     * Returns the underlying byte array.
     * @return the underlying byte array
     */
    public byte[] array()
    {
        // The backing array can be longer than size(). Only the first size() bytes are content.
        return buf.array();
    }

    /**
     * Returns the underlying ByteBuffer
     * @return the underlying ByteBuffer
     */
    public ByteBuffer getBuf()
    {
        return buf;
    }

    /**
     * Returns an InputStream over the bytes of this Blob.
     * @return the InputStream.
     */
    public InputStream getInputStream()  throws DBException
    {
        // Reads are bounded by buf.size(), not by the array length, so unused capacity is never
        // returned.
        return new ByteArrayInputStream(buf.array(), 0, buf.size()); 
    }
    
    /**
     * Returns an OutputStream writing into this Blob.
     * @return the OutputStream.
     */
    public OutputStream getOutputStream()  throws DBException 
    {
        // Writes go into the same buffer, so a later getInputStream() or size() sees them.
        return new ByteBufferOutputStream(buf);
    }
    
    /**
     * Returns the number of bytes in the Blob
     * @return the number of bytes in the Blob
     */
    public long size() throws DBException
    {
        return buf.size();
    }
}
