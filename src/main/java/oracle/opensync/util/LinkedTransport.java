/*
 * Base for transports that wrap another transport. Every method forwards unchanged to the wrapped
 * instance, so a subclass overrides only what it changes. FileTransport, for example, replaces the
 * stream and content-length methods but keeps the resume calls forwarding.
 */
package oracle.opensync.util;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class LinkedTransport extends Transport {
    /**
     * Protected so subclasses can drive the wrapped transport directly, as FileTransport does for
     * its own copies.
     */
    protected Transport in;

    protected LinkedTransport(Transport in) {
        this.in = in;
    }

    public void cancel() throws Exception {
        in.cancel();
    }

    public void close() throws Exception {
        in.close();
    }

    public long getContentLength() throws Exception {
        return in.getContentLength();
    }

    public String getHeader(String key) throws Exception {
        return in.getHeader(key);
    }

    public InputStream openInputStream() throws Exception {
        return in.openInputStream();
    }

    public OutputStream openOutputStream() throws Exception {
        return in.openOutputStream();
    }

    public void reset() throws Exception {
        in.reset();
    }

    public boolean resumeRead(long offset) throws Exception {
        return in.resumeRead(offset);
    }

    public long resumeWrite() throws Exception {
        return in.resumeWrite();
    }

    public void setContentLength(long len) throws Exception {
        in.setContentLength(len);
    }

    public void setHeader(String key, String value) throws Exception {
        in.setHeader(key, value);
    }

    public void setTimeout(long millis) throws Exception {
        in.setTimeout(millis);
    }

    public boolean supportsContentLength() {
        return in.supportsContentLength();
    }

    public boolean supportsHeaders() {
        return in.supportsHeaders();
    }

    public boolean supportsResume() {
        return in.supportsResume();
    }
}
