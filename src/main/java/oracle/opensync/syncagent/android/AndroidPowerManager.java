/*
 * Tracks the battery from the battery-changed broadcast and reports it as a BGPowerStatus made of
 * state bits and a percentage. start() registers the receiver and finish() unregisters it; each
 * broadcast rewrites state and level in batteryChanged(), which then sets the base class's ev.
 * Both synchronized methods lock the same object, so getPwrStatus() cannot read state and level
 * halfway through an update.
 */
package oracle.opensync.syncagent.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import oracle.opensync.syncagent.BGPowerStatus;
import oracle.opensync.syncagent.PowerManager;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.android.AndroidPlatformFactory;

class AndroidPowerManager
  extends PowerManager
{
  /**
   * The low-battery test is inclusive, so exactly 10% counts as low.
   */
  private static final int LOW_LEVEL = 10; // %
  private int state;
  private int level;
  private BroadcastReceiver batteryReceiver =
    new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        batteryChanged(context, intent);
      }
  };

  private android.content.Context context;

  public AndroidPowerManager()
  {
    context =
      ((AndroidPlatformFactory)PlatformFactory.getInstance()).
        getContext();
  }
  
  // Called when battery status changes
  private synchronized void
  batteryChanged(
    android.content.Context context,
    android.content.Intent intent)
  {
    // Reset on every broadcast so bits from an earlier reading do not linger; level stays 100
    // whenever no reading is usable.
    state = 0;
    level = 100;

    // Check if there is a battery...
    if (intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true)) {
      // Check for a missing or invalid battery charge level
      int batLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
      int batScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
      // A missing level or non-positive scale sets bit 2 and keeps level 100; otherwise integer
      // scaling applies, e.g. level 5 of scale 50 gives 10, which sets bit 8.
      if (batLevel < 0 || batScale <= 0) {
        state |= 2;
      } else {
        level = (batLevel*100)/batScale;
        if (level <= LOW_LEVEL) {
          state |= 8;
        }
      }

      // Check battery health
      int batHealth =
        intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
      // Only the dead health value sets bit 0x10.
      if (batHealth == BatteryManager.BATTERY_HEALTH_DEAD) {
        state |= 0x10;
      }

      // Check charger plugged
      if (intent.getIntExtra(
            BatteryManager.EXTRA_PLUGGED, -1) > 0) {
        // Any positive plugged value sets bit 4.
        state |= 4;
      }

      // Check charging
      int batStatus =
        intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
      if (batStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
        state |= 0x20;
      }

    } else {
      // With no battery present the state is exactly 1 and the level 100.
      state = 1;
    }

    // ev is set only after state and level are both updated.
    ev.set();
  }

  @Override
  protected void
  finish()
  {
    context.unregisterReceiver(batteryReceiver);
  }

  @Override
  protected synchronized BGPowerStatus
  getPwrStatus()
    throws Exception
  {
    // Returns the values from the most recent broadcast.
    return new BGPowerStatus(state, level);
  }

  @Override
  protected void
  start()
    throws Exception
  {
    IntentFilter intentFilter =
      new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // Battery-changed is a sticky broadcast, so registering delivers the current reading right
    // away.
    context.registerReceiver(batteryReceiver, intentFilter);
    
  }

}
