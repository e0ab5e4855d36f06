/*
 * Runs the screen that lists visits as a header table above a body table, with two buttons, an
 * action-bar menu and one reusable popup dialog. onCreate finds the views, registers this activity
 * as click and scroll listener, builds the navigation intents and then creates VisitsListControl.
 * After that, onClick hands button and row clicks to the control, and onResume calls its onResume.
 * scrollChanged keeps the header and body in step when they scroll horizontally. If setup or
 * resume throws, the exception is logged and the user is sent to LoginActivity with the activities
 * above it cleared.
 */
package mpos.mkasa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Listens for clicks on the buttons, the table rows and the dialog OK button, and for scroll
 * events so the two horizontal scroll views stay aligned.
 */
public class VisitsListActivity extends Activity implements OnClickListener, ScrollListener{

	// BROJ DUGMETA
	public static final int NEW_VISIT = 0;
	/**
	 * These values serve both as indexes into visitsListButtons and as the argument passed to
	 * visitsListButtonClicked.
	 */
	public static final int CONFIRMED_VISITS_LIST = 1;

	// BROJ KOLONA U LISTI
	public static final int VISIT_DATA = 0;

	// KONTROLER aktivnosti
	private VisitsListControl visitsListControl;
	
	private GlobalVariable globalVariable;
	private GlobalApplication globalApplication;

	// GLAVNI RASPORED
	private TableLayout visitsListHeaderTableLayout;
	private TableLayout visitsListBodyTableLayout;

	private  ListHorizontalScrollView headerScrollView;
	private  ListHorizontalScrollView tableScrollView;
	private  ListScrollView verticalScrollView;
	
	/**
	 * Filled in onCreate by setButton(i) for i = 0 and 1. A slot with no matching case in
	 * setButton stays null.
	 */
	private Button[] visitsListButtons = new Button[2];
	
	private Dialog dialog;
	private TextView dialogView;
	private Button okMessageButton;

	/**
	 * Screen density in dpi, read in onCreate before createPopupDialog, which sizes the OK button
	 * from it; while it is still 0 the button would get zero height and width.
	 */
	private int dip = 0;
	
