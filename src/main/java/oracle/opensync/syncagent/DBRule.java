package oracle.opensync.syncagent;

import oracle.opensync.osp.PluginException;

/**
 * A rule that evaluates database change count.
 */
class DBRule extends Rule implements BGMessageConstants {
    static final String DEF_NAME = "BG_DEFAULT_DB";

    static final String DEF_NAME_HP = "BG_DEFAULT_DB_HP";

    /**
     * Creates default local/high priority database rule.
     * @param db database
     * @param hp high priority flag 
     * @return default rule
     */
    static DBRule getDefault(BGDB db, boolean hp) {
        RuleInfo i = new RuleInfo();
        i.eng = db.eng;
        i.name = hp ? DEF_NAME_HP : DEF_NAME;
        i.pub = db.name;
        i.evt = true;
        i.hp = hp;
        i.def = true;
        
        // The range 1 to Long.MAX_VALUE makes the default rule true whenever at least one change
        // is counted.
        return new DBRule(i, db, new ValueRange(1, Long.MAX_VALUE));
    }

    protected BGDB db;

    protected ValueRange r;

    DBRule(RuleInfo i, BGDB aDb, ValueRange aR) {
        super(i);
        db = aDb;
        r = aR;
    }

    /**
     * Evaluates condition.
     * 
     * @return <code>true</code> if condition is true
     */
    boolean evaluate() throws Exception {
        try {
            long cnt = db.db.totalChanges(!hp ? 1 : 0, !hp ? 1 : 0);
            state = r.inRange(cnt);
        } catch (PluginException e) {
            db.lw.write(e, -12504, this.name, pub);
            state = false;
        }
        return state;
    }

    int getEventType() {
        return 1;
    } 

    int getSubtype() {
        return 0;
    }

    int getType() {
        return 0;
    }
}
