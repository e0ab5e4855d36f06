/*
 * Resolves the sync home directory on Android as the canonical path of the app's private
 * "oracle.sync" directory. The path is computed on first use and cached in oseHome.
 */
package oracle.opensync.util.android;

import android.content.Context;

import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.se.SEFiles;

class AndroidFiles
   extends SEFiles
{
   public String getOpenSyncHome()
      throws Exception
   {
      // The factory cast and getAppContext require that setContext has already run on the
      // AndroidPlatformFactory, or the lookup fails on a null context.
      if (oseHome == null) {
         AndroidPlatformFactory pf = (AndroidPlatformFactory)
            PlatformFactory.getInstance();
         oseHome = pf.getAppContext().getDir(
            "oracle.sync",
            Context.MODE_PRIVATE)
            .getCanonicalPath();
      }
      return (oseHome);
   }
}
