/*
 * Shows one report: a title line and a WebView that loads a URL passed in the launching Intent,
 * along with the shared app menu and an error popup. onCreate builds the views, the navigation
 * Intents and a ReportControl. onResume resets the title and hands off to ReportControl, which
 * reads the URL and REPORT_NAME extras, appends the name to the title and loads the page.
 * ReportControl reaches the views and the popup through the getters. Failures in the lifecycle
 * methods send the user to login through redirect; other failures are logged and shown in the
 * popup, whose OK button is routed back to ReportControl.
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ReportActivity extends Activity implements View.OnClickListener {
	
	//keys for Intent parameters
	public static final String URL = "URL";
	/**
	 * Extra keys read by ReportControl.loadReport; each one is removed from the Intent once read,
	 * so a value is consumed by the first resume that sees it.
	 */
	public static final String REPORT_NAME = "REPORT_NAME";
	
	/**
	 * Both come from the Application object; when either is null, onCreate skips all setup and the
	 * screen ends up at login.
	 */
	private GlobalApplication globalApplication;
	private GlobalVariable globalVariable;
	
	/**
	 * Created in onCreate only when both globals exist; onResume delegates loading to it.
	 */
	private ReportControl reportControl;
	private TextView reportNameTextView;
	private WebView reportWebView;
	
	/**
	 * Built once in onCreate and reused by onOptionsItemSelected, which adds its flag to the same
	 * Intent on every selection.
	 */
	private Intent loginIntent;
	private Intent listsIntent;
	private Intent paymentIntent;
	private Intent saleIntent;
	private Intent syncIntent;
	private Intent visitsListIntent;
	private Intent pollsIntent;
	private Intent reportsListIntent;
	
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
	        setContentView(R.layout.report);
	        
	        globalApplication = (GlobalApplication) getApplication();
	        globalVariable = globalApplication.getGlobalVariable();
	        
	        // Views, Intents and the popup are set up only when both globals exist; otherwise
	        // these fields stay null and onResume falls into its catch, which redirects to login.
	        if(globalApplication != null && globalVariable != null){
	        	globalApplication.setCurentActivity(this);
	        	reportControl = new ReportControl(this, globalApplication.getGlobalVariable());
	        	reportWebView = (WebView)findViewById(R.id.reportWebView);
	        	reportNameTextView = (TextView)findViewById(R.id.reportNameTextView);
	        	
	        	listsIntent = new Intent(this, ListsActivity.class);
	        	loginIntent = new Intent(this, LoginActivity.class);
	        	paymentIntent = new Intent(this, PaymentActivity.class);
	    		saleIntent = new Intent(this, SaleActivity.class);
	    		syncIntent = new Intent(this, SyncActivity.class);
	    		visitsListIntent = new Intent(this, VisitsListActivity.class);
	    		pollsIntent = new Intent(this, PollsActivity.class);
	    		reportsListIntent = new Intent(this, ReportsListActivity.class);
	    		
		    	// Raw densityDpi, not a dp value; createPopupDialog sizes the OK button from it,
		    	// so it has to be set before that call.
		    	dip = getResources().getDisplayMetrics().densityDpi;
		    	createPopupDialog();
	        }
        }
        catch (Exception e) {
			// Any setup failure is logged where possible and the user is sent to login.
			redirect("ReportActivity.onCreate [1]", e);
		}
    }
    
    @Override
    protected void onResume() {
    	try{
    		super.onResume();
    		
    		// Puts the plain report caption back on every resume; ReportControl.loadReport then
    		// appends " - name" only when it knows a non-empty name.
    		reportNameTextView.setText(R.string.report_main);
    		
    		if(globalApplication != null && globalVariable != null){
		        // ReportControl may reset its state and reload the page here, before this activity
		        // re-registers itself as current.
		        reportControl.onResume();
		        globalApplication.checkGPS();
		        globalApplication.setCurentActivity(this);
    		}
    		else{
    			// Without the globals nothing can be shown, so login is started; CLEAR_TOP closes
    			// the activities above an existing login instance.
    			Intent mainIntent = new Intent(this, LoginActivity.class);
    			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
    		}
    	}
    	catch (Exception e) {
			redirect("ReportActivity.onResume [1]", e);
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
	        // The icon set follows the menu background flag; in both sets the reports item reuses
	        // the lists item's drawable.
	        if(globalVariable.isMenuDarkBackground()){		        
		        
		        login.setIcon(R.drawable.odjava_w_a);
		        lists.setIcon(R.drawable.liste_w_a);
		        sale.setIcon(R.drawable.racun_w_a);
		        payment.setIcon(R.drawable.potvrda_w_a);
		        sync.setIcon(R.drawable.prenos_w_a);
		        visits.setIcon(R.drawable.posjete_w_a);
		        polls.setIcon(R.drawable.ankete_w_a);
		        setup.setIcon(R.drawable.setup_w_a);
		        reports.setIcon(R.drawable.liste_w_a);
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
		        reports.setIcon(R.drawable.liste_b_a);
	        }    
	        //disable setup item
	        setup.setEnabled(false);
	        setup.setVisible(false);
	        
	        // Polls, visits and reports are each hidden and disabled when their feature flag is
	        // off; the other items, except setup, stay available.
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
    		globalVariable.logException("ReportActivity.onCreateOptionsMenu() [1]", e);
			//showPopUp
			showPopUpMessage(getResources().getString(R.string.error), "ReportActivity.onCreateOptionsMenu() [1]: \n"+e.getMessage());
		}
        // Returns true even after a failure, so the menu still appears with whatever setup
        // completed before the exception.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	try{
	        // Each branch that navigates calls finish before startActivity, so the report is not
	        // left in the back stack; REORDER_TO_FRONT brings an existing instance of the target
	        // forward instead of creating a new one.
	        switch (item.getItemId()) {
	            case R.id.lists:
	            	listsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            	finish();
					startActivity(listsIntent);
	                break;
	            case R.id.login:
	            	// Login uses CLEAR_TOP so every activity above an existing login instance is
	            	// closed.
	            	loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	finish();
					startActivity(loginIntent);
	                break; 
	            case R.id.payment:
	            	// Payment opens only when the list from getRacun().getListaDisplayArtikala()
	            	// has at least one entry; with size 0 the selection does nothing.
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
	            case R.id.reports_list:
	            	reportsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            	finish();
					startActivity(reportsListIntent);
	                break;
	            case R.id.sale:
	            	saleIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            	finish();
					startActivity(saleIntent);
	                break;
	            case R.id.sync:
		            // Sync opens only when that same list is empty: size 0 opens it, size 3 leaves
		            // the user on this screen.
		            if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() == 0){
		            	syncIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		            	finish();
						startActivity(syncIntent);
		            }
	                break;
	            case R.id.visits:
	            	// Visits uses the same empty-list rule as sync.
	            	if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() == 0) {
	            		visitsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            		finish();
		            	startActivity(visitsListIntent);
	            	}
	                break;
	        }
        }
    	catch (Exception e) {
    		globalVariable.logException("ReportActivity.onOptionsItemSelected() [1]", e);
			//showPopUp
			showPopUpMessage(getResources().getString(R.string.error), "ReportActivity.onOptionsItemSelected() [1]: \n"+e.getMessage());
		}
        // Every item counts as handled, including those skipped by the size checks above.
        return true;
    }
    
    @Override
	public void onClick(View view) {
		try{
			// The popup OK button is the only view that gets this listener in this class;
			// ReportControl closes the dialog.
			if(view == okMessageButton){
	        	reportControl.popupOkButtonClicked();
	        }
		}
		catch (Exception e) {
			globalVariable.logException("ReportActivity.onClick() [1]", e);
			//showPopUp
			showPopUpMessage(getResources().getString(R.string.error), "ReportActivity.onClick() [1]: \n"+e.getMessage());
		}
	}
    
    /*~~~ CLASS HELPERS ~~~*/
    
    private void createPopupDialog(){
		try{
			// Builds one reusable dialog: a vertical layout with the message TextView on top and a
			// centred OK button below. showPopUpMessage only changes the title and text.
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
	        // The button scales with densityDpi: at 240 dpi the height is (int)(0.24*240) = 57 px
	        // and the width (int)(0.52*240) = 124 px.
	        okMessageButton.setHeight((int) (0.24 * dip));
	        okMessageButton.setWidth((int) (0.52 * dip));
	        okMessageButton.setText(getResources().getString(R.string.ok));
	        okMessageButton.setOnClickListener(this);
	        okLayout.setPadding(10, 3, 10, 10);
	        okLayout.addView(okMessageButton);
	        layout.addView(okLayout);
	        dialog.addContentView(layout, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
	        // Together with setCancelable, this lets the user dismiss the popup with back or an
	        // outside touch instead of the button.
	        dialog.setCanceledOnTouchOutside(true);
		}
		catch (Exception e) {
			globalVariable.logException("ListsActivity.createPopupDialog() [1]", e);
			//showPopUp
			showPopUpMessage(getResources().getString(R.string.error), "ListsActivity.createPopupDialog() [1]: \n"+e.getMessage());
		}
	}
    
    /**
     * Logging has its own try with an empty catch, so a failing logger cannot stop the jump to
     * login below.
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
     * Depends on createPopupDialog having built the dialog; failures here are only logged, so this
     * method never calls itself again.
     */
    protected void showPopUpMessage(String title, String message){
		try{
			dialog.setTitle(title);
			dialogView.setText(message);
			dialog.show();
		}
    	catch (Exception e) {
    		globalVariable.logException("ReportActivity.showPopUpMessage() [1]", e);
		}
	}
    
    /*~~~ CLASS GETTERS ~~~*/
    
    public Dialog getDialog(){
		// Read by ReportControl.popupOkButtonClicked to cancel the popup.
		return dialog;
	}
    
    public WebView getReportWebView(){
		// ReportControl sets the client and settings on this WebView and then loads the URL.
		return reportWebView;
	}
    
    public TextView getReportNameTextView(){
		// ReportControl writes the caption plus the report name here.
		return reportNameTextView;
	}
}
