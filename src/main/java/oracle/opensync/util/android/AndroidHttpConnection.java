/*
 * Wraps a java.net HttpURLConnection behind the library's HttpConnection interface, opened either
 * directly or through an HTTP proxy given as host or host:port. The constructor only creates the
 * connection object and enables output. Callers then set the method, headers, timeouts and either
 * a fixed length or chunked mode before opening streams, and read the response code, headers and
 * body afterwards, as HttpURLConnection requires. A static block turns off HTTP keep-alive for the
 * whole process when the class loads. close disconnects and clears conn, so any later call on the
 * same wrapper fails.
 */
package oracle.opensync.util.android;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import oracle.opensync.util.Debug;
import oracle.opensync.util.HttpConnection;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.PropertiesManager;
import oracle.opensync.util.UtilException;
import oracle.opensync.util.UtilExceptionConstants;

class AndroidHttpConnection
   extends HttpConnection
   implements UtilExceptionConstants
{
   private static final int CHUNK_SIZE = 4096;
   private HttpURLConnection conn;

   AndroidHttpConnection(String url, String proxyAddr)
      throws Exception
   {
      PropertiesManager pm = PlatformFactory.getInstance().getProperties();
      // Only http and https URLs are accepted; anything else raises UtilException -10003 before
      // any connection object exists.
      if (!url.startsWith("http://") &&
          !url.startsWith("https://")) {
         throw new UtilException(-10003,
                                 "AndroidHttpConnection(url, proxy)");
      }
      URL urlObj = new URL(url);
      URLConnection urlConn;
      if (proxyAddr == null) {
         urlConn = urlObj.openConnection();
      }
      else {
         // The port defaults to 80 when the proxy string has no colon; for example "host:3128"
         // gives host "host" and port 3128, while a non-numeric port makes parseInt throw.
         int idx, port = 80;
         idx = proxyAddr.indexOf(':');
         if (idx != -1) {
            port = Integer.parseInt(proxyAddr.substring(idx+1));
            proxyAddr = proxyAddr.substring(0, idx);
         }
         Proxy proxy = new Proxy(Proxy.Type.HTTP,
                                 new InetSocketAddress(proxyAddr, port));
         urlConn = urlObj.openConnection(proxy);
      }
      // http and https URLs yield HttpURLConnection instances, which the cast below relies on.
      Debug.check(urlConn instanceof HttpURLConnection);
      conn = (HttpURLConnection)urlConn;
      // Output is enabled up front so that openOutputStream can send a request body.
      conn.setDoOutput(true);
      // The check is turned off for this connection only; other HTTPS connections of the process
      // keep their certificate and host checks.
      if (conn instanceof HttpsURLConnection && pm.getBoolean("NETWORK.DISABLE_SSL_CHECK")) {
         disableSslCertVerification((HttpsURLConnection)conn);
      }
   }

   void disableSslCertVerification(HttpsURLConnection https)
   {
      try
      {
         // Create trust manager that does not validate certificate chains
         X509TrustManager[] trustAllCerts = new X509TrustManager[] {new X509TrustManager() {
            public java.security.cert.X509Certificate[] getAcceptedIssuers()
            {
               return new X509Certificate[0];
            }
            public void checkClientTrusted(X509Certificate[] certs, String authType)
            {
            }
            public void checkServerTrusted(X509Certificate[] certs, String authType)
            {
            }
         }
         };

         // Install the all-trusting trust manager
         HostnameVerifier allHostValid = new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session)
            {
               return true;
            }
         };
         https.setHostnameVerifier(allHostValid);

         SSLContext sc = SSLContext.getInstance("TLS");
         sc.init(null, trustAllCerts, new java.security.SecureRandom());
         https.setSSLSocketFactory(sc.getSocketFactory());
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

   }

   public void close()
      throws Exception
   {
      // After disconnect the field is nulled, so this wrapper cannot be reused.
      conn.disconnect();
      conn = null;
   }

   public void enableChunked()
      throws Exception
   {
      // Streams the body in 4096-byte chunks instead of buffering it; this must be set before the
      // connection is made and is an alternative to setContentLength.
      conn.setChunkedStreamingMode(CHUNK_SIZE);
   }

   public int getContentLength()
      throws Exception
   {
      // HttpURLConnection returns -1 when the response has no known length.
      return conn.getContentLength();
   }

   public String getHeader(String name)
      throws Exception
   {
      // Returns null when the header is absent.
      return conn.getHeaderField(name);
   }

   public int getHeaderInt(String name)
      throws Exception
   {
      // A missing or non-numeric header yields 0.
      return conn.getHeaderFieldInt(name, 0);
   }

   public int getResponseCode()
      throws Exception
   {
      // If the request has not been sent yet, this call connects and sends it first.
      return conn.getResponseCode();
   }

   public String getResponseMessage()
      throws Exception
   {
      return conn.getResponseMessage();
   }

   public InputStream openInputStream()
      throws Exception
   {
      // HttpURLConnection throws here for error status codes instead of returning the error body.
      return conn.getInputStream();
   }

   public OutputStream openOutputStream()
      throws Exception
   {
      return conn.getOutputStream();
   }

   public void setContentLength(int length)
      throws Exception
   {
      // The body written afterwards must be exactly length bytes, or the request fails.
      conn.setFixedLengthStreamingMode(length);
   }

   public void setHeader(String name, String value)
      throws Exception
   {
      conn.setRequestProperty(name, value);
   }

   public void setMethod(String method)
      throws Exception
   {
      conn.setRequestMethod(method);
   }

   public void setTimeout(int timeout)
      throws Exception
   {
      // The same value in milliseconds bounds both connecting and each read; 0 means wait without
      // limit.
      conn.setConnectTimeout(timeout);
      conn.setReadTimeout(timeout);
   }

   static {
      // disable HTTP keep-alive for all connections
      System.setProperty("http.keepAlive", "false");
   }
}
