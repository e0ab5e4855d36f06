/*
 * Streams indented XML to a PrintStream, keeping a stack of open tag names and two flags. inSE is
 * true while a start tag still awaits attributes, and sameLine is true after text so the next end
 * tag stays on that line. Calls must follow XML order: writeStartElement, then writeAttribute,
 * then text, CDATA, comments or children, then writeEndElement. writeEndDocument closes whatever
 * remains open, and every write needs a stream from setOutput.
 */
package oracle.opensync.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Stack;

//-----------------------------------------------------------------------------
/**
 * Writes XML document to an output stream.
 */
public class XMLWriter
    implements XMLExceptionConstants
{
    //-------------------------------------------------------------------------
    public XMLWriter()
    {
    }

    //-------------------------------------------------------------------------
    public XMLWriter(OutputStream out)
    {
        // Delegates so the stream, tag stack and flags start exactly as after a later setOutput
        // call.
        setOutput(out);
    }

    //-------------------------------------------------------------------------
    private void checkHdl()
        throws XMLException
    {
        if (printStream == null) {
            throw new XMLException(XMLExceptionConstants.UNINITIALIZED_WRITER_STREAM);
        }
    }

    //-------------------------------------------------------------------------
    private void checkSE()
    {
        // Completes a start tag left open for attributes before any content follows; it does
        // nothing when no tag is open.
        if (inSE) {
            printStream.print('>');
            inSE = false;
        }
    }

    //-------------------------------------------------------------------------
    private void pad()
    {
        printStream.println();
        // Indents four spaces per element on the stack. Because pad runs before the push, a start
        // tag under two open elements gets 2 << 2 = 8 spaces.
        int count = tagStack.size() << 2;
        for (int i = 0;i < count;i++) {
            printStream.print(' ');
        }
    }

    //-------------------------------------------------------------------------
    private void printText(String text)
    {
        // Escapes the five XML special characters in names, attribute values and text: a<b&"c"
        // becomes a&lt;b&amp;&quot;c&quot;.
        int len = text.length();
        for (int i = 0;i < len;i++) {
            String str = null;
            char c = text.charAt(i);
            switch (c) {
                case '\'': {
                    str = "&apos;";
                    break;
                } case '"': {
                    str = "&quot;";
                    break;
                } case '<': {
                    str = "&lt;";
                    break;
                } case '&': {
                    str = "&amp;";
                    break;
                } case '>': {
                    str = "&gt;";
                    break;
                } default: {
                    printStream.print(c);
                }
            }
            if (str != null) {
                printStream.print(str);
            }
        }
    }

    //-------------------------------------------------------------------------
    public void close()
    {
        if (printStream != null) {
            printStream.close();
        }
    }

    //-------------------------------------------------------------------------
    public void setOutput(OutputStream out)
    {
        // Begins a fresh document on the new stream: open tags and both flags are discarded, and
        // the previous stream is not closed here.
        printStream = new PrintStream(out);
        tagStack = new Stack();
        inSE = false;
        sameLine = false;
    }

    //-------------------------------------------------------------------------
    public void writeAttribute(String name,String value)
        throws XMLException
    {
        checkHdl();
        // Attributes are only accepted between writeStartElement and the first content or child,
        // while the start tag still lacks its '>'.
        if (!inSE) {
            throw new XMLException(XMLExceptionConstants.WRITER_CALL_SEQUENCE,"writeAttribute");
        }
        printStream.print(' ');
        printText(name);
        printStream.print("=\"");
        printText(value);
        printStream.print('"');
    }

    //-------------------------------------------------------------------------
    public void writeCData(String data)
        throws XMLException
    {
        checkHdl();
        checkSE();
        if (!sameLine) {
            pad();
        }
        // The data is printed as given, without the escaping that printText applies.
        printStream.print("<![CDATA[");
        printStream.print(data);
        printStream.print("]]>");
    }

    //-------------------------------------------------------------------------
    public void writeComment(String text)
        throws XMLException
    {
        checkHdl();
        checkSE();
        if (!sameLine) {
            pad();
        }
        printStream.print("<!--");
        printStream.print(text);
        printStream.print("-->");
    }

    //-------------------------------------------------------------------------
    public void writeElement(String tag,String text)
        throws XMLException
    {
        checkHdl();
        writeStartElement(tag);
        // A null text leaves the element empty, so writeEndElement prints it self-closed, as
        // <TEXT/>.
        if (text != null) {
            writeText(text);
        }
        writeEndElement();
    }

    //-------------------------------------------------------------------------
    public void writeEndDocument()
        throws XMLException
    {
        checkHdl();
        while (tagStack.size() != 0) {
            writeEndElement();
        }
        printStream.println();
        printStream.flush();
    }

    //-------------------------------------------------------------------------
    public void writeEndElement()
        throws XMLException
    {
        checkHdl();
        if (tagStack.size() == 0) {
            throw new XMLException(XMLExceptionConstants.WRITER_CALL_SEQUENCE,"writeEndElement");
        }
        String tag = (String)tagStack.pop();
        // No content was written, so the still-open start tag is closed as <tag/>.
        if (inSE) {
            printStream.print("/>");
            inSE = false;
        } else {
            // After text, the end tag stays on that line, as in <TEXT>hi</TEXT>. Otherwise it goes
            // on a new line at the element's own depth, since the pop already happened. Clearing
            // sameLine puts an enclosing end tag on its own line.
            if (!sameLine) {
                pad();
            }
            sameLine = false;
            printStream.print("</");
            printText(tag);
            printStream.print('>');
        }
    }

    //-------------------------------------------------------------------------
    public void writeStartDocument()
        throws XMLException
    {
        checkHdl();
        // No newline follows the header, because the first start tag's pad supplies it.
        printStream.print(XML_HEADER);
    }

    //-------------------------------------------------------------------------
    public void writeStartElement(String tag)
        throws XMLException
    {
        checkHdl();
        checkSE();
        // Every start tag begins on a new line, even right after text, since sameLine is not
        // checked here.
        pad();
        tagStack.push(tag);
        printStream.print('<');
        printText(tag);
        inSE = true;
    }

    //-------------------------------------------------------------------------
    public void writeText(String text)
        throws XMLException
    {
        checkHdl();
        checkSE();
        printText(text);
        sameLine = true;
    }

    //-------------------------------------------------------------------------
    private PrintStream printStream;
    private Stack   tagStack;
    boolean         inSE;
    boolean         sameLine;

    //-------------------------------------------------------------------------
    private static final String XML_HEADER = "<?xml version=\"1.0\"?>"; 
}
