/*
 * Runs the reports list screen. It holds a layout, a list of Buttons and an Intent for
 * ReportActivity, which ReportsListControl reaches through the getters. onCreate looks up the
 * globals, the layout and the navigation Intents, then creates the control. onResume delegates to
 * the control. onClick routes the popup OK and every other Button that uses this listener to the
 * control. The menu, popup and login redirect behave as in ReportActivity, except that the reports
 * item is disabled here because this is the reports screen.
 */
package mpos.mkasa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

public class ReportsListActivity extends Activity implements View.OnClickListener {
	
	//keys for Intent parameters
	public static final String ARTICLE = "ARTICLE";
	/**
	 * Public constants for other classes: Intent extra keys, levels numbered from OPERATER_LEVEL =
	 * 1 up to ARTICLE_LEVEL = 5, and parameter codes.
	 */
	public static final String BRAND = "BRAND";
	public static final String CUSTOMER = "CUSTOMER";
	public static final String LEVEL = "LEVEL";
	public static final String PRODUCT_GROUP = "PRODUCT_GROUP";
	public static final int OPERATER_LEVEL = 1;
	public static final int CUSTOMER_LEVEL = 2;
	public static final int BRAND_LEVEL = 3;
	public static final int PRODUCT_GROUP_LEVEL = 4;
	public static final int ARTICLE_LEVEL = 5;
	public static final String ARTICLE_PARAM_CODE = "ART";
	public static final String BRAND_PARAM_CODE = "BREND";
	public static final String CUSTOMER_PARAM_CODE = "KUP";
	public static final String OPERATER_PARAM_CODE = "KOM";
	public static final String ORGANIZATION_PARAM_CODE = "ORG";
	public static final String PRODUCT_PARAM_CODE = "ROBGR";
	
	/**
	 * Both come from the Application object; when either is null, onCreate skips all setup,
	 * including creating the control.
	 */
	private GlobalApplication globalApplication;
	private GlobalVariable globalVariable;
	
	/**
	 * Created after the layout, dip and all Intents are assigned, so whatever it reads through the
	 * getters is already in place.
	 */
	private ReportsListControl reportsListControl;
	private LinearLayout reportsListLinearLayout;
	private Intent listsIntent;
	private Intent loginIntent;
	private Intent paymentIntent;
	private Intent saleIntent;
	private Intent syncIntent;
	private Intent visitsListIntent;
	private Intent pollsIntent;
	private Intent reportIntent;
	/**
	 * Initialised at construction, so getReportsButtonList never returns null; this class never
	 * adds to it itself.
	 */
	private LinkedList<Button> reportsButtonList = new LinkedList<Button>();
	
	//used for popup dialog
	private Dialog dialog;
	private TextView dialogView;
	private Button okMessageButton;
	
	//used for dialog button size
	private int dip = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		try{
	    	// Must run before setContentView, because Android rejects window features once content
	    	// has been added.
	    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.reports_list);
	        
	        globalApplication = (GlobalApplication) getApplication();
	        globalVariable = globalApplication.getGlobalVariable();
	        
