/*
 * Holds the state shared by the whole app (settings holder, SQL helper, logs, the open SQLite
 * database and the activity on screen) and runs the two-stage startup. start() builds the helper
 * objects once and opens the log files; startProgram() then reads setup.xml, derives the database
 * file name, opens the local database, loads database-side setup and runs the organization,
 * document and date checks. Every failing step logs through GlobalVariable, shows a dialog on
 * curentActivity and sets startError, which callers read with isStartError. setCurentActivity must
 * come before any step that can fail, and start() before startProgram(), which relies on
 * globalVariable and sqlClass.
 */
package mpos.mkasa;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Class is used to centralized and store all global data from application to one place. 
 * Instead of passing all data from activity to activity, application part of this class 
 * will hold all data.<br>
 * Instantiate the class in activity:
 * <p>
 * <blockquote><pre>
 *    globalApplication = (GlobalApplication) getApplication();
 * </pre></blockquote>
 *
 */
public class GlobalApplication extends Application{

	/**
	 * Base folder of the database; connectToLocal appends globalVariable.getId() and a slash, so
	 * an id of 3 gives <external storage>/MPOS/MKASA3/.
	 */
	private String DB_PATH = Environment.getExternalStorageDirectory()+"/MPOS/MKASA";
	/**
	 * Created by createMainFolder; DB_PATH folders sit inside it.
	 */
	private String MAIN_FOLDER_PATH = Environment.getExternalStorageDirectory() + "/MPOS";
	/**
	 * Stays empty until startProgram finds a non-empty local DNS; if a later run finds none, the
	 * earlier value is kept.
	 */
	private String DATABASE_NAME = "";
	
	/**
	 * Cleared at the very start of start(), so it reads false even when that start failed.
	 */
	private boolean firstTime = true; // application start first time
	/**
	 * Set by any failing step; only startProgram and setStartError reset it, start() never does.
	 */
	private boolean startError = false; // true  - error found durring start up and application can't start
	/**
	 * Gates the whole database part of startProgram; true after setup.xml is read, and set true
	 * again once database setup loads.
	 */
	private boolean setupFound = false;
	/**
	 * Null until connectToLocal opens the file read-write; handed out by getDb.
	 */
	private SQLiteDatabase db;
	private GlobalVariable globalVariable;
	private SQLClass sqlClass;
	/**
	 * Every dialog is built on this activity, so it must be set before any step that can report an
	 * error.
	 */
	private Activity curentActivity;
	private Logs logs;
	/**
	 * Recreated by each loadSetupData call and reused by loadDatabaseSetupData, which therefore
	 * needs loadSetupData to have run first.
	 */
	private LoadSetupXml loadSetupXml;
	
