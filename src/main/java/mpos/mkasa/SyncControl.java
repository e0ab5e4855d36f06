/*
 * Runs an OpenSync session for SyncActivity, which holds all the shared state: the session, the
 * sync thread, the progress dialog, the last sync exception and the message handler. The
 * constructor works out where ose.ini lives. syncButtonActionPerformed is reached directly or
 * through passwordOkButtonClicked once the password matches. It may rewrite ose.ini, shows a
 * progress dialog and starts a background thread that calls initSess and then sync. The thread
 * always ends by posting message 0, and the handler reads the stored exception to report the
 * result. populateDailyTrade fills the day-trade summary views, or hides them when no data can be
 * shown.
 */
package mpos.mkasa;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.SQLException;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import oracle.opensync.ose.OSEException;
import oracle.opensync.ose.OSEExceptionConstants;
import oracle.opensync.ose.OSESession;

@SuppressLint("DefaultLocale")
public class SyncControl implements OSEExceptionConstants
{
	// ********************************************************************************************
	// Class members:
	// ********************************************************************************************
	private SyncActivity syncActivity;
	private GlobalVariable globalVariable;
	/**
	 * Static, so every instance shares it and each constructor overwrites it. It stays unset if
	 * the canonical path lookup below fails.
	 */
	public static String ose_path;
	
	// ********************************************************************************************
	// Constructor:
	// ********************************************************************************************
	public SyncControl(SyncActivity syncActivity, GlobalVariable globalVariable) {
		this.syncActivity			= syncActivity;
		this.globalVariable			= globalVariable;
		
		try {
			// getDir creates the private "oracle.sync" directory if it is missing, and ose.ini is
			// placed directly inside it.
			File storeDirectory		= syncActivity.getDir("oracle.sync", syncActivity.getGlobalApplication().getApplicationContext().MODE_PRIVATE);
			String storeDirectorPath	= storeDirectory.getCanonicalPath();
			ose_path		= storeDirectorPath + "/ose.ini";
		} catch (IOException e) {
			globalVariable.logException("SyncControl.SyncControl() [1]", e);
		}	
	}	
	
	
	// ********************************************************************************************
	// Class functions:
	// ********************************************************************************************	
	public void popupOkButtonClicked() {
		try {
            syncActivity.getDialog().cancel();
		} catch (Exception e) {
			globalVariable.logException("SyncControl.popupOkButtonClicked() [1]", e);
			syncActivity.showPopUpMessage(syncActivity.getResources().getString(R.string.error), "SyncControl.popupOkButtonClicked() [1]: \n" + e.getMessage());
        }	
	}
	
	public void passwordCancelButtonClicked() {
		try {
            syncActivity.getPasswordDialog().cancel();
        } catch (Exception e) {
        	globalVariable.logException("SyncControl.passwordCancelButtonClicked() [1]", e);
        	syncActivity.showPopUpMessage(syncActivity.getResources().getString(R.string.error), "SyncControl.passwordCancelButtonClicked() [1]: \n" + e.getMessage());
        }	
	}
	
	public void passwordOkButtonClicked() {
		try {
			// Check if the entered password is set and matches the setup record's sync_password
			if (syncActivity.getDialogText().getText() != null && syncActivity.getDialogText().getText().toString().equals(globalVariable.getSyncPassword())) {
				syncButtonActionPerformed();
			} else {
				syncActivity.showPopUpMessage(syncActivity.getResources().getString(R.string.message), syncActivity.getResources().getString(R.string.syncWrongPassword));
			}
			syncActivity.getPasswordDialog().cancel();
		} catch (Exception e) {
        	globalVariable.logException("SyncControl.passwordOkButtonClicked() [1]", e);
        	syncActivity.showPopUpMessage(syncActivity.getResources().getString(R.string.error), "SyncControl.passwordOkButtonClicked() [1]: \n" + e.getMessage());
		}	
	}
	
	public void syncButtonActionPerformed() {
		// ose.ini is rewritten only when neither connection flag is set.
		if (!syncActivity.getGlobalApplication().getGlobalVariable().isConnectedToLocal() && !syncActivity.getGlobalApplication().getGlobalVariable().isConnectedToServer()) {
			writeOseFile();
		}
		// The dialog is indeterminate and not cancelable (true, false), so it stays up until the
		// handler dismisses it.
		syncActivity.setmPd(ProgressDialog.show(syncActivity, syncActivity.getResources().getString(R.string.syncTitle), syncActivity.getResources().getString(R.string.syncMessage), true, false));

		//uzyveam sync ak je aktivny tak nespustit a podat exception
		if(syncActivity.getmSyncThread() != null && syncActivity.getmSyncThread().isAlive()){
			syncActivity.setmSyncEx(new Exception(syncActivity.getResources().getString(R.string.syncSessionActive)));
			syncActivity.getmHndlr().sendEmptyMessage(0); //hiba a message již egy szinkronizáció aktív
		}else{
			syncActivity.setmSyncThread(new Thread(new Runnable(){
				//spustam sync
				@Override
				public void run(){
					// initSess records its own failures in mSyncEx and may leave the session null,
					// in which case sync is skipped and the handler reports that stored error.
					initSess(false);
					try {
						if (syncActivity.getmSess() != null) {	
							syncActivity.getmSess().setUseFiles(true);
							syncActivity.getmSess().sync();
						}
					} catch (OSEException e) {
						syncActivity.setmSyncEx(e);
					}
					// Posted after both success and failure. The handler tells the two apart only
					// by whether mSyncEx is null.
					syncActivity.getmHndlr().sendEmptyMessage(0);
				}
			}));
			syncActivity.getmSyncThread().start();
		}
	}
	
