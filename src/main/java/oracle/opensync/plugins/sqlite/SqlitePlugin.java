/*
 * SQLite Plugin that keeps databases under a data directory and caches open SqliteDB objects by
 * name. The constructor reads its settings from PropertiesManager and stores defaults for the data
 * directory, queue support and connection limiting; init then appends the user name to that
 * directory. openDatabase and shareConnection look entries up through findDB, and close closes
 * every cached database and empties the cache.
 */
package oracle.opensync.plugins.sqlite;

import java.util.Vector;

import oracle.opensync.db.DBFactory;
import oracle.opensync.db.LimitConnectionManager;
import oracle.opensync.osp.Database;
import oracle.opensync.osp.Plugin;
import oracle.opensync.osp.PluginException;
import oracle.opensync.util.Debug;
import oracle.opensync.util.Files;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.PropertiesManager;

/**
 * The SQLite Plugin object.
 */
public class SqlitePlugin
 implements Plugin
{
  public static final String DATA_DIRECTORY_PROP = "SQLITE.DATA_DIRECTORY";
  public static final String HAS_QUEUES_PROP = "SQLITE.QUEUES";
  public static final String LIMIT_CONN_PROP = "SQLITE.LIMIT_CONNECTIONS";
  private static final String DEFAULT_HOME = "sqlite_db";

  boolean hasQueues;
  LimitConnectionManager lMgr;
  LimitConnectionManager lqMgr;
  String root;
  String user;
  boolean isBG;
  private Vector dbs;

  public SqlitePlugin() throws Exception
  {
    PropertiesManager pMgr = PropertiesManager.getInstance();
    Files fm = PlatformFactory.getInstance().getFiles();

    root = pMgr.getProperty(DATA_DIRECTORY_PROP);

    // With no configured directory, root defaults to sqlite_db under the OpenSync home, and that
    // choice is recorded in the properties.
    if (root == null)
    {
      root = fm.makePath(fm.getOpenSyncHome(), DEFAULT_HOME);
      pMgr.setProperty(DATA_DIRECTORY_PROP, root);
    }

    if (!fm.exists(root))
      fm.mkdir(root);

    String qStr = pMgr.getProperty(HAS_QUEUES_PROP);
    String lStr = pMgr.getProperty(LIMIT_CONN_PROP);
    boolean lc;

    // A stored queue flag wins; otherwise queues default to on and that default is stored.
    if (qStr != null)
      hasQueues = PropertiesManager.booleanValue(qStr);

    else
    {
      hasQueues = true;
      pMgr.setBoolean(HAS_QUEUES_PROP, true);
    }

    if (lStr != null)
      lc = PropertiesManager.booleanValue(lStr);

    else
    {
      // Connection limiting defaults to on only when the platform name is RIM, and the default is
      // stored.
      lc = PlatformFactory.getPlatformName().equals("RIM");
      pMgr.setBoolean(LIMIT_CONN_PROP, lc);
    }

    if (lc)
    {
      DBFactory.getInstance();
      lMgr = new LimitConnectionManager();

      if (hasQueues)
//limit number of connections for queue access too
        lqMgr = new LimitConnectionManager();
    }

    pMgr.save();
  }

  private SqliteDB findDB(String name) throws Exception
  {
    // Creates the cache on first lookup; openDatabase and shareConnection call addElement on dbs
    // right after this and rely on it being non-null.
    if (dbs == null)
      dbs = new Vector(4);

    int size = dbs.size();

    for(int ii = 0; ii < size; ii++)
    {
      SqliteDB db = (SqliteDB) dbs.elementAt(ii);

      if (db.name.equals(name))
        return db;
    }

    return null;
  }

  public void close() throws PluginException
  {
    int size = dbs == null
     ? 0
     : dbs.size();

    for(int ii = 0; ii < size; ii++)
    {
      SqliteDB db = (SqliteDB) dbs.elementAt(ii);

      if (db != null)
        db.close();
    }

    dbs = null;
  }

  public void createDatabase(String user, byte[] sql) throws PluginException
  {
  }

  public String defaultDBName() throws PluginException
  {
    return "default";
  }

  public void init(String user, char[] password) throws PluginException
  {
    try
    {
      this.user = user;
      Files fm = PlatformFactory.getInstance().getFiles();
      // Each call appends the user name to root as another path segment and creates that directory
      // if it is absent.
      root = fm.makePath(root, user);

      if (!fm.exists(root))
        fm.mkdir(root);
    }

    catch(Exception ex)
    {
      Debug.addDiag(ex, "SqlitePlugin.init");
      Debug.addDiag(ex, "user", user);
      throw new PluginException(ex);
    }
  }

  public boolean isPlatform()
  {
    return true;
  }

  public Database openDatabase(String dbName) throws PluginException
  {
    try
    {
      SqliteDB db = findDB(dbName);

      // A name not yet cached gets a new SqliteDB, so repeated opens of the same name return the
      // same object.
      if (db == null)
      {
        db = new SqliteDB(this, dbName);
        dbs.addElement(db);
      }

      return db;
    }

    catch(Exception ex)
    {
      Debug.addDiag(ex, "SqlitePlugin.openDatabase");
      Debug.addDiag(ex, "dbName", dbName);
      throw new PluginException(ex);
    }
  }

  public void setBackground(boolean isBG) throws PluginException
  {
    this.isBG = isBG;
  }

  public void setDebug(boolean enabled) throws PluginException
  {
  }

  public void shareConnection(String dbName, Object conn)
   throws PluginException
  {
    try
    {
      SqliteDB db = findDB(dbName);

      // A non-null connection always replaces a cached entry; a null connection removes the entry
      // only if it was shared, so a privately opened database stays cached.
      if ((db != null) && ((conn != null) || db.isShared))
      {
        db.close();
        dbs.removeElement(db);
      }

      // Example: shareConnection("x", c) caches a shared SqliteDB for x; a later
      // shareConnection("x", null) closes and drops it without creating another.
      if (conn != null)
      {
        db = new SqliteDB(this, dbName, conn);
        dbs.addElement(db);
      }
    }

    catch(Exception ex)
    {
      Debug.addDiag(ex, "SqlitePlugin.shareConnection");
      Debug.addDiag(ex, "dbName", dbName);
      throw new PluginException(ex);
    }
  }

  public boolean supportsBlobs()
  {
    return true;
  }

  public boolean supportsConnSharing()
  {
    return true;
  }

  public boolean supportsQueues()
  {
    return hasQueues;
  }

  public boolean writePopulatedBlobs()
  {
    return true;
  }
}