    // Intent objekti
	private Intent loginIntent;
	private Intent listsIntent;
	private Intent paymentIntent;
	private Intent syncIntent;
	private Intent saleIntent;
	private Intent visitsIntent;
	private Intent pollsIntent;
	private Intent reportsListIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try{
			// The window feature has to be requested before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);

			setContentView(R.layout.visits_list);
			
			globalApplication = (GlobalApplication) getApplication();
			globalVariable = globalApplication.getGlobalVariable();

			// If either is null, no views, intents or control are set up. onResume then redirects
			// to login instead of touching them.
			if (globalApplication != null && globalVariable != null){

				globalApplication.setCurentActivity(this);

				// Glavni TableLayout za selektovanje
				visitsListBodyTableLayout = (TableLayout) findViewById(R.id.visitsListBodyTable);
				visitsListHeaderTableLayout = (TableLayout) findViewById(R.id.visitsListHeaderTable);

				// ScrollView za horizontalan scrolovanje
				headerScrollView = (ListHorizontalScrollView) findViewById(R.id.visitsListHeaderScrollView);
				tableScrollView = (ListHorizontalScrollView) findViewById(R.id.visitsListBodyScrollView);

				// ScrollView za vertikalan scrolovanje tabele
				verticalScrollView = (ListScrollView) findViewById(R.id.visitsListBodyVerticalScrollView);

				// Dugmad
				for (int i = 0; i < visitsListButtons.length; i++)
					visitsListButtons[i] = setButton(i);

				// scrollChanged only reacts to the two horizontal views, so events from this
				// vertical view change nothing there.
				verticalScrollView.setScrollViewListener(this);

				// onClick forwards only TableRow views to the control, so a click that lands on
				// the table itself is ignored.
				visitsListBodyTableLayout.setOnClickListener(this);

				loginIntent = new Intent(this, LoginActivity.class);
				listsIntent = new Intent(this, ListsActivity.class);
				paymentIntent = new Intent(this, PaymentActivity.class);
				syncIntent = new Intent(this, SyncActivity.class);
				saleIntent = new Intent(this, SaleActivity.class);
				visitsIntent = new Intent(this, VisitsActivity.class);
				pollsIntent = new Intent(this, PollsActivity.class);
				reportsListIntent = new Intent(this, ReportsListActivity.class);
				
				headerScrollView.addScrollListener(this);
				tableScrollView.addScrollListener(this);

				dip = this.getResources().getDisplayMetrics().densityDpi;

				// Created only after the views, buttons and dip are set, because the control
				// receives this activity, and the getters below expose them.
				visitsListControl = new VisitsListControl(this, globalApplication.getGlobalVariable());

				createPopupDialog();						

			}

		}
		catch(Exception e){
			// redirect logs the exception and returns to login, so a failed setup never leaves a
			// half-built screen in use.
			redirect("VisitsListActivity.onCreate [1]", e);
		}
	}

	protected void onResume(){
		try{
			super.onResume();
	
			// These fields are still null if onCreate skipped setup or threw before assigning
			// them.
			if (globalApplication != null && globalVariable != null){
	
				globalApplication.setCurentActivity(this);
				
				visitsListControl.onResume();
				globalApplication.checkGPS();
			}
			else{
				Intent loginActivityIntent = new Intent(VisitsListActivity.this, LoginActivity.class);
				loginActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				VisitsListActivity.this.startActivity(loginActivityIntent);				
			}
		}
		catch(Exception e){
			redirect("VisitsListActivity.onResume [1]", e);
		}
	}
	
	public void onClick(View v) {

		// All clicks, the dialog OK button included, are ignored unless checkGPS() returns true.
		// Buttons are matched first and return early, then the OK button, then any TableRow.
		if(globalApplication.checkGPS())
		{
			for(int i=0; i<visitsListButtons.length; i++)
				if(v == visitsListButtons[i]){
					visitsListControl.visitsListButtonClicked(i);
					return;
				}
			if (v == okMessageButton)
				visitsListControl.popupOkButtonClicked();
			else if (v instanceof TableRow){
				visitsListControl.tableRowClicked(v);
			}
		}

	}

