/*
 * Connects the shared agent code to Android: it supplies the form app and the network and power
 * managers, and runs the agent inside SyncAgentService. startAgent() starts the background agent
 * and then the service; getAgentInstance() requests a binding and returns the agent held
 * statically by SyncAgentService; stopAgent() unbinds before stopping the service. The service
 * reference is filled in asynchronously by the connection callbacks, and the synchronized methods
 * keep start, stop and lookup from interleaving.
 */
package oracle.opensync.syncagent.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import oracle.opensync.syncagent.BGAgent;
import oracle.opensync.syncagent.FormApp;
import oracle.opensync.syncagent.NetworkManager;
import oracle.opensync.syncagent.Platform;
import oracle.opensync.syncagent.PowerManager;
import oracle.opensync.util.Debug;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.android.AndroidPlatformFactory;

public class AndroidPlatform
  extends Platform
{
  private Context context;
  private SyncAgentService service;
  private Intent serviceIntent;
  /**
   * Set once a bind has been requested, so unbindService only unbinds after a bind.
   */
  private boolean bound;
  private ServiceConnection serviceConnection =
    new ServiceConnection()
  {
    @Override
    public void onServiceConnected(
      ComponentName className, IBinder binder)
    {
      // The cast assumes the binder is the service's local binder, which holds in the same
      // process.
      service =
        ((SyncAgentService.LocalBinder) binder).getService();
    }
    
    @Override
    public void onServiceDisconnected(
      ComponentName arg0)
    {
      service = null;
    }
  };
  
  // Constructor
  public AndroidPlatform()
  {
    context =
      ((AndroidPlatformFactory)PlatformFactory.getInstance()).
        getContext();
    serviceIntent = new Intent(context, SyncAgentService.class);
  }
  
  // Bind service
  private void bindService()
  {
    // Skipped once connected; until the connection callback arrives, each call requests the
    // binding again.
    if (service == null) {
      // With flags 0 the binding does not create the service; it attaches only to a service
      // already started, as startAgent does.
      context.bindService(serviceIntent,
        serviceConnection, 0);
      bound = true;
    }
  }
      
  // Unbind service
  private void unbindService()
  {
    if (bound) {
      context.unbindService(serviceConnection);
      bound = false;
      service = null;
    }
  }

  // Get the agent instance
  public synchronized BGAgent
  getAgentInstance()
    throws Exception
  {
    bindService();
    // The agent comes from a static accessor, not from the bound service reference.
    return SyncAgentService.getBGAgent();

  }

  // Get the form application
  public FormApp
  getFormApp()
  {
    return AndroidFormApp.getInstance();
  }

  // Get the network manager instance
  @Override
  public NetworkManager
  getNetworkManager()
    throws Exception
  {
    // A new manager is built on each call, as is the power manager below.
    return new AndroidNetworkManager();
  }

  // Get the power manager instance
  @Override
  public PowerManager
  getPowerManager()
    throws Exception
  {
    return new AndroidPowerManager();
  }

  // Start the sync agent
  public synchronized void
  startAgent()
    throws Exception
  {
    SyncAgentService.startBGAgent();
    // startService returns null when the service cannot be found, which Debug.check flags.
    Debug.check(context.startService(serviceIntent) != null);
  }
  
  // Stop the sync agent
  public synchronized void
  stopAgent()
    throws Exception
  {
    // Unbinding first clears the service reference and bound flag before the service is stopped.
    unbindService();
    context.stopService(serviceIntent);
  }

}
