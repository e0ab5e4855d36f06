/*
 * Abstract HTTP connection. Subclasses supply header access, streams, request method and response
 * status. This base class derives integer Content-Length reading and writing from the string
 * header methods, and makes setTimeout a no-op by default.
 */
package oracle.opensync.util;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class HttpConnection implements HttpConstants {
    public abstract void close() throws Exception;
    public abstract void enableChunked() throws Exception;
    public int getContentLength() throws Exception {
        return this.getHeaderInt("Content-Length");
    }
    public abstract String getHeader(String key) throws Exception;
    public int getHeaderInt(String key) throws Exception {
        // If the header value is null or not a decimal integer, Integer.parseInt throws
        // NumberFormatException.
        return Integer.parseInt(this.getHeader(key));
    }
    public abstract int getResponseCode() throws Exception;
    public abstract String getResponseMessage() throws Exception;
    public abstract InputStream openInputStream() throws Exception;
    public abstract OutputStream openOutputStream() throws Exception;
    public void setContentLength(int len) throws Exception {
        this.setHeader("Content-Length", len);
    }
    public void setHeader(String key, int value) throws Exception {
        // Routes numeric headers through the single string setter that subclasses implement.
        this.setHeader(key, Integer.toString(value));
    }
    public abstract void setHeader(String key, String value) throws Exception;
    public abstract void setMethod(String method) throws Exception;
    public void setTimeout(int millis) throws Exception {
        // does nothing by default.
    }
}
