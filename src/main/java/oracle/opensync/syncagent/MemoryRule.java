package oracle.opensync.syncagent;

/**
 * Represents a rule for available memory level.
 */
class MemoryRule extends Rule implements BGMessageConstants {

    private ValueRange r;

    /**
     * Creates this object.
     * 
     * @param info rule info
     * @param aR allowed values for available memory
     */
    MemoryRule(RuleInfo info, ValueRange aR) {
        super(info);
        r = aR;
    }


    /**
     * Evaluates rule.
     */
    boolean evaluate() throws Exception {
        // This is currently free heap in bytes, not the maximum the heap could grow to.
        long free = Runtime.getRuntime().freeMemory();
        state = r.inRange(free);
        // Only a false result is logged, with the free byte count as the argument.
        if (!state) {
            eng.lw.write(1,
                	12201, new Long(free));
        }
        return state;
    }


    int getEventType() {
        return 0;
    }


    int getSubtype() {
        return -1;
    }


    int getType() {
        return 1;
    }

}
