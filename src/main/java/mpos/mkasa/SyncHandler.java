/*
 * Finishes a sync run that SyncControl started. Each message first dismisses the progress dialog
 * if it is showing; the message's own value is ignored. A stored exception in SyncActivity means
 * failure: the last sync time becomes -1, and the message is shown and logged. Otherwise a
 * timestamped success text is shown, cached lists are reset, and a banner is written to the sync
 * log. When a connection flag is set, setup data is reloaded, and the login screen is reopened if
 * the version check fails.
 */
package mpos.mkasa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class SyncHandler extends Handler {
	// ********************************************************************************************
	// Class members:
	// ********************************************************************************************
	private SyncActivity syncActivity;
	
	// ********************************************************************************************
	// Constructor:
	// ********************************************************************************************
	public SyncHandler(SyncActivity syncActivity) {
		this.syncActivity	= syncActivity;
	}
	
	// ********************************************************************************************
	// Class functions:
	// ********************************************************************************************
    @Override
    public void handleMessage(Message msg) {
    	//skryje progressdialog
		if (syncActivity.getmPd().isShowing()){
			syncActivity.getmPd().dismiss();
		}
		//msg.what; et. nepouziva
		//nastavim syncEditText v SyncActivity
		if (syncActivity.getmSyncEx() != null){
			// -1 marks the last sync as failed rather than recording a time.
			syncActivity.getGlobalVariable().setLastSyncTimeMillis(-1L);
			syncActivity.getSyncEditText().setText(syncActivity.getmSyncEx().getMessage());
			
			// Log the error...
			syncActivity.getGlobalVariable().logSyncException("SyncControl.handleMessage() [1]", syncActivity.getmSyncEx());
			
		} else {
			// One Date is formatted once for the screen and once for the log, as day.month.year
			// with 24-hour time.
			Date syncTimeDate 		= new Date(); 
			SimpleDateFormat sdf 	= new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			syncActivity.getSyncEditText().setText(syncActivity.getResources().getString(R.string.syncSuccessful) + sdf.format(syncTimeDate));

            syncActivity.getGlobalVariable().resetAllLists();

            writeSyncSuccessfull(sdf.format(syncTimeDate));

            // Setup data is reloaded only while connected to the server or the local host.
            if (syncActivity.getGlobalVariable().isConnectedToServer() || syncActivity.getGlobalVariable().isConnectedToLocal()) {
				syncActivity.getGlobalApplication().loadDatabaseSetupData();
                if (!syncActivity.getGlobalApplication().checkApplicationVersionNumber()) {
					// CLEAR_TOP makes an existing login activity come to the front and finishes
					// the activities above it.
					syncActivity.getLoginIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					syncActivity.startActivity(syncActivity.getLoginIntent());
				}
			}
		}
    }

    /**
     * Writes three lines: a header with the time, the success text and a separator. Failures are
     * only printed, so a logging error never affects the sync result.
     */
    private void writeSyncSuccessfull(String syncTime) {
		// Writing the message to syncError file...
		try {
			syncActivity.getGlobalVariable().writeSyncError("--" + syncTime + "----------------------------------------------------------");
			syncActivity.getGlobalVariable().writeSyncError(syncActivity.getResources().getString(R.string.syncSuccessful) + syncTime);
			syncActivity.getGlobalVariable().writeSyncError("--------------------------------------------------------------------------------\n");
			
		} catch (Exception e) {
			System.out.println("Exception: " + e.getMessage());
			e.printStackTrace();
		}
    }
}
