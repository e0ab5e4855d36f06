/*
 * Adapts a DBBlob to the plugin Blob interface: getInputStream, getOutputStream and size forward
 * to the wrapped blob and rethrow any DBException wrapped in a PluginException.
 */
package oracle.opensync.db;

import java.io.InputStream;
import java.io.OutputStream;

import oracle.opensync.osp.Blob;
import oracle.opensync.osp.PluginException;

/**
 * Translates oracle.opensync.db.DBBlob to oracle.opensync.osp.Blob
 */
public class PluginBlob implements Blob
{
    /**
     * Set once in the constructor; a null fails only when a stream or the size is asked for, with
     * a NullPointerException that is not wrapped.
     */
    private DBBlob blob;
    
    /**
     * The constructor
     * @param blob the blob object to use.
     */
    public PluginBlob(DBBlob blob)
    {
        this.blob = blob;
    }
    
    public DBBlob getBlob()
    {
        return blob;
    }

    public InputStream getInputStream() throws PluginException
    {
        try
        {
            return blob.getInputStream();
        }
        catch(DBException ex)
        {
            throw new PluginException(ex);
        }
    }
    
    public OutputStream getOutputStream() throws PluginException
    {
        try
        {
            return blob.getOutputStream();
        }
        catch(DBException ex)
        {
            throw new PluginException(ex);
        }
    }

    public long size() throws PluginException
    {
        try
        {
            return blob.size();
        }
        catch(DBException ex)
        {
            throw new PluginException(ex);
        }
    }
}
