/*
 * Prints each log message to standard output as a source and time header, a severity prefix (type
 * 2 error, 1 warning, anything else info), the text, any cause and a blank line.
 */
package oracle.opensync.util;

import java.util.Date;

public class ConsoleLogHandler implements LogHandler
{
	public void handleLogMessage(LogMessage msg)
	{
		System.out.println(msg.source + " [" + new Date(msg.time) + "]: ");
		System.out.print(
			msg.type == 2 ? "ERROR: " :
			msg.type == 1 ? "WARNING: " :
			"INFO: ");
		System.out.println(msg.text);
		if (msg.cause != null)
		{
			System.out.println("Cause: " + msg.cause);
		}
		System.out.println();
	}
}
