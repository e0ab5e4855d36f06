/*
 * Negative message ids between -13014 and -13001 for SqliteException. In the shown code
 * INTERNAL_ERROR marks an unexpected row count, and INVALID_RECORD marks a blob count or record
 * length that does not fit the snapshot.
 */
package oracle.opensync.plugins.sqlite;

/**
 * Definition of exception message ids for SQLite plugin.
 */
public interface SqliteExceptionConstants
{
  static public final int INTERNAL_ERROR = -13013;
  static public final int INVALID_RECORD = -13001;
  static public final int INVALID_COLUMN_DEFINITION = -13002;
  static public final int INVALID_PK_DEFINITION = -13003;
  static public final int INVALID_STATE_COLUMN = -13004;
  static public final int BLOBS_IN_PRIMARY_KEY = -13007;
  static public final int SNAP_ID_NOT_FOUND = -13006;
  static public final int SNAP_IS_READONLY = -13008;
  static public final int SNAP_ID_EXISTS = -13009;
  static public final int INVALID_INDEX_INFO = -13010;
  static public final int SCRIPT_ERROR = -13011;
  static public final int INVALID_SNAPSHOT_ID = -13014;
}
