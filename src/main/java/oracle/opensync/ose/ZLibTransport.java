/*
 * Compresses outgoing data and decompresses incoming data on a wrapped transport. Output starts
 * with an uncompressed 8-byte ZLIB header for window bits 15, followed by the zlib stream. Input
 * is treated as zlib only if it opens with the two bytes 'Z','L'.
 */
package oracle.opensync.ose;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.opensync.util.LinkedTransport;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.PushbackInput;
import oracle.opensync.util.Transport;
import oracle.opensync.util.Utils;

class ZLibTransport extends LinkedTransport implements OSEExceptionConstants
{
	private static final int WinBits = 15;//what zlib/gzip uses.
	private static final byte[] HDR = new byte[] { 'Z','L','I','B',WinBits,0,0,0 };//this is for WinBits = 15
	private static final byte[] SIG = new byte[] { 'Z','L' };

	ZLibTransport(Transport in)
	{
		super(in);
	}

	public InputStream openInputStream() throws Exception
	{
		InputStream is = in.openInputStream();
		PlatformFactory pf = PlatformFactory.getInstance();
		byte[] h = new byte[SIG.length];
		DataInputStream dis = new DataInputStream(is);
		// If fewer than two bytes arrive, readFully throws EOFException.
		dis.readFully(h);

		// When the signature matches, only those two bytes are consumed before the zlib stream
		// begins.
		if(Utils.equals(h,SIG))
			return pf.getZLibInputStream(is);

		//not compressed: push the header bytes back
		InputStream pi = pf.getPushbackInputStream(is,h.length);
		((PushbackInput) pi).unread(h);
		return pi;
	}

	public OutputStream openOutputStream() throws Exception
	{
		OutputStream os = in.openOutputStream();
		// The header is flushed before any compressed bytes are written.
		os.write(HDR);
		os.flush();
		return PlatformFactory.getInstance().getZLibOutputStream(os);
	}
}
