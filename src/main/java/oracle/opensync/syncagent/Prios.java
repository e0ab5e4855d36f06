package oracle.opensync.syncagent;

/**
 * Pair of priority flags.
 */
final class Prios {

    // HP priority
    boolean hp;

    // NP priority
    boolean np;

    Prios() {}

    Prios(boolean hp, boolean np) {
        set(hp, np);
    }

    /**
     * Maps true to 0 and false to 1.
     */
    static final int prio2num(boolean prio) {
        return (!prio ?1:0);
    }

    /**
     * Makes copy of Prios object
     * 
     * @return new Prios object with current contents
     */
    Prios copy() {
        // The copy is independent, so later set() calls do not affect it.
        return new Prios(hp, np);
    }

    void set(Prios r) {
        set(r.hp, r.np);
    }

    /**
     * Sets both priorities
     */
    void set(boolean hp, boolean np) {
        this.hp = hp;
        this.np = np;
    }
}
