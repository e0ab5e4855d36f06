/*
 * Stores text as UTF-8 bytes inside a SecureBinary. The constructor converts the chars, passes the
 * bytes to SecureBinary and clears its temporary array. getChars reverses that path and clears the
 * decoded bytes after conversion. A null char array leaves binary unset.
 */
package oracle.opensync.util;

import java.io.IOException;

public class SecureString {
	public SecureString()
	{
		super();
	}

	public SecureString(char[] chars) throws  IOException
	{
		this(chars, 0, (chars == null)? 0 : chars.length);
	}

	public SecureString(char[] chars, int off, int len) throws IOException
	{
		this();
		if (chars != null) {
			byte[] bytes;
			bytes = Utils.getBytes(chars, off, len, ENC);
			binary = new SecureBinary(bytes);
			Utils.clear(bytes);
		}
	}

	public static SecureString fromEncoded(byte[] enc)
	{
		return fromEncoded(enc, 0, enc.length);
	}

	/**
	 * Wraps an already encoded buffer without decoding it. The bytes are copied by
	 * SecureBinary.fromEncoded.
	 */
	public static SecureString fromEncoded(byte[] enc, int off, int len)
	{
		SecureString secureString = new SecureString();
		secureString.binary = SecureBinary.fromEncoded(enc, off, len);
		return secureString;
	}

	public void clear()
	{
		binary.clear();
	}

	public char[] getChars() throws IOException, UtilException
	{
		char[] chars = null;
		byte[] bytes;
		bytes = binary.getBytes();
		chars = Utils.getChars(bytes, 0, bytes.length, ENC);
		Utils.clear(bytes);
		return chars;
	}

	public byte[] getEncoded()
	{
		return binary.getEncoded();
	}

	private static final String ENC = "UTF-8";

	SecureBinary binary;
}
