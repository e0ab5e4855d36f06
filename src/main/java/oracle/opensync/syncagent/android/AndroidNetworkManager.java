/*
 * Reports the device's current network to the agent and signals when connectivity changes. start()
 * registers a receiver for connectivity broadcasts that calls signalNetChange(), and finish()
 * unregisters it, so the two calls must be paired. getNetStatus() scans every network, prefers a
 * connected Wi-Fi link, then mobile, then any other connected type, and builds a BGNetworkStatus
 * with a speed estimate and, when pingTimeout is positive, the time from httpPing().
 */
package oracle.opensync.syncagent.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import oracle.opensync.syncagent.BGNetworkStatus;
import oracle.opensync.syncagent.NetworkManager;
import oracle.opensync.util.IntList;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.android.AndroidPlatformFactory;

class AndroidNetworkManager
  extends NetworkManager
{
  /**
   * Speed assumed for any network other than Wi-Fi: 10,000,000.
   */
  private static final int
                MOBILE_DEFAULT_SPEED = 10000000;
  private BroadcastReceiver networkReceiver =
    new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        signalNetChange();
      }
 };

 private Context context;
 private ConnectivityManager
               connectivityManager;
 private WifiManager
               wifiManager;
 
 public AndroidNetworkManager()
   throws Exception
 {
   context =
     ((AndroidPlatformFactory)PlatformFactory.getInstance()).
     getContext();
   connectivityManager =
     (ConnectivityManager)context.getSystemService(
       Context.CONNECTIVITY_SERVICE);
   wifiManager =
     (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
 }

 // Utility to convert a host to an IP
 private static byte[]
 host2ip(String host)
 {
   // An unresolvable host yields null instead of an exception.
   try {
     return InetAddress.getByName(host).getAddress();
   } catch (UnknownHostException uhe) {
     return null;
   }
 }
 
  @Override
  protected void
  finish()
  {
    context.unregisterReceiver(networkReceiver);
  }

  @Override
  protected BGNetworkStatus
  getNetStatus()
    throws Exception
  {
    NetworkInfo[] nis = connectivityManager.getAllNetworkInfo();
    String preferredNetType = null;
    String connectedNetType = null;
    int wifiIdx = -1;
    int mobIdx = -1;
    IntList otherConectedIdx = new IntList(5);
    for (int i = 0; i < nis.length; i++) {
      // Only connected networks count; if several share a type, the last index found wins.
      if (nis[i].isConnected()) {
        switch (nis[i].getType()) {
        case ConnectivityManager.TYPE_WIFI:
          wifiIdx = i;
          break;
        case ConnectivityManager.TYPE_MOBILE:
          mobIdx = i;
          break;
        default:
          otherConectedIdx.add(i);
          break;
        }
      }
    }

    int speed = MOBILE_DEFAULT_SPEED;
    WifiInfo wi;
    // Wi-Fi is chosen only if its connection info is available; otherwise selection falls through
    // to mobile.
    if (wifiIdx != -1 &&
        (wi = wifiManager.getConnectionInfo()) != null) {
        preferredNetType = nis[wifiIdx].getTypeName();
      // The link speed is reported in Mbps, so 54 becomes 54,000,000.
      speed = 1000000*wi.getLinkSpeed();
    }
    
    if (preferredNetType == null) {
      if (mobIdx != -1) {
        preferredNetType = nis[mobIdx].getTypeName();
        speed = MOBILE_DEFAULT_SPEED;
      }
    }

    // Other network types are used only when neither Wi-Fi nor mobile qualified, and speed stays
    // at the default.
    if (preferredNetType == null) {
      if (otherConectedIdx.size() != 0) {
        connectedNetType = nis[otherConectedIdx.get(0)].getTypeName();
      }
    }

    // No connected network of any type gives the no-network status.
    if (preferredNetType == null && connectedNetType == null) {
      return noNetStatus();
    }

    int pingTime = -1;
    // The ping is skipped when pingTimeout is not positive, leaving -1; an httpPing result of -2
    // is treated as no network.
    if (pingTimeout > 0 && (pingTime = httpPing()) == -2) {
      return noNetStatus();
    }

    return new BGNetworkStatus(
      preferredNetType != null ? preferredNetType : connectedNetType,
      proxy, speed, pingTime, 0);
  }
  
  @Override
  protected void
  start()
    throws Exception
  {
    IntentFilter intentFilter =
      new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    context.registerReceiver(networkReceiver, intentFilter);
  }

}
