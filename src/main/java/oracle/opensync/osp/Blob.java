package oracle.opensync.osp;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Binary large object. <br/>
 * Provides input and output streams for data I/O and returns the length of data.
 */
public interface Blob {
  public InputStream getInputStream() throws PluginException;
  public OutputStream getOutputStream() throws PluginException;
  /**
   * Length is a long, so sizes above Integer.MAX_VALUE bytes can be reported.
   */
  public long size() throws PluginException;
}
