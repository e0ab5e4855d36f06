/*
 * Declares a transport that connects, disconnects and opens input and output byte streams.
 */
package oracle.opensync.ose;

import java.io.InputStream;
import java.io.OutputStream;

public interface OSETransport
{
	void connect() throws Exception;

	void disconnect() throws Exception;

	InputStream openInputStream() throws Exception;

	OutputStream openOutputStream() throws Exception;
}
