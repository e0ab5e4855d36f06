/*
 * Runs the payment screen of an order. onCreate finds every view, makes this activity the listener
 * for the driver spinner, buttons and check boxes, builds one reusable popup dialog and hands
 * itself, with the shared GlobalVariable, to a new PaymentControl. GlobalApplication and
 * GlobalVariable hold the state shared with the other screens, including the document returned by
 * getRacun(). onResume has PaymentControl fill the fields and choose the button layout for the
 * order status, and user events go to PaymentControl methods. The activityActive flag decides
 * whether driver selections are passed on, and lifecycle exceptions are logged before the user is
 * sent to LoginActivity.
 */
package mpos.mkasa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * One activity is the click, spinner-selection and check-change listener for all its widgets, so
 * each callback tells the source apart by comparing the view reference with the stored fields.
 */
public class PaymentActivity extends Activity  implements View.OnClickListener, AdapterView.OnItemSelectedListener, android.widget.CompoundButton.OnCheckedChangeListener{
	
	// ******************* Variables ******************* 
	
	private GlobalApplication globalApplication;
	private GlobalVariable globalVariable;

	/**
	 * Each navigation intent is built once in onCreate and reused, so every addFlags call ORs its
	 * flag into the same object and the flags pile up across menu clicks.
	 */
	private Intent loginIntent;
	private Intent listsIntent;	
	private Intent saleIntent;
	private Intent syncIntent;
	private Intent visitsListIntent;
	private Intent pollsIntent;
	private Intent reportsListIntent;
	private Intent paymentDeliveryPlaceIntent;
	
	/**
	 * View references are filled by findViewById in onCreate and stay null if onCreate fails
	 * before the lookups.
	 */
	private TextView paymentForPayTextView;
	private TextView paymentDiscountTextView;
	private TextView paymentTotalTextView;
	private TextView paymentDutyTextView;
	private TextView paymentWeightTextView;
	private TextView paymentPaymentPeriodTextView;
	private TextView paymentCustomerNameTextView;
	private TextView paymentCustomerDutyNumberTextView;
	private Spinner paymentDriverSpinner;
	private TextView paymentMessageTextView;
	private EditText paymentRemarkEditText;
	private Button unconfirmedOrderButton;
	private Button confirmedOrderButton;
	private Button confirmedOrderButton2;
	private Button newOrderButton;
	private Button newOrderButton2;
	private TextView paymentTitleInformation;
	private TextView paymentDriverReadOnlyTextView;
	
	private CheckBox paymentDiscountChekBox;
	private CheckBox paymentDeliveryChekBox;
	private EditText paymentDeliveryPlaceEditText;
	private Button paymentDeliveryPlaceButton;
	private CheckBox paymentDistantLocationChekBox;
	private EditText paymentDistantLocationEditText;
	private TextView paymentDistantLocationTextView;
	private TextView paymentDeliveryPlaceTextView;
	
	private LinearLayout paymentDiscountLayout;
	private LinearLayout paymentDriverLayout;
	private LinearLayout paymentDeliveryLayout;
	
	private RelativeLayout unconfirmedOrderLayout;
	private RelativeLayout unconfirmedOrderDoneLayout;
	private RelativeLayout confirmedOrderLayout;
	
	/**
	 * Built in onCreate only after every view and the dialog exist, because it receives this
	 * activity and may read them through the getters below.
	 */
	private PaymentControl paymentControl;
	
	/**
	 * One dialog, its message view and its OK button are made once by createPopupDialog and reused
	 * by every showPopUpMessage call.
	 */
	private Dialog dialog;
	private TextView dialogView;
	private Button okMessageButton;
	
	/**
	 * Starts false, so spinner selections fired while the screen is being set up are not passed to
	 * PaymentControl; onResume raises it.
	 */
	private boolean activityActive = false;
	/**
	 * Screen density in dots per inch, read in onCreate before createPopupDialog so the OK button
	 * can be sized from it.
	 */
	private int dip = 0;
	
