/*
 * Loads localized message tables. getBundle finds a class in the i18n package by reflection,
 * trying the bundle name with a locale suffix first and then the bare name, and instantiates it.
 * getMainBundle keeps the main bundle in a static field. Subclasses fill contents, and getString
 * scans it by code.
 */
package oracle.opensync.util;

public class MessageBundle {
	public static  MessageBundle getBundle(String bundleName) throws Exception {
		return getBundle(bundleName, PlatformFactory.getInstance().getDefaultLocale());
	}

	public static MessageBundle getBundle(String bundleName, String locale) throws Exception {
		if (cachedBundle != null) return cachedBundle;
		Class cls;
		try {
			// For example, bundle "MainBundle" with locale "fr" first tries class MainBundle_fr in
			// the i18n package.
			cls = Class.forName("oracle.opensync.i18n." +bundleName +"_" +locale);
		} catch (ClassNotFoundException cnfe1) {
			// If the bare name is also missing, its ClassNotFoundException propagates to the
			// caller.
			cls = Class.forName("oracle.opensync.i18n." +bundleName);
		}
		return (MessageBundle)cls.newInstance();
	}
	
	public static MessageBundle getMainBundle() {
		if (mainBundle != null) return mainBundle;
		try {
			mainBundle = getBundle("MainBundle");
		} catch (Exception e) {
			throw Debug.error(e);
		}
		return mainBundle;
	}

	public String getString(int code)
	{
		// The first element with a matching code wins. If no element matches, null is returned.
		for (int i = 0; i < contents.length; ++i) {
			Element e = contents[i];
			if (e.code == code) return e.msg;
		}
		return null;
	}

	protected static class Element {
		public Element(int code, String msg)
		{
			this.code = code;
			this.msg = msg;
		}
		int code;
		String msg;
	}


	protected Element[] contents;
    private static MessageBundle cachedBundle;
    private static MessageBundle mainBundle;

}
