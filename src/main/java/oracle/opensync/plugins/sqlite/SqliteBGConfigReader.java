/*
 * Fetches the network config record by querying C$SCRIPTS for the single row whose SCRIPT_TYPE is
 * NETCONFIG and copying that row's TEXT bytes into a ConfigRecord. A missing row, or a statement
 * that cannot be prepared, yields null rather than an error.
 */
package oracle.opensync.plugins.sqlite;

import oracle.opensync.db.DBConnection;
import oracle.opensync.db.DBCursor;
import oracle.opensync.db.DBException;
import oracle.opensync.db.DBStatement;
import oracle.opensync.osp.ConfigRecord;
import oracle.opensync.osp.PluginException;
import oracle.opensync.util.Debug;

/**
 * The SQLite ConfigReader object.
 */
class SqliteBGConfigReader
 implements SqliteExceptionConstants
{
  private static final String NET_REC_TYPE = "NETCONFIG";

  static ConfigRecord getConfigRecord(DBConnection conn, int recType)
   throws PluginException
  {
    // Only NETWORK is supported; any other type fails before the database is touched.
    if (recType != ConfigRecord.NETWORK)
      throw Debug.error("Invalid config record type: " + recType);

    StringBuffer q =
     new StringBuffer(128)
     .append("SELECT TEXT FROM ").append("C$SCRIPTS")
     .append(" WHERE SCRIPT_TYPE = '").append(NET_REC_TYPE).append('\'');

    DBStatement stmt = null;

    try
    {
      stmt = conn.createStatement(q.toString());
    }

    catch(DBException ide)
    {
      return null;
    }

    DBCursor cr = null;

    try
    {
      cr = stmt.executeQuery();

      if (!cr.next())
        return null;

      ConfigRecord rec = new ConfigRecord();
      rec.type = recType;
      rec.data = cr.getBytes(1);

      // A second matching row is treated as bad config; the catch below wraps it in a
      // PluginException, and the finally still closes cursor and statement.
      if (cr.next())
        throw new SqliteException(INTERNAL_ERROR);

      return rec;
    }

    catch(Exception ex)
    {
      throw new PluginException(ex);
    }

    finally
    {
      SqliteUtils.closeCursor(cr);
      SqliteUtils.closeStmt(stmt);
    }
  }
}
