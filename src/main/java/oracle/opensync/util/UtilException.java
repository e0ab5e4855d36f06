/*
 * Exception for util errors: each constructor passes an error code, with zero, one or two message
 * arguments, to init, and getBundleName names MainBundle as its bundle.
 */
package oracle.opensync.util;

public class UtilException extends BaseException implements UtilExceptionConstants {

    public UtilException(int errorCode) {
        init(errorCode,null,null);
    }
    public UtilException(int errorCode,Object errorArg) {
        init(errorCode,new Object[] { errorArg },null);
    }
    public UtilException(int errorCode,Object errorArg1,Object errorArg2) {
        init(errorCode,new Object[] { errorArg1,errorArg2 },null);
    }
    @Override
    protected String getBundleName() {
        return "MainBundle";
    }
}
