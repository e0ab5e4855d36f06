/*
 * Drives the screen for entering or viewing one visit. onCreate binds the layout's views, makes
 * this activity the listener for every button and spinner, builds one reusable message dialog and
 * hands the screen to a VisitsControl, which reads and fills the views through the getters below.
 * Spinner positions and the remark text are written into the visit held by GlobalVariable, so the
 * shop and article screens opened from here work on the same in-progress visit. While a ClockTime
 * started by startClockTime is running, each of its ticks posts a message to VisitsControl's
 * gpsHandler, and onStop stops it. Failures in the lifecycle methods are logged and send the user
 * back to the login screen.
 */
package mpos.mkasa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Acts as the click listener for its buttons and table rows, the selection listener for its four
 * spinners, and the ClockListener for its own ClockTime.
 */
public class VisitsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, ClockListener {
	private EditText visitsDateEditText;
	private EditText visitsGPSEditText;
	private EditText visitsCustomerEditText;
	private Spinner visitsOrderReasonSpinner;
	private Spinner visitsScoreSpinner;
	private Spinner visitsOrderSpinner;
	private Spinner visitsTypeSpinner;
	private EditText visitsRemarkEditText;
	private Button visitsShopButton;
	private Button visitsSaveButton;
	private Button visitsCancelButton;
	private Button visitsBackButton;
	private Button visitsArticleButton;
	private TextView visitsScoreReadOnlyTextView;
	private TextView visitsTypeReadOnlyTextView;
	private TextView visitsOrderReadOnlyTextView;
	private TextView visitsOrderReasonReadOnlyTextView;
	private TextView visitsShopTextView;
	private TextView visitsArticleTextView;
	private RelativeLayout newVisitButtonLayout;
	private RelativeLayout confirmedVisitButtonLayout;
	private TextView visitsMainTextView;
	/**
	 * Created once by createPopupDialog and reused by every showPopUpMessage call; it is null
	 * until onCreate has bound the views, so a message shown before then only reaches the catch in
	 * showPopUpMessage and is logged.
	 */
	private Dialog dialog;
	private TextView dialogView;
	private LinearLayout visitsOrderReasonLayout;
	private LinearLayout visitsSelectedArticlesLinearLayout;
	private TableLayout visitsSelectedArticlesTableLayout;
	private Button okMessageButton;
	/**
	 * Screen density in dpi, read in onCreate and used to size the dialog's OK button; it stays 0
	 * until then.
	 */
	private int dip = 0;
	/**
	 * Each navigation intent is built once in onCreate and reused, and addFlags is called again on
	 * every use.
	 */
	private Intent loginIntent;
	private Intent listsIntent;
	private Intent paymentIntent;
	private Intent syncIntent;
	private Intent saleIntent;
	private Intent pollsIntent;
	private Intent visitsListIntent;
	private Intent visitsShopIntent;
	private Intent visitsArticlesIntent;
	private Intent visitsArticleItemIntent;
	private Intent reportsListIntent;
	private VisitsControl visitsControl;
	private GlobalVariable globalVariable;
	private GlobalApplication globalApplication;
	/**
	 * Non-null only while a clock started here is running; startClockTime checks it so a second
	 * timer is never created.
	 */
	private ClockTime clockTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// A window feature must be requested before content is set, so this call has to stay
			// ahead of setContentView.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.visits);

			globalApplication = (GlobalApplication) this.getApplication();
			globalVariable = globalApplication.getGlobalVariable();

