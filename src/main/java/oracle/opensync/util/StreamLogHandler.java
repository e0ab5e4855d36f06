/*
 * Log handler with a replaceable output stream that can be closed and exposes an Exception through
 * getException.
 */
package oracle.opensync.util;

import java.io.OutputStream;

public abstract
interface StreamLogHandler extends LogHandler
{
	void close();

	Exception getException();

	void setOutput(OutputStream out);
}
