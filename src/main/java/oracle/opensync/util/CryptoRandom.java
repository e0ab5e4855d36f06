package oracle.opensync.util;

/**
 * Secure random source; the platform factory supplies the implementation.
 */
public interface CryptoRandom
{
	/**
	 * Fills the whole array with random bytes.
	 */
	void getBytes(byte[] buf);
}
