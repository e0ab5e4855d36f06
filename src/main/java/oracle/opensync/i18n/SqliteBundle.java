/*
 * Maps the SQLite plugin's error codes, all negative and in the -13000 range, to English message
 * templates for snapshot, column, primary key, index and script failures.
 */
package oracle.opensync.i18n;

import oracle.opensync.plugins.sqlite.SqliteExceptionConstants;
import oracle.opensync.util.MessageBundle;

/**
 * Only the SQLite exception constants are mixed in, so this plugin's codes live in their own
 * bundle, apart from the main one.
 */
public class SqliteBundle extends MessageBundle implements SqliteExceptionConstants
{
    public SqliteBundle()
    {
        // As in the main bundle, codes are written as literals. The placeholders are positional,
        // so -13004 takes the STATE column value at {0} and the snapshot name at {1}.
        contents = new Element[]
        {
            new Element(-13001, "Invalid snapshot record data received for snapshot \"{0}\""),
            new Element(-13002, "Invalid column definition received for snapshot \"{0}\""),
            new Element(-13003, "Invalid primary key definition received for snapshot \"{0}\""),
            new Element(-13004, "Invalid STATE column data \"{0}\" for snapshot \"{1}\""),
            new Element(-13006, "Could not find snapshot with id {0}"),
            new Element(-13007, "Snapshot \"{0}\", column \"{1}\": blobs are not allowed in primary key"),
            new Element(-13008, "Cannot send changes for read-only snapshot \"{0}\""),
            new Element(-13009, "Snapshot with id {0} already exists"),
            new Element(-13010, "Invalid index info received for index \"{0}\""),
            new Element(-13011, "An error occured during the execution of the script \"{0}\", see the cause"),
            new Element(-13013, "Internal error has occured (the cause may have more info)"),
            new Element(-13014, "Invalid snapshot id {0} for snapshot \"{1}\"")
        };
    }
}
