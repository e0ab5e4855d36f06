/*
 * Counts the bytes written through it. On close, it appends zero bytes so the total is a multiple
 * of the block size, which is 16 unless the two-argument constructor sets it. It then flushes and
 * closes the wrapped stream and drops it, so a second close returns at once.
 */
package oracle.opensync.util;

import java.io.IOException;
import java.io.OutputStream;

public class PaddingOutputStream extends OutputStream {

	public PaddingOutputStream(OutputStream out)
	{
		m_out = out;
	}

	public PaddingOutputStream(OutputStream out, int blockSize)
	{
		m_out = out;
		m_blockSize = blockSize;
	}

	public void close() throws IOException
    {
        if (m_out == null) return;
		if (m_blockSize > 0) {
			// Example: 37 bytes written with block size 16 gives pad 5, so 11 zeros are added to
			// reach 48. A block size of zero or less disables padding.
			int pad = (int)(m_outLen % m_blockSize);
			if (pad > 0) {
				int x = m_blockSize -pad;
				for (int i = 0; i < x; ++i) {
					m_out.write(0);
				}
			}
		}
		m_outLen = 0;
		m_out.flush();
		m_out.close();
		m_out = null;
    }

    public void flush() throws IOException
    {
		if (m_out != null) m_out.flush();
    }

	public void write(int b) throws IOException
    {
		m_out.write(b);
		++m_outLen;
    }

    public void write(byte[] b) throws IOException
    {
		m_out.write(b, 0, b.length);
		m_outLen += b.length;
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
		m_out.write(b, off, len);
		m_outLen += len;
    }

    private long m_outLen = 0;
    private int m_blockSize = 16;
    private OutputStream m_out;
}
