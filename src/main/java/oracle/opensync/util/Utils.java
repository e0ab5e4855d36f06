package oracle.opensync.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * Static helpers for byte and char arrays. Secrets pass through char and byte arrays rather than
 * Strings, so every intermediate copy can be wiped with clear.
 */
public final class Utils
{
	private Utils()
	{
	}

	/**
	 * Zero-fills the array; null is ignored.
	 */
	public static void clear(byte[] b)
	{
		if (b != null)
			Arrays.fill(b, (byte) 0);
	}

	public static void clear(char[] c)
	{
		if (c != null)
			Arrays.fill(c, '\0');
	}

	/**
	 * Zero-fills the whole storage, not just the used part, then empties the buffer.
	 */
	public static void clear(ByteBuffer bb)
	{
		if (bb != null)
		{
			clear(bb.array());
			bb.clear();
		}
	}

	/**
	 * Like System.arraycopy, but with the destination first.
	 */
	public static void copy(byte[] dst, int dOff, byte[] src, int sOff, int len)
	{
		System.arraycopy(src, sOff, dst, dOff, len);
	}

	/**
	 * Plain base64 with no line breaks; anything else fails with INVALID_BASE64_STRING.
	 */
	public static byte[] decodeBase64(String s) throws UtilException
	{
		try
		{
			return Base64.getDecoder().decode(s);
		}
		catch (IllegalArgumentException x)
		{
			throw new UtilException(UtilExceptionConstants.INVALID_BASE64_STRING);
		}
	}

	public static byte[] decodeBase64Bytes(byte[] b) throws UtilException
	{
		try
		{
			return Base64.getDecoder().decode(b);
		}
		catch (IllegalArgumentException x)
		{
			throw new UtilException(UtilExceptionConstants.INVALID_BASE64_STRING);
		}
	}

	/**
	 * The base64 text as chars; the byte form is wiped.
	 */
	public static char[] encodeBase64(byte[] b)
	{
		byte[] e = encodeBase64AsBytes(b, 0, b.length);
		char[] c = new char[e.length];
		for (int i = 0; i < e.length; i++)
			c[i] = (char) e[i];
		clear(e);
		return c;
	}

	public static byte[] encodeBase64AsBytes(byte[] b, int off, int len)
	{
		return Base64.getEncoder().encode(java.nio.ByteBuffer.wrap(b, off, len)).array();
	}

	/**
	 * Encrypts with the X.509-encoded RSA public key through the platform's RSA stream.
	 */
	public static ByteBuffer encryptRSA(byte[] key, byte[] b, int off, int len) throws Exception
	{
		ByteBufferOutputStream bos = new ByteBufferOutputStream();
		OutputStream os = PlatformFactory.getInstance().getRSAOutputStream(bos, key);
		os.write(b, off, len);
		os.close();
		return bos.buffer();
	}

	/**
	 * True for two nulls or two arrays of the same bytes.
	 */
	public static boolean equals(byte[] a, byte[] b)
	{
		return Arrays.equals(a, b);
	}

	/**
	 * UTF-8 bytes of the chars.
	 */
	public static byte[] getBytes(char[] c) throws IOException
	{
		return getBytes(c, 0, c.length, "UTF-8");
	}

	/**
	 * Encodes without making a String; chars the encoding can't take throw
	 * CharacterCodingException.
	 */
	public static byte[] getBytes(char[] c, int off, int len, String enc) throws IOException
	{
		java.nio.ByteBuffer bb = Charset.forName(enc).newEncoder()
			.encode(CharBuffer.wrap(c, off, len));
		byte[] b = new byte[bb.remaining()];
		bb.get(b);
		clear(bb.array());
		return b;
	}

	/**
	 * Decodes without making a String; bytes that are not valid in the encoding throw
	 * CharacterCodingException.
	 */
	public static char[] getChars(byte[] b, int off, int len, String enc) throws IOException
	{
		CharBuffer cb = Charset.forName(enc).newDecoder()
			.decode(java.nio.ByteBuffer.wrap(b, off, len));
		char[] c = new char[cb.remaining()];
		cb.get(c);
		clear(cb.array());
		return c;
	}

	/**
	 * One byte per char; text outside ASCII becomes '?'.
	 */
	public static byte[] unicodeToAscii(String s)
	{
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * The byte's value from 0 to 255.
	 */
	public static int unsignedByte(byte b)
	{
		return b & 0xFF;
	}
}