	/**
	 * Method will call methods necessary for application start up.</br>
	 * <p>
	 * <blockquote><pre>
	 * 1. Creates instance of GlobalVariable</br>
	 * 2. Creates instance of SQLClass</br>
	 * 3. Creates instance of Logs</br>
	 * 4. Call method to create and opens klog log file (Kasa Log)</br>
	 * 5. Call method to create and opens slog log file (Sync Log)</br>
	 * </pre></blockquote>
	 * </p>
	 */
	public void start(){
		// GlobalVariable is built first because SQLClass and Logs both take it, and the date
		// format is stored before SQLClass is created so the helper can read it. A failure here
		// sets startError, but firstTime has already been cleared.
		try{
			firstTime = false;
			// create main folder
			createMainFolder();
			
			// getDateFormat and the log helpers report through this object, so nothing that logs
			// may run before this line.
			globalVariable = new GlobalVariable(this);
			// posalji datumski format
			globalVariable.setSysdateFormat(getDateFormat());
			sqlClass = new SQLClass(this, globalVariable);
			logs = new Logs(globalVariable, sqlClass);
			// Each log opener catches its own failures, sets startError and shows its own dialog,
			// so those errors never reach the catch below.
			openKasaLogFile(); // otvara klog file
			openSyncLogFile(); // otvara slog file			
		}catch(Exception e){
			startError = true;
			globalVariable.logException("GlobalApplication.start() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "GlobalApplication.start() [1]: \n" + e.getMessage(), false);
		}
	}
	
	/**
	 * Method shows a message dialog in the current activity.
	 * 
	 * @param title Sets window title
	 * @param message Sets message
	 * @param gpsSettings true = location settings will be opened --- false = dialog will be closed
	 */
	protected void showPopUpMessage(String title, String message, boolean gpsSettings){
		// Builds the dialog in code: a vertical layout holding the message text, then a centered
		// row with one OK button. The button closes the dialog, and when gpsSettings is true it
		// opens the system location settings first.
		try{
			final Dialog dialog = new Dialog(curentActivity);
			TextView messageView = new TextView(curentActivity);
			
			LinearLayout ll = new LinearLayout(curentActivity);
	        ll.setOrientation(LinearLayout.VERTICAL); 
	        ll.setPadding(10, 10, 10, 3);
	        ll.addView(messageView);
	        
	        LinearLayout ll2 = new LinearLayout(curentActivity);
	        ll2.setGravity(Gravity.CENTER);
	        
	        Button closeButton = new Button(curentActivity);
	        closeButton.setBackgroundResource(R.drawable.list_btn_inac);
	        
	        // Button size scales with screen density: at 160 dpi it is 38 px high and 83 px wide
	        // (160 × 0.24 = 38.4, 160 × 0.52 = 83.2, both truncated); at 320 dpi it is 76 by 166.
	        double width = getResources().getDisplayMetrics().densityDpi;
	        closeButton.setHeight((int)(width * 0.24));
            closeButton.setWidth((int)(width * 0.52));
            closeButton.setText(getResources().getString(R.string.ok));
            // Only the GPS prompt from checkGPS passes true; every error dialog passes false.
            if(gpsSettings){
	            closeButton.setOnClickListener(new OnClickListener() {		
	    			@Override
	    			public void onClick(View v) {
	    				Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    				curentActivity.startActivity(settingsIntent);
	    				dialog.cancel();
	    			}
	    		});	            
            }else{
            	closeButton.setOnClickListener(new OnClickListener() {		
        			@Override
        			public void onClick(View v) {
        				dialog.cancel();
        			}
        		});
            }
		
	        ll2.setPadding(10, 3, 10, 10);
	        ll2.addView(closeButton);
	        
	        ll.addView(ll2);
	        
			// The dialog can be dismissed with back or a touch outside, and its window is
			// stretched to full width with height fitted to content.
			dialog.setCancelable(true);
			dialog.addContentView(ll, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		    ViewGroup.LayoutParams params = dialog.getWindow().getAttributes(); 
		    params.width = WindowManager.LayoutParams.FILL_PARENT;
		    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		    dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
		    dialog.setCanceledOnTouchOutside(true);
			dialog.setTitle(title);
			messageView.setText(message);
			dialog.show();
		}catch(Exception e){
			// A failure here is only logged, since reporting it through a dialog would call this
			// method again.
			globalVariable.logException("GlobalApplication.showPopUpMessage() [1]", e);
		}
	}
	
	/**
	 * Methode opens connection to database and makes all necessary checks
	 */
	public void startProgram(){
		// Each run starts with startError cleared and the customer lists emptied, so a rerun does
		// not keep a previous run's failure or customers. The checks further down each run in
		// their own try block and report separately, so one run can show several dialogs.
		try{
			globalVariable.getListsOfCustomers().clear();
			startError = false;
			// The log files are reopened here as well as in start(), so a rerun after a failed
			// open tries again.
			openKasaLogFile(); // otvara klog file
			openSyncLogFile(); // otvara slog file
			// citanje config db iz setup.xml
			loadSetupData();
			
			// Without setup.xml nothing further is attempted, and startError keeps whatever
			// loadSetupData left.
			if(setupFound){
				// The local DNS value names the database: " shop1 " becomes "shop1.db". A missing
				// or empty value sets startError, but the connection is still attempted below.
				if(globalVariable.getLocalDNS() != null && globalVariable.getLocalDNS().length() > 0){
					// pretpostavlja se da je u dns-u naziv baze
					DATABASE_NAME = globalVariable.getLocalDNS().trim() + ".db";					
				}else startError = true;
				
				// A connection is made only when neither flag is set, so later runs reuse the
				// existing connection. Server mode always ends in an error via connectToServer.
				if(!globalVariable.isConnectedToLocal() && !globalVariable.isConnectedToServer()){
					if(globalVariable.isWorkOnServer()) connectToServer(); // rad na serveru -> true
					else connectToLocal(); // rad na terminalu false -> local
				}
				
				// If neither connection flag is set after the attempt, all database checks are
				// skipped and the run is marked failed.
				if(globalVariable.isConnectedToServer() || globalVariable.isConnectedToLocal()){
					// ucitaj ostale podatke 
					loadDatabaseSetupData();
					
					// provjeri dal imaju pravo barem jedno selekcije
					if(!globalVariable.isRetailAllowed() && !globalVariable.isWholesaleAllowed() && !globalVariable.isOrderAllowed()){
						// At least one of retail, wholesale or order work must be allowed; if none
						// is, the method returns before any organization, document or date check
						// runs.
						startError = true;
						globalVariable.logException("GlobalApplication.startProgram() [2]", new Exception(getResources().getString(R.string.message79)));
						showPopUpMessage(getResources().getString(R.string.error), "GlobalApplication.startProgram() [2]: \n" + getResources().getString(R.string.message79), false);
						return;
					}
					
					// provjeri dal postoje organizacijaMaloprodaje u bazi 
					provjeraOrganizacija();
					
					// provjeri dal postoji barem jedan dokument
					provjeraDokumenata();
					
					// proveli time and date funkciju
					timeAndDate();
					
					// synchroTimeAndDate has an empty body, so server mode adds no step here.
					if(globalVariable.isWorkOnServer()){
						// provjeri vrijeme i datum servera s lokalnim vremenom i datumom
						synchroTimeAndDate();
					}
					
					// provjeri i usporedi vrijeme i datum
					provjeraDatuma();
				}else startError = true;
			}
		}catch(Exception e){
			// Catches anything thrown by the steps above that their own handlers did not catch;
			// the run is then marked failed.
			startError = true;
			globalVariable.logException("GlobalApplication.startProgram() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "GlobalApplication.startProgram() [1]: \n" + e.getMessage(), false);
		}
	}
	
	/**
	 * Called from both start and startProgram. Both failure branches set startError and show a
	 * dialog without rethrowing, so startup goes on to the next step.
	 */
	protected void openKasaLogFile(){
		try{
			globalVariable.openKasaLogFile(0);
		}catch(IOException e){
			startError = true;
			globalVariable.logException("GlobalApplication.openKasaLogFile() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.openKasaLogFile() [1]: \n" + e.getMessage(), false);			
		}catch(Exception e){
			startError = true;
			globalVariable.logException("GlobalApplication.openKasaLogFile() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "GlobalApplication.openKasaLogFile() [1]: \n" + e.getMessage(), false);
		}
	}
	
	/**
	 * Works like openKasaLogFile, but the two failure branches use separate labels, [1] for
	 * IOException and [2] for anything else.
	 */
	protected void openSyncLogFile(){
		try{
			globalVariable.openSyncLogFile(0);
		}catch(IOException e){
			startError = true;
			globalVariable.logException("GlobalApplication.openSyncLogFile() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "GlobalApplication.openSyncLogFile() [1]: \n" + e.getMessage(), false);
		}catch(Exception e){
			startError = true;
			globalVariable.logException("GlobalApplication.openSyncLogFile() [2]", e);
			showPopUpMessage(getResources().getString(R.string.error), "GlobalApplication.openSyncLogFile() [2]: \n" + e.getMessage(), false);
		}
	}
	
	/**
	 * TODO samo simulacija da se dogodila greska
	 */
	private void connectToServer(){
		// Server work is always treated as a failure: startError is set and the fixed message is
		// logged and shown, and any exception raised while reporting is dropped.
		try{
			startError = true;
			globalVariable.logException("GlobalApplication.connectToServer() [1]", new Exception("Rad na serveru nije podrzan!"));
			showPopUpMessage(getResources().getString(R.string.error), "GlobalApplication.connectToServer() [1]: \n" + "Rad na serveru nije podrzan!", false);
		}catch(Exception e){
			
		}

	}
	
	/**
	 * Method opens database
	 */
	private void connectToLocal(){
		// The full path is DB_PATH + id + "/" + DATABASE_NAME. Opening read-write without a create
		// flag fails if the file is not already there, which lands in the catch and clears the
		// connected flag.
		try{			
			// url to database
			String myPath = DB_PATH + globalVariable.getId() + "/";
			db = SQLiteDatabase.openDatabase(myPath + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
			// The flag is set only after openDatabase returned, so isConnectedToLocal never
			// reports a handle that failed to open.
			globalVariable.setConnectedToLocal(true);
		}catch(Exception e){
			startError = true;
			globalVariable.setConnectedToLocal(false);
			globalVariable.logException("GlobalApplication.connectToLocal() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.connectToLocal() [1]: \n" + e.getMessage(), false);
		}		
	}
	
	/**
	 * Method will read setup data, if load is successful, will set true to variable setupFound
	 */
	protected void loadSetupData(){
		// setupFound is cleared before reading, so a failed reread cannot keep an earlier true.
		loadSetupXml = new LoadSetupXml(this);
		setupFound = false;
		try{
			loadSetupXml.loadSetumXml();
			setupFound = true; // sve je SUPER postavke su dohvacene
		}catch(FileNotFoundException e){
			// A missing file is only logged; the other failures also show a dialog. In every
			// failure branch setupFound ends false.
			setupFound = false;
			startError = true;
			globalVariable.logException("GlobalApplication.loadSetupData() [1]", e);
		}catch(IOException e){
			startError = true;
			globalVariable.logException("GlobalApplication.loadSetupData() [2]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.loadSetupData() [1]: \n" + e.getMessage(), false);
		}catch(IllegalArgumentException e){
			startError = true;
			globalVariable.logException("GlobalApplication.loadSetupData() [3]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.loadSetupData() [2]: \n" + e.getMessage(), false);
		}catch(Exception e){
			startError = true;
			globalVariable.logException("GlobalApplication.loadSetupData() [4]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.loadSetupData() [3]: \n" + e.getMessage(), false);
		}
	}	
	/**
	 * Methode checks if configured organizations exist in the database.
	 */
	private void provjeraOrganizacija(){
		// Runs three required checks (retail, wholesale, storage organization), each in its own
		// try so one failure does not skip the rest, and each of those failures sets startError.
		// The fourth check runs only when RM orders are allowed; its failures are logged and shown
		// but leave startError unchanged.
		boolean result = false;
		try{					
			result = sqlClass.checkRetailOrganization(globalVariable.getOrganizationNumberRetail());
			// A false result means the configured retail organization number was not found; the
			// message joins message42, that number and message41.
			if(!result){
				startError = true;
				globalVariable.logException("GlobalApplication.provjeraOrganizacija() [1]", new Exception(getResources().getString(R.string.message42) + 
						globalVariable.getOrganizationNumberRetail() + 
						getResources().getString(R.string.message41)));
				showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraOrganizacija() [1]\n" + getResources().getString(R.string.message42) + 
						globalVariable.getOrganizationNumberRetail() + 
						getResources().getString(R.string.message41), false);
			}						
		}catch(SQLException e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraOrganizacija() [2]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraOrganizacija() [2]\n" + e.getMessage(), false);			
		}catch(Exception e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraOrganizacija() [3]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraOrganizacija() [3]\n" + e.getMessage(), false);
		}	
		
		try{					
			// Same pattern for the wholesale organization, using message43 as the lead text.
			result = sqlClass.checkWholesaleOrganization(globalVariable.getOrganizationNumberWholesale());
			if(!result){
				startError = true;
				globalVariable.logException("(GlobalApplication.provjeraOrganizacija() [4]", new Exception(getResources().getString(R.string.message43) + 
							globalVariable.getOrganizationNumberWholesale() + 
							getResources().getString(R.string.message41)));
				showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraOrganizacija() [4]\n" + getResources().getString(R.string.message43) + 
							globalVariable.getOrganizationNumberWholesale() + 
							getResources().getString(R.string.message41), false);
			}						
		}catch(SQLException e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraOrganizacija() [5]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraOrganizacija() [5]\n" + e.getMessage(), false);			
		}catch(Exception e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraOrganizacija() [6]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraOrganizacija() [6]\n" + e.getMessage(), false);
		}

		try{					
			// Same pattern for the storage organization, using message32 as the lead text.
			result = sqlClass.checkStorageOrganization(globalVariable.getOrganizationNumberStorage());
			if(!result){
				startError = true;
				globalVariable.logException("(GlobalApplication.provjeraOrganizacija() [7]", new Exception(getResources().getString(R.string.message32) + 
				globalVariable.getOrganizationNumberStorage() + 
				getResources().getString(R.string.message41)));
				showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraOrganizacija() [7]\n" + getResources().getString(R.string.message32) + 
				globalVariable.getOrganizationNumberStorage() + 
				getResources().getString(R.string.message41), false);
			}						
		}catch(SQLException e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraOrganizacija() [8]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraOrganizacija() [8]\n" + e.getMessage(), false);			
		}catch(Exception e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraOrganizacija() [9]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraOrganizacija() [9]\n" + e.getMessage(), false);
		}	
		
		try{
			// Skipped entirely unless RM orders are allowed, and does not block startup when it
			// fails.
			if(globalVariable.isRMOrderAllowed()){
				result = sqlClass.checkRMOrganization(globalVariable.getRMOrganizationCode());
				if(!result){
					globalVariable.logException("(GlobalApplication.provjeraOrganizacija() [10]", new Exception(getResources().getString(R.string.message32) + 
							globalVariable.getRMOrganizationCode() + 
							getResources().getString(R.string.message41)));
					showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraOrganizacija() [10]\n" + getResources().getString(R.string.message32) + 
							globalVariable.getRMOrganizationCode() + 
							getResources().getString(R.string.message41), false);
				}						
			}			
		}catch(SQLException e){
			globalVariable.logException("GlobalApplication.provjeraOrganizacija() [11]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraOrganizacija() [11]\n" + e.getMessage(), false);			
		}catch(Exception e){
			globalVariable.logException("GlobalApplication.provjeraOrganizacija() [12]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraOrganizacija() [12]\n" + e.getMessage(), false);
		}			
	}
	
	/**
	 * Methode checks if configured documents exist in the database.
	 */
	private void provjeraDokumenata(){
		// Four required document checks (retail, wholesale, order, wholesale correction) each set
		// startError on a false result or exception. Two RM document checks run only when RM
		// orders are allowed and only report. The last two calls ignore both their results and any
		// exception.
		boolean result = false;		
		try{					
			result = sqlClass.checkRetailDocument(globalVariable.getDocumentsRetail());
			if(!result){
				startError = true;
				globalVariable.logException("(GlobalApplication.provjeraDokumenata() [1]", new Exception(getResources().getString(R.string.message44) + 
							globalVariable.getOrganizationNumberRetail() + 
							getResources().getString(R.string.message41)));
				showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [1]\n" + getResources().getString(R.string.message44) + 
							globalVariable.getOrganizationNumberRetail() + 
							getResources().getString(R.string.message41), false);
			}						
		}catch(SQLException e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraDokumenata() [2]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [2]\n" + e.getMessage(), false);			
		}catch(Exception e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraDokumenata() [3]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [3]\n" + e.getMessage(), false);
		}	
		
		try{					
			// Like the retail check above, a false result sets startError and the message joins
			// the lead text, the retail organization number and message41.
			result = sqlClass.checkWholesaleDocument(globalVariable.getDocumentsWholesale());
			if(!result){
				startError = true;
				globalVariable.logException("(GlobalApplication.provjeraDokumenata() [4]", new Exception(getResources().getString(R.string.message45) + 
							globalVariable.getOrganizationNumberRetail() + 
							getResources().getString(R.string.message41)));
				showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [4]\n" + getResources().getString(R.string.message45) + 
							globalVariable.getOrganizationNumberRetail() + 
							getResources().getString(R.string.message41), false);
			}						
		}catch(SQLException e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraDokumenata() [5]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [5]\n" + e.getMessage(), false);			
		}catch(Exception e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraDokumenata() [6]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [6]\n" + e.getMessage(), false);
		}	
		
		try{					
			result = sqlClass.checkOrderDocument(globalVariable.getDocumentsOrder());
			if(!result){
				startError = true;
				globalVariable.logException("(GlobalApplication.provjeraDokumenata() [7]", new Exception(getResources().getString(R.string.message46) + 
							globalVariable.getOrganizationNumberRetail() + 
							getResources().getString(R.string.message41)));
				showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [7]\n" + getResources().getString(R.string.message46) + 
							globalVariable.getOrganizationNumberRetail() + 
							getResources().getString(R.string.message41), false);
			}						
		}catch(SQLException e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraDokumenata() [8]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [8]\n" + e.getMessage(), false);			
		}catch(Exception e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraDokumenata() [9]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [9]\n" + e.getMessage(), false);
		}		
		