// ACTION BAR	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.main_menu, menu);
			
			MenuItem loginItem = menu.findItem(R.id.login);
			MenuItem listsItem = menu.findItem(R.id.lists);
			MenuItem saleItem = menu.findItem(R.id.sale);
			MenuItem paymentItem = menu.findItem(R.id.payment);
			MenuItem syncItem = menu.findItem(R.id.sync);
			MenuItem visitsItem = menu.findItem(R.id.visits);
			MenuItem pollsItem = menu.findItem(R.id.polls);
			MenuItem setupItem = menu.findItem(R.id.setup);
			MenuItem reportsListItem = menu.findItem(R.id.reports_list);
			
			// Chooses the _w_ icon set for a dark menu background and _b_ otherwise. The visits
			// icon uses its own variant in both sets.
			if(globalVariable.isMenuDarkBackground()){
				loginItem.setIcon(R.drawable.odjava_w_a);
				listsItem.setIcon(R.drawable.liste_w_a);
				saleItem.setIcon(R.drawable.racun_w_a);
				paymentItem.setIcon(R.drawable.potvrda_w_a);
				syncItem.setIcon(R.drawable.prenos_w_a);
				visitsItem.setIcon(R.drawable.posjete_w_d);
				pollsItem.setIcon(R.drawable.ankete_w_a);
				setupItem.setIcon(R.drawable.setup_w_a);
				reportsListItem.setIcon(R.drawable.liste_w_a);
			}
			else{
				loginItem.setIcon(R.drawable.odjava_b_a);
				listsItem.setIcon(R.drawable.liste_b_a);
				saleItem.setIcon(R.drawable.racun_b_a);
				paymentItem.setIcon(R.drawable.potvrda_b_a);
				syncItem.setIcon(R.drawable.prenos_b_a);
				visitsItem.setIcon(R.drawable.posjete_b_d);
				pollsItem.setIcon(R.drawable.ankete_b_a);
				setupItem.setIcon(R.drawable.setup_b_a);
				reportsListItem.setIcon(R.drawable.liste_b_a);
			}

			// The visits item is always disabled on this screen. When visits are turned off it is
			// also hidden below, and setup is always hidden.
			visitsItem.setEnabled(false);
			setupItem.setVisible(false);
			
			if(!globalVariable.isPollsEnabled()){
				pollsItem.setEnabled(false);
				pollsItem.setVisible(false);
			}
			
			if(!globalVariable.isVisitsEnabled()){
				visitsItem.setEnabled(false);
				visitsItem.setVisible(false);	
			}
			
			if(!globalVariable.isReportsEnabled()){
				reportsListItem.setEnabled(false);
				reportsListItem.setVisible(false);
			}
			
		} catch(Exception e){
			// After an exception the menu may be only partly configured, but it still returns
			// true, so the menu is shown.
			globalVariable.logException("VisitsListActivity.onCreateOptionsMenu() [1]", e);
			this.showPopUpMessage(getResources().getString(R.string.error),"VisitsListActivity.onCreateOptionsMenu() [1]: \n" + e.getMessage());
		}

        return true;
    }


    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Every item, unknown ids included, returns true as handled. Each case reuses an intent
        // built in onCreate, and addFlags ORs in the flag, so repeated taps do not pile up
        // different flags.
        switch (item.getItemId()) 
        {
		    case R.id.login: {
		    	// CLEAR_TOP brings back an existing LoginActivity and finishes the activities
		    	// above it.
		    	loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	     		
		    	VisitsListActivity.this.startActivity(loginIntent);
		        break;
		    }
		    case R.id.sync: {
		    	// Sync starts only when getRacun()'s display article list is empty. Payment below
		    	// needs the opposite, at least one entry.
		    	if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() == 0){
		    		syncIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    		VisitsListActivity.this.startActivity(syncIntent);
		    	}
		        break;
		    }
		    case R.id.payment: {
		    	if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() > 0){
		    		paymentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    		VisitsListActivity.this.startActivity(paymentIntent);
			    }
		        break;
		    }
		    case R.id.sale: {
		    	saleIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);  
		    	VisitsListActivity.this.startActivity(saleIntent);
		        break;
		    }
		    case R.id.lists: {
		    	listsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    	VisitsListActivity.this.startActivity(listsIntent);
		        break;
		    }
		    case R.id.polls: {
		    	pollsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    	VisitsListActivity.this.startActivity(pollsIntent);
		        break;
		    }
		    case R.id.reports_list: {
		    	// Sets the LEVEL extra to 1 on each call, replacing any earlier value on this
		    	// reused intent.
		    	reportsListIntent.putExtra("LEVEL", 1);
		    	reportsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    	VisitsListActivity.this.startActivity(reportsListIntent);
		        break;
		    }
		    default:
		        break;
	    }
	
        return true;
    }
