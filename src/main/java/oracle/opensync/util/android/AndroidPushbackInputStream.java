/*
 * Adapts java.io.PushbackInputStream to the PushbackInput interface; bufSize caps how many bytes
 * can be unread, and zero or less throws IllegalArgumentException.
 */
package oracle.opensync.util.android;

import java.io.InputStream;

import oracle.opensync.util.PushbackInput;

class AndroidPushbackInputStream
   extends java.io.PushbackInputStream
   implements PushbackInput
{
   public AndroidPushbackInputStream(
      InputStream is,
      int bufSize
   )
      throws IllegalArgumentException
   {
      super(is, bufSize);
   }
}
