/*
 * Tracks which network the device is on and wakes the engine's network rules when that changes.
 * run() loops on an Event, reading the current status from the subclass's getNetStatus() at each
 * wake-up. It shifts the current status into the previous slot and calls applyRules(EVT_NETWORK).
 * The Event is set by cancel(), poll(), configuration changes or subclass signals, or it times out
 * after an interval that backs off. init() must supply the engine and log writer before run(), and
 * initConfig() derives the ping URL and proxy from the session. Dialing is reference-counted
 * through dial() and hangup().
 */
package oracle.opensync.syncagent;

import oracle.opensync.ose.OSEException;
import oracle.opensync.ose.OSESession;
import oracle.opensync.util.CancellableRunnable;
import oracle.opensync.util.Debug;
import oracle.opensync.util.Event;
import oracle.opensync.util.HttpConnection;
import oracle.opensync.util.HttpConstants;
import oracle.opensync.util.LogWriter;
import oracle.opensync.util.MessageBundle;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.PropertiesManager;
import oracle.opensync.util.XMLElement;

public abstract class NetworkManager implements CancellableRunnable, BGMessageConstants, HttpConstants {
    /**
     * Current (0).
     */
    public static final int CURR = 0;

    /*
     * Network manager parameters names
     */
    private static final String PAR_WAIT_TIMEOUT = "NET_WAIT_TIMEOUT";

    /**
     * Shortest wait, 15 s, used after poll() and while no network has been seen since a change.
     */
    private static final int POLL_INT = 15 * 1000;

    /**
     * Previous (1).
     */
    public static final int PREV = 1;

    /**
     * Default ceiling of 10 minutes when the property is missing or not positive.
     */
    private static final int WAIT_TIMEOUT = 10 * 60 * 1000;

    private BGEngine eng;
    private volatile boolean isCanceled;
    private LogWriter lw;
    /**
     * Set by run() and signalNetChange(); read and cleared by onNetEvent() to pick the next wait
     * interval.
     */
    private boolean networkChanged;

    /*
     * Network configuration
     */
    protected NetConfig cfg = new NetConfig();
  
    protected String proxy;
    protected String url;
    
    private int waitTimeout;
    /**
     * Milliseconds the run loop waits for the Event before it checks the network again unasked;
     * guarded by this object's lock.
     */
    private int waitInt;

    private final String noNetwork;

    protected int pingTimeout;
    /**
     * Counts successful dial() calls not yet matched by hangup().
     */
    private int dialCnt;

    private Event ev;
    /**
     * Both start as noNetStatus(); getStatus() returns them as {current, previous}, indexed by
     * CURR and PREV.
     */
    private BGNetworkStatus netPrev;
    private BGNetworkStatus netCurr;

    public NetworkManager() throws Exception {
        waitTimeout = PropertiesManager.getInstance().getInt(PAR_WAIT_TIMEOUT);
        if (waitTimeout <= 0)
            waitTimeout = WAIT_TIMEOUT;
        waitInt = waitTimeout;
        // Bundle text used as the network name when there is no network.
        noNetwork = MessageBundle.getMainBundle().getString(12012);
        pingTimeout = -1;
        dialCnt = 0;
        ev = new Event();
        netPrev = netCurr = noNetStatus();
    }

    private synchronized int getWaitInt() {
        return waitInt;
    }

    private void handleNetEvent() throws Exception {
        BGNetworkStatus ns;
        // Resets before reading so that a set() that arrives during getNetStatus() still wakes the
        // next await.
        ev.reset();
        try {
            ns = getNetStatus();
        } catch (Exception ex) {
            // A failed read is logged and neither status nor wait interval changes, so the loop
            // retries after the same wait.
            lw.write(ex, -12505);
            return;
        }

        onNetEvent(ns);

        // Rules are applied outside this object's lock, after the new status is stored.
        eng.applyRules(Rule.EVT_NETWORK);
    }

    /**
     * Opens a connection for one ping and always closes it; -2 also covers a failure to create the
     * connection.
     */
    protected static int httpPing(String url, String proxy, int timeout) {
        HttpConnection con = null;
        try {
            con = PlatformFactory.getInstance().getHttpConnection(url, proxy);
            return httpPing(con, timeout);
        } catch (Exception ex) {
            return -2;
        } finally {
            if (con != null)
                try {
                    con.close();
                } catch (Exception ex) {
                }
        }
    }

    /**
     * Returns the elapsed milliseconds when any response code from 0 to 499 arrives. For example,
     * a 404 after 120 ms gives 120. A 5xx or negative code gives Integer.MAX_VALUE and an
     * exception gives -2.
     */
    protected static int httpPing(HttpConnection con, int timeout) {
        try {
            long t1 = System.currentTimeMillis();
            con.setMethod("GET");
            con.setTimeout(timeout);
            int rc = con.getResponseCode();
            if (rc >= 0 && rc < 500)
                return (int) (System.currentTimeMillis() - t1);
            return Integer.MAX_VALUE;
        } catch (Exception ex) {
            return -2;
        }
    }

    private synchronized void onNetEvent(BGNetworkStatus ns) throws Exception {
        netPrev = netCurr;
        netCurr = ns;

        // After a change with no network on either side, polling restarts at 15 s.
        if (networkChanged) {
            if (netCurr == null && netPrev == null)
                waitInt = POLL_INT;
            else
                waitInt = waitTimeout;
        }

        // A present network always resets to the full timeout.
        if (netCurr != null)
            waitInt = waitTimeout;

        lw.write(0, 12013, netCurr != null ? netCurr.networkName
                : noNetwork, new Integer(netCurr != null ? netCurr.networkSpeed
                : 0), new Integer(netCurr != null ? netCurr.networkDelay : 0));

        String oldNet = netPrev != null ? netPrev.networkName : noNetwork;
        String newNet = netCurr != null ? netCurr.networkName : noNetwork;

        if (!newNet.equals(oldNet))
            lw.write(0, 12011, oldNet, newNet);

        networkChanged = false;
        // Doubles the interval up to waitTimeout. With no network and the default timeout, the
        // interval grows 30 s, 60 s, 120 s, 240 s, 480 s and stops at 600 s.
        waitInt = Math.min(waitTimeout, waitInt << 1);
    }

