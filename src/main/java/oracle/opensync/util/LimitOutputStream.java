/*
 * Wraps an output stream and caps the bytes that can be written at limit, which each write lowers.
 * A write that does not fit throws IOException and passes nothing through. The one-argument
 * constructor leaves limit at 0, so every write fails until setLimit is called.
 */
package oracle.opensync.util;

import java.io.IOException;
import java.io.OutputStream;

public class LimitOutputStream extends OutputStream implements UtilExceptionConstants {
    private OutputStream out;
    private long limit;

    public LimitOutputStream(OutputStream out) {
        this.out = out;
    }

    public LimitOutputStream(OutputStream out, long limit) {
        this.out = out;
        this.limit = limit;
    }

    public void close() throws IOException {
        // Flushes before closing so buffered bytes in the wrapped stream reach their target.
        this.out.flush();
        this.out.close();
    }

    public void flush() throws IOException {
        this.out.flush();
    }

    public long limit() {
        return this.limit;
    }

    public void setLimit(long limit) throws IOException {
        if (limit < 0) {
            throw new IOException(new UtilException(-10003, "LimitOutputStream.setLimit").getMessage());
        }
        this.limit = limit;
    }

    public void write(int b) throws IOException {
        if (this.limit == 0) {
            // The argument is the overflow count, 1 for a single byte.
            throw new IOException(new UtilException(-10111, new Integer(1)).getMessage());
        }
        this.out.write(b);
        --this.limit;
    }

    public void write(byte[] buff) throws IOException {
        this.write(buff, 0, buff.length);
    }

    public void write(byte[] buff, int off, int length) throws IOException {
        // The whole block is rejected rather than partly written, and the exception carries the
        // overflow. For example, limit 10 with length 16 reports 6.
        if (this.limit < length) {
            throw new IOException(new UtilException(-10111, new Integer(length - (int)this.limit)).getMessage());
        }
        this.out.write(buff, off, length);
        this.limit -= length;
    }
}
