/*
 * Keeps settings as a flat key=value text file in the platform's properties directory, loaded into
 * a Hashtable held by a lazily created singleton. getProperty loads on demand and falls back to a
 * default. setProperty marks the table dirty, so save writes the file back only after a change.
 * Typed helpers convert booleans to YES/NO and ints to decimal strings and back. getPropertiesPath
 * creates the directory and an empty file on first use, so load finds a file even on a fresh
 * install.
 */
package oracle.opensync.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class PropertiesManager {
	public static boolean booleanValue(String value)
	{
		// YES, ON and TRUE are accepted in any letter case. Null and every other string, including
		// "1", mean false.
		if (value == null) return false;
		return value.equalsIgnoreCase("YES") || value.equalsIgnoreCase("ON") || value.equalsIgnoreCase("TRUE");
	}

	public static synchronized PropertiesManager getInstance()  throws Exception{
		if (propertiesManager == null) {
			propertiesManager = new PropertiesManager();
			// If load throws, the exception reaches this caller but the instance stays stored. A
			// later call then returns it, and getProperty retries the load.
			propertiesManager.load();
		}
		return propertiesManager;
	}

	private String getPropertiesPath() throws Exception{
		if (propPath == null) {
			Files files = PlatformFactory.getInstance().getFiles();
			String rootPath =files.getPropertiesDir();
			// The file name is OSE_PROPERTIES_FILE plus the platform's ini extension, joined to
			// the properties directory.
			propPath = files.makePath(rootPath, PlatformFactory.OSE_PROPERTIES_FILE +files.getIniExt());
			if (!files.exists(rootPath)) files.mkdir(rootPath);
			if (!files.exists(propPath)) files.create(propPath);
		}
        return propPath;
	}

	public static int intValue(String value)
	{
		// Null maps to 0. A non-numeric string makes parseInt throw NumberFormatException.
		return (value == null)? 0 : Integer.parseInt(value);
	}

	public static  String stringValue(int value)
	{
		return Integer.toString(value);
	}
	public static String stringValue(boolean value)
	{
		return (value)? "YES" : "NO";
	}

	public boolean getBoolean(String key){ return booleanValue(getProperty(key)); }

	public int getInt(String key) { return intValue(getProperty(key)); }

	public String getProperty(String key)
	{
		return getProperty(key, null);
	}

	public String getProperty(String key, String defVal)
	{
		synchronized (propsLock) {
			// A failed load is swallowed, and the caller receives defVal.
			if (m_props == null) { try { load(); } catch (Exception e) { return defVal; }}
		}
		String val = (String)m_props.get(key);
		return (val == null)? defVal : val;
	}

	public String getString(String key){ return getProperty(key); }

	public void list(PrintStream out)
	{
		if (m_props != null) {
			Enumeration keys = m_props.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				out.println(key.toString() +"=" +m_props.get(key));
			}
		}
	}

	public synchronized void load() throws Exception{
		PlatformFactory pf = PlatformFactory.getInstance();
		InputStream in = pf.getBufferedInputStream(pf.getFiles().
				getInputStream(getPropertiesPath()));
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	public synchronized void load(InputStream in)  throws Exception{
		m_props = new Hashtable();
		LineInput lini = PlatformFactory.getInstance().getLineReader(new InputStreamReader(in));
		while (true) {
			String line = lini.readLine();
			if (line == null) break;
			int i = line.indexOf('=');
			// Skips lines without '=', lines with an empty key, and lines whose first '#' comes
			// after the '='. So "a=b#c" is dropped.
			if (i < 1|| line.indexOf(PlatformFactory.OSE_PROPERTIES_COMMENT) > i) continue;
			// Key and value are trimmed, so " host = x " stores host -> x. A repeated key replaces
			// the earlier value.
			String key = line.substring(0, i);
			key = key.trim();
			String val = line.substring(i+1);
			val = val.trim();
			m_props.put(key, val);
		}
	}

	public void save() throws Exception{
		// isDirty is cleared only after store returns, so a failed write keeps the changes pending
		// for the next save.
		if (isDirty) {
			store();
			isDirty = false;
		}
	}

	public boolean setBoolean(String key, boolean val)
	{
		// Returns the previous value converted to a boolean, which is false when the key was
		// absent.
		return booleanValue(setString(key, stringValue(val)));
	}

	public int setInt(String key, int val)
	{
		return intValue(setString(key, stringValue(val)));
	}

	public Object setProperty(String key, String val)
	{
		synchronized (propsLock) {
			// Unlike getProperty, a load failure here is ignored and the put still proceeds.
			if (m_props == null) { try { load(); } catch (Throwable t) {} }
		}
		Object ret = m_props.put(key, val);
		isDirty = true;
		return ret;
	}

	public String setString(String key, String val)
	{
		return (String)setProperty(key, val);
	}

	public void store() throws Exception{
		store("ORACLE MOBILE SYNC PARAMETERS");
	}

	public void store(OutputStream out, String comments) throws Exception {
		if (comments != null) {
			// The header is '#' followed by the comment text. It contains no '=', so load skips it
			// when reading.
			out.write(("" +PlatformFactory.OSE_PROPERTIES_COMMENT+comments+ '\n').getBytes());
		}
		if (m_props != null) {
			Enumeration keys = m_props.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				// Entries are written in Hashtable enumeration order, one key=value line each,
				// using the platform default charset.
				String s = key.toString()+"="+m_props.get(key);
				out.write((s).getBytes());
				out.write('\n');
			}
		}
	}

	public void store(String comments) throws Exception{
		PlatformFactory pf = PlatformFactory.getInstance();
		OutputStream out = pf.getBufferedOutputStream(pf.getFiles().
				getOutputStream(getPropertiesPath()));
		try {
			// The flush comes before close so buffered bytes reach the file. The finally block
			// closes the stream even when writing fails.
			store(out, comments);
			out.flush();
		} finally {
			out.close();
		}
	}

	private static final String COMMENTS = "ORACLE MOBILE SYNC PARAMETERS";

	private String propPath;

	private static PropertiesManager propertiesManager;

	private Hashtable m_props;

	private boolean isDirty;
	
	private Object propsLock = new Object();

}