    /*
     * Returns host name by proxy name
     */
    protected static String proxy2host(String proxy) {
        int i = proxy.indexOf(':');
        return i != -1 ? proxy.substring(0, i) : proxy;
    }

    /*
     * Returns host name by URL
     */
    protected static String url2host(String url) {
        int i = url.indexOf("://");
        if (i != -1)
            url = url.substring(i + 3);
        
        i = url.indexOf(':');
        if (i == -1)
            i = url.indexOf('/');
        
        return i != -1 ? url.substring(0, i) : url;
    }

    public void cancel() {
        isCanceled = true;
        ev.set();
    }

    public void close() throws Exception {}

    /**
     * Only a successful doDial() raises the count, so each true result needs one matching
     * hangup().
     */
    public synchronized boolean dial() throws Exception {
        boolean connected = doDial();
        if (connected)
            dialCnt++;
        return connected;
    }

    protected boolean doDial() throws Exception {
        return true;
    }

    protected void doHangup() throws Exception {
    }

    protected void finish() {}

    public synchronized BGNetworkStatus getCurrentStatus() {
        return netCurr;
    }

    protected abstract BGNetworkStatus getNetStatus() throws Exception;

    public synchronized BGNetworkStatus[] getStatus() {
        return new BGNetworkStatus[] { netCurr, netPrev };
    }

    public synchronized void hangup() {
        // Ignores calls when the count is already zero, and runs doHangup() only when the last
        // dial is released; its exceptions are discarded.
        if (dialCnt > 0 && --dialCnt == 0) {
            try {
                doHangup();
            } catch (Exception ex) {
            }
        }
    }

    protected int httpPing() {
        return httpPing(url, proxy, pingTimeout);
    }

    public synchronized void init(BGAgent agent) throws Exception {
        eng = agent.eng;
        lw = agent.lw;
    }

    public synchronized void initConfig(BGEngine eng) throws Exception {
    	
        OSESession ose = eng.getOSESession();
        Debug.check(ose != null);
        
        url = ose.getURL();
        if (url == null)
            throw new OSEException(-12033, "(null)");
        
        int s = url.indexOf("://");
        // The search starts after "://" so the slashes of the scheme are not taken as the path
        // start.
        int i = url.indexOf('/', s == -1 ? 0 : s + 3);
        if ( i != -1 ) {
        	url = url.substring(0, i );
        }
        url += "/?";
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
        	url = (ose.getEncryptionType()==1?"https://":"http://") + url ;
        }

        proxy = ose.getProxy();

        // Clears earlier NETWORK entries and the dial order before a later loadConfig() adds new
        // ones.
        cfg.net.setSize(0);
        cfg.prefConns = null;
        cfg.def = new NetInfo("Default", proxy);
    }

    public synchronized boolean isDialed() {
        return dialCnt > 0;
    }

    public synchronized boolean isNetworkPresent() {
        return netCurr != null;
    }

    /**
     * Each NETWORK child adds a named entry with an optional PROXY text. A DIALORDER child
     * replaces the preference list with its comma-separated text. Other children are ignored, and
     * the Event is set so the loop re-reads at once.
     */
    public synchronized void loadConfig(XMLElement ne) throws Exception {
        ne.checkName("NETCONFIG");
        XMLElement[] ces = ne.getElements();
        for (int i = 0; i < ces.length; i++) {
            XMLElement ce = ces[i];
            String name = ce.getName();
            if (name.equals("NETWORK")) {
                String cname = ce.getAttr("name");
                String proxy = null;
                XMLElement pe = ce.getFirstElement("PROXY");
                if (pe != null)
                    proxy = pe.getText();
                cfg.net.add(new NetInfo(cname, proxy));
            } else if (name.equals("DIALORDER")) {
                PlatformFactory pf = PlatformFactory.getInstance();
                cfg.prefConns = pf.splitString(ce.getText(), ",");
            }
        }
        ev.set();
    }

    protected BGNetworkStatus noNetStatus() {
        return new BGNetworkStatus(noNetwork, null, 0, 0, 0);
    }

    /**
     * Forces a prompt re-check; afterwards onNetEvent() sets the interval again.
     */
    public synchronized void poll() {
        waitInt = POLL_INT;
        ev.set();
    }

    /**
     * run () - implementation of CancellableRunnable.run()
     * 
     */
    public void run() throws Exception {
        // The first handleNetEvent() runs before the wait, so status is fresh at startup. finish()
        // runs only once the try is entered, so an exception from start() or that first call skips
        // it.
        isCanceled = false;
        networkChanged = true;
        start();
        handleNetEvent();
        try {
            for (;;) {
                // Returns when the Event is set or the interval passes; the cancel flag is checked
                // before the status is read again.
                ev.await(getWaitInt());
                if (isCanceled)
                    return;
                handleNetEvent();
            }
        } finally {
            finish();
        }
    }

    public synchronized void setPingTimeout(int pingTimeout) {
        this.pingTimeout = pingTimeout;
        ev.set();
    }

    protected synchronized void signalNetChange() {
        networkChanged = true;
        ev.set();
    }

    protected void start() throws Exception {
    }
}
