/*
 * Holds one log entry whose fields are all final. The timestamp is taken when the message is
 * built.
 */
package oracle.opensync.util;

public class LogMessage {
    /**
     * Severity values for type; NUM_TYPES is the count of the three severities above it.
     */
    public static final int INFO      = 0;
    public static final int WARNING   = 1;
    public static final int ERROR     = 2;
    public static final int NUM_TYPES = 3;

    public final Throwable cause;
    public final int id;
    public final long time;
    public final String source;
    public final String text;
    public final int type;

    /**
     * Package-private, so messages are built inside this package, for example by LogWriter, which
     * fills source with its own name.
     */
    LogMessage(String source,
               int type,
               int id,
               String text,
               Throwable t) {
        this.source = source;
        this.time = System.currentTimeMillis();
        this.type = type;
        this.id = id;
        this.text = text;
        this.cause = t;
    }
}
