/*
 * Input stream that decodes a chained format in 16-byte blocks: each raw block goes through
 * ConsES.convD, is XORed with the previous raw block (the iv for the first), and the raw block
 * becomes the next chaining base. Raw bytes gather in raw_buf, whole blocks decode straight into
 * the caller's array, and a partial request decodes one extra block into m_rmndr, whose unused
 * bytes from pos on are served first by later reads.
 */
package oracle.opensync.util;

import java.io.IOException;
import java.io.InputStream;

public class ConvAtInputStream extends InputStream
{
	private static final int BUF_SIZE = 4096;

	InputStream m_is;				// Underlying stream.

	static final int sBlock = 16;	// Block size
	
	byte[] m_cdata = new byte[sBlock];
	byte[] cbase = new byte[sBlock];
	byte[] m_rmndr = new byte[sBlock];
	byte[] temp = new byte[sBlock];

	byte[] raw_buf = new byte[BUF_SIZE];
	/**
	 * Starting at sBlock marks the remainder block as empty.
	 */
	int pos = sBlock;
	int raw_pos = 0;

	ConsES cipher = new ConsES();
	
	byte[] tmp = new byte[1]; // for read()

	public ConvAtInputStream(InputStream is, SecureBinary key, byte[] iv)
	throws IOException, UtilException
	{
		byte[] b;

		m_is = is;

		b = key.getBytes();

		System.arraycopy(iv, 0, cbase, 0, iv.length);
		cipher.init(b, sBlock, 3);

		Utils.clear(b);
	}

	public void close() throws IOException
	{
		m_is.close();
	}

	int drain(byte[] buff, int off, int want)
	{
		int len = Math.min(want, sBlock - pos);

		System.arraycopy(m_rmndr, pos, buff, off, len);
		pos += len;
		return(len);
	}

	public int read() throws IOException
	{
		return (read(tmp) == 1) ? tmp[0] & 0xFF : -1;
	}

	public int read(byte[] buff, int off, int len) throws IOException
	{
		int n1 = drain(buff, off, len);

		if (n1 == len)
			return(n1);

		int want = len - n1;
		off += n1;

		// Example: want 37 sends two whole blocks to readBlocks and takes the last 5 bytes from
		// one extra decoded block through readSome.
		int rem = want % sBlock;
		int nblk = want/sBlock;

		int n2=0, n3=0;

		if (nblk > 0)
		{
			n2 = readBlocks(buff, off, nblk);
			off += n2;
		}
		if (rem != 0)
			n3 = readSome(buff, off, rem);

		// -1 is returned only when no byte at all was produced.
		return (n1+n2+n3 == 0) ? -1 : (n1+n2+n3);
	}

	int readBlocks(byte[] buff, int off, int nblk) throws IOException
	{
		int toRead = nblk * sBlock;
		try
		{
			while (raw_pos < toRead)
			{
				int rsize = m_is.read(raw_buf, raw_pos, raw_buf.length-raw_pos);
				if (rsize <= 0)
					break;	
				raw_pos += rsize;
			}
		}
		catch(Throwable x)
		{
			throw new IOException(x.getMessage());
		}

		if (raw_pos < sBlock)
			return(0);		// Nothing new
		
		int n = 0;
		while (n < toRead && raw_pos - n >= sBlock) // Decode at least 1 block.
		{
			System.arraycopy(raw_buf, n, m_cdata, 0, sBlock);
			n += sBlock;

			cipher.convD(m_cdata, temp);
			xorBlock(temp, cbase);

			System.arraycopy(m_cdata, 0, cbase, 0, sBlock);
			System.arraycopy(temp, 0, buff, off, sBlock);
			off += sBlock;
		}
		if (raw_pos - n > 0)
			System.arraycopy(raw_buf, n, raw_buf, 0, raw_pos - n);
		// Undecoded raw bytes are shifted to the front so the next call continues from them.
		raw_pos -= n;
		return(n);
	}

	int readSome(byte[] buff, int off, int len) throws IOException
	{
		pos = sBlock - readBlocks(m_rmndr, 0, 1);
		return(drain(buff, off, len));
	}

	void xorBlock(byte[] t, byte[] cb)
	{
		for (int i = 0; i < sBlock; i++)
			t[i] ^= cb[i];
	}
}
