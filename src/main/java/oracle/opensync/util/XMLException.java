/*
 * Exception for XML parsing and writing errors. Each constructor packs an XMLExceptionConstants
 * code, with no arguments, one, two or an array, and an optional cause, into init; getBundleName
 * names MainBundle.
 */
package oracle.opensync.util;

public class XMLException extends BaseException implements XMLExceptionConstants {

    public XMLException(int errorCode) {
        init(errorCode,null,null);
    }
    public XMLException(int errorCode,Object errorArg) {
        init(errorCode,new Object[] { errorArg },null);
    }
    public XMLException(int errorCode,Object errorArg1,Object errorArg2) {
        init(errorCode,new Object[] { errorArg1,errorArg2 },null);
    }
    public XMLException(int errorCode,Object errorArg,Throwable cause) {
        init(errorCode,new Object[] { errorArg },cause);
    }
    public XMLException(int errorCode,Throwable cause) {
        init(errorCode,null,cause);
    }
    /**
     * Used when more than two arguments are needed, as INVALID_ATTR_VAL passes value, attribute
     * name and element name.
     */
    public XMLException(int errorCode,Object[] errorArgs,Throwable cause) {
        init(errorCode,errorArgs,cause);
    }
    @Override
    protected String getBundleName() {
        return "MainBundle";
    }
}
