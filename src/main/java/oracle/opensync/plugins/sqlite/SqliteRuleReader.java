/*
 * Streams rule scripts. The constructor runs the query on C$SCRIPTS for rows of type RULE. Each
 * read turns the next row into a RuleRecord holding the publisher name, rule name and text bytes,
 * and returns null once the rows run out. close releases the cursor and the statement.
 */
package oracle.opensync.plugins.sqlite;

import oracle.opensync.db.DBConnection;
import oracle.opensync.db.DBCursor;
import oracle.opensync.db.DBException;
import oracle.opensync.db.DBStatement;
import oracle.opensync.osp.PluginException;
import oracle.opensync.osp.RuleReader;
import oracle.opensync.osp.RuleRecord;

/**
 * The SQLite RuleReader object.
 */
class SqliteRuleReader
 implements RuleReader
{
  private static final String REC_TYPE = "RULE";

  private DBStatement stmt;
  private DBCursor c;

  SqliteRuleReader(DBConnection conn) throws PluginException
  {
    StringBuffer q =
     new StringBuffer(128)
     .append("SELECT PUB_NAME, SCRIPT_NAME, TEXT FROM ")
     .append("C$SCRIPTS")
     .append(" WHERE SCRIPT_TYPE = '").append(REC_TYPE).append('\'');

    try
    {
      stmt = conn.createStatement(q.toString());
      c = stmt.executeQuery();
    }

    catch(DBException ide)
    {
      // A failure while preparing or executing closes the statement before rethrowing, since no
      // reader is returned that could close it.
      SqliteUtils.closeStmt(stmt);
      throw new PluginException(ide);
    }
  }

  public void close() throws PluginException
  {
    SqliteUtils.closeCursor(c);
    SqliteUtils.closeStmt(stmt);
  }

  public RuleRecord read() throws PluginException
  {
    try
    {
      if (!c.next())
        return null;

      RuleRecord rec = new RuleRecord();
      rec.pubName = c.getString(1);
      rec.ruleName = c.getString(2);
      rec.data = c.getBytes(3);

      return rec;
    }

    catch(DBException ide)
    {
      throw new PluginException(ide);
    }
  }
}
