/*
 * Carries sync traffic as an HTTP POST. init builds the connection from the user's network
 * settings, and the full URL is made once by makeUrl and cached on net. openOutputStream sets the
 * request headers, and chunked mode unless useFiles is on. Reading the reply or its headers
 * requires status 200; any other code throws -12035 with the status text. reset closes and
 * rebuilds the connection so the transport can be used again.
 */
package oracle.opensync.ose;

import java.io.InputStream;
import java.io.OutputStream;

import oracle.opensync.util.Debug;
import oracle.opensync.util.HttpConnection;
import oracle.opensync.util.HttpConstants;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.Transport;

class HttpTransport extends Transport implements HttpConstants {

    private static final String PATH = "/mobile/Consolidator";

    private Engine eng;

    private HttpConnection conn;
    private InputStream inputStream;
    private OutputStream outputStream;


    HttpTransport(Engine eng) throws Exception {
        this.eng = eng;
        init();
    }


    private void init() throws Exception {
        Meta.Net net = eng.m.u.net;
        if (net.fullUrl == null) {
            // Built only when fullUrl is unset; after that, later calls and reset() reuse the
            // cached value.
            net.fullUrl = makeUrl(net.url, eng.encType == 1);
        }
        Debug.check(net.fullUrl != null);
        
        conn = PlatformFactory.getInstance().getHttpConnection(net.fullUrl, net.proxy);
        conn.setMethod("POST");
    }


    static String makeUrl(String url, boolean isSsl) {
        if (url == null) {
            return url;
        }

        int i;
        if (url.startsWith("https://")) {
            isSsl = true;
            url = url.substring("https://".length());
            if (url.startsWith("@!")) {
                i = 2;
            } else {
                i = 0;
            }
            url = url.substring(i);
        } else if (url.startsWith("http://")) {
            int l = "http://".length();
            url = url.substring(l);
        }
        
        if (url.indexOf('/') == -1) {
            url = url + PATH;
        }

        return (isSsl ? "https://" : "http://") + url;
    }


    public void close() throws Exception {
        if (conn != null) {
            conn.close();
            conn = null;
        }
    }


    public long getContentLength() throws Exception {
        return conn.getContentLength();
    }


    /**
     * Checks the status code first, so asking for a header on a failed reply throws -12035, not
     * returning null.
     */
    public String getHeader(String name) throws Exception {
        int code = conn.getResponseCode();
        if (code != 200) {
            String msg = conn.getResponseMessage();
            throw new OSEException(-12035, new Integer(code), (msg != null) ? msg : "");
        }
        return conn.getHeader(name);
    }


    public InputStream openInputStream() throws Exception {
        int code = conn.getResponseCode();
        if (code != 200) {
            String msg = conn.getResponseMessage();
            throw new OSEException(-12035, new Integer(code), (msg != null) ? msg : "");
        }
        return PlatformFactory.getInstance().getBufferedInputStream(conn.openInputStream());
    }


    /**
     * With useFiles the length is expected through setContentLength, so chunked transfer is left
     * off. The headers must be set before the output stream is opened.
     */
    public OutputStream openOutputStream() throws Exception {
        if (!eng.useFiles) {
            conn.enableChunked();
        }
        conn.setHeader("Content-Type", "application/octet-stream");
        conn.setHeader("x-omc-dmc", "2");
        conn.setHeader("Accept", "*/*");
        conn.setHeader("Connection", "Close");

        return PlatformFactory.getInstance().getBufferedOutputStream(conn.openOutputStream());
    }


    /**
     * close() leaves conn null, so init() must run again before the transport is reused.
     */
    public void reset() throws Exception {
        close();
        init();
    }


    /**
     * The length is narrowed to int for the connection.
     */
    public void setContentLength(long len) throws Exception {
        conn.setContentLength((int) len);
    }


    public void setHeader(String name, String val) throws Exception {
        conn.setHeader(name, val);
    }


    public void setTimeout(int timeout) throws Exception {
        conn.setTimeout(timeout);
    }


    public boolean supportsContentLength() {
        return true;
    }


    public boolean supportsHeaders() {
        return true;
    }

}
