package oracle.opensync.util;

import java.io.IOException;

/**
 * Reads text a line at a time.
 */
public interface LineInput
{
	/**
	 * Returns the next line without its terminator, or null at the end of input.
	 */
	String readLine() throws IOException;
}