	/**
	 * The stored exception is cleared first so a stale error from an earlier run isn't reported.
	 * An existing session is reused only if its user matches ose_user ignoring case; otherwise it
	 * is closed and replaced. Failures are stored in mSyncEx and logged instead of thrown, so
	 * callers inspect getmSyncEx and getmSess.
	 */
	@SuppressLint("DefaultLocale")
	public void initSess(boolean saveUser) {
		// Resetting the Sync Exception...		
		syncActivity.setmSyncEx(null);
		try {
			String ose_user = globalVariable.getMobileUsername() + globalVariable.getId();
			
			//if no username set yet, then no use in trying to initialise the session...
			if (ose_user == null || ose_user.length() == 0) {
                // Thrown only to land in the catch below, so a missing user is recorded like any
                // other session failure.
                throw new OSEException(-12105);
            }else {
				if((syncActivity.getmSess() != null) && (!ose_user.equalsIgnoreCase(syncActivity.getmSess().getUser()))) {
					syncActivity.getmSess().close();
					syncActivity.setmSess(null);
				}
				if (syncActivity.getmSess() == null) {
					syncActivity.setmSess(new OSESession(ose_user));
				}
				// The password is built exactly like the user name, from the mobile username
				// followed by the id.
				String ose_pw = globalVariable.getMobileUsername() + globalVariable.getId();
				syncActivity.getmSess().setPassword(ose_pw.toCharArray());
				syncActivity.getmSess().setSavePassword(true);
				
				// Check if encryption required. If so, pass the selected encryption type; get selected URL
				String ose_url = globalVariable.getMobileIp();
				
				if (ose_url.toLowerCase().startsWith("https")) {
					syncActivity.getmSess().setEncryptionType(1);
				}		 
				syncActivity.getmSess().setURL(ose_url);
				
				// If flag to save user has been set then save user
				if (saveUser) {
					// The sync thread passes false, so the user is saved only by callers that ask
					// for it.
					syncActivity.getmSess().saveUser();
				}
			}
		} catch (OSEException e) {
			syncActivity.setmSyncEx(e);
            globalVariable.logSyncException("SyncControl.initSess() [1]", e);
		}
	}
	
	
	/**
	 * The same four index constants are passed to the query and then used to read its result
	 * array. A null result, a set log-error flag or any exception hides the whole day-trade
	 * layout.
	 */
	public void populateDailyTrade() {
		try {
			String[] dayTradeItems = syncActivity.getGlobalApplication().getSqlClass().getDayTradeItems(syncActivity.TRADE_DATE, syncActivity.TRADE_UNCONFIRMED_ORDERS, syncActivity.TRADE_CONFIRMED_ORDERS, syncActivity.TRADE_TOTAL);
			if (dayTradeItems != null && !globalVariable.isLogError()) {
				//set TextView-s to data from DB
				syncActivity.getSyncDateTextView().setText(dayTradeItems[syncActivity.TRADE_DATE]);
				syncActivity.getSyncUnconfirmedOrdersTextView().setText(dayTradeItems[syncActivity.TRADE_UNCONFIRMED_ORDERS]);
				syncActivity.getSyncConfirmedOrdersTextView().setText(dayTradeItems[syncActivity.TRADE_CONFIRMED_ORDERS]);
				syncActivity.getSyncTotalTextView().setText(dayTradeItems[syncActivity.TRADE_TOTAL]);
				
			} else {
				syncActivity.getDayTradeLayout().setVisibility(View.GONE);
			}
		} catch (SQLException e) {
			syncActivity.getDayTradeLayout().setVisibility(View.GONE);
		} catch (Exception e) {
			syncActivity.getDayTradeLayout().setVisibility(View.GONE);
		}		
	}
	
	/**
	 * The file is truncated (append false) and gets four settings, with the data directory set to
	 * MPOS on external storage. getBytes uses the platform default charset.
	 */
	public void writeOseFile() {	    
		try {
			// Writing the ose.ini file					
			String oseIniContent = "SQLITE.QUEUES=NO\n" +
						"SQLITE.DATA_DIRECTORY="+Environment.getExternalStorageDirectory()+"/MPOS/\n" +
						"SQLITE.LIMIT_CONNECTIONS=NO\n" +
						"BGSYNC.DISABLE=YES";
			
			OutputStream oseOutputStream = new FileOutputStream(ose_path, false);
			oseOutputStream.write(oseIniContent.getBytes());
			oseOutputStream.close();
		} catch (IOException e) {
			globalVariable.logSyncException("SyncControl.writeOseFile() [2]", e);
			e.printStackTrace();
		}			
	}
}
