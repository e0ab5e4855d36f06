package oracle.opensync.plugins.sqlite;

import oracle.opensync.db.DBConnection;
import oracle.opensync.db.DBException;
import oracle.opensync.db.DBStatement;
import oracle.opensync.osp.DatabaseRule;
import oracle.opensync.osp.PluginException;

/**
 * The SQLite DatabaseRule object.
 */
class SqliteRule
 implements DatabaseRule
{
  private DBStatement stmt;

  /**
   * Prepares the rule's query once; each evaluate runs it again.
   */
  SqliteRule(DBConnection conn, String sql) throws PluginException
  {
    try
    {
      stmt = conn.createStatement(sql);
    }

    catch(DBException ide)
    {
      throw new PluginException(ide);
    }
  }

  public void close() throws PluginException
  {
    SqliteUtils.closeStmt(stmt);
  }

  /**
   * The query must give exactly one row, whose first column is the rule's value.
   */
  public int evaluate() throws PluginException
  {
    try
    {
      return SqliteUtils.execScalarInt(stmt);
    }

    catch(Exception ex)
    {
      throw new PluginException(ex);
    }
  }
}
