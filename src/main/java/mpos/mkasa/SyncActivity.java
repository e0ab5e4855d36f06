/*
 * Shows the current day's trade figures and lets the user start a synchronization through an
 * OpenSync session. onCreate finds the views, reads the screen density, builds a reusable message
 * dialog and a password dialog, opens an OSESession and creates a SyncControl with this activity,
 * then calls populateDailyTrade. Button clicks go to SyncControl, while the public accessors
 * expose views, dialogs, the session, the progress dialog, the thread and the handler to other
 * classes. A sync tap within 60 seconds of the last accepted one only shows a progress dialog for
 * two seconds. Lifecycle failures are logged and send the user to the login screen.
 */
package mpos.mkasa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.opensync.ose.OSEException;
import oracle.opensync.ose.OSESession;
import oracle.opensync.util.PlatformFactory;
import oracle.opensync.util.android.AndroidPlatformFactory;

/**
 * Needed because onClick builds a SimpleDateFormat without giving a locale.
 */
@SuppressLint("SimpleDateFormat")
public class SyncActivity extends Activity implements View.OnClickListener{
	public static int TRADE_DATE = 0;
	public static int TRADE_UNCONFIRMED_ORDERS = 1;
	public static int TRADE_CONFIRMED_ORDERS = 2;
	public static int TRADE_TOTAL = 3;
	
	/**
	 * Screen density in dots per inch, so sizes below such as 0.24 * dip come to a roughly fixed
	 * physical size of 0.24 inch on any screen.
	 */
	private int dip;
	
	private GlobalVariable globalVariable;
	private GlobalApplication globalApplication;
	/**
	 * Componentes podataka za trgovinu u tekucem danu
	 */
	private TextView syncDateTextView;
	private TextView syncConfirmedOrdersTextView;
	private TextView syncUnconfirmedOrdersTextView;
	private TextView syncTotalTextView;
	
	private Button syncButton;
	
	/**
	 * Message dialog built once by createPopupDialog and reused by showPopUpMessage; dialogView is
	 * its text line.
	 */
	private Dialog dialog;
	private TextView dialogView;
	/**
	 * Sync model
	 */
	private SyncControl syncControl;
	
	/**
	 * OK dugme na popup dialogu
	 */
	private Button okMessageButton;
	
	/**
	 * OK dugme na password popup dialogu
	 */
	private Button okPasswordButton;
	/**
	 * Cancel dugme na password popup dialogu
	 */
	private Button cancelPasswordButton;
	
	/**
	 * Password dialog built once by createPasswordPopupDialog; dialogText is its masked input.
	 */
	private Dialog passwordDialog;

	private TableLayout dayTradeLayout;

	private EditText dialogText;

	private Intent loginIntent;
	private Intent listsIntent;
	private Intent saleIntent;
	private Intent paymentIntent;
	private TextView syncUserTextView;
	private Intent visitsListIntent;
	private Intent pollsIntent;
	private Intent reportsListIntent;
	
	private EditText syncEditText;
	private SyncHandler mHndlr;
	/**
	 * Not read in this class; other classes set and read it through setmSyncEx and getmSyncEx.
	 */
	private Exception mSyncEx;
	/**
	 * Created in onCreate, or replaced through setmSess; stays null if the OSESession constructor
	 * throws.
	 */
	private OSESession mSess;
	/**
	 * Static so that the static closeHandler can reach it; a later throttled tap overwrites the
	 * reference, and the handler then dismisses only the newest dialog.
	 */
	private static ProgressDialog pg;
	private TextView syncMobileIpTextView;
	/**
	 * This field and mSyncThread are only stored here, set from outside through their setters.
	 */
	private ProgressDialog mPd;
	private Thread mSyncThread;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception in set-up goes to redirect, which logs it and opens the login screen.
		try {
			// The no-title feature has to be requested before setContentView adds content, or
			// Android throws.
			super.requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.sync);

