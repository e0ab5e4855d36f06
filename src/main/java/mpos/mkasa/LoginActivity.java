/*
 * Runs the login screen. onCreate asks for runtime permissions, wires the buttons and the password
 * field, builds one reusable popup, starts the shared GlobalApplication and creates a
 * LoginControl. When a setup and a local database are found, onResume derives a log host name from
 * the device id through DES and Base64. It may then seed and start GPS updates with a screen-off
 * receiver, and it logs the operator out. Clicks, the editor action and the popup's OK button are
 * passed to LoginControl. LoginControl shares the GlobalVariable taken from GlobalApplication and
 * reads this activity's views back through the protected getters.
 */
package mpos.mkasa;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The activity is never passed to requestLocationUpdates in this class. GPS updates go to a
 * GPSLocationListener instead, so the LocationListener callbacks below are empty.
 */
public class LoginActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener, LocationListener {
	private EditText passwordEditText;
	private Button loginLogoutButton;
	private Button exitButton;
	private Button dialogButton;
	private Button okMessageButton;
	private Intent listsIntent;
	private Intent syncIntent;
	private Intent setupIntent;
	private GPSLocationListener gpsLocationListener;
	private PowerBroadcastReciever powerBroadcastReciever;
	private ScreenOffHandler screenOffHandler;
	private GlobalApplication globalApplication;
	private GlobalVariable globalVariable;
	private LoginControl loginControl;
	private TextView dialogView;
	private TextView messageText;
	private TextView versionNumber;
	private Dialog dialog;
	/**
	 * Screen density in dpi, read in onCreate before createPopupDialog, which uses it to size the
	 * OK button.
	 */
	private int dip=0;
	/**
	 * Request code sent with the permission request and matched again in
	 * onRequestPermissionsResult.
	 */
	public static final int MULTIPLE_PERMISSIONS = 1;
	/**
	 * Stays empty unless the SDK check in onCreate fills it; with an empty array, checkPermissions
	 * requests nothing.
	 */
	private String[]permissions = {};    
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		//if android sdk is ver 4.4 or higher
		if (Build.VERSION.SDK_INT >= 0x13) {  
		//First Add all the permission which is necessary for this app to use
			permissions = new String[] { 
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.INTERNET,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WAKE_LOCK,
				Manifest.permission.CAMERA
			};  
		}
		
		//Check all permissions, if needed, request them from the user
		checkPermissions();
		
		// The intents are built once and reused, so flags added in onOptionsItemSelected and
		// LoginControl.login build up on the same objects.
		listsIntent = new Intent(this, ListsActivity.class);
		syncIntent = new Intent(this, SyncActivity.class);
		setupIntent = new Intent(this, SetupActivity.class);
		
		exitButton = (Button) findViewById(R.id.exitButton);
		loginLogoutButton = (Button) findViewById(R.id.loginButton);
		
		exitButton.setText(R.string.exitButton);
		exitButton.setOnClickListener(this);
		
		loginLogoutButton.setText(R.string.loginButton);
		loginLogoutButton.setOnClickListener(this);
		
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		passwordEditText.setOnEditorActionListener(this);
		
		messageText = (TextView) findViewById(R.id.loginMessageTextView);
		versionNumber = (TextView) findViewById(R.id.versionNumberView);
		globalApplication = (GlobalApplication) this.getApplication();
		// The application keeps a reference to the current activity, and onResume sets it again
		// each time.
		globalApplication.setCurentActivity(this);
		dip = getResources().getDisplayMetrics().densityDpi;
		
		// This must run before any showPopUpMessage call, because that method only refills and
		// shows this dialog and its text view.
		createPopupDialog();
		
		// The application is started here only on its first start; onResume starts it again only
		// if its fields were lost.
		if(globalApplication.isFirstTime())
			globalApplication.start();

