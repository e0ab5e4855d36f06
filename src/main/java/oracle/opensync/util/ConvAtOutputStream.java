/*
 * Output stream that encodes in 16-byte chained blocks, mirroring ConvAtInputStream: each plain
 * block is XORed with cbase, passed through ConsES.convE into cbase, and that result is written
 * out and kept as the base for the next block. Bytes short of a full block wait in tail until
 * later writes complete it; flush writes nothing.
 */
package oracle.opensync.util;

import java.io.IOException;
import java.io.OutputStream;

public class ConvAtOutputStream extends OutputStream
{
	OutputStream m_out;

	static final int sBlock = 16;

	byte[] cbase = new byte[sBlock];	// Cipher Block Chaining base
	byte[] data = new byte[sBlock];
	byte[] tail = new byte[sBlock];
	int tail_len = 0;

	ConsES cipher = new ConsES();
	
	byte[] tmp = new byte[1]; // for write()

	public ConvAtOutputStream(OutputStream os, SecureBinary key, byte[] iv)
	throws IOException, UtilException
	{
		byte[] b;

		m_out = os;

		b = key.getBytes();

		System.arraycopy(iv, 0, cbase, 0, iv.length);
		cipher.init(b, sBlock, 3);

		Utils.clear(b);
	}

	public void close() throws IOException
	{
		m_out.flush();
		m_out.close();
	}

	public void flush() throws IOException {	}

	public void write(int b) throws IOException
	{
		tmp[0] = (byte) b;
		write(tmp, 0, tmp.length);
	}

	public void write(byte[] buff, int off, int len) throws IOException
	{
		int n = sBlock - tail_len;

		// n is how many bytes complete the current block; with 10 bytes in tail and len 20, 6
		// complete a block and the other 14 stay in tail.
		while (len >= n)
		{
			if (tail_len != 0)
			{
				System.arraycopy(tail, 0, data, 0, tail_len);
				System.arraycopy(buff, off, data, tail_len, n);
				off += n;
				len -= n;
				tail_len = 0;
				n = sBlock;
			}
			else
			{
				System.arraycopy(buff, off, data, 0, sBlock);
				len -= sBlock;
				off += sBlock;
			}
	
			xorBlock(data, cbase);
	
			cipher.convE(data, cbase);
			try
			{
				m_out.write(cbase, 0, sBlock);
			}
			catch(Throwable x)
			{
				throw new IOException(x.getMessage());
			}
		}
		if (len > 0)
		{
			System.arraycopy(buff, off, tail, tail_len, len);
			tail_len += len;
		}
	}

	void xorBlock(byte[] t, byte[] cb)
	{
		for (int i = 0; i < sBlock; i++)
			t[i] ^= cb[i];
	}
}
