/*
 * Logs each message as an XML MSG element through an XMLWriter. handleLogMessage writes time, type
 * and id attributes, an optional TEXT child and a nested CAUSE chain, then ends the document so
 * each message is flushed. An XMLException is caught and stored rather than thrown, so callers
 * check hasException or getException after each call. setOutput redirects the writer and resets
 * its state, and close closes its stream.
 */
package oracle.opensync.util;

import java.io.OutputStream;

public class XMLLogHandler 
    implements StreamLogHandler
{
    //-------------------------------------------------------------------------
    XMLLogHandler()
    {
        // The writer starts without a stream, so setOutput must be called before logging;
        // otherwise each message stores an UNINITIALIZED_WRITER_STREAM exception.
        writer = new XMLWriter();
    }

    //-------------------------------------------------------------------------
    XMLLogHandler(OutputStream out)
    {
        writer = new XMLWriter(out);
    }

    //-------------------------------------------------------------------------
    private static String msgTypeName(int type)
    {
        // The type indexes TYPE_NAMES, so only 0 info, 1 warning and 2 error have names; values
        // outside that range fail the check given to Debug.check.
        Debug.check((type >= 0) && (type < TYPE_NAMES.length));
        return TYPE_NAMES[type];
    }

    //-------------------------------------------------------------------------
    private static String time2str(long time)
    {
        return PlatformFactory.getInstance().formatDate("yyyy-MM-dd HH:mm:ss",time);
    }
    
    //-------------------------------------------------------------------------
    private void writeCause(Throwable cause)
        throws XMLException
    {
        // Only BaseException causes get an id attribute and have their cause chain followed. Other
        // throwables record just class name and message, so their own causes are not written.
        BaseException ex = (cause instanceof BaseException) ? (BaseException)cause : null;
        writer.writeStartElement(E_CAUSE);
        writer.writeAttribute(A_TYPE,cause.getClass().getName());
        if (ex != null) {
            int errCode = ex.getErrorCode();
            writer.writeAttribute(A_ID,Integer.toString(errCode));
        }
        String text = cause.getMessage();
        if (text != null) {
            writer.writeElement(E_TXT,text);
        }
        // For our exceptions it does not hurt to traverse the chain
        if (ex != null) {
            cause = ex.getCause();
            if (cause != null) {
                // The recursive call nests the next cause inside the still-open CAUSE element, so
                // a chain of three yields CAUSE within CAUSE within CAUSE.
                writeCause(cause);
            }
        }
        writer.writeEndElement();
    }

    //-------------------------------------------------------------------------
    @Override
    public void close()
    {
        writer.close();
    }
    
    //-------------------------------------------------------------------------
    @Override
    public Exception getException()
    {
        return lastException;
    }

    //-------------------------------------------------------------------------
    /**
     * Logs the message.
     */
    @Override
    public void handleLogMessage(LogMessage msg)
    {
        // Cleared first so the stored exception reflects only the current message.
        lastException = null;
        try {
            writer.writeStartElement(E_MSG);
            writer.writeAttribute(A_TIME,time2str(msg.time));
            writer.writeAttribute(A_TYPE,msgTypeName(msg.type));
            writer.writeAttribute(A_ID,Integer.toString(msg.id));
            if (msg.text != null) {
                writer.writeElement(E_TXT,msg.text);
            }
            if (msg.cause != null) {
                writeCause(msg.cause);
            }
            writer.writeEndElement();
            // MSG is already closed, so the stack is empty; this only adds a newline and flushes,
            // making each message reach the stream at once.
            writer.writeEndDocument();
        } catch (XMLException ex) {
            lastException = ex;
        }
    }

    //-------------------------------------------------------------------------
    public boolean hasException()
    {
        return lastException != null;
    }

    //-------------------------------------------------------------------------
    @Override
    public void setOutput(OutputStream out)
    {
        writer.setOutput(out);
    }

    //-------------------------------------------------------------------------
    private XMLWriter   writer;
    private XMLException    lastException;

    //-------------------------------------------------------------------------
    private static final String[] TYPE_NAMES = {
        "info",
        "warning",
        "error"
    };
    private static final String A_ID = "id";
    private static final String A_TIME = "time";
    private static final String A_TYPE = "type";
    private static final String E_CAUSE = "CAUSE";
    private static final String E_MSG = "MSG";
    private static final String E_TXT = "TEXT";
}
