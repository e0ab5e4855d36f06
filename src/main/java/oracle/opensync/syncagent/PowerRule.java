/*
 * Battery-level rule using a ValueRange of levels. As an event it holds only on battery with a
 * known level that fell into the range from outside it. As a condition it holds on AC, with no or
 * unknown battery, or with the level in range.
 */
package oracle.opensync.syncagent;

class PowerRule extends PowerACRule {

    private ValueRange r;

    PowerRule(RuleInfo ri, ValueRange r) {
        super(ri);
        this.r = r;
    }

    @Override
    boolean evaluate() throws Exception {
        boolean s;
        BGPowerStatus[] pss = pwrMgr.getStatus();
        BGPowerStatus ps = pss[PowerManager.CURR];
        BGPowerStatus psPrev = pss[PowerManager.PREV];
        if (evt) {
            if (!ps.hasBattery() || ps.unknownBattery() || ps.isACOn())
                return state = false;
            // With range 0–20, going from 25 to 18 gives true, and going from 19 to 15 gives false
            // because the previous level was already inside.
            s = ps.batteryLevel < psPrev.batteryLevel
                    && r.inRange(ps.batteryLevel)
                    && !r.inRange(psPrev.batteryLevel);
        } else
            s = !ps.hasBattery() || ps.unknownBattery() || ps.isACOn()
                    || r.inRange(ps.batteryLevel);
        return state = s;
    }

}