	/* ************* Activity Layout ****************************** */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	try {
    		// Android requires requestWindowFeature before any content is set, so this must stay
    		// ahead of setContentView.
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.payment);		
    		
    		// The cast expects the application object to be a GlobalApplication; any exception
    		// here, including a ClassCastException, falls to the catch below and leads to
    		// LoginActivity.
    		globalApplication = (GlobalApplication) getApplication();	    	
    		globalVariable = globalApplication.getGlobalVariable();
    		
    		// When either global is missing, no listeners or PaymentControl are set up, and
    		// onResume then sends the user to LoginActivity.
    		if(globalApplication!=null && globalVariable !=null){
        		globalApplication.setCurentActivity(this);
        		
        		// Inicijalizacija intent-ov
        	    loginIntent = new Intent(this, LoginActivity.class);	        	    
        	    listsIntent = new Intent(this, ListsActivity.class);	        	    
        	    saleIntent = new Intent(this, SaleActivity.class);
        	    syncIntent = new Intent(this, SyncActivity.class);
        	    visitsListIntent = new Intent(this, VisitsListActivity.class);
        	    pollsIntent = new Intent(this, PollsActivity.class);
        	    reportsListIntent = new Intent(this, ReportsListActivity.class);
        	    paymentDeliveryPlaceIntent = new Intent(this, PaymentDeliveryPlaceActivity.class);

        	    paymentForPayTextView = (TextView) findViewById(R.id.paymentForPayTextView);
        	    paymentDiscountTextView = (TextView) findViewById(R.id.paymentDiscountTextView);
        	    paymentTotalTextView = (TextView) findViewById(R.id.paymentTotalTextView);
        	    paymentDutyTextView = (TextView) findViewById(R.id.paymentDutyTextView);
        	    paymentWeightTextView = (TextView) findViewById(R.id.paymentWeightTextView);
        	    paymentPaymentPeriodTextView = (TextView) findViewById(R.id.paymentPaymentPeriodTextView);
        	    paymentCustomerNameTextView = (TextView) findViewById(R.id.paymentCustomerNameTextView);
        	    paymentCustomerDutyNumberTextView = (TextView) findViewById(R.id.paymentCustomerDutyNumberTextView);
        	    paymentMessageTextView = (TextView) findViewById(R.id.paymentMessageTextView);
        	    paymentTitleInformation = (TextView) findViewById(R.id.payment_title_information);
        	    paymentDeliveryPlaceTextView = (TextView) findViewById(R.id.paymentDeliveryPlaceTextView);
        	    
        	    paymentDriverSpinner = (Spinner) findViewById(R.id.paymentDriverSpinner);
        	    
        	    paymentDiscountChekBox = (CheckBox) findViewById(R.id.paymentDiscountChekBox);
        	    paymentDeliveryChekBox = (CheckBox) findViewById(R.id.paymentDeliveryChekBox);
        	    
        	    paymentRemarkEditText = (EditText) findViewById(R.id.paymentRemarkEditText);
        	    paymentDeliveryPlaceEditText = (EditText) findViewById(R.id.paymentDeliveryPlaceEditText);	        	    
        	    paymentDeliveryPlaceButton = (Button) findViewById(R.id.paymentDeliveryPlaceButton);	        	    
        	    unconfirmedOrderButton = (Button) findViewById(R.id.unconfirmedOrderButton);
        	    confirmedOrderButton = (Button) findViewById(R.id.confirmedOrderButton);
        	    confirmedOrderButton2 = (Button) findViewById(R.id.confirmedOrderButton2);
        	    newOrderButton = (Button) findViewById(R.id.newOrderButton);
        	    newOrderButton2 = (Button) findViewById(R.id.newOrderButton2);
        	    
        	    paymentDiscountLayout = (LinearLayout) findViewById(R.id.paymentDiscountLayout);
        	    paymentDriverLayout = (LinearLayout) findViewById(R.id.paymentDriverLayout);
        	    paymentDeliveryLayout = (LinearLayout) findViewById(R.id.paymentDeliveryLayout);
        	    
        	    unconfirmedOrderLayout = (RelativeLayout) findViewById(R.id.unconfirmedOrderLayout);
        	    unconfirmedOrderDoneLayout = (RelativeLayout) findViewById(R.id.unconfirmedOrderDoneLayout);
        	    confirmedOrderLayout = (RelativeLayout) findViewById(R.id.confirmedOrderLayout);	   
        	    
        	    paymentDriverReadOnlyTextView = (TextView) findViewById(R.id.paymentDriverReadOnlyTextView);
        	    
        	    paymentDistantLocationChekBox = (CheckBox) findViewById(R.id.paymentDistantLocationChekBox);
        	    paymentDistantLocationEditText = (EditText) findViewById(R.id.paymentDistantLocationEditText);
        	    paymentDistantLocationTextView = (TextView) findViewById(R.id.paymentDistantLocationTextView);
        	    
        	    // Registration happens after all lookups, so a missing view id surfaces as an
        	    // exception here and is handled by redirect.
        	    paymentDriverSpinner.setOnItemSelectedListener(this);
        	    
        	    unconfirmedOrderButton.setOnClickListener(this);
        	    confirmedOrderButton.setOnClickListener(this);	  
        	    confirmedOrderButton2.setOnClickListener(this);	 
        	    newOrderButton.setOnClickListener(this);
        	    newOrderButton2.setOnClickListener(this);
        	    
        	    paymentDiscountChekBox.setOnCheckedChangeListener(this);
        	    paymentDeliveryChekBox.setOnCheckedChangeListener(this);
        	    paymentDistantLocationChekBox.setOnCheckedChangeListener(this);
        	    paymentDeliveryPlaceButton.setOnClickListener(this);
        	    
        	    // Dohvatanje rezolucije uredjaja
	        	DisplayMetrics dm = getResources().getDisplayMetrics();
	            // Must run before createPopupDialog, which multiplies this value to size the OK
	            // button; at zero the button would get zero height and width.
	            this.dip = dm.densityDpi;
	    		
            	createPopupDialog();
	            
	            // With isPopustNaRacun false, the discount section is removed from the layout with
	            // GONE, so it takes no space.
	            if(!globalVariable.isPopustNaRacun())
	            	paymentDiscountLayout.setVisibility(View.GONE);
	            
	            paymentControl = new PaymentControl(this, globalVariable);
	            
	            // The driver list is filled only when the driver section is shown, so a hidden
	            // spinner never gets entries.
	            if(!globalVariable.isDriverVisible())
	            	paymentDriverLayout.setVisibility(View.GONE);
	            else
	            	paymentControl.setDriverList();	        	    
	            
	            // Distant location fields are only shown for company 24
	            if(globalVariable.getFirma()!=24){
	            	paymentDistantLocationChekBox.setVisibility(View.GONE);
	            	paymentDistantLocationTextView.setVisibility(View.GONE);
	            	paymentDistantLocationEditText.setVisibility(View.GONE);
	            }
	            
	            // Picks the starting button layout from the order status; onResume calls this
	            // again after the fields are set.
	            paymentControl.setButtonLayoutVisibility(globalVariable.getRacun().getStatusNarudzbe());
        	}
    	} catch(Exception ex) {
			// Any failure during setup is logged and ends on the login screen rather than leaving
			// a half-built screen.
			this.redirect("PaymentActivity.onCreate [1]", ex);
		}
	}

	@Override
    public void onResume(){
    	try {
			super.onResume();

			if(globalApplication!=null && globalVariable !=null){

				// A raised reset flag (at start and after a finished document) resets the screen
				// once, caption included, while the screen is inactive as the finishing paths do,
				// so the reset's driver selection is not saved; the fields are then written from
				// the order below.
				if (globalVariable.isResetPayment()) {
					setActivityActive(false);
					paymentControl.resetLocalVariables();
					globalVariable.setResetPayment(false);
				}
				
				// Raised only after the optional reset, so spinner selections made from here on
				// reach updateUnconfirmedOrderDriver.
				activityActive = true;
				
				globalApplication.setCurentActivity(this);
				
            	// Fields are set before the button layout so that both reflect the same order
            	// status.
            	paymentControl.setPaymentFields();
        	    paymentControl.setButtonLayoutVisibility(globalVariable.getRacun().getStatusNarudzbe());
        	    
        	    // The result is ignored here; in onClick the same call decides whether a click is
        	    // handled at all.
        	    globalApplication.checkGPS();
        	    
        	} else {
	            // Reached when the globals are missing; CLEAR_TOP removes the activities above an
	            // existing LoginActivity in the task.
	            Intent intent = new Intent(this, LoginActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(intent);
			}
		} catch(Exception ex) {
			this.redirect("PaymentActivity.onResume [1]", ex);
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Inflate the menu; this adds items to the action bar if it is present.
		    this.getMenuInflater().inflate(R.menu.main_menu, menu);
		    
		    // All nine items are looked up before use; a missing id in main_menu would make
		    // setIcon throw, and the catch below handles it.
		    MenuItem loginMI = menu.findItem(R.id.login);
		    MenuItem listsMI = menu.findItem(R.id.lists);
		    MenuItem saleMI = menu.findItem(R.id.sale);
		    MenuItem paymentMI = menu.findItem(R.id.payment);
		    MenuItem syncMI = menu.findItem(R.id.sync);
		    MenuItem visitsMI = menu.findItem(R.id.visits);
		    MenuItem pollsMI = menu.findItem(R.id.polls);
		    MenuItem setupMI = menu.findItem(R.id.setup);
		    MenuItem reportsListMI = menu.findItem(R.id.reports_list);
		    
		    // Light icon variants are used on a dark menu background and dark variants otherwise;
		    // only the payment item uses the variant ending in d.
		    if(globalVariable.isMenuDarkBackground()){
			    loginMI.setIcon(R.drawable.odjava_w_a);
			    listsMI.setIcon(R.drawable.liste_w_a);
			    saleMI.setIcon(R.drawable.racun_w_a);
			    paymentMI.setIcon(R.drawable.potvrda_w_d);
		    	syncMI.setIcon(R.drawable.prenos_w_a);
		    	visitsMI.setIcon(R.drawable.posjete_w_a);
		    	pollsMI.setIcon(R.drawable.ankete_w_a);
		    	setupMI.setIcon(R.drawable.setup_w_a);
		    	reportsListMI.setIcon(R.drawable.liste_w_a);
		    } else {
			    loginMI.setIcon(R.drawable.odjava_b_a);
			    listsMI.setIcon(R.drawable.liste_b_a);
			    saleMI.setIcon(R.drawable.racun_b_a);
			    paymentMI.setIcon(R.drawable.potvrda_b_d);
		    	syncMI.setIcon(R.drawable.prenos_b_a);
		    	visitsMI.setIcon(R.drawable.posjete_b_a);
		    	pollsMI.setIcon(R.drawable.ankete_b_a);		    	
		    	setupMI.setIcon(R.drawable.setup_b_a);
		    	reportsListMI.setIcon(R.drawable.liste_b_a);
		    }
		    
		    // The payment item points at this screen, so it is disabled, and setup is hidden from
		    // here.
		    paymentMI.setEnabled(false);
		    setupMI.setVisible(false);
		    
		    
			// Disabled features are both disabled and hidden, so their items can be neither seen
			// nor chosen.
			if(!globalVariable.isPollsEnabled()){
				pollsMI.setEnabled(false);
				pollsMI.setVisible(false);
			}
			if(!globalVariable.isVisitsEnabled()){				
				visitsMI.setEnabled(false);
				visitsMI.setVisible(false);
			}
			if(!globalVariable.isReportsEnabled()){				
				reportsListMI.setEnabled(false);
				reportsListMI.setVisible(false);
			}

		} catch(Exception ex) {
			// On error the message goes to the popup, and the method still returns true so the
			// menu is shown.
			globalVariable.logException("PaymentActivity.onCreateOptionsMenu() [1]", ex);
			this.showPopUpMessage(getResources().getString(R.string.error), "PaymentActivity.onCreateOptionsMenu() [1]: \n" + ex.getMessage());
		}
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		try {
		    // Handle item selection
		    switch (item.getItemId()) {
		        case R.id.login:
		        	// CLEAR_TOP returns to an existing LoginActivity and closes the activities
		        	// above it in the task.
		        	loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(loginIntent);
		            break;
		        case R.id.lists:
		        	// REORDER_TO_FRONT brings an existing instance of the target forward rather
		        	// than starting a new one.
		        	listsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		            startActivity(listsIntent);
		            break;
		        case R.id.sale:
		        	saleIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		            startActivity(saleIntent);
		            break;
		        case R.id.payment:
		            break;
		        case R.id.sync:
		        	// Sync opens only when getListaDisplayArtikala is empty; with one or more
		        	// items the selection does nothing and shows no message.
		        	if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size()==0){
		        		syncIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			            startActivity(syncIntent);			        			
		        	} 
		            break;
		        case R.id.visits:
		        	// Visits follow the same rule as sync: only with an empty item list.
		        	if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size()==0){ 
			        	visitsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			            startActivity(visitsListIntent);	
		        	}
		            break;
		        case R.id.polls:
		        	pollsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		            startActivity(pollsIntent);
		            break;
		        case R.id.reports_list:
		        	// The reports list is opened with LEVEL set to 1 each time, overwriting any
		        	// earlier value on the reused intent.
		        	reportsListIntent.putExtra("LEVEL", 1);
		        	reportsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		            startActivity(reportsListIntent);
		            break;
		        case R.id.setup:
		            break;
		        default:
		            break;
		    }
		} catch(Exception ex) {
			globalVariable.logException("PaymentActivity.onOptionsItemSelected() [1]", ex);
			this.showPopUpMessage(getResources().getString(R.string.error), "PaymentActivity.onOptionsItemSelected() [1]: \n" + ex.getMessage());
		}
	    return true;
	}
	
	@Override
	public void onClick(View view) {
		// Every click, the popup OK button included, is handled only when checkGPS returns true;
		// otherwise it is dropped.
		if(globalApplication.checkGPS()) {
			if(view == unconfirmedOrderButton) {
				paymentControl.unconfirmedOrderDone();
			}
			else if(view == confirmedOrderButton || view == confirmedOrderButton2) {
				paymentControl.confirmedOrder();
			}
			else if(view == newOrderButton || view == newOrderButton2) {
				paymentControl.newDocument();
			}
			else if(view == okMessageButton){
				paymentControl.popupOkButtonClicked();
			}
			else if(view == paymentDeliveryPlaceButton) {
				// The typed remark is stored on the document before leaving, so it is kept while
				// the delivery place screen is open; null text is stored as an empty string.
				globalVariable.getRacun().setKomentar(paymentRemarkEditText.getText()!=null?paymentRemarkEditText.getText().toString():"");
				paymentDeliveryPlaceIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(paymentDeliveryPlaceIntent);
			}
		}
	}
	
	@Override
	public void onItemSelected (AdapterView<?> parent, View view, int position, long id){
		if(parent == paymentDriverSpinner){
			// Selections while activityActive is false, such as those fired during setup or the
			// reset in onResume, are ignored.
			if(activityActive)
				paymentControl.updateUnconfirmedOrderDriver(paymentDriverSpinner.getSelectedItemPosition());
		}
	}
    
	@Override
    public void onNothingSelected(AdapterView<?> parent) {
      // vraca kada ne bude nista selektovano
    }
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unlike the spinner, the check boxes are not gated by activityActive, so any change of
		// their state, including one set from code, reaches PaymentControl.
		if(buttonView == paymentDiscountChekBox){
			paymentControl.updateUnconfirmedOrderDiscount(paymentDiscountChekBox.isChecked());
		}
		else if(buttonView == paymentDeliveryChekBox){
			paymentControl.updateUnconfirmedOrderDelivery(paymentDeliveryChekBox.isChecked());			
		}
		else if(buttonView == paymentDistantLocationChekBox){
			paymentControl.updateUnconfirmedOrderDistantLocation(paymentDistantLocationChekBox.isChecked());
		}
	}
	
	/* ************* Activity Layout ************************** */

	/* ************* Popup creation ************************** */

	private void createPopupDialog(){
		try {
			// Builds the one dialog reused for all messages: a text view above a centered OK
			// button that shares this activity's click handler.
			this.dialog = new Dialog(this);
					
			this.dialogView = new TextView(this); 
			
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(10,10,10,3);
			layout.addView(dialogView);
			
			// The dialog can be closed with back or a touch outside, besides the OK button.
			dialog.setCancelable(true);
	        
			LinearLayout layout2 = new LinearLayout(this);
			layout2.setGravity(Gravity.CENTER);
			
			okMessageButton = new Button(this);
			okMessageButton.setBackgroundResource(R.drawable.list_btn_inac);
			// Size scales with density: at 240 dpi the button is (int)(240*0.24)=57 px high and
			// (int)(240*0.52)=124 px wide; at 160 dpi, 38 by 83.
			okMessageButton.setHeight((int)(this.dip*0.24));
			okMessageButton.setWidth((int)(this.dip*0.52));
			okMessageButton.setText(getResources().getString(R.string.ok));
			okMessageButton.setOnClickListener(this);
			
			layout2.setPadding(10,3,10,10);

			layout2.addView(okMessageButton);
	        
			layout.addView(layout2);
			
			// WRAP_CONTENT lets the dialog size itself to the message and the button.
			dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			dialog.setCanceledOnTouchOutside(true);
		} catch(Exception ex) {
			globalVariable.logException("LoginActivity.createPopupDialog() [1]", ex);
			this.showPopUpMessage(getResources().getString(R.string.error), "LoginActivity.createPopupDialog() [1]: \n" + ex.getMessage());
		}
	}
	
	protected void showPopUpMessage(String title, String message){
		try {
			// Each call overwrites the title and text of the same dialog, so a second message
			// replaces the first rather than stacking.
			this.dialog.setTitle(title);
			this.dialogView.setText(message);
			this.dialog.show();
		} catch(Exception ex) {
			// Failures while showing, such as a dialog never built, are only logged, so a caller's
			// error path never throws from here.
			globalVariable.logException("LoginActivity.showPopUpMessage() [1]", ex);
		}
	}
	
	/* ************* Popup creation ************************** */
	
	/* ************* Redirect ************************** */
	
	private void redirect(String location, Exception ex) {
		
		try {
			// Logging runs in its own try and only with a GlobalVariable, so a failure there still
			// leads to the login screen.
			if(this.globalVariable != null){
				this.globalVariable.logException(location, ex);
			}
		} catch(Exception ex1) {
			
		}
		
		// CLEAR_TOP closes this and any other activities above an existing LoginActivity.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/* ************* Redirect ****************************** */
	
	public GlobalApplication getGlobalApplication() {
		// The getters return the views and intents found in onCreate; they are null before
		// onCreate runs or if it failed early.
		return globalApplication;
	}

	public Intent getLoginIntent() {
		return loginIntent;
	}

	public TextView getPaymentForPayTextView() {
		return paymentForPayTextView;
	}

	public TextView getPaymentDiscountTextView() {
		return paymentDiscountTextView;
	}

	public TextView getPaymentTotalTextView() {
		return paymentTotalTextView;
	}

	public TextView getPaymentDutyTextView() {
		return paymentDutyTextView;
	}

	public TextView getPaymentWeightTextView() {
		return paymentWeightTextView;
	}

	public TextView getPaymentPaymentPeriodTextView() {
		return paymentPaymentPeriodTextView;
	}

	public TextView getPaymentCustomerNameTextView() {
		return paymentCustomerNameTextView;
	}

	public TextView getPaymentCustomerDutyNumberTextView() {
		return paymentCustomerDutyNumberTextView;
	}

	public Spinner getPaymentDriverSpinner() {
		return paymentDriverSpinner;
	}

	public EditText getPaymentRemarkEditText() {
		return paymentRemarkEditText;
	}

	public TextView getPaymentMessageTextView() {
		return paymentMessageTextView;
	}

	public Button getConfirmedOrderButton() {
		return confirmedOrderButton;
	}

	public CheckBox getPaymentDiscountChekBox() {
		return paymentDiscountChekBox;
	}

	public CheckBox getPaymentDeliveryChekBox() {
		return paymentDeliveryChekBox;
	}

	public RelativeLayout getUnconfirmedOrderLayout() {
		return unconfirmedOrderLayout;
	}

	public RelativeLayout getUnconfirmedOrderDoneLayout() {
		return unconfirmedOrderDoneLayout;
	}

	public RelativeLayout getConfirmedOrderLayout() {
		return confirmedOrderLayout;
	}

	public Intent getListsIntent() {
		return listsIntent;
	}

	public Intent getSaleIntent() {
		return saleIntent;
	}

	public boolean isActivityActive() {
		return activityActive;
	}

	/**
	 * Setting false stops driver selections from being passed on until onResume raises the flag
	 * again.
	 */
	public void setActivityActive(boolean activityActive) {
		this.activityActive = activityActive;
	}

	public Dialog getDialog() {
		return dialog;
	}

	public TextView getPaymentTitleInformation() {
		return paymentTitleInformation;
	}
	
	/**
	 * Setters replace only the stored reference; the new view is not looked up again or given a
	 * listener here.
	 */
	public void setPaymentTitleInformation(TextView paymentTitleInformation) {
		this.paymentTitleInformation = paymentTitleInformation;
	}

	public TextView getPaymentDriverReadOnlyTextView() {
		return paymentDriverReadOnlyTextView;
	}

	public LinearLayout getPaymentDeliveryLayout() {
		return paymentDeliveryLayout;
	}

	public void setPaymentDeliveryLayout(LinearLayout paymentDeliveryLayout) {
		this.paymentDeliveryLayout = paymentDeliveryLayout;
	}

	public TextView getPaymentDeliveryPlaceTextView() {
		return paymentDeliveryPlaceTextView;
	}

	public void setPaymentDeliveryPlaceTextView(TextView paymentDeliveryPlaceTextView) {
		this.paymentDeliveryPlaceTextView = paymentDeliveryPlaceTextView;
	}

	public EditText getPaymentDeliveryPlaceEditText() {
		return paymentDeliveryPlaceEditText;
	}

	public void setPaymentDeliveryPlaceEditText(EditText paymentDeliveryPlaceEditText) {
		this.paymentDeliveryPlaceEditText = paymentDeliveryPlaceEditText;
	}

	public Button getPaymentDeliveryPlaceButton() {
		return paymentDeliveryPlaceButton;
	}

	/**
	 * onClick matches this button by reference, so a replacement button reaches the delivery place
	 * screen only if it also has this activity as click listener.
	 */
	public void setPaymentDeliveryPlaceButton(Button paymentDeliveryPlaceButton) {
		this.paymentDeliveryPlaceButton = paymentDeliveryPlaceButton;
	}
	/**
	 * The distant location views exist for every company, but onCreate hides them with GONE when
	 * getFirma is not 24.
	 */
	public CheckBox getPaymentDistantLocationChekBox() {
		return paymentDistantLocationChekBox;
	}

	public EditText getPaymentDistantLocationEditText() {
		return paymentDistantLocationEditText;
	}

	public TextView getPaymentDistantLocationTextView() {
		return paymentDistantLocationTextView;
	}

}