	    globalVariable = globalApplication.getGlobalVariable();
	    // LoginControl gets the same GlobalVariable instance that this activity reads and changes.
	    loginControl = new LoginControl(this, globalVariable);
	    versionNumber.setText(globalApplication.getGlobalVariable().getVersion());
	}
	
	@SuppressLint("TrulyRandom")
	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
			
			// If either field is null, the application is fetched and started again before
			// anything below uses it.
			if(globalApplication == null || globalVariable == null)
			{
				globalApplication = (GlobalApplication) this.getApplication();
				globalApplication.start();
			}
			
			globalApplication.setCurentActivity(this);
			globalApplication.startProgram();
			
			if(globalApplication.isSetupFound())
			{
				if(!globalApplication.getGlobalVariable().isConnectedToLocal())
				{
					messageText.setText(getResources().getString(R.string.noDatabaseFound));
				}
				else
				{
					messageText.setText("");
		
					try
					{
					    // Without READ_PHONE_STATE the whole onResume returns here. The host name,
					    // GPS setup, logout, checkGPS and version check are then all skipped until
					    // a later resume after the permission is granted.
					    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) 
					    {
					          if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) 
					          {
					              return;
					          }
					 
						   }
						// The raw device id is set as the host name first, then replaced by the
						// encrypted form further down.
						String android_id = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
						globalVariable.setLogHostName(android_id);
						// DES key is the device id cut or repeated to 8 characters
						String key = new String(android_id);
						if(key.length() > 8)
							key = (String) key.subSequence(0, 8);
						else
						{
							// The id doubles until it has at least 8 characters, then it is cut.
							// For example, "abc" becomes "abcabc", then "abcabcabcabc", then
							// "abcabcab".
							while(key.length() < 8)
							{
								key = key.concat(key);
							}
							if(key.length() > 8)
								key = (String) key.subSequence(0, 8);
						}
						// The bytes use the platform default charset, and DES needs an 8-byte key,
						// which is why the key is trimmed to 8 characters above.
						byte[] key_byte = key.getBytes();
						SecretKeySpec secretKeySpec = null;
						Cipher cipher = null;
						secretKeySpec = new SecretKeySpec(key_byte, "DES");

						// Only the algorithm is named, so the provider's default mode and padding
						// apply.
						cipher = Cipher.getInstance("DES");
						cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
						// Base64.DEFAULT ends its output with a newline. A 15-character id pads to
						// 16 cipher bytes, giving 24 Base64 characters plus "\n" (25 in all). That
						// is under 30, so no cut happens, and the check two lines down strips the
						// newline, leaving 24 characters.
						String uniqueID = encrypt(cipher, android_id);
						if(uniqueID != null && uniqueID.length() > 30)
							uniqueID = (String) uniqueID.subSequence(0, 30);
						if(uniqueID != null && uniqueID.getBytes()[uniqueID.length() - 1] == '\n')
							uniqueID = (String) uniqueID.subSequence(0, uniqueID.length() - 1);
						globalVariable.setLogHostName(uniqueID);
						// This runs only after the final host name is set.
						globalApplication.getLogs().rewievLogs();
					    globalVariable.setFirmVariable(globalVariable.getFirma());
					    // Foreign keys are switched on only when the app does not work on the
					    // server.
					    if(!globalVariable.isWorkOnServer())
					    	globalApplication.getSqlClass().enableForeignKeys();
					    if (globalVariable.isGpsEnabled())
					    {
					    	// On the first run, the last known location is seeded from the default
					    	// coordinates, with 0.0 for any value that cannot be parsed. runGPS
					    	// then stores the LocationManager that later resumes use in the else
					    	// branch.
					    	if(globalVariable.isGpsFirstTime())
					    	{
					    		globalVariable.setLastKnownLocation(new Location("gps"));
					    		globalVariable.getLastKnownLocation().setTime(System.currentTimeMillis());
					    		try
					    		{
					    			globalVariable.getLastKnownLocation().setLongitude(Double.valueOf(globalVariable.getDefaultLongitude()));
					    		}
					    		catch(NumberFormatException e)
					    		{
					    			globalVariable.getLastKnownLocation().setLongitude(0.0);
					    		}
					    		try
					    		{
					    			globalVariable.getLastKnownLocation().setLatitude(Double.valueOf(globalVariable.getDefaultLatitude()));
					    		}
					    		catch(NumberFormatException e)
					    		{
					    			globalVariable.getLastKnownLocation().setLatitude(0.0);
					    		}
					    		globalVariable.getLastKnownLocation().setAltitude(0.0);
					    		runGPS();
					    		// The flag is cleared even if runGPS returned early for lack of
					    		// permission.
					    		globalVariable.setGpsFirstTime(false);
					    	}
					    	else
					    	{

					              if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
					            {
					              return;
					            }
					    		// The listener of an earlier resume is removed first, so only one stays registered.
					    		if(gpsLocationListener != null)
					    			globalVariable.getLocationManager().removeUpdates(gpsLocationListener);
					    		gpsLocationListener = new GPSLocationListener(globalApplication);
					    		// The refresh value is multiplied by 60000 ms. For example, 5
					    		// gives one update at most every 300000 ms, with a minimum
					    		// distance of 1 meter.
					    		globalVariable.getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000 * globalVariable.getVrijemeOsvjezavanjaLokacije(), 1, gpsLocationListener);
					    	}
					    	// The previous receiver is unregistered before a new one is
					    	// registered, so only one stays active. The new ScreenOffHandler
					    	// receives the listener that was just created.
					    	if(powerBroadcastReciever != null)
					    	{
					    		unregisterReceiver(powerBroadcastReciever);
					    	}
					    	screenOffHandler = new ScreenOffHandler(this, globalApplication, gpsLocationListener);
					    	powerBroadcastReciever = new PowerBroadcastReciever(screenOffHandler, globalApplication);
					        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
					        registerReceiver(powerBroadcastReciever, filter);
					    }
					    // Each successful resume clears the operator, so returning to this screen
					    // always requires a new login.
					    loginControl.logout();
				    }
				    catch(Exception e)
				    {
				    	// Setting the log error makes LoginControl.login refuse to proceed and
				    	// show logs_error instead.
				    	globalVariable.setLogError(true);
				    	globalVariable.logException("LoginActivity.onResume() [1]", e);
			    		showPopUpMessage(getResources().getString(R.string.error), "LoginActivity.onResume() [1]: \n" + e.getMessage());
				    }
				}
			}
			else
			{
				messageText.setText(getResources().getString(R.string.noSetupFound));
				showPopUpMessage(getResources().getString(R.string.error), getResources().getString(R.string.error07));
			}
			
			// The result is not used here; onClick, by contrast, ignores every click while
			// checkGPS returns false.
			globalApplication.checkGPS();
			
			if(!globalApplication.checkApplicationVersionNumber())
			{
				showPopUpMessage(getResources().getString(R.string.error), getResources().getString(R.string.error08));

			}
		}
		catch(Exception e)
		{
			globalVariable.logException("LoginActivity.onResume() [1]", e);
    		showPopUpMessage(getResources().getString(R.string.error), "LoginActivity.onResume() [2]: \n" + e.getMessage());
		}
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code from checkPermissions is handled; any other code falls through and
        // does nothing.
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:
            	boolean permission_granted = true;
            	// The scan runs from the last result to the first and stops at the first denial it
            	// meets, so index names the denied permission in the message. For example, with 3
            	// results where only the last is denied, index stays 2. If the arrays are empty
            	// the loop does not run, and the request counts as granted.
            	int index = permissions.length - 1;
            	while(index >= 0)
            	{
            		if(grantResults[index] != PackageManager.PERMISSION_GRANTED)
            		{
            			permission_granted = false;
            			break;
            		}
            		index--;
            	}
                // The folder is created before the log files are opened.
                if(permission_granted) 
                {//Permissions granted.
                	//create the main folder
                	globalApplication.createMainFolder();
                	//open the sync and kasa log files
                	globalApplication.openSyncLogFile();          
                	globalApplication.openKasaLogFile();
                } 
                else 
                {
                    showPopUpMessage(getResources().getString(R.string.error),
							"Required permission '" + permissions[index]
							+ "' not granted, exiting");
                    //permissions not granted, exit the app
                    finish();
                }
                return;
        }
    }

	@Override
	protected void onPause()
	{
		// The activity itself is removed from location updates, which is separate from the
		// GPSLocationListener registered in onResume and runGPS.
		if(globalVariable.isGpsEnabled())
		{
			if(globalVariable.getLocationManager() != null)
			{
				try
				{
					globalVariable.getLocationManager().removeUpdates(this);
				}
				catch(Exception e)
				{
					globalVariable.logException("LoginActivity.onPause() [1]", e);
				}
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// The receiver is registered only on the GPS path of onResume, so it is unregistered only
		// when GPS is enabled.
		if(globalVariable.isGpsEnabled())
		{
			if(powerBroadcastReciever != null)
				unregisterReceiver(powerBroadcastReciever);
		}
		super.onDestroy();
	}
	
    /**
     * The plain text is encoded to UTF-8, encrypted with the already-initialised cipher and
     * Base64-encoded. The three listed exceptions are logged and rethrown, so onResume's catch
     * marks the log error and shows the popup.
     */
    private String encrypt(Cipher cipher, String pain)throws Exception
    {
    	try
    	{
    		return Base64.encodeToString(cipher.doFinal(pain.getBytes("UTF8")), Base64.DEFAULT);
    	}
		catch(BadPaddingException e)
		{
			globalVariable.logException("LoginActivity.encrypt() [1]", e);
			throw e;
		}
		catch(IllegalBlockSizeException e)
		{
			globalVariable.logException("LoginActivity.encrypt() [2]", e);
			throw e;
		}
		catch(UnsupportedEncodingException e)
		{
			globalVariable.logException("LoginActivity.encrypt() [3]", e);
			throw e;
		}
    }
    
    /**
     * Only the permissions that are not yet granted are requested. The call returns false when a
     * request was sent, and the answer arrives later in onRequestPermissionsResult.
     */
    private  boolean checkPermissions() {
    	int result;
        List<String> listPermissionsNeeded = new ArrayList<String>();
        for(String p:permissions){
            result = ContextCompat.checkSelfPermission(this,p);
            if(result != PackageManager.PERMISSION_GRANTED){
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS );
            return false;
        }
        return true;
    }

    /**
     * A single dialog is built: a text view above a centred OK button. Padding is in raw pixels,
     * and the button size follows the screen density.
     */
    private void createPopupDialog() 
	{
		try 
		{
			dialog = new Dialog(this);
			dialogView = new TextView(this);
			LinearLayout linLay = new LinearLayout(this);
			linLay.setOrientation(LinearLayout.VERTICAL);
			int left = 10, top = 10;
			linLay.setPadding(left, top, 10, 3);
			linLay.addView(dialogView);
			
			dialog.setCancelable(true);
			
			LinearLayout hLinLay = new LinearLayout(this);
			hLinLay.setGravity(Gravity.CENTER);

			int btnHeight = 0;
			int btnWidth = 0;
			// For example, at 160 dpi the button is (int) 38.4 = 38 pixels high and (int) 83.2 =
			// 83 pixels wide.
			btnHeight = (int) (dip * 0.24);
			btnWidth = (int) (dip * 0.52);
			
			okMessageButton = new Button(this);
			okMessageButton.setBackgroundResource(R.drawable.list_btn_inac);
			okMessageButton.setHeight(btnHeight);
			okMessageButton.setWidth(btnWidth);
			okMessageButton.setText(getResources().getString(R.string.ok));
			// The OK button is routed through onClick to LoginControl.popupOkButtonClicked, which
			// cancels the dialog.
			okMessageButton.setOnClickListener(this);
			
			hLinLay.setPadding(10, 3, 10, 10);
			hLinLay.addView(okMessageButton);
			linLay.addView(hLinLay);
			dialog.addContentView(linLay, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			dialog.setCanceledOnTouchOutside(true);
		}catch(Exception e) {
			globalVariable.logException("LoginActivity.createPopupDialog() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "LoginActivity.createPopupDialog() [1]: \n" + e.getMessage());
		}
	}
	
	@Override
	public void onClick(View view)
	{
		try
		{
			// Every button is ignored while checkGPS returns false.
			if(globalApplication.checkGPS())
			{
				if(view == exitButton)
				{
					loginControl.exit();
				}
				else if(view == loginLogoutButton)
				{
					// An outdated application version blocks login and shows error08 instead.
					if(!globalApplication.checkApplicationVersionNumber())
						showPopUpMessage(getResources().getString(R.string.error), getResources().getString(R.string.error08));
					else
						loginControl.login();
				}
				else if(view == dialogButton)
				{
					loginControl.exit();
				}
				else if(view == okMessageButton)
				{
					loginControl.popupOkButtonClicked();
				}
			}
		}
		catch (Exception e)
		{
			globalVariable.logException("LoginActivity.onClick() [1]", e);
    		showPopUpMessage(getResources().getString(R.string.error), "LoginActivity.onClick() [1]: \n" + e.getMessage());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Without a setup, only the setup item stays visible. With a setup, only the sync item
		// stays visible. The icon shade follows isMenuDarkBackground.
		if(!globalApplication.isSetupFound())
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main_menu, menu);
			MenuItem itemLogin = menu.findItem(R.id.login);
			MenuItem itemOrderLists = menu.findItem(R.id.lists);
			MenuItem itemSale = menu.findItem(R.id.sale);
			MenuItem itemPayment = menu.findItem(R.id.payment);
			MenuItem itemSync = menu.findItem(R.id.sync);
			MenuItem itemVisits = menu.findItem(R.id.visits);
			MenuItem itemPolls = menu.findItem(R.id.polls);
			MenuItem itemSetup = menu.findItem(R.id.setup);
			MenuItem itemReports = menu.findItem(R.id.reports_list);
			itemLogin.setTitle(R.string.logout_menu_item);
			if(globalVariable.isMenuDarkBackground())
				itemSetup.setIcon(R.drawable.setup_w_a);
			else
				itemSetup.setIcon(R.drawable.setup_b_a);
			itemSync.setVisible(false);
			itemLogin.setVisible(false);
			itemOrderLists.setVisible(false);
			itemSale.setVisible(false);
			itemPayment.setVisible(false);
			itemVisits.setVisible(false);
			itemPolls.setVisible(false);
			itemReports.setVisible(false);
		}
		else
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main_menu, menu);
			MenuItem itemLogin = menu.findItem(R.id.login);
			MenuItem itemOrderLists = menu.findItem(R.id.lists);
			MenuItem itemSale = menu.findItem(R.id.sale);
			MenuItem itemPayment = menu.findItem(R.id.payment);
			MenuItem itemSync = menu.findItem(R.id.sync);
			MenuItem itemVisits = menu.findItem(R.id.visits);
			MenuItem itemPolls = menu.findItem(R.id.polls);
			MenuItem itemSetup = menu.findItem(R.id.setup);
			MenuItem itemReports = menu.findItem(R.id.reports_list);
			itemLogin.setTitle(R.string.logout_menu_item);
			if(globalVariable.isMenuDarkBackground())
				itemSync.setIcon(R.drawable.prenos_w_a);
			else
				itemSync.setIcon(R.drawable.prenos_b_a);
			itemSetup.setVisible(false);
			itemLogin.setVisible(false);
			itemOrderLists.setVisible(false);
			itemSale.setVisible(false);
			itemPayment.setVisible(false);
			itemVisits.setVisible(false);
			itemPolls.setVisible(false);
			itemReports.setVisible(false);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.setup:
			// CLEAR_TOP removes activities above an existing setup activity in the task.
			// REORDER_TO_FRONT, used for sync, brings an existing instance forward instead.
			setupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(setupIntent);
			break;	
		case R.id.sync:
			syncIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(syncIntent);
			break;
		default:
			break;
		
		}
		return true;
	}
	
	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		try 
		{
			if(v!=null)
			{
				if(v == passwordEditText)
				{
					// IME_NULL covers the Enter key and IME_ACTION_DONE covers the keyboard's done
					// action. Returning false leaves the event to the default handling.
					if(actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE)
					{
						loginControl.login();
					}
				}
			}
		}catch(Exception e) {
			globalVariable.logException("LoginActivity.onEditorAction() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "LoginActivity.onEditorAction() [1]: \n" + e.getMessage());
		}
		return false;
	}
	
	/**
	 * The one dialog from createPopupDialog is reused, so each call replaces the previous title
	 * and text. Failures are only logged.
	 */
	protected void showPopUpMessage(String title, String message)
	{
		try
		{
			dialog.setTitle(title);
			dialogView.setText(message);
			dialog.show();
		}
		catch(Exception e)
		{
			globalVariable.logException("LoginActivity.showPopUpMessage() [1]", e);
		}
	}

	/**
	 * This needs fine or coarse location permission, otherwise it returns without creating the
	 * manager. It stores the LocationManager in GlobalVariable and registers a new
	 * GPSLocationListener on the GPS provider.
	 */
	private void runGPS()
	{
	    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) 
	    {
	          if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
	          {
	              return;
	          }
	 
		   }		
		Criteria criteria=new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setSpeedRequired(false);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		globalVariable.setLocationManager((LocationManager) getSystemService(Context.LOCATION_SERVICE));
		gpsLocationListener = new GPSLocationListener(globalApplication);
		globalVariable.getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000 * globalVariable.getVrijemeOsvjezavanjaLokacije(), 1, gpsLocationListener);
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * These getters let LoginControl read the password field, intents, application, button,
	 * message view and dialog.
	 */
	protected EditText getPasswordEditText()
	{
		return passwordEditText;
	}

	protected Intent getListsIntent()
	{
		return listsIntent;
	}
	
	protected GlobalApplication getGlobalApplication()
	{
		return globalApplication;
	}

	protected Button getLoginLogoutButton()
	{
		return loginLogoutButton;
	}

	protected TextView getMessageText()
	{
		return messageText;
	}
	
	public Dialog getDialog()
	{
		return dialog;
	}
}
