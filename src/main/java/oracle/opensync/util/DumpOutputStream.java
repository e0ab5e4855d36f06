/*
 * Output stream wrapper that writes each byte first to a dump file and then to the wrapped stream.
 * Without a dump path the file is named after this object's toString in the platform's OpenSync
 * home directory. flush and close act on both streams, finishing the dump before the wrapped one.
 */
package oracle.opensync.util;

import java.io.IOException;
import java.io.OutputStream;

public class DumpOutputStream extends OutputStream
{
    OutputStream out;
    OutputStream dumpStream;

    public DumpOutputStream(OutputStream out) throws Exception
	{
        this(out, null);
    }

    public DumpOutputStream(OutputStream out, String dump) throws Exception
	{        
        this.out = out;

        Files files = PlatformFactory.getInstance().getFiles();
        if (dump == null)
		{
            dump = files.makePath(files.getOpenSyncHome(), this.toString());
        }
       
        dumpStream = files.getOutputStream(dump);
    }

    public void close() throws IOException
	{
        flush();
        dumpStream.close();
        out.close();
    }

    public void flush() throws IOException
	{
        dumpStream.flush();
        out.flush();
    }

    public void write(int b) throws IOException 
	{
        dumpStream.write(b);
        out.write(b);
    }

    public void write(byte[] b) throws IOException 
	{
        write(b, 0, b.length);
    }

    public void write(byte[] b, int offset, int length) throws IOException 
	{
        dumpStream.write(b, offset, length);
        out.write(b, offset, length);
    }
}
