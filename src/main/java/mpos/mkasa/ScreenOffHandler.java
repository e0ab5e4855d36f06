package mpos.mkasa;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

/**
 * Receives the message that PowerBroadcastReciever queues when the screen goes off. It keeps the
 * CPU awake with a partial wake lock and asks for a new GPS fix; GPSLocationListener releases the
 * lock when the fix arrives.
 */
public class ScreenOffHandler extends Handler {
	// ********************************************************************************************
	// Class members:
	// ********************************************************************************************
	private Context context;
	private GlobalApplication globalApplication;
	private GPSLocationListener gpsLocationListener;
	
	// ********************************************************************************************
	// Constructor:
	// ********************************************************************************************
	public ScreenOffHandler(Context context, GlobalApplication globalApplication, GPSLocationListener gpsLocationListener) {
		this.context				= context;
		this.globalApplication		= globalApplication;
		this.gpsLocationListener	= gpsLocationListener;
	}
	
	// ********************************************************************************************
	// Class functions:
	// ********************************************************************************************
	@Override
	public void handleMessage(Message msg) {
		GlobalVariable globalVariable = globalApplication.getGlobalVariable();
		try {
			// One lock is kept for the whole run. It is not reference counted, so the single
			// release in GPSLocationListener frees it however many messages acquired it.
			if (globalVariable.getWakeLock() == null) {
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mpos:ScreenOffHandler");
				wakeLock.setReferenceCounted(false);
				globalVariable.setPowerManager(powerManager);
				globalVariable.setWakeLock(wakeLock);
			}
			globalVariable.getWakeLock().acquire();
			
			// Requesting updates again for the same listener replaces its request, which starts a
			// new fix and keeps the periodic updates that LoginActivity set up.
			globalVariable.getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000 * globalVariable.getVrijemeOsvjezavanjaLokacije(), 1, gpsLocationListener);
		} catch (Exception e) {
			// Without a fix request no fix will come to release the lock, so it is freed here.
			if (globalVariable.getWakeLock() != null && globalVariable.getWakeLock().isHeld()) {
				globalVariable.getWakeLock().release();
			}
			globalVariable.logException("ScreenOffHandler.handleMessage() [1]", e);
		}
	}
}
