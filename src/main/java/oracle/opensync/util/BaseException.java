/*
 * Base for exceptions that carry a numeric error code, an optional cause and a message looked up
 * by that code in the bundle a subclass names. Subclasses call init to set all three, and toString
 * joins the class name, code, message, any diagnostics recorded through Debug for this instance,
 * and the cause.
 */
package oracle.opensync.util;

public abstract class BaseException extends Exception
{
	public static final int UNKNOWN = -1;

	protected int code = UNKNOWN;
	protected Throwable cs;
	protected String msg;

	protected abstract String getBundleName();

	public Throwable getCause()
	{
		return cs;
	}

	public int getErrorCode()
	{
		return code;
	}

	public String getMessage()
	{
		return msg;
	}

	protected void init(int code, Object[] args, Throwable cause)
	{
		this.code = code;
		initCause(cause);
		try
		{
		PlatformFactory fac = PlatformFactory.getInstance();
		String stemp = MessageBundle
			.getBundle(getBundleName(), fac.getDefaultLocale()).getString(this.code);
		msg = (args == null) ? stemp : fac.formatString(stemp, args);
		}
		catch(Exception x)
		{
			// Any lookup or formatting failure still yields a message that keeps the code.
			msg = "Unknown exception (error code "+ code 
				+ "). Error getting the message: " + x.getMessage();
		}
	}

	public Throwable initCause(Throwable cause)
	{
		this.cs = cause;
		return this;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(this.getClass().getName());
		sb.append('(');
		sb.append(code);
		sb.append(')');
		if (msg != null)
		{
			sb.append(": ");
			sb.append(msg);
		}
		
		// Add Diagnostics (if exists):
		String diag = Debug.retrieveDiag(this);
		// retrieveDiag removes the stored entry, so diagnostics appear only in the first toString
		// call.
		if (diag != null)
		{
			sb.append("[Diagnostics: ");
			sb.append(diag);
			sb.append(']');
		}
		
		if (cs != null)
		{
			sb.append(" <- ");
			sb.append(cs);
		}
		return (sb.toString());
	}
}