			globalApplication = (GlobalApplication)getApplication();
			globalVariable = globalApplication.getGlobalVariable();

			// If either global is missing, nothing below runs and every field stays null; onResume
			// then sends the user to login through its own check.
			if (globalApplication != null && globalVariable != null){
				globalApplication.setCurentActivity(this);
				
				loginIntent = new Intent(this, LoginActivity.class);
				listsIntent = new Intent(this, ListsActivity.class);
				saleIntent = new Intent(this, SaleActivity.class);
				paymentIntent = new Intent(this, PaymentActivity.class);
				visitsListIntent = new Intent(this, VisitsListActivity.class);
				pollsIntent = new Intent(this, PollsActivity.class);
				reportsListIntent = new Intent(this, ReportsListActivity.class);
	
				syncUserTextView = (TextView)findViewById(R.id.syncUserTextView);
				// Username and id are joined with no separator.
				syncUserTextView.setText(globalApplication.getGlobalVariable().getMobileUsername() + globalApplication.getGlobalVariable().getId());
	
				syncMobileIpTextView = (TextView)findViewById(R.id.syncMobileIpTextView);
	
				syncDateTextView = (TextView)findViewById(R.id.syncDateTextView);
				syncConfirmedOrdersTextView = (TextView)findViewById(R.id.syncConfirmedOrdersTextView);
				syncUnconfirmedOrdersTextView = (TextView)findViewById(R.id.syncUnconfirmedOrdersTextView);
				syncTotalTextView = (TextView)findViewById(R.id.syncTotalTextView);
	
				syncMobileIpTextView.setText(globalApplication.getGlobalVariable().getMobileIp());
	
				syncEditText = (EditText) findViewById(R.id.syncEditText);
	
				syncButton = (Button)findViewById(R.id.syncButton);
	
				dayTradeLayout = (TableLayout)findViewById(R.id.dayTradeLayout);
				dayTradeLayout.setVisibility(View.VISIBLE);
	
				mHndlr = new SyncHandler(this);
	
				syncButton.setOnClickListener(this);

				((AndroidPlatformFactory) PlatformFactory.getInstance()).setContext(this);		
				// The platform factory gets this activity as context just above, before the
				// session is opened; a failing constructor is logged and set-up continues without
				// a session.
				try {
					mSess = new OSESession();
				}
				catch (OSEException e) {
					globalVariable.logException("SyncActivity.onCreate [2]", e);
				}
				
				syncControl = new SyncControl(this, globalVariable);
	
				// The density must be read before the dialogs are built, since their button sizes
				// use dip; with dip still 0 the buttons would get zero height and width.
				DisplayMetrics metrics = this.getResources().getDisplayMetrics();
				dip = metrics.densityDpi;
	
				createPopupDialog();
				createPasswordPopupDialog();
	
				// Called last, once views, both dialogs and the session exist.
				syncControl.populateDailyTrade();	
			}
			
		} catch (Exception e) {
			this.redirect("SyncActivity.onCreate [1]",e);
		}
	}
	
	@Override
	public void onResume() {
		try {
			super.onResume();
			
			if (globalApplication != null && globalVariable != null){
				globalApplication.setCurentActivity(this);	
				
				dayTradeLayout.setVisibility(View.VISIBLE);		
				
				// Refreshes the daily figures each time the screen returns to the front.
				syncControl.populateDailyTrade();
			}else{
				// A fresh intent is built because loginIntent is only created when onCreate found
				// both globals.
				Intent loginSeting = new Intent(this, LoginActivity.class);
				loginSeting.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginSeting);
			}			
			
		} catch (Exception e) {
			this.redirect("SyncActivity.onResume [1]",e);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The full menu appears only when connected locally, with no logged error and an operator
		// id above 0; otherwise only the login item shows.
		if (globalVariable.isConnectedToLocal() && !globalVariable.isLogError() && globalVariable.getIdSubjektOperater() > 0){
			getMenuInflater().inflate(R.menu.main_menu, menu);		
			
			MenuItem menuItemLogin = menu.findItem(R.id.login);
			MenuItem menuItemLists = menu.findItem(R.id.lists);		
			MenuItem menuItemSale = menu.findItem(R.id.sale);
			MenuItem menuItemPayment = menu.findItem(R.id.payment);
			MenuItem menuItemSync = menu.findItem(R.id.sync);
			MenuItem menuItemVisits = menu.findItem(R.id.visits);
			MenuItem menuItemPolls = menu.findItem(R.id.polls);
			MenuItem menuItemSetup = menu.findItem(R.id.setup);
			MenuItem menuItemReportList = menu.findItem(R.id.reports_list);
	
			if (globalVariable.isMenuDarkBackground()){
				menuItemLogin.setIcon(R.drawable.odjava_w_a);
				menuItemLists.setIcon(R.drawable.liste_w_a);
				menuItemSale.setIcon(R.drawable.racun_w_a);
				menuItemPayment.setIcon(R.drawable.potvrda_w_a);
				menuItemSync.setIcon(R.drawable.prenos_w_d);
				menuItemVisits.setIcon(R.drawable.posjete_w_a);
				menuItemPolls.setIcon(R.drawable.ankete_w_a);
				menuItemSetup.setIcon(R.drawable.setup_w_a);
				menuItemReportList.setIcon(R.drawable.liste_w_a);
			}else{
				menuItemLogin.setIcon(R.drawable.odjava_b_a);
				menuItemLists.setIcon(R.drawable.liste_b_a);
				menuItemSale.setIcon(R.drawable.racun_b_a);
				menuItemPayment.setIcon(R.drawable.potvrda_b_a);
				menuItemSync.setIcon(R.drawable.prenos_b_d);
				menuItemVisits.setIcon(R.drawable.posjete_b_a);
				menuItemPolls.setIcon(R.drawable.ankete_b_a);
				menuItemSetup.setIcon(R.drawable.setup_b_a);
				menuItemReportList.setIcon(R.drawable.liste_b_a);
			}
			// The sync item is disabled because this screen is the sync screen; setup is hidden in
			// both branches.
			menuItemSync.setEnabled(false);
			menuItemSetup.setVisible(false);
	
			// Polls, visits and reports each hide when their feature flag is off.
			if (!globalVariable.isPollsEnabled()){
				menuItemPolls.setEnabled(false);
				menuItemPolls.setVisible(false);
			}
			if (!globalVariable.isVisitsEnabled()){
				menuItemVisits.setEnabled(false);
				menuItemVisits.setVisible(false);
			}
			if (!globalVariable.isReportsEnabled()){
				menuItemReportList.setEnabled(false);
				menuItemReportList.setVisible(false);
			}
		}else{
			this.getMenuInflater().inflate(R.menu.main_menu, menu);		
			
			MenuItem menuItemLogin = menu.findItem(R.id.login);
			MenuItem menuItemLists = menu.findItem(R.id.lists);		
			MenuItem menuItemSale = menu.findItem(R.id.sale);
			MenuItem menuItemPayment = menu.findItem(R.id.payment);
			MenuItem menuItemSync = menu.findItem(R.id.sync);
			MenuItem menuItemVisits = menu.findItem(R.id.visits);
			MenuItem menuItemPolls = menu.findItem(R.id.polls);
			MenuItem menuItemSetup = menu.findItem(R.id.setup);		
			MenuItem menuItemReportList = menu.findItem(R.id.reports_list);
	
			if (globalVariable.isMenuDarkBackground()){
				menuItemLogin.setIcon(R.drawable.odjava_w_a);
			}else{
				menuItemLogin.setIcon(R.drawable.odjava_b_a);
			}
			// In the reduced menu the login item is retitled as a login action.
			menuItemLogin.setTitle(this.getResources().getString(R.string.login_menu_item));
			menuItemLists.setVisible(false);
			menuItemSale.setVisible(false);
			menuItemSync.setVisible(false);
			menuItemPayment.setVisible(false);
			menuItemVisits.setVisible(false);
			menuItemSetup.setVisible(false);
			menuItemPolls.setVisible(false);
			menuItemReportList.setVisible(false);
		}
		
		// Returning true lets the menu show in both branches.
		return true;
	}
	
	/*
	 * Event Handling for Individual menu item selected
	 * Identify single menu item by it's id
	 * */
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
			case R.id.login:
				// Login clears the activities above it; the other items use REORDER_TO_FRONT to
				// bring an existing instance forward rather than stacking a new one.
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);			
				break;
			case R.id.lists:			
				listsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(listsIntent);
				break;
			case R.id.sale:
				saleIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(saleIntent);			
				break;
			case R.id.payment:
				// Payment opens only when the current receipt has items, while visits open only
				// when it is empty.
				if (globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() > 0){
					paymentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(paymentIntent);
				}
				break;
			// Sync does nothing here since the user is already on this screen.
			case R.id.sync:	
				break;
			case R.id.visits:
				if (globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() == 0){
					visitsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(visitsListIntent);
				}
				break;
			case R.id.polls:
				pollsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(pollsIntent);			
				break;		
			case R.id.reports_list:
				// The reports list is opened with LEVEL set to 1.
				reportsListIntent.putExtra("LEVEL", 1);
				reportsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(reportsListIntent);			
				break;		
		}
	
		// Returns true for every id, including ones no case matches.
		return true;
	}
	/**
	 * Kreira prazan popup dialog sa ok dugmetom
	 */
	private void createPopupDialog(){
		try{
			dialog = new Dialog(this);
			
			dialogView = new TextView(this);
			
			LinearLayout dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(10, 10, 10, 3);
			
			dialogLayout.addView(dialogView);			
				
			dialog.setCancelable(true);
			
			LinearLayout dialogButtonLayout = new LinearLayout(this);
			dialogButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			
			okMessageButton = new Button(this);
			okMessageButton.setBackgroundResource(R.drawable.list_btn_inac);
			// At 160 dpi the button is (int)(0.24 * 160) = 38 pixels high and (int)(0.52 * 160) =
			// 83 pixels wide.
			okMessageButton.setHeight((int)(0.24 * dip));
			okMessageButton.setWidth((int)(0.52 * dip));
			okMessageButton.setText(this.getResources().getString(R.string.ok));
			okMessageButton.setOnClickListener(this);
			
			dialogButtonLayout.setPadding(10, 3, 10, 10);
			dialogButtonLayout.addView(okMessageButton);
			
			dialogLayout.addView(dialogButtonLayout);
					
			dialog.addContentView(dialogLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			dialog.setCanceledOnTouchOutside(true);
		}catch (Exception ex){
			// showPopUpMessage may hit a half-built dialog here; its own catch logs that instead
			// of throwing.
			globalVariable.logException("SyncActivity.createPopupDialog() [1]", ex);
			showPopUpMessage(this.getResources().getString(R.string.error), "SyncActivity.createPopupDialog() [1]: \n" + ex.getMessage());
		}
	}
	
	private void createPasswordPopupDialog(){
		try{
			passwordDialog = new Dialog(this);
			
			dialogText = new EditText(this);
			// Both the password input type and the transformation method are set so that typed
			// characters are masked.
			dialogText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			dialogText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			
						
			LinearLayout dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(10, 0, 10, 3);
			
			dialogLayout.addView(dialogText);			
				
			passwordDialog.setCancelable(true);
						
			
			RelativeLayout dialogButtonLayout = new RelativeLayout(this);
			
			cancelPasswordButton = new Button(this);
			cancelPasswordButton.setBackgroundResource(R.drawable.list_btn_inac);
			
			cancelPasswordButton.setHeight((int)(0.24 * dip));
			cancelPasswordButton.setWidth((int)(0.52 * dip));
			cancelPasswordButton.setText(this.getResources().getString(R.string.cancel));
			cancelPasswordButton.setOnClickListener(this);
			
			okPasswordButton = new Button(this);
			okPasswordButton.setBackgroundResource(R.drawable.list_btn_inac);
			
			okPasswordButton.setHeight((int)(0.24 * dip));
			okPasswordButton.setWidth((int)(0.52 * dip));
			okPasswordButton.setText(this.getResources().getString(R.string.ok));
			okPasswordButton.setOnClickListener(this);
			
			// Only the OK button gets the right-align rule, so cancel stays at the left default
			// and the two sit at opposite edges.
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			dialogButtonLayout.setPadding(10, 20, 10, 10);
			dialogButtonLayout.addView(cancelPasswordButton);
			dialogButtonLayout.addView(okPasswordButton, rp);
			
			dialogLayout.addView(dialogButtonLayout);
					
			passwordDialog.addContentView(dialogLayout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			passwordDialog.setCanceledOnTouchOutside(true);
		}catch (Exception ex){
			globalVariable.logException("SyncActivity.createPasswordPopupDialog() [1]", ex);
			showPopUpMessage(this.getResources().getString(R.string.error), "SyncActivity.createPasswordPopupDialog() [1]: \n" + ex.getMessage());
		}
	}
	
	/**
	 * Inicijalizuje naslov password dijaloga i prazni polje za unos
	 * @param newHeader	naslov dijaloga
	 */
	protected void showPopUpPassword(String newHeader){
		try{
			passwordDialog.setTitle(newHeader);
			// The field is cleared on each show so that an earlier entry is not sent again.
			dialogText.setText("");
			
			passwordDialog.show();
		}catch (Exception ex){
			globalVariable.logException("SyncActivity.showPopUpPassword() [1]", ex);
		}
	}
	
	/**
	 * Inicijalizuje naslov i i poruku popup dijaloga
	 * @param newHeader	naslov dijaloga
	 * @param newMessage	poruka
	 */
	protected void showPopUpMessage(String newHeader, String newMessage){
		try{
			// A call while the dialog is already showing just replaces its title and text.
			dialog.setTitle(newHeader);
			dialogView.setText(newMessage);
			
			dialog.show();
		}catch (Exception ex){
			globalVariable.logException("SyncActivity.showPopUpMessage() [1]", ex);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 * Provera kojem je dugmetu pristupljeno i zavisno tome update-uje se odgovarajuci model
	 */
	@Override
	public void onClick(View view) {	
		// Clicks are told apart by comparing the view with the four stored buttons.
		if (view == syncButton){
			long currentTime = System.currentTimeMillis();
			// -1 marks no sync yet, and abs covers a clock moved backwards. With the last sync at
			// 100000 ms, a tap at 150000 differs by 50000, which is at most 60000, so no sync
			// runs; a tap at 170000 differs by 70000 and syncs. Throttled taps don't move the
			// timestamp, so they never stretch the window.
			if (globalVariable.getLastSyncTimeMillis() != -1 && Math.abs(currentTime - globalVariable.getLastSyncTimeMillis()) <= 60000){ // nije prvi sinhro i nije prosla minuta od prethodnog sinhro
				
				// The dialog is dismissed 2000 ms later by closeHandler.
				pg = ProgressDialog.show(this, this.getResources().getString(R.string.syncTitle), this.getResources().getString(R.string.syncMessage));
                closeHandler.sendEmptyMessageDelayed(0, 2000);
				
				// Fills the text field only when it is empty, with the success text plus the time
				// formatted as day.month.year hours:minutes:seconds.
				if (syncEditText != null && (syncEditText.getText() == null || (syncEditText.getText() != null && syncEditText.getText().length() == 0))){
					Date dt = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
					syncEditText.setText(this.getResources().getString(R.string.syncSuccessful) + sdf.format(dt));
				}

				// When the version check fails, the user is sent to the login screen.
				if (!globalApplication.checkApplicationVersionNumber()){
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(loginIntent);		
				}
			}else{
				// The timestamp is stored before the sync starts, so a second tap within a minute
				// is throttled even while the sync is still running.
				globalVariable.setLastSyncTimeMillis(currentTime);

				syncControl.syncButtonActionPerformed();
			}
		}else if (view == okMessageButton){
			// Each dialog button is forwarded to the matching SyncControl handler.
			syncControl.popupOkButtonClicked();
		}else if (view == okPasswordButton){
			syncControl.passwordOkButtonClicked();
		}else if (view == cancelPasswordButton){
			syncControl.passwordCancelButtonClicked();
		}
	}

    /**
     * Created once when the class is initialized, on the looper of the thread doing so; any
     * exception from dismiss is ignored.
     */
    private static Handler closeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {  
            try{
            	if (pg != null){
            		pg.dismiss();
            	}
            }catch (Exception ex){                  
            	
            } 
        }
    };
	
	/**
	 * U slucaju neke greske, ovj metod redirektuje korisnika na login formu
	 * @param methodName
	 * @param myException
	 */
	private void redirect(String methodName, Exception myException){
		// Logging is wrapped separately so that a failure while logging still lets the redirect
		// happen.
		try{
			if (globalVariable != null){
				globalVariable.logException(methodName, myException);
			}
		}catch (Exception ex){}
		
		// CLEAR_TOP removes the activities above login instead of stacking another login screen.
		Intent syncIntent = new Intent(this,LoginActivity.class);
		syncIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(syncIntent);	
	}

	/**
	 * @return the dialog
	 */
	public Dialog getDialog() {
		return dialog;
	}
	
	public Dialog getPasswordDialog() {
		return passwordDialog;
	}

	/**
	 * @return the syncEditText
	 */
	public EditText getSyncEditText() {
		return syncEditText;
	}

	public ProgressDialog getmPd() {
		return mPd;
	}

	public Exception getmSyncEx() {
		return mSyncEx;
	}

	/**
	 * Set by other classes; onCreate never assigns it.
	 */
	public void setmSyncEx(Exception mSyncEx) {
		this.mSyncEx = mSyncEx;
	}

	public OSESession getmSess() {
		return mSess;
	}

	/**
	 * The progress dialog is created elsewhere and stored here for later access through getmPd.
	 */
	public void setmPd(ProgressDialog mPd) {
		this.mPd = mPd;
	}

	public Thread getmSyncThread() {
		return mSyncThread;
	}

	public SyncHandler getmHndlr() {
		return mHndlr;
	}

	public void setmSyncThread(Thread mSyncThread) {
		this.mSyncThread = mSyncThread;
	}

	/**
	 * Replaces the session opened in onCreate.
	 */
	public void setmSess(OSESession mSess) {
		this.mSess = mSess;
	}

	public EditText getDialogText() {
		return dialogText;
	}

	public GlobalApplication getGlobalApplication() {
		return globalApplication;
	}

	/**
	 * The TableLayout is returned as a LinearLayout, its superclass.
	 */
	public LinearLayout getDayTradeLayout() {
		return dayTradeLayout;
	}

	public TextView getSyncDateTextView() {
		return syncDateTextView;
	}

	public TextView getSyncConfirmedOrdersTextView() {
		return syncConfirmedOrdersTextView;
	}

	public TextView getSyncUnconfirmedOrdersTextView() {
		return syncUnconfirmedOrdersTextView;
	}

	public TextView getSyncTotalTextView() {
		return syncTotalTextView;
	}

	public GlobalVariable getGlobalVariable() {
		return globalVariable;
	}	
	
	public Intent getLoginIntent() {
		return loginIntent;
	}	
}
