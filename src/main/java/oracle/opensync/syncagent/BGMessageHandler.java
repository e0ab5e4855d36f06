package oracle.opensync.syncagent;

import oracle.opensync.util.LogHandler;

/**
 * Listener for the sync agent's message log; see BGAgent.addLogHandler.
 */
public interface BGMessageHandler extends LogHandler {
}
