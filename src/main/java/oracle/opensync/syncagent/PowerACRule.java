/*
 * A resource rule that holds while external (AC) power is on, reading the {current, previous} pair
 * from the engine's PowerManager.
 */
package oracle.opensync.syncagent;

class PowerACRule extends Rule {
    protected PowerManager pwrMgr;

    PowerACRule(RuleInfo ri) {
        super(ri);
        pwrMgr = eng.pwrMgr;
    }

    @Override
    boolean evaluate() throws Exception {
        boolean s;
        BGPowerStatus[] pss = pwrMgr.getStatus();
        BGPowerStatus ps = pss[PowerManager.CURR];
        BGPowerStatus psPrev = pss[PowerManager.PREV];
        s = ps.isACOn();
        // As an event rule it holds only on the transition from AC off to AC on.
        if (evt)
            s = s && !psPrev.isACOn();
        return state = s;
    }

    @Override
    int getEventType() {
        return EVT_POWER;
    }

    @Override
    int getSubtype() {
        return RST_PWR;
    }

    @Override
    int getType() {
        return RT_SYS;
    }

}
