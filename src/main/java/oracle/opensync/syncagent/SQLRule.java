/*
 * A database rule whose value comes from a statement prepared at construction and run on each
 * evaluate(). State holds when the result falls in the range; close() releases the prepared rule.
 */
package oracle.opensync.syncagent;

import oracle.opensync.osp.DatabaseRule;
import oracle.opensync.osp.PluginException;

class SQLRule extends DBRule {

    private DatabaseRule rule;

    SQLRule(RuleInfo ri, BGDB db, ValueRange r, String stmt) throws Exception {
        super(ri, db, r);
        rule = db.db.prepareRule(stmt);
    }

    void close() throws Exception {
        rule.close();
    }


    boolean evaluate() throws Exception {
        try {
            state = r.inRange(rule.evaluate());
        } catch (PluginException ex) {
            db.lw.write(ex, -12504, name, pub);
            state = false;
        }
        return state;
    }

}
