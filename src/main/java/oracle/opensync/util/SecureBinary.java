/*
 * Holds bytes only in Base64-encoded form. The constructors encode the given bytes, and
 * fromEncoded copies already encoded bytes in. getBytes decodes a fresh array on each call. clear
 * passes the encoded buffer to Utils.clear and drops it.
 */
package oracle.opensync.util;

public class SecureBinary {

	
	public SecureBinary()
	{
		super();
	}

	public SecureBinary(byte[] buf)
	{
		this(buf, 0, buf.length);
	}

	public SecureBinary(byte[] buf, int off, int len)
	{
		enc = Utils.encodeBase64AsBytes(buf, off, len);
	}

	public static SecureBinary fromEncoded(byte[] enc)
	{
		return fromEncoded(enc, 0, enc.length);
	}

	public static SecureBinary fromEncoded(byte[] enc, int off, int len)
	{
		SecureBinary secureBinary = new SecureBinary();
		secureBinary.enc = new byte[len];
		Utils.copy(secureBinary.enc, 0, enc, off, len);
		return secureBinary;
	}

	public void clear()
	{
		Utils.clear(enc);
		enc = null;
	}

	public byte[] getBytes() throws UtilException
	{
		byte[] bytes = null;
		// After clear, or on an instance made by the no-argument constructor, null is returned.
		if (enc != null) {
			bytes = Utils.decodeBase64Bytes(enc);
		}
		return bytes;
	}

	public byte[] getEncoded()
	{
		// Returns the stored array itself, not a copy.
		return enc;
	}

	private byte[] enc;
}
