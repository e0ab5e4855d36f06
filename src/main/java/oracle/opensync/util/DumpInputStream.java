/*
 * Input stream wrapper that copies every byte it returns into a dump file so the data read can be
 * inspected later. Without a dump path the file is named after this object's toString inside the
 * platform's OpenSync home directory. skip goes straight to the wrapped stream, so skipped bytes
 * never reach the dump.
 */
package oracle.opensync.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DumpInputStream  extends InputStream
{
	InputStream in;
	OutputStream dumpStream;
	
	public DumpInputStream(InputStream in) throws Exception
	{
		this(in, null);
	}
	
	public DumpInputStream(InputStream in, String dump) throws Exception
	{
		this.in = in;

		Files files = PlatformFactory.getInstance().getFiles();
		if (dump == null)
		{
			dump = files.makePath(files.getOpenSyncHome(), toString());
		}

		dumpStream = files.getOutputStream(dump);
	}

    /**
     * Only bytes actually delivered are copied, and close flushes and closes the dump before the
     * wrapped stream.
     */
    public int available() throws IOException
	{
    	return in.available();
    }

    public void close() throws IOException
	{
    	dumpStream.flush();
    	dumpStream.close();
    	in.close();
    }

    public int read() throws IOException
	{
    	int b;
    	b = in.read();
    	if (b != -1)
    		dumpStream.write(b);
    	return b;
    }

    public int read(byte[] b) throws IOException
	{
    	return read(b, 0, b.length);
    }

    public int read(byte[] b, int offset, int length) throws IOException
	{
    	int l;
    	l = in.read(b, offset, length);
    	// Dump only the bytes actually read
    	if (l > 0)
    		dumpStream.write(b, offset, l);
    	return l;
    }

    public long skip(long n) throws IOException
	{
    	long l;
    	l = in.skip(n);
    	return l;
    }
}
