/*
 * Decides whether the current network meets a minimum speed and an optional maximum delay. It
 * reads the {current, previous} pair from the engine's NetworkManager. Event rules also require a
 * speed increase, and auto-dial rules record that a dial is needed while no network is present.
 */
package oracle.opensync.syncagent;

class NetworkRule extends Rule {
    static final String DEF_NAME = "BG_DEFAULT_NET";

    static final String DEF_NAME_HP = "BG_DEFAULT_NET_HP";

    private int speed;
    private int ping;

    private boolean autoDial;

    /**
     * Set when evaluate() finds no network on a non-event auto-dial rule, cleared when a network
     * is present; reported by needDial().
     */
    private boolean toDial;

    private NetworkManager netMgr;

    NetworkRule(RuleInfo ri, int speed, int ping) {
        this(ri, speed, ping, false);
    }

    NetworkRule(RuleInfo ri, int speed, int ping, boolean autoDial) {
        super(ri);
        this.speed = speed;
        this.ping = ping;
        this.autoDial = autoDial;
        toDial = false;
        // Taken at construction, so the engine's network manager must exist before rules are
        // built.
        netMgr = eng.netMgr;
    }

    static NetworkRule getDefault(BGEngine eng, boolean hp) {
        RuleInfo ri = new RuleInfo();
        ri.eng = eng;
        ri.name = hp ? DEF_NAME_HP : DEF_NAME;
        ri.evt = false;
        ri.hp = hp;
        ri.def = true;
        // Default rule: speed at least 1, no delay limit (-1), not an event, no auto-dial.
        return new NetworkRule(ri, 1, -1);
    }

    boolean evaluate() throws Exception {
        boolean s = false;
        BGNetworkStatus[] nss = netMgr.getStatus();
        BGNetworkStatus ns = nss[NetworkManager.CURR];
        BGNetworkStatus nsPrev = nss[NetworkManager.PREV];
        if (!ns.networkPresent()) {
            s = false;
            if (!evt && autoDial)
                toDial = true;
        } else {
            toDial = false;
            s = ns.networkSpeed >= speed
                    && (ping == -1 || ns.networkDelay <= ping);
            // An event rule fires only when speed rose since the previous status, such as 2 to 5,
            // not 5 to 5.
            if (evt)
                s = s && ns.networkSpeed > nsPrev.networkSpeed;
        }

        return state = s;
    }

    int getEventType() {
        return EVT_NETWORK;
    }

    int getPing() {
        return ping;
    }

    int getSpeed() {
        return speed;
    }

    int getSubtype() {
        return RST_NET;
    }

    int getType() {
        return RT_SYS;
    }

    boolean needDial() {
        return toDial;
    }

}
