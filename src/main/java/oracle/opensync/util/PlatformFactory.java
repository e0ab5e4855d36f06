/*
 * Abstract factory that hides platform differences behind one lazily created singleton.
 * getPlatformName reads system properties once and maps them to RIM_PLATFORM, ANDROID_PLATFORM or
 * SE_PLATFORM. getInstance uses that name to pick a concrete subclass and builds it reflectively,
 * which requires an accessible no-argument constructor. Subclasses supply formatting, buffered,
 * zlib and RSA streams, file access, HTTP, logging, XML parsing and scheduling. The few concrete
 * methods here are shared defaults.
 */
package oracle.opensync.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

import oracle.opensync.ose.OSEException;
import oracle.opensync.osp.PluginException;

import org.xml.sax.XMLReader;

public abstract class PlatformFactory {

	
	public static synchronized PlatformFactory getInstance()
	{
		String str=null;
		try
		{
		
		// Only the first successful call builds the factory. The method is synchronized, so
		// concurrent callers share one instance.
		if (platformFactory == null) {
			String name = getPlatformName();
			if (name.equals(RIM_PLATFORM)) {
				str = "oracle.opensync.util.rim.RIMPlatformFactory";
			} else if (name.equals(ANDROID_PLATFORM)) {
				str = "oracle.opensync.util.android.AndroidPlatformFactory";
			} else {
				str = "oracle.opensync.util.se.SEPlatformFactory";
			}
			Class cls = Class.forName(str);
			platformFactory = (PlatformFactory)(cls.newInstance());
		}
		} catch(ClassNotFoundException cnf){
			throw new RuntimeException("Could not load class - " +str);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return platformFactory;
	}

	public static String getPlatformName()
	{
		if (platName != null) return platName;
		// microedition.platform is consulted first, and os.name is used when it is absent. The
		// mapped result is cached in platName.
		platName = System.getProperty("microedition.platform");
		if (platName == null) {
			platName = System.getProperty("os.name");
		}
		platName = platName.toUpperCase();
		// Example: os.name "Linux" with vendor "The Android Project" maps to ANDROID_PLATFORM.
		// "Windows" maps to SE_PLATFORM. A name beginning with RIM_PLATFORM or the other accepted
		// prefix maps to RIM_PLATFORM.
		if (!platName.startsWith(RIM_PLATFORM) && !platName.startsWith("BLACKBERRY")) {
			if (platName.equals("LINUX") && System.getProperty("java.vm.vendor").equals("The Android Project"))
				platName = ANDROID_PLATFORM;
			else platName = SE_PLATFORM;
		} else {
			platName = RIM_PLATFORM;
		}
		return platName;
	}

	public abstract String formatDate(String fmt, long timeStamp);

	public abstract String formatString(String format, Object[] args);

	public abstract InputStream getBufferedInputStream(InputStream in);

	public abstract OutputStream getBufferedOutputStream(OutputStream out);

	public abstract CryptoRandom getCryptoRandom(byte[] seed);
	
	public LogHandler getDebugLogHandler() { return getSystemLogHandler(); }

	public abstract String getDefaultLocale();

	public abstract Files getFiles();

	public abstract HttpConnection getHttpConnection(String contextId, String appSettings) throws Exception;
	
	public abstract LineInput getLineReader(Reader reader) throws IOException;
	
	public PropertiesManager getProperties() throws Exception
	{
		return PropertiesManager.getInstance();
	}
	
	public abstract InputStream getPushbackInputStream(InputStream in, int bufSize);

	public abstract OutputStream getRSAOutputStream(OutputStream out, byte[] key) throws Exception;

	public abstract Schedulers getSchedulers();

	/**
	 * For the two exception types that carry a cause, returns the cause's text instead of the
	 * exception's own. Any other exception yields e.toString(). No stack frames are included. Any
	 * failure, including a null cause, yields an empty string.
	 */
	public String getStackTrace(Exception e) {
		try {
			Throwable cause;
			if (e instanceof OSEException) {
				cause = ((OSEException)e).getCause();
			} else if (e instanceof PluginException) {
				cause = ((PluginException)e).getCause();
			} else {
				return e.toString();
			}
			return cause.toString();
		} catch (Exception e1) {
			return "";
		}
	}

	public abstract LogHandler getSystemLogHandler();

	public abstract XMLReader getXMLReader() throws Exception;

	public abstract InputStream getZLibInputStream(InputStream in);

	public abstract OutputStream getZLibOutputStream(OutputStream out);

	/**
	 * By default no throwable counts as an HTTP error. Subclasses may override this.
	 */
	public boolean isHttpError(Throwable t) { return false; }

	public abstract long parseDate(String str, String fmt) throws Exception;

	/**
	 * The default delimiters are space, tab, newline, carriage return and form feed.
	 */
	public String[] splitString(String value)
	{
		return splitString(value, " \t\n\r\f");
	}

	public abstract String[] splitString(String value, String delim);

	public static final String ANDROID_PLATFORM = "ANDROID";

	private static final String ERROR_LOG = "err";

	public static final char OSE_PROPERTIES_COMMENT = '#';

	public static final String OSE_PROPERTIES_FILE = "ose";

	public static final String RIM_PLATFORM = "RIM";

	public static final String SE_PLATFORM = "SE";

	private static String errorLogFileName;

	private static PlatformFactory platformFactory;

	private static String platName;
}
