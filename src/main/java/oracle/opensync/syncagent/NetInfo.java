package oracle.opensync.syncagent;

/**
 * One network of the configuration.
 */
class NetInfo {
	/**
	 * Network name.
	 */
	String name;

	/**
	 * Proxy for syncs over this network; null for none.
	 */
	String proxy;

	NetInfo(String name, String proxy) {
		this.name = name;
		this.proxy = proxy;
	}
}
