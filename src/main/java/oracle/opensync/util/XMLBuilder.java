package oracle.opensync.util;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

//-----------------------------------------------------------------------------
/**
 * Builds XML element tree using SAX parser.
 */
public final class XMLBuilder
    implements XMLExceptionConstants
{
    //-------------------------------------------------------------------------
    /**
     * Creates the builder.
     *
     * @throws XMLException When unable to obtain SAX parser.
     */
    public XMLBuilder()
        throws XMLException
    {
        try {
            reader = PlatformFactory.getInstance().getXMLReader();
        } catch (Exception ex) {
            throw new XMLException(XMLExceptionConstants.CREATE_READER_ERROR,ex);
        }
        // Refuse external entities where the parser allows it
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities",false);
        } catch (Exception ex) {
            // Feature not supported by the parser
        }
        try {
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
        } catch (Exception ex) {
            // Feature not supported by the parser
        }
        // A single handler receives both content and error callbacks. It keeps state between
        // calls, so one builder must not parse two streams at once.
        handler = new Handler();
        reader.setContentHandler(handler);
        reader.setErrorHandler(handler);
    }

    //-------------------------------------------------------------------------
    /**
     * Parses XML document from the specified stream.
     *
     * @param inp     Stream with XML document.
     * @return Root of generated element tree.
     * @throws XMLException On error.
     */
    public XMLElement parse(InputStream inp)
        throws XMLException
    {
        // Clears the root and any elements left open by an earlier parse that failed halfway.
        handler.reset();
        try {
            reader.parse(new InputSource(inp));
        } catch (Exception ex) {
            // A SAXException raised by the handler, such as END_ELEMENT_MISMATCH, arrives here too
            // and is wrapped again as PARSER_ERROR.
            throw new XMLException(XMLExceptionConstants.PARSER_ERROR,ex);
        }
        return handler.getTree();
    }

    //-------------------------------------------------------------------------
    private XMLReader   reader;
    private Handler     handler;

    //-------------------------------------------------------------------------
    /**
     * SAX handler
     */
    private static class Handler
        extends DefaultHandler
        implements XMLExceptionConstants
    {
        //---------------------------------------------------------------------
        /**
         * Creates the handler.
         */
        Handler()
        {
            // Overkill, but simpler
            elementStack = new Stack();
        }

        //---------------------------------------------------------------------
        /**
         * Converts SAX Attributes to Hashtable.
         *
         * @param attrs   SAX attributes.
         * @return        Generated Hashtable or null if no attributes.
         */
        private static Hashtable attrs2hash(Attributes attrs)
        {
            int len = 0;
            if (attrs != null) {
                len = attrs.getLength();
            }
            // Returns null rather than an empty table; XMLElement treats null as having no
            // attributes.
            if (len == 0) {
                return null;
            }
            Hashtable map = new Hashtable(len);
            for (int i = 0;i < len;i++) {
                // Keys are local names, so two prefixed attributes with the same local name
                // collapse into one, and the later one wins.
                map.put(attrs.getLocalName(i),attrs.getValue(i));
            }
            return map;
        }

        //---------------------------------------------------------------------
        /**
         * SAX handler. Called by the parser when character data are encountered.
         */
        @Override
        public void characters(char[] ch,int start,int len)
            throws SAXException 
        {
            // If stack is empty we are in the error condition.
            // The error should be reported by the parser but we check anyway
            Debug.check(!elementStack.empty());
            ((Info)elementStack.peek()).addChars(ch,start,len);
        }

        //---------------------------------------------------------------------
        @Override
        public void endElement(String uri,String lname,String qn)
            throws SAXException 
        {
            // If stack is empty we are in the error condition.
            // The error should be reported by the parser but we check anyway
            Debug.check(!elementStack.empty());
            // Children are attached only when they close, so each parent receives them in document
            // order.
            Info element = (Info)elementStack.pop();
            String tagName = qn;
            // SAX may leave the qualified name empty, in which case the local name is used,
            // matching startElement.
            if (tagName.equals("")) {
                tagName = lname;
            }
            if (!element.name.equals(tagName)) {
                // Wrapped in a SAXException because the handler methods may throw only that type.
                throw new SAXException(new XMLException(XMLExceptionConstants.END_ELEMENT_MISMATCH,tagName,element.name));
            }
            // Closing the outermost element makes it the root; any other element goes to its
            // parent, which is now on top of the stack.
            if (elementStack.empty()) { 
                root = new XMLElement(element);
            } else {
                ((Info)elementStack.peek()).addElement(new XMLElement(element));
            }
        }

        //---------------------------------------------------------------------
        /**
         * Provides access to the generated element tree. Called by
         * XMLBuilder.parse() after the parser returned.
         */
        XMLElement getTree()
        {
            Debug.check(elementStack.empty());
            return root;
        }

        //---------------------------------------------------------------------
        /**
         * Resets the handler allowing next parsing.
         */
        final void reset()
        {
            root = null;
            // Empties the stack while keeping the same instance.
            elementStack.setSize(0);
        }

        //---------------------------------------------------------------------
        @Override
        public void startElement(String uri,String lname,String qn,Attributes attrs) 
            throws SAXException 
        {
            // Same name choice as endElement, so the names compared there come from one rule.
            String tagName = qn;
            if (tagName.length() == 0) {
                tagName = lname;
            }
            elementStack.push(new Info(tagName,attrs2hash(attrs)));
        }

        //---------------------------------------------------------------------
        private XMLElement  root;
        private Stack       elementStack;
    }

    //-------------------------------------------------------------------------
    /**
     * Information about parsed element.
     */
    static final class Info
    {
        /**
         * Mutable accumulator for an open element. It is turned into an XMLElement when its end
         * tag arrives.
         */
        Info(String name,Hashtable attrs)
        {
            this.name = name;
            this.attrs = attrs;
        }
        void addChars(char[] ch,int start,int len)
        {
            if (textBuffer == null) {
                // Allocated lazily, so elements without text or children create no buffer or list.
                // Text from several callbacks, including whitespace between children, ends up in
                // one buffer.
                textBuffer = new StringBuffer(256);
            }
            textBuffer.append(ch,start,len);
        }
        void addElement(XMLElement child)
        {
            if (children == null) {
                children = new ObjectList(4);
            }
            children.add(child);
        }

        String      name;
        Hashtable   attrs;
        StringBuffer    textBuffer;
        ObjectList  children;
    }
}
