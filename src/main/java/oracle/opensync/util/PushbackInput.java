/*
 * Contract for handing bytes back to an input so later reads return them again.
 */
package oracle.opensync.util;

import java.io.IOException;

public abstract interface PushbackInput {

	public void unread(int b) throws IOException;

	public void unread(byte[] buf) throws IOException;

	public void unread(byte[] buf, int off, int len) throws IOException;
}
