package oracle.opensync.util.se;

import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.opensync.util.PlatformFactory;

/**
 * The Java SE services that the device platforms build on. It is abstract: a platform subclass,
 * such as AndroidPlatformFactory, supplies the rest.
 */
public abstract class SEPlatformFactory
   extends PlatformFactory
{
   public String formatDate(String fmt, long timeStamp)
   {
      return new SimpleDateFormat(fmt).format(new Date(timeStamp));
   }

   /**
    * Exceptions of the java.net and javax.net packages count as HTTP errors.
    */
   public boolean isHttpError(Throwable e)
   {
      String pkg = e.getClass().getPackage().getName();
      return (pkg.startsWith("java.net") || pkg.startsWith("javax.net"));
   }

   /**
    * The pattern comes first, as in formatDate. For example, ("HH:mm:ss", "08:30:00") gives
    * 08:30 local time on 1 January 1970.
    */
   public long parseDate(String fmt, String str)
      throws Exception
   {
      return new SimpleDateFormat(fmt).parse(str).getTime();
   }
}
