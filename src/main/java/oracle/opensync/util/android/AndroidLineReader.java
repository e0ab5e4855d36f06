/*
 * Adapts java.io.LineNumberReader to the library's LineInput interface without adding any
 * behaviour.
 */
package oracle.opensync.util.android;

import java.io.IOException;
import java.io.Reader;

import oracle.opensync.util.LineInput;

class AndroidLineReader
   extends java.io.LineNumberReader
   implements LineInput
{
   AndroidLineReader(Reader reader)
      throws IOException
   {
      super(reader);
   }
}
