/*
 * Android screen that shows polls in a table with a separate header row and three tab buttons,
 * while PollsControl does the data work and reads the views back through the getters at the end.
 * onCreate binds the views, registers listeners, builds the navigation intents, creates
 * PollsControl and then the shared popup dialog; onResume hands over to PollsControl.onResume or
 * sends the user to login when the application globals are missing. Clicks pass through onClick,
 * which acts only after a GPS check and opens a new poll instead whenever PollsControl reports
 * one. Errors in setup go to the login screen, later ones are logged and shown in the popup.
 */
package mpos.mkasa;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class PollsActivity extends Activity implements OnClickListener, ScrollListener, ViewTreeObserver.OnGlobalLayoutListener
{
	/**
	 * Built once in onCreate and reused for every menu choice; addFlags ORs flags in, so repeating
	 * it on each selection leaves the same flags set.
	 */
	private Intent loginIntent, listIntent, paymentIntent, syncIntent, visitsListIntent, saleIntent, newPollIntent, reportsListIntent;
	/**
	 * Index i matches the list constants: 0 is POLLS_LIST, 1 UNCONFIRMED_POLLS_LIST, 2
	 * CONFIRMED_POLLS_LIST, and onClick passes that index to pollsButtonClicked.
	 */
	private Button okMessageButton, pollsButtons[] = new Button[3];
	private Dialog dialog = null;
	private TextView dialogView, pollsMainTextView;
	private ListHorizontalScrollView headerScrollView, tableScrollView;
	private ListScrollView verticalScrollView;
	private LinearLayout pollButtonsLinearLayout;
	private TableLayout pollsHeaderTableLayout, pollsBodyTableLayout;
	private HorizontalScrollView pollsScrollButtons;
	private ViewTreeObserver viewTreeObserver;
	/**
	 * Screen density in dots per inch from densityDpi, used to size the popup OK button; 0 until
	 * onCreate sets it.
	 */
	private int dip = 0;
	private PollsControl pollsControl;
	private GlobalApplication globalApplication;
	private GlobalVariable globalVariable;
	
	public static final int POLLS_LIST = 0, UNCONFIRMED_POLLS_LIST = 1, CONFIRMED_POLLS_LIST = 2, POLLS_CODE = 0, POLLS_NAME = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			// Window features must be requested before content is set, so this stays ahead of
			// setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.polls);
			globalApplication = (GlobalApplication)getApplication();
			globalVariable = globalApplication.getGlobalVariable();
			
			// When either global is null no view is bound and pollsControl stays null; onResume
			// then redirects to login instead of using them.
			if(globalApplication != null && globalVariable != null)
			{
				globalApplication.setCurentActivity(this);
				pollsMainTextView = (TextView)findViewById(R.id.pollsMainTextView);
				pollsBodyTableLayout = (TableLayout)findViewById(R.id.pollsBodyTable);
				pollsHeaderTableLayout = (TableLayout)findViewById(R.id.pollsHeaderTable);
				headerScrollView = (ListHorizontalScrollView)findViewById(R.id.polls_header_scrollview);
				tableScrollView = (ListHorizontalScrollView)findViewById(R.id.polls_body_scrollview);
				verticalScrollView = (ListScrollView)findViewById(R.id.polls_body_verticalscrollview);
				pollsScrollButtons = (HorizontalScrollView)findViewById(R.id.pollScrollButtons);
				
				for (int i = 0; i < pollsButtons.length; i++) 
					pollsButtons[i] = setButton(i);
				
				pollButtonsLinearLayout = (LinearLayout)findViewById(R.id.pollButtonsLinearLayout);
				viewTreeObserver = pollButtonsLinearLayout.getViewTreeObserver();
				
				// The listener runs once: onGlobalLayout removes itself on the first layout pass,
				// when the button row has real sizes for scrollPollButtons.
				if(viewTreeObserver.isAlive())
					viewTreeObserver.addOnGlobalLayoutListener(this);
				
				verticalScrollView.setScrollViewListener(this);
				pollsBodyTableLayout.setOnClickListener(this);
				loginIntent = new Intent(this, LoginActivity.class);
				loginIntent = new Intent(this, LoginActivity.class);
				listIntent = new Intent(this, ListsActivity.class);
				paymentIntent = new Intent(this, PaymentActivity.class);
				syncIntent = new Intent(this, SyncActivity.class);
				visitsListIntent = new Intent(this, VisitsListActivity.class);
				saleIntent = new Intent(this, SaleActivity.class);
				newPollIntent = new Intent(this, NewPollActivity.class);
				reportsListIntent = new Intent(this, ReportsListActivity.class);
				headerScrollView.addScrollListener(this);
				tableScrollView.addScrollListener(this);
				// Must be read before createPopupDialog, which sizes the OK button from it.
				dip = getResources().getDisplayMetrics().densityDpi;
				pollsControl = new PollsControl(this, globalApplication.getGlobalVariable());
				createPopupDialog();
			}
		}
		catch(Exception e)
		{
			// Any setup failure is logged and the user is sent to login rather than left on a
			// half-built screen.
			redirect("PollsActivity.onCreate [1]", e);
		}
	}

	@Override
    protected void onResume()
    {
		try
		{
			super.onResume();
			
			if(globalApplication != null && globalVariable != null)
			{
				globalApplication.setCurentActivity(this);
				pollsControl.onResume();
				globalApplication.checkGPS();
			}
			else
			{
				Intent intent = new Intent(this, LoginActivity.class);
				// CLEAR_TOP removes activities above an existing login activity in the task so
				// login comes to the front.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		catch(Exception e)
		{
			redirect("PollsActivity.onResume [1]", e);
		}
    }
	
	@Override
	public void onClick(View view)
	{
		// Nothing happens while checkGPS returns false; while checkNewPolls returns true, every
		// click, including tab buttons and the OK button, opens the new poll instead of its own
		// action.
		if(globalApplication.checkGPS())
		{
			if(!pollsControl.checkNewPolls())
			{
				for(int i = 0; i < pollsButtons.length; i++)
				{
					if(view == pollsButtons[i])
					{
						pollsControl.pollsButtonClicked(i);
						return;
					}
				}
				
				// Tab buttons are matched first and return early; otherwise the popup OK button,
				// then any TableRow view, is passed to PollsControl, and other views are ignored.
				if(view == okMessageButton)
					pollsControl.popupOkButtonClicked();
				else if(view instanceof TableRow)
					pollsControl.tableRowClicked(view);
			}
			else
				pollsControl.openNewPoll();
		}
	}
		
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);
		MenuItem loginItem = menu.findItem(R.id.login), listsItem = menu.findItem(R.id.lists), paymentItem = menu.findItem(R.id.payment), 
				syncItem = menu.findItem(R.id.sync), visitsItem = menu.findItem(R.id.visits), pollsItem = menu.findItem(R.id.polls),
				saleItem = menu.findItem(R.id.sale), setupItem = menu.findItem(R.id.setup), reportsItem = menu.findItem(R.id.reports_list);
		// The login entry is relabelled as logout on this screen.
		loginItem.setTitle(R.string.logout_menu_item);
		
		// Picks the _w_ icon set for a dark menu background and the _b_ set otherwise; only the
		// polls icon uses the _d variant.
		if(globalVariable.isMenuDarkBackground())
		{
			loginItem.setIcon(R.drawable.odjava_w_a);
			listsItem.setIcon(R.drawable.liste_w_a);
			saleItem.setIcon(R.drawable.racun_w_a);
			paymentItem.setIcon(R.drawable.potvrda_w_a);
			syncItem.setIcon(R.drawable.prenos_w_a);
			visitsItem.setIcon(R.drawable.posjete_w_a);
			pollsItem.setIcon(R.drawable.ankete_w_d);
			setupItem.setIcon(R.drawable.setup_w_a);
			reportsItem.setIcon(R.drawable.liste_w_a);
		}
		else
		{
			loginItem.setIcon(R.drawable.odjava_b_a);
			listsItem.setIcon(R.drawable.liste_b_a);
			saleItem.setIcon(R.drawable.racun_b_a);
			paymentItem.setIcon(R.drawable.potvrda_b_a);
			syncItem.setIcon(R.drawable.prenos_b_a);
			visitsItem.setIcon(R.drawable.posjete_b_a);
			pollsItem.setIcon(R.drawable.ankete_b_d);
			setupItem.setIcon(R.drawable.setup_b_a);
			reportsItem.setIcon(R.drawable.liste_b_a);
		}
		
		// Setup is always hidden and the polls entry always disabled here; polls, visits and
		// reports entries are also hidden when their feature is off.
		setupItem.setVisible(false);
		pollsItem.setEnabled(false);
		
		if(!globalVariable.isPollsEnabled())
		{
			pollsItem.setEnabled(false);
			pollsItem.setVisible(false);
		}
		
		if(!globalVariable.isVisitsEnabled())
		{
			visitsItem.setEnabled(false);
			visitsItem.setVisible(false);
		}
		
		if(!globalVariable.isReportsEnabled())
		{
			reportsItem.setEnabled(false);
			reportsItem.setVisible(false);
		}

	    return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{	
		try
		{
			switch(item.getItemId())
			{
				case R.id.login:
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(loginIntent);
					break;
					
				case R.id.lists:
					listIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(listIntent);
					break;
					
				// Payment opens only when the display list from getRacun() has items, while sync
				// and visits open only when it is empty; in the opposite case the selection does
				// nothing.
				case R.id.payment:
					if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() > 0)
					{
						paymentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(paymentIntent);
					}
					break;
					
				case R.id.sync:
					if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() == 0)
					{
						syncIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(syncIntent);
					}
					break;
					
				case R.id.visits:
					if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() == 0)
					{
						visitsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(visitsListIntent);
					}
					break;
					
				case R.id.sale:
					saleIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(saleIntent);
					break;
					
				case R.id.reports_list:
					// Passes LEVEL 1 to the reports list; the extra stays on the reused intent for
					// later selections.
					reportsListIntent.putExtra("LEVEL", 1);
					reportsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(reportsListIntent);
					break;
			}
		}
		catch(Exception e)
		{
			// Menu failures are logged and shown in the popup rather than redirecting.
			globalVariable.logException("PollsActivity.onOptionsItemSelected() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "PollsActivity.onOptionsItemSelected() [1]: \n" + e.getMessage());
		}
		
	    return true;
    }
	
	@Override
	public void scrollChanged(View view, int x, int y, int oldx, int oldy) 
	{
		try
		{
			// Keeps header and body columns aligned: a horizontal scroll in one copies its x to
			// the other while the other keeps its own y. Events from any other view are ignored.
			if(view == headerScrollView)
				tableScrollView.scrollTo(x,tableScrollView.getScrollY());
			else if(view == tableScrollView)
				headerScrollView.scrollTo(x,headerScrollView.getScrollY());
		}
		catch(Exception e)
		{
			globalVariable.logException("PollsActivity.scrollChanged() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "PollsActivity.scrollChanged() [1]: \n" + e.getMessage());
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() 
	{
		try
		{
			// removeOnGlobalLayoutListener exists from API 16; older versions only have the
			// deprecated removeGlobalOnLayoutListener.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				pollButtonsLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			else 
				pollButtonsLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			
			// Runs after the first layout so the button row can be scrolled using the current
			// polls model.
			pollsControl.scrollPollButtons(globalVariable.getPollsModel());
		}
		catch(Exception e)
		{
			globalVariable.logException("PollsActivity.onGlobalLayout() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "PollsActivity.onGlobalLayout() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Looks up the tab button for index 0 to 2 and registers this activity as its listener; the
	 * first two start disabled and the third enabled. Any other index returns null.
	 */
	private Button setButton(int id)
	{
		Button button = null;
		
		try
		{
			switch(id)
			{
				case 0:
					button = (Button)findViewById(R.id.pollsButton);
					button.setEnabled(false);
					button.setOnClickListener(this);
					return button;
					
				case 1:
					button = (Button)findViewById(R.id.unconfirmedPollsButton);
					button.setEnabled(false);
					button.setOnClickListener(this);
					return button;
					
				case 2:
					button = (Button)findViewById(R.id.confirmedPollsButton);
					button.setEnabled(true);
					button.setOnClickListener(this);
					return button;
			}
		}
		catch(Exception e)
		{
			globalVariable.logException("ListsActivity.setButton() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "ListsActivity.setButton() [1]: \n" + e.getMessage());
		}
		
		return button;
	}
	
	/**
	 * Builds the single dialog that showPopUpMessage reuses: a text view above a centred OK
	 * button, cancelable by back or by touching outside.
	 */
	private void createPopupDialog()
	{
		try
		{
			dialog = new Dialog(this);
			dialogView = new TextView(this);
			LinearLayout dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(10, 10, 10, 3);
			dialogLayout.addView(dialogView);
			dialog.setCancelable(true);
			
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setGravity(Gravity.CENTER);
			okMessageButton = new Button(this);
			okMessageButton.setBackgroundResource(R.drawable.list_btn_inac);
			// Sized from screen density: at 160 dpi the button is 38 px high (160 × 0.24 = 38.4,
			// truncated) and 83 px wide (160 × 0.52 = 83.2).
			okMessageButton.setHeight((int)(dip * 0.24));
			okMessageButton.setWidth((int)(dip * 0.52));
			okMessageButton.setText(getResources().getString(R.string.ok));
			// OK clicks go through onClick, so they reach popupOkButtonClicked only after the GPS
			// check passes and no new poll is pending.
			okMessageButton.setOnClickListener(this);
			linearLayout.setPadding(10, 3, 10, 10);
			linearLayout.addView(okMessageButton);
			dialogLayout.addView(linearLayout);
			dialog.addContentView(dialogLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			dialog.setCanceledOnTouchOutside(true);
		}
		catch(Exception e)
		{
			globalVariable.logException("PollsActivity.createPopupDialog() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "PollsActivity.createPopupDialog() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Reuses the one dialog, replacing its title and text; if dialog is still null because
	 * creation failed, the error is only logged and nothing is shown.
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
			globalVariable.logException("PollsActivity.showPopUpMessage() [1]", e);
		}
	}
	
	/**
	 * Logging failures are swallowed so the redirect to login happens even when globalVariable is
	 * null or logging throws.
	 */
	private void redirect(String step, Exception e)
	{
		try
		{
			if(globalVariable != null)
				globalVariable.logException(step, e);
		}
		catch(Exception e_) 
		{}
		
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public Dialog getDialog() {
		return dialog;
	}

	public TableLayout getPollsBodyTableLayout() {
		return pollsBodyTableLayout;
	}

	public TableLayout getPollsHeaderTableLayout() {
		return pollsHeaderTableLayout;
	}

	public int getDip() {
		return dip;
	}

	public GlobalApplication getGlobalApplication() {
		return globalApplication;
	}

	public Intent getNewPollIntent() {
		return newPollIntent;
	}

	public HorizontalScrollView getPollsScrollButtons() {
		return pollsScrollButtons;
	}

	public Button[] getPollsButtons() {
		return pollsButtons;
	}

	public TextView getPollsMainTextView() {
		return pollsMainTextView;
	}
}