	        if(globalApplication != null && globalVariable != null){
	        	globalApplication.setCurentActivity(this);
	        	
	        	listsIntent = new Intent(this, ListsActivity.class);
	        	loginIntent = new Intent(this, LoginActivity.class);
	        	paymentIntent = new Intent(this, PaymentActivity.class);
	    		saleIntent = new Intent(this, SaleActivity.class);
	    		syncIntent = new Intent(this, SyncActivity.class);
	    		visitsListIntent = new Intent(this, VisitsListActivity.class);
	    		pollsIntent = new Intent(this, PollsActivity.class);
	    		reportIntent = new Intent(this, ReportActivity.class);
	    		reportsListLinearLayout = (LinearLayout) findViewById(R.id.reportsListLinearLayout);
	    		// Raw densityDpi; createPopupDialog sizes the OK button from it, so it must be set
	    		// before that call.
	    		dip = getResources().getDisplayMetrics().densityDpi;
	    		
	    		reportsListControl = new ReportsListControl(this, globalApplication.getGlobalVariable());
	    		
	        	createPopupDialog();
	        }
		}
		catch (Exception e) {
			// Any setup failure is logged where possible and the user is sent to login.
			redirect("ReportsListActivity.onCreate [1]", e);
		}
        
    }
	
	@Override
    protected void onResume() {
		try{
			super.onResume();
			if(globalApplication != null && globalVariable != null){
				// The control runs before this activity re-registers itself as current.
				reportsListControl.onResume();
				globalApplication.checkGPS();
				globalApplication.setCurentActivity(this);
			}
			else{
				// Without the globals nothing can be shown, so login is started, with CLEAR_TOP
				// closing the activities above it.
				Intent mainIntent = new Intent(this, LoginActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(mainIntent);
			}
		}
		catch (Exception e) {
			redirect("ReportsListActivity.onResume [1]", e);
		}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	try{
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.main_menu, menu);
	        //change icon
	        MenuItem login = menu.findItem(R.id.login);
	        MenuItem lists = menu.findItem(R.id.lists);
	        MenuItem sale = menu.findItem(R.id.sale);
	        MenuItem payment = menu.findItem(R.id.payment);
	        MenuItem sync = menu.findItem(R.id.sync);
	        MenuItem visits = menu.findItem(R.id.visits);
	        MenuItem polls = menu.findItem(R.id.polls);
	        MenuItem setup = menu.findItem(R.id.setup);
	        MenuItem reports = menu.findItem(R.id.reports_list);
	        // The reports item gets a different drawable from the one ReportActivity uses,
	        // matching its disabled state on this screen.
	        if(globalVariable.isMenuDarkBackground()){		        
		        
		        login.setIcon(R.drawable.odjava_w_a);
		        lists.setIcon(R.drawable.liste_w_a);
		        sale.setIcon(R.drawable.racun_w_a);
		        payment.setIcon(R.drawable.potvrda_w_a);
		        sync.setIcon(R.drawable.prenos_w_a);
		        visits.setIcon(R.drawable.posjete_w_a);
		        polls.setIcon(R.drawable.ankete_w_a);
		        setup.setIcon(R.drawable.setup_w_a);
		        reports.setIcon(R.drawable.liste_w_d);
	        }
	        else{
		        login.setIcon(R.drawable.odjava_b_a);
		        lists.setIcon(R.drawable.liste_b_a);
		        sale.setIcon(R.drawable.racun_b_a);
		        payment.setIcon(R.drawable.potvrda_b_a);
		        sync.setIcon(R.drawable.prenos_b_a);
		        visits.setIcon(R.drawable.posjete_b_a);
		        polls.setIcon(R.drawable.ankete_b_a);
		        setup.setIcon(R.drawable.setup_b_a);
		        reports.setIcon(R.drawable.liste_b_d);
	        }  
	        //disable current reports list item
	        reports.setEnabled(false);
	        //disable setup item
	        setup.setEnabled(false);
	        setup.setVisible(false);
	        
	        // Polls, visits and reports are hidden and disabled when their feature flag is off;
	        // reports stays disabled either way here.
	        if(!globalVariable.isPollsEnabled())
	        {
	        	polls.setEnabled(false);
		        polls.setVisible(false);
	        }
	        if(!globalVariable.isVisitsEnabled())
	        {
	        	visits.setEnabled(false);
		        visits.setVisible(false);
	        }
	        if(!globalVariable.isReportsEnabled())
	        {
	        	reports.setEnabled(false);
		        reports.setVisible(false);
	        }
    	}
    	catch (Exception e) {
    		globalVariable.logException("ReportsListActivity.onCreateOptionsMenu() [1]", e);
			//showPopUp
			showPopUpMessage(getResources().getString(R.string.error), "ReportsListActivity.onCreateOptionsMenu() [1]: \n"+e.getMessage());
		}
        // Returns true even after a failure, so the menu still appears with whatever setup
        // completed.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	try{
	        // No branch handles the reports item, which is disabled on this screen. Each other
	        // branch calls finish before starting its target, so this screen leaves the back
	        // stack.
	        switch (item.getItemId()) {
	            case R.id.lists:
	            	listsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            	finish();
					startActivity(listsIntent);
	                break;
	            case R.id.login:
	            	// CLEAR_TOP closes every activity above an existing login instance.
	            	loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	finish();
					startActivity(loginIntent);
	                break; 
	            case R.id.payment:
	            	// Payment opens only when the list from getRacun().getListaDisplayArtikala()
	            	// has at least one entry.
	            	if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() > 0) {
	            		paymentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            		finish();
		            	startActivity(paymentIntent);
	            	}
	                break;
	            case R.id.polls:
	            	pollsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            	finish();
					startActivity(pollsIntent);
	                break;
	            case R.id.sale:
	            	saleIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            	finish();
					startActivity(saleIntent);
	                break;
	            case R.id.sync:
		            // Sync and visits open only when that list is empty, e.g. size 0 opens them
		            // and size 2 stays here.
		            if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() == 0){
		            	syncIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		            	finish();
						startActivity(syncIntent);
		            }
	                break;
	            case R.id.visits:
	            	if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() == 0) {
	            		visitsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            		finish();
		            	startActivity(visitsListIntent);
	            	}
	                break;
	        }
        }
    	catch (Exception e) {
    		globalVariable.logException("ReportsListActivity.onOptionsItemSelected() [1]", e);
			//showPopUp
			showPopUpMessage(getResources().getString(R.string.error), "ReportsListActivity.onOptionsItemSelected() [1]: \n"+e.getMessage());
		}
        // Every item counts as handled, including the reports item and any selection skipped by
        // the size checks.
        return true;
    }

	@Override
	public void onClick(View view) {
		try{
	        // The OK check must come first, because okMessageButton is itself a Button and would
	        // otherwise reach the list handler.
	        if(view == okMessageButton){
	        	reportsListControl.popupOkButtonClicked();
	        }
	        else if(view instanceof Button){
	        	// Any other Button that has this activity as its listener counts as a report list
	        	// entry.
	        	reportsListControl.reportsListButtonClicked(view);
	        }
        }
		catch (Exception e) {
			globalVariable.logException("ReportsListActivity.onClick() [1]", e);
			//showPopUp
			showPopUpMessage(getResources().getString(R.string.error), "ReportsListActivity.onClick() [1]: \n"+e.getMessage());
		}
	}
	
	/*~~~ CLASS HELPERS ~~~*/
	
	private void createPopupDialog(){
		try{
			// Builds one reusable dialog: the message TextView on top and a centred OK button
			// below; showPopUpMessage only changes the title and text.
			dialog = new Dialog(this);
			dialogView = new TextView(this);
	        LinearLayout layout = new LinearLayout(this);
	        layout.setOrientation(LinearLayout.VERTICAL);
	        layout.setPadding(10, 10, 10, 3);
	        layout.addView(dialogView);
	        dialog.setCancelable(true);
	        LinearLayout okLayout = new LinearLayout(this);
	        okLayout.setGravity(android.view.Gravity.CENTER);
	        okMessageButton = new Button(this);
	        okMessageButton.setBackgroundResource(R.drawable.list_btn_inac);
	        // At 160 dpi the button is (int)(0.24*160) = 38 px high and (int)(0.52*160) = 83 px
	        // wide.
	        okMessageButton.setHeight((int) (0.24 * dip));
	        okMessageButton.setWidth((int) (0.52 * dip));
	        okMessageButton.setText(getResources().getString(R.string.ok));
	        okMessageButton.setOnClickListener(this);
	        okLayout.setPadding(10, 3, 10, 10);
	        okLayout.addView(okMessageButton);
	        layout.addView(okLayout);
	        dialog.addContentView(layout, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
	        // Lets the user dismiss the popup with back or an outside touch as well as with OK.
	        dialog.setCanceledOnTouchOutside(true);
		}
		catch (Exception e) {
			globalVariable.logException("ListsActivity.createPopupDialog() [1]", e);
			//showPopUp
			showPopUpMessage(getResources().getString(R.string.error), "ListsActivity.createPopupDialog() [1]: \n"+e.getMessage());
		}
	}
	
	/**
	 * Logging is wrapped so that a failing logger cannot stop the jump to login.
	 */
	private void redirect(String method, Exception e){
		try{
			if(globalVariable != null){
				globalVariable.logException(method, e);
			}
		}
		catch(Exception ex){}
		Intent mainIntent = new Intent(this, LoginActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
	}
	
	/**
	 * Depends on createPopupDialog having run; failures are only logged, so this method never
	 * calls itself again.
	 */
	protected void showPopUpMessage(String title, String message){
		try{
			dialog.setTitle(title);
			dialogView.setText(message);
			dialog.show();
		}
    	catch (Exception e) {
    		globalVariable.logException("ReportsListActivity.showPopUpMessage() [1]", e);
		}
	}
	
	/*~~~ CLASS GETTERS ~~~*/
	
	public Dialog getDialog(){
		// Read by ReportsListControl.popupOkButtonClicked to cancel the popup.
		return dialog;
	}
	
	public LinearLayout getReportsListLinearLayout(){
		// The container the control works on; it comes from the inflated reports_list layout.
		return reportsListLinearLayout;
	}
	
	public GlobalApplication getGlobalApplication(){
		return globalApplication;
	}
	
	public LinkedList<Button> getReportsButtonList(){
		return reportsButtonList;
	}
	
	public Intent getReportIntent(){
		// Built once in onCreate and pointed at ReportActivity, whose URL and REPORT_NAME extra
		// keys ReportControl reads.
		return reportIntent;
	}
}
