/*
 * Abstract stream connection in which subclasses must supply the input and output streams. Every
 * other operation defaults to a no-op or to a value meaning unknown or unsupported: -1 for lengths
 * and the write offset, null for headers, and false for the resume and supports checks.
 */
package oracle.opensync.util;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class Transport {
    public abstract InputStream openInputStream() throws Exception;
    public abstract OutputStream openOutputStream() throws Exception;
    public void cancel() throws Exception {
    }
    public void close() throws Exception {
    }
    public long getContentLength() throws Exception {
        return -1;
    }
    public String getHeader(String key) throws Exception {
        return null;
    }
    public void reset() throws Exception {
    }
    public void setContentLength(long len) throws Exception {
    }
    public void setHeader(String key,String value) throws Exception {
    }
    public void setTimeout(long timeout) throws Exception {
    }
    /**
     * Callers can test these flags before relying on the matching setters, which by default
     * silently do nothing.
     */
    public boolean supportsContentLength() {
        return false;
    }
    public boolean supportsHeaders() {
        return false;
    }    
    public boolean resumeRead(long offset) throws Exception {
        return false;
    }
    public long resumeWrite() throws Exception {
        return -1;
    }
    public boolean supportsResume() {
        return false;
    }
}
