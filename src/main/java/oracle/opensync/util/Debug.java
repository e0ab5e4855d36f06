/*
 * Collects diagnostic text per throwable and builds DebugError instances for failed checks.
 * Diagnostics live in a shared table, created on first use and keyed by the throwable object; each
 * addDiag appends to that key's text, and retrieveDiag returns and removes it, which is how
 * BaseException.toString reads it. error merges an optional message and cause into one string, and
 * raiseError and check throw the result.
 */
package oracle.opensync.util;

import java.util.Hashtable;

public final class Debug
{
	private static Hashtable diag;

	public static synchronized void addDiag(Throwable key, String value)
	{
		if (diag == null)
			diag = new Hashtable(4);
		StringBuffer sb = (StringBuffer) diag.get(key);
		if (sb == null)
		{
			sb = new StringBuffer(64);
			diag.put(key, sb);
		}
		// Example: adding "a=1" then "b=2" for the same key gives "a=1; b=2".
		if (sb.length() != 0)
			sb.append("; ");
		sb.append(value);
	}

	public static void addDiag(Throwable key, String param, long value)
	{
		addDiag(key, param, Long.toString(value));
	}

	public static void addDiag(Throwable key, String param, String value)
	{
		addDiag(key, param + "=" + value);
	}
	
	public static void addDiag(Throwable key, String param, Throwable cause)
	{
		// A null cause records param=null, since string concatenation turns null into "null".
		addDiag(key, param, (cause == null) ? null : cause.getClass().getName());
	}
	
	public static void check(boolean b)
	{
		if (b == false)
		{
			raiseError();
		}
	}

	public static void check(boolean b, String s)
	{
		if (b == false)
		{
			raiseError("Assertion failed: " + s);
		}
	}

	public static DebugError error()
	{
		return error(null, null);
	}

	public static DebugError error(String msg)
	{
		return error(msg, null);
	}

	public static DebugError error(String msg, Throwable cause)
	{
		if (msg == null)
		{
			if (cause != null)
				msg = cause.toString();
		}
		else if (cause != null)
		{
			msg += " Cause: " + cause.toString();
		}
		// With neither message nor cause the error has no detail message.
		return (msg != null) ? new DebugError(msg) : new DebugError();
	}

	public static DebugError error(Throwable cause)
	{
		return error(null, cause);
	}

	public static String getDiag(Throwable key)
	{
		return getDiag(key, false);
	}

	public static synchronized String getDiag(Throwable key, boolean remove)
	{
		Hashtable ht = diag;
		if (ht == null)
		{
			return null;
		}
		StringBuffer sb = (StringBuffer) (remove ? diag.remove(key) : 
			diag.get(key));
		return (sb == null) ? null : sb.toString();
	}

	public static void raiseError()
	{
		throw error();
	}

	public static void raiseError(String msg)
	{
		throw error(msg);
	}

	public static void raiseError(String msg, Throwable cause)
	{
		throw error(msg, cause);
	}

	public static void raiseError(Throwable cause)
	{
		throw error(cause);
	}

	public static String retrieveDiag(Throwable key)
	{
		return getDiag(key, true);
	}

	public static class DebugError extends Error
	{
		DebugError()
		{
			super();
		}

		DebugError(String msg)
		{
			super(msg);
		}
	}
}
