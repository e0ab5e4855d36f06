/*
 * A set of inclusive long intervals stored flat as first/last pairs, used to test values from
 * power and database rules.
 */
package oracle.opensync.syncagent;

import oracle.opensync.util.LongList;

class ValueRange {
    LongList ls;

    //creates with no range
    ValueRange() {
        ls = new LongList(2);
    }

    ValueRange(long first, long last) {
        this();
        add(first, last);
    }

    void add(long first, long last) {
        ls.add(first);
        ls.add(last);
    }

    void clear() {
        ls.clear();
    }

    boolean inRange(long val) {
        // Scans pairs at even indexes. With (0,20) and (80,100), 20 and 90 are in range and 50 is
        // not; an empty range always gives false.
        for (int i = 0; i < ls.size(); i += 2)
            if (val >= ls.get(i) && val <= ls.get(i + 1))
                return true;
        return false;
    }

}
