/*
 * Caps the bytes passed to a wrapped stream at a fixed content length; once the cap is reached, it
 * closes the inner stream and throws EOFException.
 */
package oracle.opensync.ose;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

class ResumeOutputStream extends OutputStream 
{
	private OutputStream os;
	private long nOff;
	private long cLen;
	
	ResumeOutputStream(OutputStream os,long cLen)
	{
		this.os = os;
		this.cLen  = cLen;
	}
	
	public void close() throws IOException
	{
		os.flush();
		os.close();
	}

	/**
	 * Flushing is left to close, which flushes the inner stream before closing it.
	 */
	public void flush(){}

	public void write(int b) throws IOException
	{
		if(nOff == cLen)
		{
			close();
			throw new EOFException();
		}
		
		os.write(b);
		nOff++;
	}
	
	public void write(byte[] b) throws IOException
	{
		write(b,0,b.length);
	}

	public void write(byte[] b,int off,int len) throws IOException
	{
		boolean eof;
		
		// A write that overruns the cap still sends the bytes that fit: with cLen 10 and 8 already
		// sent, writing 5 sends 2, then closes and throws. A write that fills the cap exactly does
		// not throw.
		if(len > cLen - nOff)
		{
			len = (int) (cLen - nOff);
			eof = true;
		}
		else
			eof = false;		
		
		os.write(b,off,len);
		nOff += len;
		
		if(eof)
		{
			close();
			throw new EOFException();
		}
	}
}
