/*
 * A time-event rule that always evaluates true; the scheduler reads its start time and period
 * through the getters.
 */
package oracle.opensync.syncagent;

class TimeRule extends Rule {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    final static int DEFAULT_PERIOD = 24 * 60 * 60 * 1000;// = 24 hours

    private long start;

    private long period;

    TimeRule(RuleInfo ri, long start, long period) {
        super(ri);
        this.start = start;
        this.period = period;
    }

    boolean evaluate() throws Exception {
        return true;
    }

    int getEventType() {
        return EVT_TIME;
    }

    final long getPeriod() {
        return period;
    }

    final long getStartTime() {
        return start;
    }

    int getSubtype() {
        return RST_TIME;
    }

    int getType() {
        return RT_SYS;
    }

}
