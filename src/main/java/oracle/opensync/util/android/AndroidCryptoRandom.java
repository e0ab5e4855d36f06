/*
 * Supplies random bytes through the CryptoRandom interface by filling caller buffers from a
 * SecureRandom. The SecureRandom is seeded from the given bytes when they are non-null.
 */
package oracle.opensync.util.android;

import java.security.SecureRandom;

import oracle.opensync.util.CryptoRandom;

class AndroidCryptoRandom
   implements CryptoRandom
{
   SecureRandom sr;

   AndroidCryptoRandom(byte[] seedBytes)
   {
      if (seedBytes != null) {
         sr = new SecureRandom(seedBytes);
      }
      else {
         sr = new SecureRandom();
      }
   }

   public void getBytes(byte[] buf)
   {
      sr.nextBytes(buf);
   }
}
