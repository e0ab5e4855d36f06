/*
 * LocationListener that stores GPS fixes through globalApplication's SQL helper. It notifies the
 * application after each stored fix and after any provider change. A fix is stored only when an
 * operator id other than -1 is set. It is stored at once if the default-location flag is on, or
 * otherwise when it is at least the refresh interval newer than the last known location; for
 * example, a refresh value of 5 gives 300000 ms.
 */
package mpos.mkasa;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class GPSLocationListener implements LocationListener {

	private GlobalApplication globalApplication= null;
	
	public GPSLocationListener(GlobalApplication globalApplication){
		super();
		this.globalApplication = globalApplication;
	}
	@Override
	public void onLocationChanged(Location location) {
		try{
			// The first stored fix clears the flag and seeds lastKnownLocation, which the time
			// check in the next branch compares against.
			if(globalApplication.getGlobalVariable().isDefaultGPSLocation() && globalApplication.getGlobalVariable().getIdSubjektOperater() != -1L){
				//insert location to table
				globalApplication.getSqlClass().insertGPSLocation(location, globalApplication.getGlobalVariable().getGpsLokacija(), null, null);
				globalApplication.getGlobalVariable().setDefaultGPSLocation(false);
				globalApplication.getGlobalVariable().setLastKnownLocation(location);
				globalApplication.notifyGPSLocation();
			}else if(globalApplication.getGlobalVariable().getIdSubjektOperater() != -1L && location.getTime() - globalApplication.getGlobalVariable().getLastKnownLocation().getTime() >= globalApplication.getGlobalVariable().getVrijemeOsvjezavanjaLokacije() * 60 * 1000 && globalApplication.getGlobalVariable().getIdSubjektOperater() != -1L){
				//insert location to table
				globalApplication.getSqlClass().insertGPSLocation(location, globalApplication.getGlobalVariable().getGpsLokacija(), null, null);
				globalApplication.getGlobalVariable().setLastKnownLocation(location);
				globalApplication.notifyGPSLocation();
			}
			// Runs whether or not the fix was stored.
			if(globalApplication.getGlobalVariable().getWakeLock() != null && globalApplication.getGlobalVariable().getWakeLock().isHeld()){
				globalApplication.getGlobalVariable().getWakeLock().release();
			}
		}catch(Exception e){
			// Any exception, including one from the insert, is logged, and the wake-lock release
			// above is skipped.
			globalApplication.getGlobalVariable().logException("GPSLocationListener.onLocationChanged() [1]", e);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		globalApplication.notifyGPSLocation();
	}

	@Override
	public void onProviderEnabled(String provider) {
		globalApplication.notifyGPSLocation();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		globalApplication.notifyGPSLocation();
	}

}
