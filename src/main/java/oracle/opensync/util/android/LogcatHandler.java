/*
 * Routes library log messages to Android logcat, using the message source as the tag and mapping
 * type 0 to info, 1 to warning and 2 to error.
 */
package oracle.opensync.util.android;

import android.util.Log;

import oracle.opensync.util.Debug;
import oracle.opensync.util.LogHandler;
import oracle.opensync.util.LogMessage;

public class LogcatHandler
   implements LogHandler
{
   public void
   handleLogMessage(LogMessage msg)
   {
      switch (msg.type) {
        case 0:
           Log.i(msg.source, msg.text);
           break;
        case 1:
           Log.w(msg.source, msg.text);
           break;
        case 2:
           // A non-null cause is passed along so that logcat also prints its stack trace.
           if (msg.cause != null) {
              Log.e(msg.source, msg.text, msg.cause);
           }
           else {
              Log.e(msg.source, msg.text);
           }
           break;
        // Any other type goes to Debug.raiseError and is not written to logcat.
        default:
           Debug.raiseError(
              "LogcatHandler: invalid msg type: " + msg.type);
           break;
      }
   }
}
