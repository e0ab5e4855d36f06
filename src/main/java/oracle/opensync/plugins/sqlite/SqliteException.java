/*
 * SQLite plugin error that carries a numeric message id and optional arguments; each constructor
 * packs its arguments into an array and passes it, with any cause, to the base class's init.
 */
package oracle.opensync.plugins.sqlite;

import oracle.opensync.util.BaseException;

/**
 * Exception related to SQLite plugin.
 */
class SqliteException extends BaseException implements SqliteExceptionConstants
{
  public SqliteException()
  {
  }

  public SqliteException(int msgId)
  {
    init(msgId, (Object[]) null, (Throwable) null);
  }

  public SqliteException(int msgId, Object invalid)
  {
    init(msgId, new Object[] { invalid }, (Throwable) null);
  }

  public SqliteException(int msgId, Object arg1, Object arg2)
  {
    init(msgId, new Object[] { arg1, arg2 }, (Throwable) null);
  }

  public SqliteException(int msgId, Object invalid, Throwable cause)
  {
    init(msgId, new Object[] { invalid }, cause);
  }

  /**
   * Overrides the base class hook to name SqliteBundle as this class's message bundle.
   */
  protected String getBundleName()
  {
    return  "SqliteBundle";
  }
}
