/*
 * Transport link that wraps the streams opened by the linked transport, held in the inherited
 * field in, with dump streams; a null file name lets each dump stream pick its default path.
 */
package oracle.opensync.util;

import java.io.InputStream;
import java.io.OutputStream;

public class DumpTransport extends LinkedTransport 
{
	private String outFile;
	private String inFile;
	
	public DumpTransport(Transport tnkn) 
	{
		this(tnkn, null, null);
	}

	public DumpTransport(Transport tnkn, String out, String in) 
	{
		super(tnkn);
		this.outFile = out;
		this.inFile = in;
	}

	public InputStream openInputStream() throws Exception
	{
		return new DumpInputStream(in.openInputStream(), inFile);
	}
	
	public OutputStream openOutputStream() throws Exception
	{
		return new DumpOutputStream(in.openOutputStream(), outFile);
	}
}
