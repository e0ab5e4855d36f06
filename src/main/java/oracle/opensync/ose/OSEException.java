/*
 * Exception for this package that carries a numeric code, optional message arguments and an
 * optional cause, all handed to BaseException.init. The message text comes from the resource
 * bundle named by getBundleName.
 */
package oracle.opensync.ose;

import oracle.opensync.util.BaseException;

/**
 * OSE包异常对象
 *
 */

public class OSEException extends BaseException implements
		OSEExceptionConstants
{
	public OSEException(int code)
	{
		init(code, null, null);
	}

	public OSEException(int code, Object arg)
	{
		init(code, new Object[] { arg }, null);
	}

	public OSEException(int code, Object arg, Object arg1)
	{
		init(code, new Object[] { arg, arg1 }, null);
	}

	public OSEException(int code, Object arg, Object arg1, Object arg2)
	{
		init(code, new Object[] { arg, arg1, arg2 }, null);
	}

	public OSEException(int code, Object arg, Throwable throwable)
	{
		init(code, new Object[] { arg }, throwable);
	}

	/**
	 * Used when there are more than three arguments or no single argument fits.
	 */
	public OSEException(int code, Object args[], Throwable throwable)
	{
		init(code, args, throwable);
	}

	@Override
	protected String getBundleName()
	{
		return "MainBundle";
	}
}
