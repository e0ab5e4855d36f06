package oracle.opensync.syncagent;

import oracle.opensync.util.LinkedNode;

/**
 * Base for rules kept in a linked list. evaluate() must store its result in state, which
 * getState() then returns.
 */
abstract class Rule extends LinkedNode {
    //
    //Event and resource subtypes and types
    static final int EVT_ANY = 0;

    /**
     * Event types are passed to the engine's applyRules to pick which rules to evaluate.
     */
    static final int EVT_COMPOSE = 1;
    static final int EVT_NETWORK = 2;
    static final int EVT_POWER = 3;
    static final int EVT_SERVER = 4;
    static final int EVT_TIME = 5;
    /**
     * RST_ANY and RT_ANY are -1. They match the defaults returned by getSubtype() and getType().
     */
    static final int RST_ANY = -1;
    // Subtype for database resource rule
    static final int RST_DB = 0;
    // Subtype for SQL resource rule
    static final int RST_SQL = 1;
    // Subtype for network resource rule
    static final int RST_NET = 2;
    // Subtype for power resource rule
    static final int RST_PWR = 3;
    // Subtype for AC power resource rule
    static final int RST_PWR_AC = 4;
    // Subtype for memory check resource rule
    static final int RST_MEM = 5;
    // Subtype for event time resource rule
    static final int RST_TIME = 6;
    // Resource types
    static final int RT_ANY = -1;
    static final int RT_DB = 0;// Plugins
    static final int RT_SYS = 1;// System resources
    static final int RT_SVR = 2;

    protected BGEngine eng;
    // Rule name
    protected String name;
    // Name of publication
    protected String pub;
    // Rule is an event rule
    protected boolean evt;
    // Rule priority
    protected boolean hp;

    // Rule is default
    protected boolean def;

    // Current state
    protected boolean state;

    /**
     * Copies the fields, so later changes to ri do not affect the rule.
     */
    Rule(RuleInfo ri) {
        eng = ri.eng;
        name = ri.name;
        pub = ri.pub;
        evt = ri.evt;
        hp = ri.hp;
        def = ri.def;

        state = false;
    }

    void close() throws Exception {
    }

    abstract boolean evaluate() throws Exception;

    /**
     * EVT_ANY is the default for rules not tied to one event type.
     */
    int getEventType() {
        return EVT_ANY;
    }

    final String getName() {
        return name;
    }

    final String getPub() {
        return pub;
    }

    final boolean getState() {
        return state;
    }

    int getSubtype()
    {
    	return -1;
    }
    
    int getType() {
        return -1;
    }

    final boolean isDefault() {
        return def;
    }

    final boolean isEvent() {
        return evt;
    }

    final boolean isHP() {
        return hp;
    }

    final void setState(boolean state) {
        this.state = state;
    }

}
