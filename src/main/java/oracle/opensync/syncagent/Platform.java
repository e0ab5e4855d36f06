/*
 * Picks and holds one platform implementation, loaded by class name from PlatformFactory's
 * platform name. Subclasses provide the agent, form app, network and power managers, and agent
 * start/stop.
 */
package oracle.opensync.syncagent;

import oracle.opensync.util.PlatformFactory;

public abstract class Platform {
    private static Platform instance;

    /**
     * Lazily created under the class lock. "RIM" and "ANDROID" map to their classes and any other
     * name to the SE class. On failure the error is wrapped as -12507, instance stays null, and a
     * later call tries again.
     */
    static synchronized Platform getInstance() throws BGException {
        if (instance != null)
            return instance;
        try {
            String s = PlatformFactory.getPlatformName();
            String n;
            if (s.equals("RIM"))
                n = "oracle.opensync.syncagent.rim.RIMPlatform";
            else if (s.equals("ANDROID"))
            	n = "oracle.opensync.syncagent.android.AndroidPlatform";

            else
                n = "oracle.opensync.syncagent.se.SEPlatform";
            // Class.newInstance needs an accessible no-argument constructor.
            instance = (Platform) Class.forName(n).newInstance();
        } catch (Exception ex) {
            throw new BGException(-12507, ex);
        }

        return instance;
    }

    public abstract BGAgent getAgentInstance() throws Exception;

    public String getAppName() {
        return "syncagent";
    }

    public abstract FormApp getFormApp();

    public abstract NetworkManager getNetworkManager() throws Exception;

    public abstract PowerManager getPowerManager() throws Exception;

    public int getProcessId() {
        return 0;
    }

    public void onCloseSession() {}

    public abstract void startAgent() throws Exception;

    public abstract void stopAgent() throws Exception;

}
