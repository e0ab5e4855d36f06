package oracle.opensync.util;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES on single 16-byte blocks, with no chaining of its own; ConvAtInputStream and
 * ConvAtOutputStream chain the blocks around it.
 */
class ConsES
{
	private Cipher enc;
	private Cipher dec;

	/**
	 * The key length picks the AES variant, so the 16-byte salt gives AES-128. blockSize is the
	 * streams' block, which AES fixes at 16. dirs readies convE with bit 1 and convD with bit 2;
	 * the streams pass 3 for both.
	 */
	void init(byte[] key, int blockSize, int dirs) throws IOException
	{
		try
		{
			SecretKeySpec ks = new SecretKeySpec(key, "AES");
			if ((dirs & 1) != 0)
			{
				enc = Cipher.getInstance("AES/ECB/NoPadding");
				enc.init(Cipher.ENCRYPT_MODE, ks);
			}
			if ((dirs & 2) != 0)
			{
				dec = Cipher.getInstance("AES/ECB/NoPadding");
				dec.init(Cipher.DECRYPT_MODE, ks);
			}
		}
		catch (GeneralSecurityException x)
		{
			throw new IOException(x);
		}
	}

	/**
	 * Encrypts one block of in into out.
	 */
	void convE(byte[] in, byte[] out) throws IOException
	{
		conv(enc, in, out);
	}

	/**
	 * Decrypts one block of in into out.
	 */
	void convD(byte[] in, byte[] out) throws IOException
	{
		conv(dec, in, out);
	}

	private static void conv(Cipher c, byte[] in, byte[] out) throws IOException
	{
		try
		{
			c.doFinal(in, 0, in.length, out, 0);
		}
		catch (GeneralSecurityException x)
		{
			throw new IOException(x);
		}
	}
}
