/*
 * A server-notification rule that always evaluates true, typed as a server event and a server
 * resource.
 */
package oracle.opensync.syncagent;

class SvrNotifRule extends Rule {
    SvrNotifRule(RuleInfo ri) {
        super(ri);
    }

    boolean evaluate() throws Exception {
        return true;
    }

    int getEventType() {
        return EVT_SERVER;
    }

    int getType() {
        return RT_SVR;
    }

}
