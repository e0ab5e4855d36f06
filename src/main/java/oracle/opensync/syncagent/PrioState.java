package oracle.opensync.syncagent;

/**
 * Needed and allowed priorities, as rule evaluation leaves them.
 */
final class PrioState {

    /**
     * Set by event rules; starts with nothing needed.
     */
    Prios needed = new Prios(false, false);

    /**
     * Cleared by condition rules; starts with everything allowed.
     */
    Prios allowed = new Prios(true, true);
}