			// If either object is missing, no views are bound and no listeners are set; onResume
			// checks the same condition and sends the user to login.
			if (globalApplication != null && globalVariable != null) {
				// Registers this screen as the application's current activity; onResume repeats
				// the call so the registration points back here after another screen has been
				// shown.
				globalApplication.setCurentActivity(this);

				visitsControl = new VisitsControl(this, globalVariable);

				loginIntent = new Intent(this, LoginActivity.class);
				listsIntent = new Intent(this, ListsActivity.class);
				paymentIntent = new Intent(this, PaymentActivity.class);
				syncIntent = new Intent(this, SyncActivity.class);
				saleIntent = new Intent(this, SaleActivity.class);
				visitsListIntent = new Intent(this, VisitsListActivity.class);
				visitsShopIntent = new Intent(this, VisitsShopActivity.class);
				visitsArticlesIntent = new Intent(this, VisitsArticlesActivity.class);
				pollsIntent = new Intent(this, PollsActivity.class);
				visitsArticleItemIntent = new Intent(this, VisitsArticleItemActivity.class);
				reportsListIntent = new Intent(this, ReportsListActivity.class);

				visitsDateEditText = (EditText) findViewById(R.id.visitsDateEditText);
				visitsGPSEditText = (EditText) findViewById(R.id.visitsGPSEditText);
				visitsCustomerEditText = (EditText) findViewById(R.id.visitsShopEditText);
				visitsOrderReasonSpinner = (Spinner) findViewById(R.id.visitsOrderReasonSpinner);
				visitsScoreSpinner = (Spinner) findViewById(R.id.visitsScoreSpinner);
				visitsOrderSpinner = (Spinner) findViewById(R.id.visitsOrderSpinner);
				visitsTypeSpinner = (Spinner) findViewById(R.id.visitsTypeSpinner);
				visitsOrderReasonLayout = (LinearLayout) findViewById(R.id.visitsOrderReasonLayout);
				visitsSelectedArticlesLinearLayout = (LinearLayout) findViewById(R.id.visitsSelectedArticlesLinearLayout);
				visitsShopButton = (Button) findViewById(R.id.visitsShopButton);
				visitsArticleButton = (Button) findViewById(R.id.visitsArticleButton);
				visitsSaveButton = (Button) findViewById(R.id.visitsSaveButton);
				visitsCancelButton = (Button) findViewById(R.id.visitsCancelButton);
				visitsBackButton = (Button) findViewById(R.id.visitsBackButton);
				visitsRemarkEditText = (EditText) findViewById(R.id.visitsRemarkEditText);
				visitsScoreReadOnlyTextView = (TextView) findViewById(R.id.visitsScoreReadOnlyTextView);
				visitsTypeReadOnlyTextView = (TextView) findViewById(R.id.visitsTypeReadOnlyTextView);
				visitsOrderReadOnlyTextView = (TextView) findViewById(R.id.visitsOrderReadOnlyTextView);
				visitsOrderReasonReadOnlyTextView = (TextView) findViewById(R.id.visitsOrderReasonReadOnlyTextView);
				visitsShopTextView = (TextView) findViewById(R.id.visitsShopTextView);
				visitsArticleTextView = (TextView) findViewById(R.id.visitsArticleTextView);
				newVisitButtonLayout = (RelativeLayout) findViewById(R.id.newVisitButtonLayout);
				confirmedVisitButtonLayout = (RelativeLayout) findViewById(R.id.confirmedVisitButtonLayout);
				visitsMainTextView = (TextView) findViewById(R.id.visitsMainTextView);

				// The order-reason row starts hidden; onItemSelected shows it only while the order
				// spinner holds the item "NE".
				visitsOrderReasonLayout.setVisibility(LinearLayout.GONE);

				visitsOrderReasonSpinner.setOnItemSelectedListener(this);
				visitsScoreSpinner.setOnItemSelectedListener(this);
				visitsOrderSpinner.setOnItemSelectedListener(this);
				visitsTypeSpinner.setOnItemSelectedListener(this);

				visitsShopButton.setOnClickListener(this);
				visitsArticleButton.setOnClickListener(this);
				visitsSaveButton.setOnClickListener(this);
				visitsBackButton.setOnClickListener(this);
				visitsCancelButton.setOnClickListener(this);

				// Read before createPopupDialog, which sizes its OK button from this value.
				dip = getResources().getDisplayMetrics().densityDpi;

				createPopupDialog();
				// Runs last, after every view is bound and the dialog exists, because
				// VisitsControl fills the screen through this activity's getters and can show
				// messages in the dialog.
				visitsControl.setVisitsList();
			}
		} catch (Exception e) {
			redirect("VisitsActivity.onCreate [1]", e);
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Only the normal path resumes VisitsControl; with the application state gone, the
			// user goes to login instead.
			if (globalApplication != null && globalVariable != null) {
				visitsControl.onResume();
				globalApplication.setCurentActivity(this);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				// CLEAR_TOP closes every activity above an existing login instance, so the user
				// cannot navigate back into a screen without state.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} catch (Exception e) {
			redirect("VisitsActivity.onResume [1]", e);
		}
	}

	@Override
	protected void onStop() {
		try {
			super.onStop();
			// Stops the clock so its ticks stop posting GPS messages while the screen is not
			// visible.
			stopClockTime();
		} catch (Exception e) {
			redirect("VisitsActivity.onStop [1]", e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main_menu, menu);

			MenuItem loginMenuItem = menu.findItem(R.id.login);
			MenuItem listsMenuItem = menu.findItem(R.id.lists);
			MenuItem saleMenuItem = menu.findItem(R.id.sale);
			MenuItem paymentMenuItem = menu.findItem(R.id.payment);
			MenuItem syncMenuItem = menu.findItem(R.id.sync);
			MenuItem visitsMenuItem = menu.findItem(R.id.visits);
			MenuItem pollsMenuItem = menu.findItem(R.id.polls);
			MenuItem setupMenuItem = menu.findItem(R.id.setup);
			MenuItem reportsListMenuItem = menu.findItem(R.id.reports_list);

			// The flag picks between two icon sets, one per menu background.
			if (globalVariable.isMenuDarkBackground()) {
				loginMenuItem.setIcon(R.drawable.odjava_w_a);
				listsMenuItem.setIcon(R.drawable.liste_w_a);
				saleMenuItem.setIcon(R.drawable.racun_w_a);
				paymentMenuItem.setIcon(R.drawable.potvrda_w_a);
				syncMenuItem.setIcon(R.drawable.prenos_w_a);
				visitsMenuItem.setIcon(R.drawable.posjete_w_a);
				pollsMenuItem.setIcon(R.drawable.ankete_w_a);
				setupMenuItem.setIcon(R.drawable.setup_w_a);
				reportsListMenuItem.setIcon(R.drawable.liste_w_a);
			} else {
				loginMenuItem.setIcon(R.drawable.odjava_b_a);
				listsMenuItem.setIcon(R.drawable.liste_b_a);
				saleMenuItem.setIcon(R.drawable.racun_b_a);
				paymentMenuItem.setIcon(R.drawable.potvrda_b_a);
				syncMenuItem.setIcon(R.drawable.prenos_b_a);
				visitsMenuItem.setIcon(R.drawable.posjete_b_a);
				pollsMenuItem.setIcon(R.drawable.ankete_b_a);
				setupMenuItem.setIcon(R.drawable.setup_b_a);
				reportsListMenuItem.setIcon(R.drawable.liste_b_a);

			}

			// Setup is always hidden on this screen, whatever the settings.
			setupMenuItem.setVisible(false);

			// Polls, visits and reports entries are both disabled and hidden when their feature
			// flag is off.
			if (!globalVariable.isPollsEnabled()) {
				pollsMenuItem.setEnabled(false);
				pollsMenuItem.setVisible(false);
			}

			if (!globalVariable.isVisitsEnabled()) {
				visitsMenuItem.setEnabled(false);
				visitsMenuItem.setVisible(false);
			}

			if (!globalVariable.isReportsEnabled()) {
				reportsListMenuItem.setEnabled(false);
				reportsListMenuItem.setVisible(false);
			}

		} catch (Exception e) {
			// The menu is still shown, because true is returned after the error is logged and
			// reported.
			globalVariable.logException("VisitsActivity.onCreateOptionsMenu() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "VisitsActivity.onCreateOptionsMenu() [1]: \n" + e.getMessage());
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.login:
			// Logout clears the back stack down to login; every other entry uses REORDER_TO_FRONT,
			// which brings an existing instance of the screen forward instead of stacking a new
			// one.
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
			// Payment opens only when the current receipt has at least one displayed article, and
			// sync only when it has none, so at most one of the two is reachable at any time.
			if (globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() > 0) {
				paymentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(paymentIntent);
			}
			break;
		case R.id.sync:
			if (globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() == 0) {
				syncIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(syncIntent);
			}
			break;
		case R.id.visits:
			visitsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(visitsListIntent);
			break;
		case R.id.polls:
			pollsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(pollsIntent);
			break;
		case R.id.reports_list:
			// The reports list is opened at level 1; putExtra replaces the value left by an
			// earlier use of the same intent.
			reportsListIntent.putExtra("LEVEL", 1);
			reportsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(reportsListIntent);
			break;
		}
		// Returns true for every item, including ids not listed above.
		return true;
	}

	/**
	 * Reuses the single dialog, so a new message replaces whatever text it showed before; a
	 * failure here is only logged, never shown.
	 */
	protected void showPopUpMessage(String title, String message) {
		try {
			dialog.setTitle(title);
			dialogView.setText(message);
			dialog.show();
		} catch (Exception e) {
			globalVariable.logException("VisitsActivity.showPopUpMessage() [1]", e);
		}
	}

	private void createPopupDialog() {
		try {
			dialog = new Dialog(this);

			dialogView = new TextView(this);
			LinearLayout dialogLinearLayout = new LinearLayout(this);
			dialogLinearLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLinearLayout.setPadding(10, 10, 10, 3);
			dialogLinearLayout.addView(dialogView);
			dialog.setCancelable(true);

			LinearLayout okButtonLinearLayout = new LinearLayout(this);
			okButtonLinearLayout.setGravity(Gravity.CENTER);

			okMessageButton = new Button(this);
			okMessageButton.setBackgroundResource(R.drawable.list_btn_inac);
			// setHeight and setWidth take pixels, so the button scales with density: at 240 dpi,
			// height is (int) 57.6 = 57 and width is (int) 124.8 = 124.
			int height = (int) (.24 * dip);
			int width = (int) (.52 * dip);
			okMessageButton.setHeight(height);
			okMessageButton.setWidth(width);
			okMessageButton.setText(getResources().getString(R.string.ok));
			// The OK button's clicks go to onClick, which only calls
			// visitsControl.popupOkButtonClicked and does not dismiss the dialog itself.
			okMessageButton.setOnClickListener(this);

			okButtonLinearLayout.setPadding(10, 3, 10, 10);
			okButtonLinearLayout.addView(okMessageButton);
			dialogLinearLayout.addView(okButtonLinearLayout);

			dialog.addContentView(dialogLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// Together with setCancelable, this lets the back key or a tap outside close the
			// dialog without going through the OK handler.
			dialog.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
			globalVariable.logException("VisitsActivity.createPopupDialog() [1]", e);
			// If the dialog was only partly built, this message attempt fails as well and is only
			// logged by showPopUpMessage.
			showPopUpMessage(getResources().getString(R.string.error), "VisitsActivity.createPopupDialog() [1]: \n" + e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		// The branches compare view references, so only the exact view objects held in these
		// fields are matched.
		if (v == okMessageButton) {
			visitsControl.popupOkButtonClicked();
		} else if (v == visitsShopButton) {
			// For firma 26 or 24, once the visit customer is valid, the shop cannot be changed and
			// message95 is shown instead.
			if ((globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) && globalVariable.getVisitCustomer().isValid()) {
				showPopUpMessage(getResources().getString(R.string.message), getResources().getString(R.string.message95));
			} else {
				// The remark typed so far is copied into the visit before leaving, so it is kept
				// while the shop or article screen is open; null text is stored as an empty
				// string.
				globalVariable.getVisit().setRemark(visitsRemarkEditText.getText() != null ? visitsRemarkEditText.getText().toString() : "");
				visitsShopIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(visitsShopIntent);
			}
		} else if (v == visitsArticleButton) {
			globalVariable.getVisit().setRemark(visitsRemarkEditText.getText() != null ? visitsRemarkEditText.getText().toString() : "");
			visitsArticlesIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(visitsArticlesIntent);
		} else if (v == visitsSaveButton) {
			visitsControl.saveVisitActionPerformed();
		} else if (v == visitsCancelButton) {
			// Cancel and back behave the same: both flag the visits for reset and return to the
			// visits list.
			globalVariable.setResetVisits(true);
			visitsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(visitsListIntent);
		} else if (v == visitsBackButton) {
			globalVariable.setResetVisits(true);
			visitsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(visitsListIntent);
		} else if (v instanceof TableRow) {
			visitsControl.tableRowClicked(v);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == visitsOrderSpinner) {
			// The visit stores the spinner position, not the selected value.
			globalVariable.getVisit().setOrderPosition(visitsOrderSpinner.getSelectedItemPosition());

			// The selected item must equal the String "NE" for the reason row to appear; the
			// second condition covers every other case, including no selection, so the row is
			// hidden whenever the item is not exactly "NE".
			if (visitsOrderSpinner.getSelectedItem() != null && visitsOrderSpinner.getSelectedItem().equals("NE")) {
				visitsOrderReasonLayout.setVisibility(LinearLayout.VISIBLE);
			} else if (visitsOrderSpinner.getSelectedItem() == null || (visitsOrderSpinner.getSelectedItem() != null && !visitsOrderSpinner.getSelectedItem().equals("NE"))) {
				visitsOrderReasonLayout.setVisibility(LinearLayout.GONE);
			}
		} else if (parent == visitsOrderReasonSpinner) {
			// The other spinners only record their position; they change nothing on screen.
			globalVariable.getVisit().setReasonPosition(visitsOrderReasonSpinner.getSelectedItemPosition());
		} else if (parent == visitsScoreSpinner) {
			globalVariable.getVisit().setScorePosition(visitsScoreSpinner.getSelectedItemPosition());
		} else if (parent == visitsTypeSpinner) {
			globalVariable.getVisit().setTypePosition(visitsTypeSpinner.getSelectedItemPosition());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * A failure while logging is swallowed, so the jump to login still happens even when
	 * GlobalVariable itself is broken.
	 */
	private void redirect(String tag, Exception e) {
		try {
			if (globalVariable != null) {
				globalVariable.logException(tag, e);
			}
		} catch (Exception ex) {
		}

		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void gpsLocationChanged() {
		// Location updates refresh the displayed status only for firma 26 or 24; for others the
		// call does nothing.
		if (globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) {
			visitsControl.updateLocationStatus();
		}
	}

	@Override
	public void timeChanged(String time) {
		// Each clock tick ignores the time string and posts an empty message to VisitsControl's
		// gpsHandler, which handles it on its own looper thread.
		visitsControl.gpsHandler.sendMessage(new Message());
	}

	@Override
	public void stopWatchChanged(String time) {
	}

	public void startClockTime() {
		try {
			if (clockTime == null) {
				// The reference is set before start, so a repeated call while the clock runs skips
				// this block.
				clockTime = new ClockTime(5000);
				clockTime.addClockListener(this);
				clockTime.start();
			}
		} catch (Exception e) {
			globalVariable.logException("VisitsActivity.startTimeClock() [1]", e);
		}
	}

	public void stopClockTime() {
		try {
			if (clockTime != null) {
				// Tells the clock to stop and drops the reference, so a later startClockTime
				// builds and starts a new clock instead of reusing this one.
				clockTime.setRunClock(false);
				clockTime = null;
			}
		} catch (Exception e) {
			globalVariable.logException("VisitsActivity.stopTimeClock() [1]", e);
		}
	}

	public Dialog getDialog() {
		return dialog;
	}

	public GlobalApplication getGlobalApplication() {
		return globalApplication;
	}

	public LinearLayout getVisitsOrderReasonLayout() {
		return visitsOrderReasonLayout;
	}

	public Spinner getVisitsScoreSpinner() {
		return visitsScoreSpinner;
	}

	public Spinner getVisitsOrderSpinner() {
		return visitsOrderSpinner;
	}

	public Spinner getVisitsTypeSpinner() {
		return visitsTypeSpinner;
	}

	public Spinner getVisitsOrderReasonSpinner() {
		return visitsOrderReasonSpinner;
	}

	/**
	 * The date field is returned typed as a TextView even though it is bound as an EditText.
	 */
	public TextView getVisitsDateEditText() {
		return visitsDateEditText;
	}

	public TextView getVisitsCustomerEditText() {
		return visitsCustomerEditText;
	}

	public EditText getVisitsRemarkEditText() {
		return visitsRemarkEditText;
	}

	public void setVisitsRemarkEditText(EditText visitsRemarkEditText) {
		this.visitsRemarkEditText = visitsRemarkEditText;
	}

	/**
	 * Despite the TextView in its name, this replaces the customer EditText field.
	 */
	public void setVisitsCustomerTextView(EditText visitsCustomerEditText) {
		this.visitsCustomerEditText = visitsCustomerEditText;
	}

	public LinearLayout getVisitsSelectedArticlesLinearLayout() {
		return visitsSelectedArticlesLinearLayout;
	}

	public int getDip() {
		return dip;
	}

	/**
	 * Never looked up from the layout here, so it is null until
	 * setVisitsSelectedArticlesTableLayout is called.
	 */
	public TableLayout getVisitsSelectedArticlesTableLayout() {
		return visitsSelectedArticlesTableLayout;
	}

	public void setVisitsSelectedArticlesTableLayout(TableLayout visitsSelectedArticlesTableLayout) {
		this.visitsSelectedArticlesTableLayout = visitsSelectedArticlesTableLayout;
	}

	/**
	 * The same intent object is returned on every call, so extras or flags added by one caller
	 * stay on it for the next.
	 */
	public Intent getVisitsArticleItemIntent() {
		return visitsArticleItemIntent;
	}

	public Button getVisitsShopButton() {
		return visitsShopButton;
	}

	public TextView getVisitsScoreReadOnlyTextView() {
		return visitsScoreReadOnlyTextView;
	}

	public TextView getVisitsTypeReadOnlyTextView() {
		return visitsTypeReadOnlyTextView;
	}

	public TextView getVisitsOrderReadOnlyTextView() {
		return visitsOrderReadOnlyTextView;
	}

	public TextView getVisitsOrderReasonReadOnlyTextView() {
		return visitsOrderReasonReadOnlyTextView;
	}

	public TextView getVisitsShopTextView() {
		return visitsShopTextView;
	}

	public Button getVisitsBackButton() {
		return visitsBackButton;
	}

	public RelativeLayout getNewVisitButtonLayout() {
		return newVisitButtonLayout;
	}

	public RelativeLayout getConfirmedVisitButtonLayout() {
		return confirmedVisitButtonLayout;
	}

	public Button getVisitsArticleButton() {
		return visitsArticleButton;
	}

	public TextView getVisitsArticleTextView() {
		return visitsArticleTextView;
	}

	public Intent getVisitsListIntent() {
		return visitsListIntent;
	}

	public TextView getVisitsMainTextView() {
		return visitsMainTextView;
	}

	public EditText getVisitsGPSEditText() {
		return visitsGPSEditText;
	}

	public void setVisitsGPSEditText(EditText visitsGPSEditText) {
		this.visitsGPSEditText = visitsGPSEditText;
	}

	/**
	 * Null whenever no clock is running, including after stopClockTime or onStop.
	 */
	public ClockTime getClockTime() {
		return clockTime;
	}

	public void setClockTime(ClockTime clockTime) {
		this.clockTime = clockTime;
	}
}
