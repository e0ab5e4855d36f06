/*
 * Stages a request and its response in two local files around a wrapped transport. A caller writes
 * the request through openOutputStream into the out file. openInputStream then sends that file to
 * the wrapped transport's output stream, copies the wrapped transport's input stream into the in
 * file, and returns a buffered stream over the in file. When the wrapped transport supports
 * resume, each copy is retried after a failure from the byte offset kept in off. Both copies share
 * one lazily allocated buffer and check the cancel flag before each chunk.
 */
package oracle.opensync.util;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTransport extends LinkedTransport implements UtilExceptionConstants {
    /**
     * Size of the shared copy buffer used in both directions.
     */
    private static final int CHUNK = 4096;
    /**
     * Message of the EOFException that writeFile throws itself, so its catch block can tell that
     * marker apart from a real failure.
     */
    static final String RESUME_WRITE_BREAK = "RESUME_WRITE_BREAK";
    /**
     * Bytes already moved in the current direction. readFile counts bytes saved to the in file;
     * writeFile takes the value from resumeWrite.
     */
    private long off;

    private String outFile;
    private String inFile;
    private byte[] buf;
    /**
     * Read by chkCancel before every chunk and skip step; volatile so a change made on another
     * thread is seen by a running copy loop.
     */
    private volatile boolean isCanceled;

    /**
     * Passes null names so both files get default paths under the OpenSync home.
     */
    public FileTransport(Transport in) throws Exception {
        this(in, null, null);
    }

    public FileTransport(Transport in,
                         String outFile,
                         String inFile) throws Exception {
        super(in);
        this.outFile = outFile;
        this.inFile = inFile;
        Files files = PlatformFactory.getInstance().getFiles();
        // The default names are this object's toString() plus ".out" or ".in", placed in the
        // OpenSync home directory.
        if (this.outFile == null) {
            this.outFile = files.makePath(files.getOpenSyncHome(),
                                          this.toString() + ".out");
        }
        if (this.inFile == null) {
            this.inFile = files.makePath(files.getOpenSyncHome(),
                                         this.toString() + ".in");
        }
    }

    /**
     * @throws UtilException if the operation was canceled.
     */
    private void chkCancel() throws UtilException {
        if (this.isCanceled) {
            // Thrown from inside the copy loops, so a cancel ends the copy the same way an I/O
            // failure does.
            throw new UtilException(-10101);
        }
    }

    private void readFile() throws Exception {
        // Starting at zero makes the first attempt truncate the in file, because readFileImp
        // appends only when off is nonzero.
        this.off = 0;
        // Without resume support, any failure reaches the caller directly.
        if (!this.in.supportsResume()) {
            this.readFileImp();
            return;
        }
        for (;;) {
            try {
                this.readFileImp();
                return;
            } catch (Exception e) {
                // On failure the wrapped transport is asked to resume at off, the count of bytes
                // already saved; if it declines, the original exception is rethrown, otherwise the
                // loop tries again.
                if (!this.in.resumeRead(this.off)) {
                    throw e;
                }
            }
        }
    }

    private void readFileImp() throws Exception {
        Files files = PlatformFactory.getInstance().getFiles();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = this.in.openInputStream();
            // A retry appends, so saved bytes are kept. For example, after 8192 bytes are saved,
            // the retry writes from byte 8192 on.
            out = files.getOutputStream(this.inFile, this.off != 0);
            if (this.buf == null) {
                this.buf = new byte[CHUNK];
            }
            for (;;) {
                this.chkCancel();
                int numRead = in.read(this.buf);
                if (numRead == -1) {
                    break;
                }
                out.write(this.buf, 0, numRead);
                // off grows only after the bytes are written, so it matches the in file's length.
                this.off += numRead;
            }
            out.flush();
            // Closing and nulling on the success path keeps the finally block from closing twice;
            // the finally block only handles streams left open by a failure.
            in.close();
            in = null;
            out.close();
            out = null;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * This method will keep skipping until either "count" has been fully
     * skipped or an EOF condition has occurred.  If an EOF condition has
     * occurred during the skip, it will throw an EOFException.
     *
     * @param in The input stream to skip.
     * @param count The number of bytes to skip.
     * @throws Exception If an I/O exception occurred during the skip
     *          or if an EOF condition occurred during the "skip".
     */
    private void skipFully(InputStream in, long count) throws Exception {
        // skip may return 0 before EOF, so a single read tells EOF from a stalled skip. For
        // example, with count 10, a skip of 0 and a successful read leave count at 9.
        while (count != 0) {
            this.chkCancel();
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() == -1) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    private void writeFile() throws Exception {
        // The out file's size is measured once and bounds every resume attempt.
        long length = PlatformFactory.getInstance().getFiles()
            .size(this.outFile);
        this.off = 0;
        if (!this.in.supportsResume()) {
            // Not resumable: the whole file is announced and sent in one attempt.
            this.in.setContentLength(length);
            this.writeFileImp(false);
            return;
        }
        boolean done;
        for (;;) {
            try {
                // Once the resume offset reaches the file length, writeFileImp only opens and
                // closes the output without sending data.
                done = this.off >= length;
                // Announces only the bytes still to send. For example, length 10000 and off 4096
                // give 5904.
                this.in.setContentLength(length - this.off);
                this.writeFileImp(done);
                if (!done) { // let the transport decide through resumeWrite whether to go on.
                    throw new EOFException(RESUME_WRITE_BREAK);
                }
                return;
            } catch (Exception e) { // a negative offset means the write cannot be resumed.
                // resumeWrite is consulted after any exception, including the marker. A result of
                // -1 after the marker ends writeFile normally. Any other negative value rethrows.
                // A nonnegative offset loops again and sends from there; for example, 4096 skips
                // the first 4096 bytes of the out file.
                this.off = this.in.resumeWrite();
                if (this.off == -1 && e instanceof EOFException &&
                    RESUME_WRITE_BREAK.equals(e.getMessage())) {
                    return;
                }
                if (this.off < 0) {
                    throw e;
                }
            }
        }
    }

    private void writeFileImp(boolean skip) throws Exception {
        Files files = PlatformFactory.getInstance().getFiles();
        InputStream in = null;
        OutputStream out = null;
        try {
            out = this.in.openOutputStream();
            // When skip is true no file is opened, and the output stream is just closed.
            if (!skip) {
                in = files.getInputStream(this.outFile);
                if (this.off != 0) {
                    // Skips the bytes the wrapped transport already reported as received.
                    this.skipFully(in, this.off);
                }
                if (this.buf == null) {
                    this.buf = new byte[CHUNK];
                }
                for (;;) {
                    this.chkCancel();
                    int numRead = in.read(this.buf);
                    if (numRead == -1) {
                        break;
                    }
                    out.write(this.buf, 0, numRead);
                }
                out.flush();
                in.close();
                in = null;
            }
            out.close();
            out = null;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    public long getContentLength() throws Exception {
        // Size of the in file, so it reflects the response saved by the last openInputStream.
        return PlatformFactory.getInstance().getFiles().size(this.inFile);
    }

    public InputStream openInputStream() throws Exception {
        // The request must be fully sent before the response is read, and the in file is complete
        // before a stream is opened over it.
        this.writeFile();
        this.readFile();
        PlatformFactory factory = PlatformFactory.getInstance();
        Files files = factory.getFiles();
        return factory.getBufferedInputStream(files.getInputStream(this.inFile));
    }

    public OutputStream openOutputStream() throws Exception {
        PlatformFactory factory = PlatformFactory.getInstance();
        Files files = factory.getFiles();
        // Opens without append, so each call truncates the out file. writeFile measures the file's
        // size, so bytes still held in this buffered stream are not counted until it is flushed or
        // closed.
        return factory.getBufferedOutputStream(files.getOutputStream(this.outFile));
    }
}