		try{					
			// Last of the required checks; its failure sets startError like the three before it.
			result = sqlClass.checkWholesaleCorectionDocument(globalVariable.getDocumentsWholesaleCorection());
			if(!result){
				startError = true;
				globalVariable.logException("(GlobalApplication.provjeraDokumenata() [10]", new Exception(getResources().getString(R.string.message58) + 
							globalVariable.getOrganizationNumberRetail() + 
							getResources().getString(R.string.message41)));
				showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [10]\n" + getResources().getString(R.string.message58) + 
							globalVariable.getOrganizationNumberRetail() + 
							getResources().getString(R.string.message41), false);
			}						
		}catch(SQLException e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraDokumenata() [11]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [11]\n" + e.getMessage(), false);			
		}catch(Exception e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraDokumenata() [12]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [12]\n" + e.getMessage(), false);
		}		
		
		try{					
			// Runs only when RM orders are allowed; failures are logged and shown but do not set
			// startError.
			if(globalVariable.isRMOrderAllowed()){
				result = sqlClass.checkRMDocument(globalVariable.getRMDocumentCode());
				if(!result){
					globalVariable.logException("(GlobalApplication.provjeraDokumenata() [13]", new Exception(getResources().getString(R.string.message58) + 
						globalVariable.getOrganizationNumberRetail() + 
						getResources().getString(R.string.message41)));
					showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [13]\n" + getResources().getString(R.string.message58) + 
						globalVariable.getOrganizationNumberRetail() + 
						getResources().getString(R.string.message41), false);
				}						
			}			
		}catch(SQLException e){
			globalVariable.logException("GlobalApplication.provjeraDokumenata() [14]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [14]\n" + e.getMessage(), false);			
		}catch(Exception e){
			globalVariable.logException("GlobalApplication.provjeraDokumenata() [15]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [15]\n" + e.getMessage(), false);
		}	
		
		try{
			// Same non-blocking pattern as the RM document check, for the IRM document code.
			if(globalVariable.isRMOrderAllowed()){
				result = sqlClass.checkIRMDocument(globalVariable.getIRMDocumentCode());
				if(!result){
					globalVariable.logException("(GlobalApplication.provjeraDokumenata() [16]", new Exception(getResources().getString(R.string.message58) + 
					globalVariable.getOrganizationNumberRetail() + 
					getResources().getString(R.string.message41)));
					showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [16]\n" + getResources().getString(R.string.message58) + 
					globalVariable.getOrganizationNumberRetail() + 
					getResources().getString(R.string.message41), false);
				}						
			}
		}catch(SQLException e){
			globalVariable.logException("GlobalApplication.provjeraDokumenata() [17]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [17]\n" + e.getMessage(), false);
		}catch(Exception e){
			globalVariable.logException("GlobalApplication.provjeraDokumenata() [18]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [18]\n" + e.getMessage(), false);
		}
		
		try{
			// Return value and any exception are ignored, so this check can never stop startup.
			sqlClass.checkKODocument(globalVariable.getDocumentsKO());
		}catch(Exception e){
			
		}
		
		try{
			// Same as the check above: result and exceptions are ignored.
			sqlClass.checkDeadlineExpireDocument(globalVariable.getDocumentsDeadline());
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * Methode checks the local date using SQLClass.provjeraLokalnogDatuma()
	 */
	private void provjeraDatuma(){
		// Runs last in startProgram. A false result from the local date check sets startError and
		// shows error35.
		boolean result = false;
		try{
			result = sqlClass.provjeraLokalnogDatuma();
			if(!result){
				startError = true;
				globalVariable.logException("(GlobalApplication.provjeraDatuma() [1]", new Exception(getResources().getString(R.string.error35)));
				showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDokumenata() [1]\n" + getResources().getString(R.string.error35), false);
			}						
		}catch(SQLException e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraDatuma() [2]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDatuma() [2]\n" + e.getMessage(), false);			
		}catch(Exception e){
			startError = true;
			globalVariable.logException("GlobalApplication.provjeraDatuma() [3]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.provjeraDatuma() [3]\n" + e.getMessage(), false);
		}		
	}

	/**
	 * Method calls SQLClass.timeAndDate()
	 */
	private void timeAndDate(){
		// Failures are reported but do not set startError, so this step never blocks startup.
		try{
			sqlClass.timeAndDate();			
		}catch(Exception e){
			globalVariable.logException("GlobalApplication.timeAndDate() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.timeAndDate() [1]: \n" + e.getMessage(), false);
		}		
	}
	
	/**
	  * Tries to figure out user preferred date format.
	  *
	  */
	private String getDateFormat()
	{
	    // Returns "" if both sources fail. Called inside start() only after globalVariable exists,
	    // so the catch below can log.
	    String strDateFormat = "";


        	try {
				// Reads the date pattern the user set in system settings. When it is unset or
				// empty, the locale's default date format is used and its pattern extracted.
				strDateFormat = android.provider.Settings.System.getString( getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
				if(TextUtils.isEmpty(strDateFormat)){
					// The cast assumes the returned DateFormat is a SimpleDateFormat; if it is
					// not, the exception goes to the catch and "" is returned.
					SimpleDateFormat formatter = (SimpleDateFormat) android.text.format.DateFormat.getDateFormat(getApplicationContext()); 
					strDateFormat = formatter.toPattern();
				}
			} catch (Exception e) {
				globalVariable.logException("GlobalApplication.getDateFormat() [1]", e);
				showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.getDateFormat() [1]: \n" + e.getMessage(), false);
		    }
       
	    return strDateFormat;
	}
	
	/**
	 * Methode will create foulder MPOS in external storage if that foulder not exists 
	 */
	protected void createMainFolder(){
		// mkdir creates only the last folder and its result is ignored. Errors are printed rather
		// than logged because this runs in start() before globalVariable exists on the first
		// start.
		try{
			File file = new File(MAIN_FOLDER_PATH);
			if(!file.exists()) file.mkdir();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Methode uses LoadSetupXml.loadDatabaseSetupData() to read setup data
	 */
	protected void loadDatabaseSetupData(){
		// Uses the loadSetupXml created by loadSetupData, so that must run first. The version
		// number is read right after the database setup loads.
		try {
			loadSetupXml.loadDatabaseSetupData();
			// set variable
			setApplicationVersionNumber();
			setupFound = true; // sve je SUPER postavke su dohvacene
		}catch (SQLException e) {
			startError = true;
			globalVariable.logException("GlobalApplication.loadDatabaseSetupData() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.loadDatabaseSetupData() [1]: \n" + e.getMessage(), false);
		} catch (Exception e) {
			startError = true;
			globalVariable.logException("GlobalApplication.loadSetupData() [2]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.loadSetupData() [2]: \n" + e.getMessage(), false);
		}
		
	}

	/**
	 * Methode will check GPS status
	 * 
	 * @return true - GPS ok in all other cases return false
	 */
	public boolean checkGPS(){
		// Returns false only when the GPS prompt is shown or an exception occurs. It returns true
		// when the check is turned off, the device has no GPS, no location manager exists, or the
		// GPS provider is enabled.
		boolean result = false;
		try{	
			// All four conditions must hold to show the prompt; the && chain stops before calling
			// getLocationManager() a second time if the first call returned null.
			if(globalVariable.isProvjeraGPS() && // dal user ima check provjeravanja prema preferenci
				globalVariable.deviceHasGPS() && // dal uredjaj ima GPS
				globalVariable.getLocationManager() != null && // dal je locationManager instanciran
				!globalVariable.getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)){ // dal je GPS provider omogucen
				// prikazuje se opcija GPS-a								
				showPopUpMessage(curentActivity.getResources().getString(R.string.message), curentActivity.getResources().getString(R.string.message12), true);
			}else result = true;	
		}catch(Exception e){
			globalVariable.logException("GlobalApplication.checkGPS() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),"GlobalApplication.checkGPS() [1]: \n" + e.getMessage(), false);
		}	
		
		return result;
	}
	/**
	 * Notifies VisitsActivity about a GPS location change if it is the current activity.
	 */
	public void notifyGPSLocation(){
		// Only a VisitsActivity on screen is told about a location change; any other activity, or
		// none, is ignored.
		try{ 
			if(curentActivity != null && curentActivity instanceof VisitsActivity) ((VisitsActivity)curentActivity).gpsLocationChanged();
		}catch(Exception e){
			globalVariable.logException("GlobalApplication.notifyGPSLocation() [1]", e);
		}
	}
	
	/**
	 * Currently does nothing.
	 */
	private void synchroTimeAndDate(){
	}
	
	/**
	 * Method will use SQLClass.getApplicationVersionNumber()
	 */
	public void setApplicationVersionNumber(){
		// If the read fails, the version falls back to 1.
		try {
			int versionTable = sqlClass.getApplicationVersionNumber();
			globalVariable.setApplicationVersionNumber(versionTable);
		} catch (Exception e) {
			globalVariable.setApplicationVersionNumber(1);
			globalVariable.logException("GlobalApplication.setApplicationVersionNumber() [1]", e);
		}
	}
	
	/**
	 * Method will compare version number from database with application
	 * 
	 * @return true if application version number is greater than or equal to version number from database.<br>
	 * False is returned if version number from database is greater than application version number
	 * 
	 */
	public boolean checkApplicationVersionNumber(){
		// Example: database version 5 against app versionCode 4 gives false; 4 against 4, or 3
		// against 4, gives true. If the package lookup fails, the result stays true.
		boolean result = true;
		int applicationVersion = 0;
		try{
			applicationVersion = curentActivity.getPackageManager().getPackageInfo(curentActivity.getPackageName(), 0).versionCode;
			if(globalVariable.getApplicationVersionNumber() > applicationVersion) result = false;
		}catch(Exception e){
			globalVariable.logException("GlobalApplication.checkApplicationVersionNumber() [1]", e);
		}
		
		return result;
	}
	
	/**
	 * Null until connectToLocal has opened the database.
	 */
	public SQLiteDatabase getDb() {
		return db;
	}

	public GlobalVariable getGlobalVariable() {
		return globalVariable;
	}
	
	public SQLClass getSqlClass() {
		return sqlClass;
	}

	/**
	 * Becomes false as soon as start() begins, whether or not start succeeds.
	 */
	public boolean isFirstTime() {
		return firstTime;
	}
	
	public Activity getCurentActivity() {
		return curentActivity;
	}

	/**
	 * Each activity needs to register itself here, since dialogs, GPS notices and the version
	 * check all use this reference.
	 */
	public void setCurentActivity(Activity curentActivity) {
		this.curentActivity = curentActivity;
	}
	
	/**
	 * Read after start/startProgram to decide whether the app may continue.
	 */
	public boolean isStartError() {
		return startError;
	}

	public Logs getLogs() {
		return logs;
	}

	/**
	 * Lets callers clear or force the flag between startProgram runs.
	 */
	public void setStartError(boolean startError) {
		this.startError = startError;
	}

	public boolean isSetupFound() {
		return setupFound;
	}

	/**
	 * Overrides what loadSetupData and loadDatabaseSetupData decided; startProgram reads it to
	 * decide whether to touch the database.
	 */
	public void setSetupFound(boolean setupFound) {
		this.setupFound = setupFound;
	}
	
	
	
}
