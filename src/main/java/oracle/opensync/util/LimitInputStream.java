/*
 * Wraps an input stream and caps the bytes that can be read or skipped at limit, which each read
 * and skip lowers. At zero, reads report end of stream and skip returns 0. The one-argument
 * constructor leaves limit at 0, so nothing is readable until setLimit is called.
 */
package oracle.opensync.util;

import java.io.IOException;
import java.io.InputStream;

public class LimitInputStream extends InputStream implements UtilExceptionConstants {
    private InputStream in;
    private long limit;

    public LimitInputStream(InputStream in) {
        this.in = in;
    }

    public LimitInputStream(InputStream in, long limit) {
        this.in = in;
        this.limit = limit;
    }

    public int available() throws IOException {
        // The cap on available keeps it from exceeding the remaining limit.
        return Math.min(this.in.available(), (int)this.limit);
    }

    public void close() throws IOException {
        this.in.close();
    }

    public long limit() {
        return this.limit;
    }

    public int read() throws IOException {
        if (this.limit == 0) {
            return -1;
        }
        int retVal = this.in.read();
        --this.limit;
        return retVal;
    }

    public int read(byte[] buff) throws IOException {
        return this.read(buff, 0, buff.length);
    }

    public int read(byte[] buff, int off, int length) throws IOException {
        if (this.limit == 0) {
            return -1;
        }
        // Clips the request to what remains. For example, limit 100 with length 4096 reads at most
        // 100 bytes.
        length = Math.min(length, (int)this.limit);
        int numRead = this.in.read(buff, off, length);
        // A -1 result leaves limit unchanged.
        if (numRead != -1) {
            this.limit -= numRead;
        }
        return numRead;
    }

    public void setLimit(long limit) throws IOException {
        if (limit < 0) {
            // Stream methods may only throw IOException, so the UtilException text is carried in
            // one.
            throw new IOException(new UtilException(-10003, "LimitInputStream.setLimit").getMessage());
        }
        this.limit = limit;
    }

    public long skip(long n) throws IOException {
        if (this.limit == 0) {
            return 0;
        }
        // The skip is capped by the remaining limit; a non-positive result leaves limit unchanged.
        long skipped = this.in.skip(Math.min((int)n, this.limit));
        if (skipped > 0) {
            this.limit -= skipped;
        }
        return skipped;
    }
}
