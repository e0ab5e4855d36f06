/*
 * Exposes the session's background-publication, database-name and plugin-database lookups to this
 * package. It also wraps the foreground mutex in lockFG()/unlockFG(), which callers must pair.
 */
package oracle.opensync.syncagent;

import oracle.opensync.ose.OSEException;
import oracle.opensync.ose.OSESession;
import oracle.opensync.osp.Database;
import oracle.opensync.util.StringList;

class OSEEngine extends OSESession
{
	OSEEngine() throws OSEException {
		super();
	}

	public StringList getBGPubs(String db) {
		return super.getBGPubs(db);
	}


	public String getDBName(String guid) throws OSEException {
		return super.getDBName(guid);
	}

	public Database[] getOspDBs() throws Exception {
		return super.getOspDBs();
	}

	public void lockFG() throws InterruptedException {		
		getFGMutex().lock();
	}
	
	public void unlockFG() {
		getFGMutex().unlock();
	}
}
