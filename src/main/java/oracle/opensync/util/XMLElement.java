package oracle.opensync.util;

import java.util.Hashtable;

//-----------------------------------------------------------------------------
/**
 * XML element information.
 */
public final class XMLElement
    implements XMLExceptionConstants
{
    //-------------------------------------------------------------------------
    XMLElement(XMLBuilder.Info info)
    {
        // Attributes are shared with info, not copied.
        eName = info.name;
        // Text is "" rather than null when there was no character data, so the text getters never
        // see null.
        text = ((info.textBuffer != null) ? info.textBuffer.toString() : "");
        attrs = info.attrs;
        int len = 0;
        if (info.children != null) {
            len = info.children.size();
        }
        // els stays null for an element without children.
        if (len != 0) {
            els = new XMLElement[len];
            for (int i = 0;i < len;i++) {
                els[i] = (XMLElement)info.children.get(i);
            }
        }
    }

    //-------------------------------------------------------------------------
    private long av2long(String attr,String value)
        throws XMLException
    {
        long res = 0;
        try {
            res = Long.parseLong(value);
        } catch (NumberFormatException ex) {
            // Arguments follow INVALID_ATTR_VAL: value, then attribute name, then element name.
            // Long.parseLong rejects surrounding blanks, so " 5" fails here.
            throw new XMLException(XMLExceptionConstants.INVALID_ATTR_VAL,new Object[] { value,attr,eName },ex);
        }
        return res;
    }

    //-------------------------------------------------------------------------
    private boolean str2boolean(String value)
    {
        // Case-insensitive: "Yes" and "on" are true. "1", "" and an absent value (null) are false.
        return (value != null)
            &&  (value.equalsIgnoreCase("YES")
                ||  value.equalsIgnoreCase("TRUE")
                ||  value.equalsIgnoreCase("ON"));
    }

    //-------------------------------------------------------------------------
    /**
     * Verifies element name.
     *
     * @param name   Expected element name.
     * @throws XMLException When element names do not match.
     */
    public void checkName(String name)
        throws XMLException
    {
        // Exact, case-sensitive comparison. Arguments are the actual name, then the expected one.
        if (!eName.equals(name)) {
            throw new XMLException(XMLExceptionConstants.UNEXPECTED_ELEMENT,eName,name);
        }
    }

    //-------------------------------------------------------------------------
    /**
     * Retrieves element attribute.
     *
     * @param name   Attribute name.
     * @throws XMLException When attribute is not found.
     */
    public String getAttr(String name)
        throws XMLException
    {
        String res = getAttrSoft(name);
        // An attribute with an empty value returns "" and is not reported as missing.
        if (res == null) {
            throw new XMLException(XMLExceptionConstants.ATTR_NOT_FOUND,name,eName);
        }
        return res;
    }

    //-------------------------------------------------------------------------
    /**
     * Retrieves element attribute as boolean. The following values are
     * considered as true: "true", "on", and "yes". All other values
     * considered as false.
     *
     * @param name   Attribute name.
     * @return     Corresponding boolean value.
     */
    public boolean getAttrAsBoolean(String name)
    {
        return str2boolean(getAttrSoft(name));
    }

    //-------------------------------------------------------------------------
    /**
     * Retrieves element attribute as integer.
     *
     * @param name   Attribute name.
     * @throws XMLException When attribute cannot be converted into integer.
     */
    public int getAttrAsInt(String name)
        throws XMLException
    {
        // The cast keeps the low 32 bits, so a value of 4294967297 yields 1.
        return (int)getAttrAsLong(name);
    }

    //-------------------------------------------------------------------------
    /**
     * Retrieves element attribute as integer.
     *
     * @param name   Attribute name.
     * @param def    Default value.
     * @throws XMLException When attribute cannot be converted to integer.
     */
    public int getAttrAsInt(String name,int def)
        throws XMLException
    {
        // Narrowed the same way as getAttrAsInt(String).
        return (int)getAttrAsLong(name,def);
    }

    //-------------------------------------------------------------------------
    /**
     * Retrieves element attribute as long.
     *
     * @param name  Attribute name.
     * @throws XMLException When attribute cannot be converted to long.
     */
    public long getAttrAsLong(String name)
        throws XMLException
    {
        return av2long(name,getAttr(name));
    }

    //-------------------------------------------------------------------------
    /**
     * Retrieves element attribute as long.
     *
     * @param name  Attribute name.
     * @param def   Default value.
     * @throws XMLException When attribute cannot be converted to long.
     */
    public long getAttrAsLong(String name,long def)
        throws XMLException
    {
        // The default applies only when the attribute is absent. A present but empty or
        // non-numeric value still throws INVALID_ATTR_VAL.
        long res = def;
        String value = getAttrSoft(name);
        if (value != null) {
            res = av2long(name,value);
        }
        return res;
    }

    //-------------------------------------------------------------------------
    /**
     * Retrieves element attribute. Unlike {@link #getAttr getAttr()} no error
     * is raised when the attribute is not found.
     *
     * @param name   Attribute name.
     * @return The value of the attribute or null.
     */
    public String getAttrSoft(String name)
    {
        // Null both when the element has no attributes and when this one is absent.
        return (attrs != null) ? (String)attrs.get(name) : null;
    }

    //-------------------------------------------------------------------------
    /**
     * Retrieves children of this element. The array includes
     * all children or is null for the element without children.
     *
     * @return     Array with children. May be null.
     */
    public XMLElement[] getElements()
    {
        // The internal array is returned as is, so changes a caller makes to it are seen by this
        // element.
        return els;
    }

    //-------------------------------------------------------------------------
    /**
     * Retrieves first child of this element.
     *
     * @param name   The name of the child.
     * @return     First child with the specified name or null if there is no
     *             such child.
     */
    public XMLElement getFirstElement(String name)
    {
        // Linear scan in document order. name must not be null.
        if (els != null) {
            for (int i = 0;i < els.length;i++) {
                XMLElement el = els[i];
                if (name.equals(el.eName)) {
                    return el;
                }
            }
        }
        return null;
    }

    //-------------------------------------------------------------------------
    /**
     * Retrieves the name of the element.
     *
     * @return     Name of the element.
     */
    public String getName()
    {
        return eName;
    }

    //-------------------------------------------------------------------------
    /**
     * Retrieves text contents of the element.
     *
     * @return     Text contents.
     */
    public String getText()
    {
        // Holds all character data, including whitespace between child elements: <a> <b/> </a> has
        // the text "  ".
        return text;
    }

    //-------------------------------------------------------------------------
    /**
     * Retrieves the text contents as boolean. The following values are
     * considered as true: "true", "on", and "yes". All other values
     * considered as false.
     *
     * @return     Corresponding boolean value.
     */
    public boolean getTextAsBoolean()
    {
        return str2boolean(text);
    }

    //-------------------------------------------------------------------------
    /**
     * Retrieves text contents as integer.
     *
     * @return     Integer value corresponding to the text.
     * @throws XMLException When the text contents cannot be converted to integer.
     */
    public int getTextAsInt()
        throws XMLException
    {
        // Narrowed like getAttrAsInt: out-of-range values keep their low 32 bits.
        return (int)getTextAsLong();
    }

    //-------------------------------------------------------------------------
    /**
     * Retrieves text contents as long.
     *
     * @return     Long value corresponding to the text.
     * @throws XMLException When the text contents cannot be converted to long.
     */
    public long getTextAsLong()
        throws XMLException
    {
        long res;
        try {
            // The text must be exactly a number; "<n> 5 </n>" throws INVALID_TEXT.
            res = Long.parseLong(text);
        } catch (NumberFormatException ex) {
            throw new XMLException(XMLExceptionConstants.INVALID_TEXT,text,eName);
        }
        return res;
    }

    //-------------------------------------------------------------------------
    /**
     * Checks for attribute.
     *
     * @return <code>true</code> if this element has attribute with the
     *             specified name, <code>false</code> otherwise.
     */
    public boolean hasAttribute(String name)
    {
        // True even when the attribute value is empty.
        return (attrs != null) && attrs.containsKey(name);
    }

    //-------------------------------------------------------------------------
    private String          eName;
    private String          text;
    private Hashtable       attrs;
    private XMLElement[]    els;
}
