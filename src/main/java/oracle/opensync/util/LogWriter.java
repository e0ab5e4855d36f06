/*
 * Builds log messages and hands each one to the registered handlers in the order they were added.
 * The numeric-id overloads lead to write(int, int, Object[], Throwable), which looks up the text
 * in the cached bundle and formats it with any arguments. The result becomes a LogMessage stamped
 * with the writer's name, and write(LogMessage) delivers it. The Throwable-first overloads always
 * use ERROR. Handler list changes and delivery are synchronized on the writer.
 */
package oracle.opensync.util;

public final class LogWriter {
    private String name;
    private MessageBundle cachedBundle;
    private LinkedList handlers;

    public LogWriter() throws Exception {
        this("default");
    }

    public LogWriter(String name) throws Exception {
        this(name, "MainBundle");
    }

    public LogWriter(String name, String bundleName) throws Exception {
        // The bundle is resolved once, with the platform's default locale, at construction.
        this(name, MessageBundle.getBundle(bundleName, PlatformFactory.getInstance().getDefaultLocale()));
    }
    public LogWriter(String name, MessageBundle cachedBundle) throws Exception {
        this.name = name;
        this.cachedBundle = cachedBundle;
        this.handlers = new LinkedList();
    }

    public synchronized void addHandler(LogHandler handler) {
        // Each call adds a new node, so a handler added twice receives every message twice.
        this.handlers.addLast(new LinkedNode(handler));
    }
    public String getName() {
        return this.name;
    }
    public synchronized void removeAllHandlers() {
        this.handlers.clear();
    }
    public synchronized void removeHandler(LogHandler handler) {
        LinkedIterator iter = this.handlers.iterator();
        while (iter.hasNext()) {
            LinkedNode node = iter.next();
            if (node.data() == handler) {
                // Compares by identity and stops at the first match, so only one registration of a
                // handler is removed per call.
                iter.remove();
                return;
            }
        }
    }

    public void write(int type, int id) {
        // The cast selects the Object[] overload, so null means no arguments and the bundle text
        // is used unformatted.
        this.write(type, id, (Object[]) null);
    }
    public void write(int type, int id, Object arg) {
        // A single argument is wrapped in an array so the text is formatted; a null argument still
        // yields a one-element array.
        this.write(type, id, new Object[] { arg });
    }
    public void write(int type, int id, Object arg1, Object arg2) {
        this.write(type, id, new Object[] { arg1, arg2 });
    }
    public void write(int type, int id, Object arg1, Object arg2, Object arg3) {
        this.write(type, id, new Object[] { arg1, arg2, arg3 });
    }

    public void write(int type,
                      int id,
                      String text,
                      Throwable t) {
        // The text is used as given, with no bundle lookup.
        this.write(new LogMessage(this.getName(), type, id, text, t));
    }
    public void write(int type, int id, Object[] args) {
        this.write(type, id, args, null);
    }

    public void write(int type, int id, Object[] args, Throwable t) {
        PlatformFactory factory = PlatformFactory.getInstance();
        // Looked up even when args is null, in which case it is used unformatted.
        String text = this.cachedBundle.getString(id);
        this.write(type,
                   id,
                   args != null ? factory.formatString(text, args) : text,
                   t);
    }

    public void write(Throwable t, int id) {
        // The cast selects the Object[] overload, so the message is logged as ERROR without
        // formatting.
        this.write(t, id, (Object[]) null);
    }
    public void write(Throwable t, int id, Object arg) {
        this.write(t, id, new Object[] { arg });
    }
    public void write(Throwable t, int id, Object arg1, Object arg2) {
        this.write(t, id, new Object[] { arg1, arg2 });
    }
    public void write(Throwable t, int id, Object arg1, Object arg2, Object arg3) {
        this.write(t, id, new Object[] { arg1, arg2, arg3 });
    }
    public void write(Throwable t, int id, String text) {
        this.write(LogMessage.ERROR, id, text, t);
    }
    public void write(Throwable t, int id, Object[] args) {
        this.write(LogMessage.ERROR, id, args, t);
    }

    /**
     * The lock is held while handlers run, so messages from different threads reach handlers one
     * at a time, and adding or removing handlers waits. A handler that throws stops delivery to
     * the handlers after it.
     */
    public synchronized void write(LogMessage msg) {
        LinkedIterator iter = this.handlers.iterator();
        while (iter.hasNext()) {
            LinkedNode node = iter.next();
            ((LogHandler) node.data()).handleLogMessage(msg);
        }
    }
}
