package oracle.opensync.util;

//-----------------------------------------------------------------------------
/**
 * XML error codes.
 */
public interface XMLExceptionConstants
{
    //-------------------------------------------------------------------------
    /**
     * XML parser creation error
     */
    public static final int     CREATE_READER_ERROR         = -10227;
    /**
     * Closing element mismatches corresponding opening element
     */
    public static final int     END_ELEMENT_MISMATCH        = -10206;
    /**
     * Attribute cannot be converted to the specified type
     * @par Arguments
     * -# Attribute value
     * -# Attribute name
     * -# Element name
     */
    public static final int     INVALID_ATTR_VAL            = -10220;
    /**
     * Content of an element cannot be converted to the specified type
     * @par Arguments
     * -# Text value
     * -# Element name
     */
    public static final int     INVALID_TEXT                = -10225;
    /**
     * Attribute not found
     * @par Arguments
     * -# Attribute name
     * -# Element name
     */
    public static final int     ATTR_NOT_FOUND              = -10200;
    /**
     * Element has invalid name
     * @par Arguments
     * -# Actual element name
     * -# Expected name
     */
    public static final int     UNEXPECTED_ELEMENT          = -10210;
    /**
     * Parser error
     */
    public static final int     PARSER_ERROR                = -10226;
    /**
     * XMLWriter raises this when writeAttribute comes after the start tag was closed, or when
     * writeEndElement finds no open element. The single argument is the method name.
     */
    public static final int     WRITER_CALL_SEQUENCE        = -10223;
    /**
     * XMLWriter raises this from every write call made before a stream was set, for example after
     * the no-argument constructor.
     */
    public static final int     UNINITIALIZED_WRITER_STREAM = -10224;
    public static final int     INVALID_ELEMENT             = -10222;
    public static final int     UNEXPECTED_TEXT             = -10221;
}
