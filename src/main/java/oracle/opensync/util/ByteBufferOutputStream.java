/*
 * OutputStream that appends each written byte to a ByteBuffer, which the caller may supply to read
 * or reset it between writes.
 */
package oracle.opensync.util;

import java.io.OutputStream;

public class ByteBufferOutputStream extends OutputStream
{
	private ByteBuffer buf;

	public ByteBufferOutputStream()
	{
		buf = new ByteBuffer();
	}

	public ByteBufferOutputStream(ByteBuffer buf)
	{
		this.buf = buf;
	}

	public ByteBuffer buffer()
	{
		return buf;
	}

	public void write(int b)
	{
		int len = buf.size();
		// Grow first, because setSize may replace the backing array that array() then returns.
		buf.setSize(len + 1);
		buf.array()[len] = (byte) b;
	}

	public void write(byte[] b)
	{
		write(b, 0, b.length);
	}

	public void write(byte[] b, int off, int len)
	{
		int blen = buf.size();
		buf.setSize(blen + len);
		Utils.copy(buf.array(), blen, b, off, len);
	}
}