// KRAJ ACTION BAR-a
    
    @Override
	public void scrollChanged(View view, int x, int y ,int oldx, int oldy){
    	try{
			// Copies the x of the view that scrolled onto the other one and keeps that view's own
			// y. For example, moving the header to x = 120 moves the body to x = 120. The echoed
			// event carries the same x, so it does not move the first view again.
			if(view == headerScrollView)
				tableScrollView.scrollTo(x, tableScrollView.getScrollY());
			else if(view == tableScrollView)
				headerScrollView.scrollTo(x, headerScrollView.getScrollY());
    	} catch(Exception e){
			globalVariable.logException("VisitsListActivity.scrollChanged() [1]", e);
			this.showPopUpMessage(getResources().getString(R.string.error),"VisitsListActivity.scrollChanged() [1]: \n" + e.getMessage());			
    	}
	}

	/**
	 * Returns the button for index i after disabling it and registering this activity as its
	 * listener. It returns null for an index with no case, or when the lookup throws.
	 */
	private Button setButton(int i){

		Button buttons = null;
		
		try{
			switch(i)
			{
				case NEW_VISIT:{
					buttons = (Button) findViewById(R.id.newVisitButton);
					buttons.setEnabled(false);
					buttons.setOnClickListener(this);
					break;
				}
				case CONFIRMED_VISITS_LIST:{
					buttons = (Button) findViewById(R.id.confirmedVisitsButton);
					buttons.setEnabled(false);
					buttons.setOnClickListener(this);
					break;
				}
			}
		} catch(Exception e){
			globalVariable.logException("VisitsListActivity.setButton() [1]", e);
			this.showPopUpMessage(getResources().getString(R.string.error),"VisitsListActivity.setButton() [1]: \n" + e.getMessage());			
		}
		
		return buttons;
	}
	
	/**
	 * Builds the dialog once: a text view above a centred OK button. Back and touches outside the
	 * dialog cancel it. The OK click goes through onClick, so it reaches popupOkButtonClicked only
	 * when GPS passes.
	 */
	private void createPopupDialog(){
		
		try{
			dialog = new Dialog(this);
			dialogView = new TextView(this);
			LinearLayout messageTextViewLinearLayout = new LinearLayout(this);
			messageTextViewLinearLayout.setOrientation(LinearLayout.VERTICAL);
			messageTextViewLinearLayout.setPadding(10, 10, 10, 3);
			messageTextViewLinearLayout.addView(dialogView);

			dialog.setCancelable(true);
			
			LinearLayout okMessageButtonLinearLayout = new LinearLayout(this);
			okMessageButtonLinearLayout.setGravity(Gravity.CENTER);
			okMessageButton = new Button(this);
			okMessageButton.setBackgroundResource(R.drawable.list_btn_inac);
			// Sizes the button from the density. At 240 dpi it is (int)(0.24*240) = 57 px high and
			// (int)(0.52*240) = 124 px wide.
			okMessageButton.setHeight(((int)(0.24*(double)dip)));
			okMessageButton.setWidth(((int)(0.52*(double)dip)));
			okMessageButton.setText(getResources().getString(R.string.ok));
			okMessageButton.setOnClickListener(this);
			okMessageButtonLinearLayout.setPadding(10, 3, 10, 10);
			okMessageButtonLinearLayout.addView(okMessageButton);

			messageTextViewLinearLayout.addView(okMessageButtonLinearLayout);

			dialog.addContentView(messageTextViewLinearLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			dialog.setCanceledOnTouchOutside(true);
		} catch(Exception e){
			globalVariable.logException("VisitsListActivity.createPopupDialog() [1]", e);
			this.showPopUpMessage(getResources().getString(R.string.error),"VisitsListActivity.createPopupDialog() [1]: \n" + e.getMessage());			
		}
	}

	/**
	 * Reuses the single dialog and replaces its title and text. If createPopupDialog failed, the
	 * resulting exception is only logged.
	 */
	protected void showPopUpMessage(String title, String text){

		try{
			dialog.setTitle(title);
			dialogView.setText(text);
			dialog.show();
		} catch(Exception e){
			globalVariable.logException("VisitsListActivity.showPopUpMessage() [1]", e);			
		}

	}

    /**
     * Any failure while logging is swallowed, so the jump to LoginActivity always runs.
     */
    private void redirect(String message, Exception ex){

    	try{
    		if(globalVariable != null)
    			globalVariable.logException(message, ex);
    	} catch(Exception e){
    	}
		
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent); 		
    }
    
	// GETTERI i SETTERI-------------------------------------
	public Dialog getDialog() {
		return dialog;
	}


	public int getDip() {
		return dip;
	}

	public GlobalApplication getGlobalApplication() {
		return globalApplication;
	}	

	public TableLayout getvisitsListBodyTableLayout() {
		return visitsListBodyTableLayout;
	}

	public TableLayout getvisitsListHeaderTableLayout() {
		return visitsListHeaderTableLayout;
	}

	public Button[] getvisitsListButtons() {
		return visitsListButtons;
	}

	/**
	 * visitsIntent is never started in this class; it is only exposed here.
	 */
	public Intent getVisitsIntent() {
		return visitsIntent;
	}
		
}
