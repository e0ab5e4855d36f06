/*
 * Wraps a sync-agent error code, up to two message arguments and an optional cause, passing them
 * to the inherited init; getBundleName returns "MainBundle".
 */
package oracle.opensync.syncagent;

import oracle.opensync.util.BaseException;

/**
 * Exception of the background sync agent, carrying one of the BGExceptionConstants codes.
 */
public class BGException extends BaseException implements
		BGExceptionConstants
{
	public BGException(int code)
	{
		init(code, null, null);
	}

	public BGException(int code, Object arg)
	{
		init(code, new Object[] { arg }, null);
	}

	public BGException(int code, Object arg, Object arg1)
	{
		init(code, new Object[] { arg, arg1 }, null);
	}

	/**
	 * A cause comes with no message arguments, so init gets null for them.
	 */
	public BGException(int code, Throwable cause)
	{
		init(code, null, cause);
	}

	@Override
	protected String getBundleName()
	{
		return "MainBundle";
	}
}
