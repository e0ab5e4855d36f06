package oracle.opensync.syncagent;

import oracle.opensync.util.ObjectList;

/**
 * Network configuration.
 */
class NetConfig {
	/**
	 * Default network.
	 */
	NetInfo def;

    /**
     * Preferred connection names.
     */
    String[] prefConns;

	/**
	 * All networks.
	 */
	ObjectList net = new ObjectList(4);
}
