package oracle.opensync.util;

/**
 * Receives every message that a LogWriter writes.
 */
public interface LogHandler
{
	void handleLogMessage(LogMessage msg);
}
