package oracle.opensync.ose;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes one reply part through. The end of the final part (fin) is a normal end of input; the
 * end of any other part throws EOFException, so the reader resumes from its offset for the rest.
 */
class ResumeInputStream extends InputStream
{
	private InputStream is;
	private boolean fin;

	ResumeInputStream(InputStream is,boolean fin)
	{
		this.is = is;
		this.fin = fin;
	}

	public void close() throws IOException
	{
		is.close();
	}

	public int read() throws IOException
	{
		return chkEnd(is.read());
	}

	public int read(byte[] b,int off,int len) throws IOException
	{
		return chkEnd(is.read(b,off,len));
	}

	private int chkEnd(int n) throws IOException
	{
		if(n == -1 && !fin)
			throw new EOFException();

		return n;
	}
}
