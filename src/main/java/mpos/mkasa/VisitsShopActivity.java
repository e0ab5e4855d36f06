/*
 * Runs an Android screen that lists shop customers in a fixed header table over a scrolling body
 * table, with a search field and three reusable dialogs. The activity only wires up views and
 * forwards search text, row clicks, scroll positions and dialog button presses to
 * VisitsShopControl, which holds the list logic and reads the shared customer data and limits from
 * GlobalVariable. In onCreate the density in dip is read before any dialog is built, because every
 * dialog size is a fraction of dip and would come out as zero otherwise. Exceptions in handlers
 * are logged and shown in the popup dialog, while failures in onCreate or onResume send the user
 * to LoginActivity.
 */
package mpos.mkasa;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * One instance serves as click, scroll, text, touch, editor and layout listener, so each callback
 * first checks which view fired it, by identity, before acting.
 */
public class VisitsShopActivity extends Activity implements View.OnClickListener, ScrollListener, TextWatcher, View.OnTouchListener, TextView.OnEditorActionListener, ViewTreeObserver.OnGlobalLayoutListener {
	public static final int CUSTOMER_CODE = 0; // 0
	public static final int CUSTOMER_NAME = 1; // 1
	public static final int CUSTOMER_ADDRESS = 2; // 2
	public static final int CUSTOMER_TOWN = 3; // 3
	public static final int CUSTOMER_ID = 4; // 4
	public static final int CUSTOMER_TOTAL_DEBT = 5; // 5
	public static final int CUSTOMER_DUE_DEBT = 6; // 6
	public static final int CUSTOMER_BLOCKED = 7; // 7

	public static final int CUSTOMER_RETURNS_CURRENT_PERCENT = 8; // 8

	/**
	 * Observer taken from the body table in onCreate to register a layout listener that removes
	 * itself on its first call.
	 */
	private ViewTreeObserver tableObserver;
	private TableLayout visitsShopBodyTableLayout;
	private TableLayout visitsShopHeaderTableLayout;
	/**
	 * Header and body horizontal scroll views; scrollChanged copies the x offset of whichever one
	 * moved to the other so the columns stay aligned.
	 */
	private ListHorizontalScrollView headerScrollView;
	private ListHorizontalScrollView tableScrollView;
	private ListScrollView verticalScrollView;
	private Dialog dialog;
	private TextView dialogView;
	private Button okMessageButton;
	/**
	 * Screen density in dots per inch, 0 until onCreate sets it; dialog sizes multiply it, e.g. at
	 * 320 dpi the OK button is (int)(320*0.24)=76 px tall and (int)(320*0.52)=166 px wide.
	 */
	private int dip = 0;
	private Intent visitsIntent;
	private GlobalApplication globalApplication;
	private GlobalVariable globalVariable;
	/**
	 * Time of the last ACTION_DOWN from SystemClock.elapsedRealtime, compared on ACTION_UP in
	 * dispatchTouchEvent to tell a tap from a press or drag.
	 */
	private long touchDownTime;
	private EditText visitsShopSearchText;
	private Button visitsShopSearchButton;
	private VisitsShopControl visitsShopControl;

	// show customer blocked alert
	private Dialog alertCustomerBlockedDialog;
	private TextView backTextLabel;
	private Button customerBlockedDoneButton, customerBlockedCancelButton;

	// start customer visit
	private Dialog alertCustomerVisitDialog;
	private TextView customerVisitTextLabel;
	private Button customerVisitStartEndButton, customerVisitCancelButton;

	/**
	 * Returns the density read in onCreate, or 0 if it has not run or skipped its set-up.
	 */
	public int getDip() {
		return dip;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during set-up goes to redirect, which logs it and opens LoginActivity
		// instead of leaving a half-built screen.
		try {
			// invoke parent class onCreate method
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			// The no-title request just above must come before content is set, since the window
			// refuses feature requests once content has been added.
			setContentView(R.layout.visits_shop);
			// get global application object
			globalApplication = (GlobalApplication) this.getApplication();
			// invoke global variable -Global veriable class- object.
			globalVariable = globalApplication.getGlobalVariable();

			// check that global objects are not null
			if ((globalApplication != null) && (globalVariable != null)) {
				// When either global object is null, nothing below runs and every view field stays
				// null; onResume then takes its login branch.
				globalApplication.setCurentActivity(this);
				// initialize VisitsActivity intent
				visitsIntent = new Intent(this, VisitsActivity.class);
				// The controller is built before any listener is registered, because the listeners
				// forward straight to it.
				visitsShopControl = new VisitsShopControl(this, globalVariable);
				// get reference to the tables
				visitsShopBodyTableLayout = (TableLayout) findViewById(R.id.visitsShopBodyTable);
				visitsShopHeaderTableLayout = (TableLayout) findViewById(R.id.visitsShopHeaderTable);
				headerScrollView = (ListHorizontalScrollView) findViewById(R.id.visitsShop_header_scrollview);
				// get reference to the scroll view
				tableScrollView = (ListHorizontalScrollView) findViewById(R.id.visitsShop_body_scrollview);
				verticalScrollView = (ListScrollView) findViewById(R.id.visitsShop_body_verticalscrollview);
				// set scroll view listener
				verticalScrollView.setScrollViewListener(this);
				// set on click listener for visits table row
				visitsShopBodyTableLayout.setOnClickListener(this);
				// Both horizontal scroll views report to scrollChanged, so scrolling either one
				// moves the other.
				headerScrollView.addScrollListener(this);
				tableScrollView.addScrollListener(this);
				// initialize search edit text
				visitsShopSearchText = (EditText) findViewById(R.id.visitsShopSearchText);
				// register text change listener
				visitsShopSearchText.addTextChangedListener(this);
				// The touch listener detects taps on the clear icon of the search field; the
				// editor action listener runs the search when the keyboard's action key is
				// pressed.
				visitsShopSearchText.setOnTouchListener(this);
				visitsShopSearchText.setOnEditorActionListener(this);
				// get reference to search button
				visitsShopSearchButton = (Button) findViewById(R.id.visitsShopSearchButton);
				// set button on click listener
				visitsShopSearchButton.setOnClickListener(this);
				// calculate dip
				dip = getResources().getDisplayMetrics().densityDpi;
				// create popup dialog
				createPopupDialog();
				// create popup blocked dialog
				createCustomerBlockedDialog();
				// create start-end customer visit dialog
				createCustomerVisitDialog();
				// set table layout observer
				tableObserver = visitsShopBodyTableLayout.getViewTreeObserver();
				// is observer alive
				if (tableObserver.isAlive()) {
					// The listener is removed in onGlobalLayout, so the table is scrolled only
					// once, after its first layout pass.
					tableObserver.addOnGlobalLayoutListener(this);
				}
			}
		} catch (Exception e) {
			redirect("VisitsShopActivity.onCreate [1]", e);
		}
	}

	@Override
	public void onResume() {
		try {
			// With the globals present, the controller refreshes first, then GPS is checked and
			// this activity is set as current again.
			super.onResume();
			// check global objects are not null
			if ((globalApplication != null) && (globalVariable != null)) {
				// invokes VisitsShopControl onResume method
				visitsShopControl.onResume();
				// The result is ignored here; onClick uses the same check to decide whether a
				// click is handled at all.
				globalApplication.checkGPS();
				globalApplication.setCurentActivity(this);
			} else {
				// redirect not authorized users to login activity
				Intent intent = new Intent(this, LoginActivity.class);
				// CLEAR_TOP finishes any activities above an existing LoginActivity in the task,
				// so back does not return to this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} catch (Exception e) {
			redirect("VisitsShopActivity.onResume [1]", e);
		}
	}

	/**
	 * Reuses the single dialog from createPopupDialog, so a new call replaces the title and text.
	 * Its own errors are only logged, because the other handlers call this method from their catch
	 * blocks and showing it again could fail the same way.
	 */
	protected void showPopUpMessage(String header, String bodyText) {
		try {
			// set dialog's header text
			dialog.setTitle(header);
			// set dialog's content text
			dialogView.setText(bodyText);
			// show dialog
			dialog.show();
		} catch (Exception e) {
			globalVariable.logException("VisitsShopActivity.showPopUpMessage() [1]", e);
		}
	}

	/**
	 * Watches every touch before the views get it and always passes the event on through super.
	 * Example: down at 1000 ms and up at 1120 ms gives 120 ≤ 150, so the position is tested; up at
	 * 1300 ms gives 300 and the keyboard stays open.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownTime = SystemClock.elapsedRealtime();
				break;
			case MotionEvent.ACTION_UP:
				long touchMilis = SystemClock.elapsedRealtime();
				// Only a short tap of 150 ms or less outside the search field and the search button
				// hides the keyboard. Drags and long presses leave it open.
				if ((touchMilis - touchDownTime) <= 150) {
					// Raw screen coordinates are used because isPointInsideView compares them with
					// getLocationOnScreen. Excluding the search button keeps this tap from hiding
					// the keyboard before the button's own toggle runs.
					if (!isPointInsideView(event.getRawX(), event.getRawY(), visitsShopSearchText) && !isPointInsideView(event.getRawX(), event.getRawY(), visitsShopSearchButton)) {
						hideSoftKeyboard();
					}
				}
				break;
			}
		} catch (Exception e) {
			globalVariable.logException("VisitsShopActivity.dispatchTouchEvent() [1]", e);
			showPopUpMessage(this.getResources().getString(R.string.error), "VisitsShopActivity.dispatchTouchEvent() [1]: \n" + e.getMessage());
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Tests the point against the view's on-screen rectangle with inclusive edges. Example: a view
	 * at (100,200), 300 wide and 50 high, covers x 100..400 and y 200..250, so (400,250) counts as
	 * inside.
	 */
	private boolean isPointInsideView(float x, float y, View view) {
		try {
			int location[] = new int[2];
			view.getLocationOnScreen(location);
			int viewX = location[0];
			int viewY = location[1];
			// point is inside view bounds
			if ((x >= viewX && x <= (viewX + view.getWidth())) && (y >= viewY && y <= (viewY + view.getHeight()))) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			globalVariable.logException("VisitsShopActivity.isPointInsideView() [1]", e);
			showPopUpMessage(this.getResources().getString(R.string.error), "VisitsShopActivity.isPointInsideView() [1]: \n" + e.getMessage());
		}
		// Reached only after an exception; returning true treats the point as inside, so
		// dispatchTouchEvent leaves the keyboard open.
		return true;
	}

	/**
	 * Builds the message dialog once: a text view above a centred OK button, with fixed 10 px
	 * padding and a button sized from dip. It is cancelable by back or by touching outside, unlike
	 * the two yes/no dialogs.
	 */
	private void createPopupDialog() {
		try {
			// initialize dialog
			dialog = new Dialog(this);
			// initialize dialog view
			dialogView = new TextView(this);
			// initialize layout linear layout
			LinearLayout dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			// set padding of layout
			dialogLayout.setPadding(10, 10, 10, 3);
			// add text view to layout
			dialogLayout.addView(dialogView);
			// dialog cancellable
			dialog.setCancelable(true);
			// initialize ok button layout
			LinearLayout okButtonLayout = new LinearLayout(this);
			// set button layout gravity
			okButtonLayout.setGravity(android.view.Gravity.CENTER);
			// initialize ok button
			okMessageButton = new Button(this);
			// set button background
			okMessageButton.setBackgroundResource(R.drawable.list_btn_inac);
			// set button height
			okMessageButton.setHeight((int) (dip * 0.24));
			// set button width
			okMessageButton.setWidth((int) (dip * 0.52));
			// set button text
			okMessageButton.setText(this.getResources().getString(R.string.ok));
			// set button on click listener
			okMessageButton.setOnClickListener(this);
			// set okbutton layout padding
			okButtonLayout.setPadding(10, 3, 10, 10);
			// add button to button layout
			okButtonLayout.addView(okMessageButton);
			// add button layout to dialog
			dialogLayout.addView(okButtonLayout);
			// initialize layout params
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// add dialog content
			dialog.addContentView(dialogLayout, param);
			// set dialog cancellable on touching outside.
			dialog.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
			globalVariable.logException("VisitsShopActivity.createPopupDialog() [1]", e);
			showPopUpMessage(this.getResources().getString(R.string.error), "VisitsShopActivity.createPopupDialog() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Clicks are handled only while checkGPS returns true; otherwise every click, dialog buttons
	 * included, is ignored. The two yes/no dialogs cannot be cancelled, so they stay open until a
	 * click gets through this check.
	 */
	@Override
	public void onClick(View view) {
		try {
			// check that gps is open
			if (globalApplication.checkGPS()) {
				if (view == okMessageButton) {
					visitsShopControl.popupOkButtonClicked();
				} else if (view == visitsShopSearchButton) {
					visitsShopSearchButtonClicked();
				} else if (view == customerBlockedCancelButton) {
					// Cancel on the blocked dialog clears the controller's block flag but keeps
					// its current customer.
					visitsShopControl.setBlockPopup(false);
					alertCustomerBlockedDialog.dismiss();
				} else if (view == customerBlockedDoneButton) {
					visitsShopControl.setBlockPopup(false);
					alertCustomerBlockedDialog.dismiss();
					// Done additionally clears the controller's customer, so the blocked selection
					// is dropped.
					visitsShopControl.setCustomer(null);
				} else if (view == customerVisitStartEndButton) {
					// The controller acts on the choice before the dialog closes, for both
					// start/end and cancel.
					visitsShopControl.customerVisitStartEndButtonActionPerformed();
					alertCustomerVisitDialog.dismiss();
				} else if (view == customerVisitCancelButton) {
					visitsShopControl.customerVisitCancelButtonActionPerformed();
					alertCustomerVisitDialog.dismiss();
				} else if (view instanceof TableRow) {
					visitsShopControl.tableRowClicked(view);
				}
			}
		} catch (Exception e) {
			globalVariable.logException("VisitsShopActivity.onClick() [1]", e);
			showPopUpMessage(this.getResources().getString(R.string.error), "VisitsShopActivity.onClick() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Empty; all filtering is driven from onTextChanged.
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Runs the search with the flag set to true when the action is DONE or unspecified, which is
	 * what a hardware Enter key gives. Typing calls the same controller method with false.
	 * Returning false leaves the event unconsumed, so the keyboard's default action still runs.
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		try {
			if (view != null) {
				if (view == visitsShopSearchText) {
					if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
						visitsShopControl.textChanged(visitsShopSearchText.getText().toString(), true);
					}
				}
			}
		} catch (Exception e) {
			globalVariable.logException("VisitsShopActivity.onEditorAction() [1]", e);
			showPopUpMessage(this.getResources().getString(R.string.error), "VisitsShopActivity.onEditorAction() [1]: \n" + e.getMessage());
		}
		return false;
	}

	/**
	 * Only ACTION_UP on the search field is examined, and returning false lets the EditText still
	 * get the touch for focus and cursor placement.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			if (v == visitsShopSearchText) {
				// Only the release of a touch is checked.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Index 2 of getCompoundDrawables is the right-hand drawable (order left, top,
					// right, bottom); with none set, taps are not checked.
					Drawable drawableBottom = visitsShopSearchText.getCompoundDrawables()[2];
					if (drawableBottom != null) {
						// Calculate the x and y coordinates of the cross image
						int drawableStartX = visitsShopSearchText.getRight() - visitsShopSearchText.getPaddingRight() - visitsShopSearchText.getLeft() - drawableBottom.getBounds().width();
						// Example: top 0, bottom 80, top padding 10 and a 40 px icon give 30, so y
						// 30..70 hits; a tap inside both ranges resets the search.
						int drawableStartY = visitsShopSearchText.getBottom() - visitsShopSearchText.getTop() - visitsShopSearchText.getPaddingTop() - drawableBottom.getBounds().height();
						if (drawableStartX <= event.getX() && (drawableStartX + drawableBottom.getBounds().width()) >= event.getX() && drawableStartY <= event.getY() && (drawableStartY + drawableBottom.getBounds().height()) >= event.getY()) {
							// Clear customers to initial values
							visitsShopControl.resetCustomersSearch();
						}
					}
				}
			}
		} catch (Exception e) {
			globalVariable.logException("VisitsShopActivity.onTouch() [1]", e);
			showPopUpMessage(this.getResources().getString(R.string.error), "VisitsShopActivity.onTouch() [1]: \n" + e.getMessage());
		}
		return false;
	}

	/**
	 * arg0 is the whole text after each edit, so the controller always receives the full query,
	 * passed with the flag false.
	 */
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		try {
			visitsShopControl.textChanged(arg0.toString(), false);
		} catch (Exception e) {
			globalVariable.logException("VisitsShopActivity.onTextChanged() [1]", e);
			showPopUpMessage(this.getResources().getString(R.string.error), "VisitsShopActivity.onTextChanged() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Mirrors the horizontal offset between header and body, keeping each one's own y; the
	 * vertical view matches neither branch and only drives loading. Loading example: row height 50
	 * and y 1000 put row 20 first; with 30 loaded and an add limit of 10, 30-20=10 ≤ 10, so if 30
	 * is below the total count, rowLimit more rows are added starting at index 30.
	 */
	@Override
	public void scrollChanged(View scrollView, int x, int y, int previousX, int previousY) {
		try {
			// change other view scroll position
			if (scrollView == headerScrollView) {
				tableScrollView.scrollTo(x, tableScrollView.getScrollY());
			} else if (scrollView == tableScrollView) {
				headerScrollView.scrollTo(x, headerScrollView.getScrollY());
			}
			// calculate fist visible row order
			int extra = 0;
			// A row height of 0 means no row has been measured yet; skipping here also avoids
			// dividing by zero.
			if (visitsShopControl.getRowHeight() > 0) {
				extra = y / visitsShopControl.getRowHeight();
				int customersCount = globalVariable.getVisitsShopCustomersArray().size();
				// if updated row remaining count is less than or equal to
				// addLimit and if current added row count is less than
				// totalcount
				if ((customersCount - extra) <= globalVariable.getListAddLimit() && customersCount < globalVariable.getVisitsCustomersCount()) {
					visitsShopControl.addCustomerListRows(customersCount, globalVariable.getListRowLimit());
				}
			}
		} catch (Exception e) {
			globalVariable.logException("VisitsShopActivity.scrollChanged() [1]", e);
			showPopUpMessage(this.getResources().getString(R.string.error), "VisitsShopActivity.scrollChanged() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Removes itself first, so it runs once, then asks the controller to scroll the table now that
	 * the layout has sizes. API 16 renamed the removal method, so older devices use the deprecated
	 * name.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onGlobalLayout() {
		try {
			// We use it due to peoples who use lower api than 16
			if (Build.VERSION.SDK_INT >= 16) {
				visitsShopBodyTableLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
				visitsShopBodyTableLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
			visitsShopControl.scrollVisitShopTable();
		} catch (Exception e) {
			globalVariable.logException("VisitsShopActivity.onGlobalLayout() [1]", e);
			showPopUpMessage(this.getResources().getString(R.string.error), "VisitsShopActivity.onGlobalLayout() [1]: \n" + e.getMessage());
		}
	}

	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Empty; see onTextChanged.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Toggles the keyboard. If the field has focus, focus is cleared and the keyboard hidden;
	 * otherwise the field takes focus and SHOW_FORCED opens the keyboard.
	 */
	private void visitsShopSearchButtonClicked() {
		try {
			if (visitsShopSearchText.hasFocus()) {
				visitsShopSearchText.clearFocus();
				hideSoftKeyboard();
			} else {
				visitsShopSearchText.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		} catch (Exception e) {
			globalVariable.logException("VisitsShopActivity.listSearchButtonClicked() [1]", e);
			showPopUpMessage(this.getResources().getString(R.string.error), "VisitsShopActivity.listSearchButtonClicked() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Uses the window token of whichever view has focus and does nothing to the keyboard when none
	 * does. It then clears the search field's focus, so the next button tap takes the show branch.
	 */
	private void hideSoftKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null && getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			visitsShopSearchText.clearFocus();
		} catch (Exception e) {
			globalVariable.logException("VisitsShopActivity.hideSoftKeyboard() [1]", e);
			showPopUpMessage(this.getResources().getString(R.string.error), "VisitsShopActivity.hideSoftKeyboard() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Logging errors are swallowed, and the null check covers an onCreate that failed before the
	 * globals were read, so the redirect to login always happens.
	 */
	private void redirect(String method, Exception e) {
		// tries to write log
		try {
			if (globalVariable != null) {
				globalVariable.logException(method, e);
			}
		} catch (Exception e2) {
		}
		// redirect to login activity
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * The label becomes message04, then the name, then message14, replacing the message14-only
	 * text it was created with.
	 */
	public void showCustomerBlockedDialog(String customerName) {
		try {
			// set customer blocked text
			backTextLabel.setText(this.getResources().getString(R.string.message04) + customerName + this.getResources().getString(R.string.message14));

			// show blocked customer dialog
			alertCustomerBlockedDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			globalVariable.logException("VisitsShopActivity.showCustomerBlockedDialog() [1]", e);
			showPopUpMessage(this.getResources().getString(R.string.error), "VisitsShopActivity.showCustomerBlockedDialog() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Builds the blocked-customer dialog once: an empty spacer label, the message label and a row
	 * of two buttons, all sized from dip. Done is aligned right, and cancel keeps RelativeLayout's
	 * default top-left position.
	 */
	private void createCustomerBlockedDialog() {
		try {
			// text labels parameter
			LinearLayout.LayoutParams textLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

			// first empty text label
			LinearLayout firstTextLabelLayout = (LinearLayout) getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);
			firstTextLabelLayout.setPadding((int) (dip * 0.05), (int) (dip * 0.22), (int) (dip * 0.05), (int) (dip * 0.12));
			TextView firstTextLabel = (TextView) getLayoutInflater().inflate(R.drawable.partial_poll_textview, null);
			firstTextLabel.setText("");
			firstTextLabel.setLayoutParams(textLabelParams);
			firstTextLabelLayout.addView(firstTextLabel);

			// back text label
			LinearLayout backTextLabelLayout = (LinearLayout) getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);
			backTextLabelLayout.setPadding((int) (dip * 0.05), 0, (int) (dip * 0.05), (int) (dip * 0.12));
			backTextLabel = (TextView) getLayoutInflater().inflate(R.drawable.partial_poll_textview, null);
			backTextLabel.setText(R.string.message14);
			backTextLabel.setLayoutParams(textLabelParams);
			backTextLabelLayout.addView(backTextLabel);

			// buttons layout
			RelativeLayout yesNoButtonsLayout = new RelativeLayout(this);
			LinearLayout.LayoutParams yesNoButtonsLayoutParameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			yesNoButtonsLayout.setLayoutParams(yesNoButtonsLayoutParameter);
			yesNoButtonsLayout.setPadding((int) (dip * 0.10), (int) (dip * 0.2), (int) (dip * 0.10), (int) (dip * 0.22));

			// done button
			RelativeLayout.LayoutParams yesButtonParameter = new RelativeLayout.LayoutParams((int) (dip * 0.5), (int) (dip * 0.24));
			// A view without an id returns View.NO_ID, which is -1 and equal to
			// RelativeLayout.TRUE, so the rule takes effect as an alignment flag.
			yesButtonParameter.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, yesNoButtonsLayout.getId());
			customerBlockedDoneButton = new Button(this);
			customerBlockedDoneButton.setText(R.string.deletePhotoYes);
			customerBlockedDoneButton.setLayoutParams(yesButtonParameter);
			customerBlockedDoneButton.setBackgroundResource(R.drawable.list_btn_inac);
			customerBlockedDoneButton.setOnClickListener(this);
			yesNoButtonsLayout.addView(customerBlockedDoneButton);

			// cancel button
			RelativeLayout.LayoutParams noButtonParameter = new RelativeLayout.LayoutParams((int) (dip * 0.5), (int) (dip * 0.24));
			customerBlockedCancelButton = new Button(this);
			customerBlockedCancelButton.setText(R.string.deletePhotoNo);
			customerBlockedCancelButton.setLayoutParams(noButtonParameter);
			customerBlockedCancelButton.setBackgroundResource(R.drawable.list_btn_inac);
			customerBlockedCancelButton.setOnClickListener(this);
			yesNoButtonsLayout.addView(customerBlockedCancelButton);

			// dialog layout
			LinearLayout dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setGravity(android.view.Gravity.CENTER);
			dialogLayout.setBackgroundResource(R.drawable.list_search_layout);
			dialogLayout.addView(firstTextLabelLayout);
			dialogLayout.addView(backTextLabelLayout);
			dialogLayout.addView(yesNoButtonsLayout);

			// set dialog layout parameters
			LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			dialogParams.gravity = Gravity.TOP;
			dialogParams.topMargin = 0;

			// create dialog
			alertCustomerBlockedDialog = new Dialog(this, R.style.ThemeWithCorners);
			// hide dialog header
			alertCustomerBlockedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// requestWindowFeature just above must precede adding content to the dialog, just as
			// in the activity's onCreate.
			alertCustomerBlockedDialog.addContentView(dialogLayout, dialogParams);
			// dialog can not be cancelled
			alertCustomerBlockedDialog.setCanceledOnTouchOutside(false);
			// Not cancelable by back or outside touch, so only its two buttons close it, and both
			// reset the controller's block flag in onClick.
			alertCustomerBlockedDialog.setCancelable(false);

		} catch (Exception e) {
			e.printStackTrace();
			globalVariable.logException("VisitsShopActivity.createCustomerBlockedDialog() [1]", e);
			showPopUpMessage(this.getResources().getString(R.string.error), "VisitsShopActivity.createCustomerBlockedDialog() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * The caller supplies the whole message; the label's initial message14 text is replaced each
	 * time.
	 */
	public void showCustomerVisitDialog(String messageText) {
		try {
			// set message text
			customerVisitTextLabel.setText(messageText);

			// show dialog
			alertCustomerVisitDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			globalVariable.logException("VisitsShopActivity.showCustomerVisitDialog() [1]", e);
			showPopUpMessage(this.getResources().getString(R.string.error), "VisitsShopActivity.showCustomerVisitDialog() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Builds the visit dialog with the same layout as the blocked one. Its yes button calls the
	 * controller's start/end action and its no button the cancel action, both in onClick.
	 */
	private void createCustomerVisitDialog() {
		try {
			// text labels parameter
			LinearLayout.LayoutParams textLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

			// first empty text label
			LinearLayout firstTextLabelLayout = (LinearLayout) getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);
			firstTextLabelLayout.setPadding((int) (dip * 0.05), (int) (dip * 0.22), (int) (dip * 0.05), (int) (dip * 0.12));
			TextView firstTextLabel = (TextView) getLayoutInflater().inflate(R.drawable.partial_poll_textview, null);
			firstTextLabel.setText("");
			firstTextLabel.setLayoutParams(textLabelParams);
			firstTextLabelLayout.addView(firstTextLabel);

			// back text label
			LinearLayout backTextLabelLayout = (LinearLayout) getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);
			backTextLabelLayout.setPadding((int) (dip * 0.05), 0, (int) (dip * 0.05), (int) (dip * 0.12));
			customerVisitTextLabel = (TextView) getLayoutInflater().inflate(R.drawable.partial_poll_textview, null);
			customerVisitTextLabel.setText(R.string.message14);
			customerVisitTextLabel.setLayoutParams(textLabelParams);
			backTextLabelLayout.addView(customerVisitTextLabel);

			// buttons layout
			RelativeLayout yesNoButtonsLayout = new RelativeLayout(this);
			LinearLayout.LayoutParams yesNoButtonsLayoutParameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			yesNoButtonsLayout.setLayoutParams(yesNoButtonsLayoutParameter);
			yesNoButtonsLayout.setPadding((int) (dip * 0.10), (int) (dip * 0.2), (int) (dip * 0.10), (int) (dip * 0.22));

			// done button
			RelativeLayout.LayoutParams yesButtonParameter = new RelativeLayout.LayoutParams((int) (dip * 0.5), (int) (dip * 0.24));
			yesButtonParameter.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, yesNoButtonsLayout.getId());
			customerVisitStartEndButton = new Button(this);
			customerVisitStartEndButton.setText(R.string.deletePhotoYes);
			customerVisitStartEndButton.setLayoutParams(yesButtonParameter);
			customerVisitStartEndButton.setBackgroundResource(R.drawable.list_btn_inac);
			customerVisitStartEndButton.setOnClickListener(this);
			yesNoButtonsLayout.addView(customerVisitStartEndButton);

			// cancel button
			RelativeLayout.LayoutParams noButtonParameter = new RelativeLayout.LayoutParams((int) (dip * 0.5), (int) (dip * 0.24));
			customerVisitCancelButton = new Button(this);
			customerVisitCancelButton.setText(R.string.deletePhotoNo);
			customerVisitCancelButton.setLayoutParams(noButtonParameter);
			customerVisitCancelButton.setBackgroundResource(R.drawable.list_btn_inac);
			customerVisitCancelButton.setOnClickListener(this);
			yesNoButtonsLayout.addView(customerVisitCancelButton);

			// dialog layout
			LinearLayout dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setGravity(android.view.Gravity.CENTER);
			dialogLayout.setBackgroundResource(R.drawable.list_search_layout);
			dialogLayout.addView(firstTextLabelLayout);
			dialogLayout.addView(backTextLabelLayout);
			dialogLayout.addView(yesNoButtonsLayout);

			// set dialog layout parameters
			LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			dialogParams.gravity = Gravity.TOP;
			dialogParams.topMargin = 0;

			// create dialog
			alertCustomerVisitDialog = new Dialog(this, R.style.ThemeWithCorners);
			// hide dialog header
			alertCustomerVisitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertCustomerVisitDialog.addContentView(dialogLayout, dialogParams);
			// dialog can not be cancelled
			alertCustomerVisitDialog.setCanceledOnTouchOutside(false);
			alertCustomerVisitDialog.setCancelable(false);
		} catch (Exception e) {
			e.printStackTrace();
			globalVariable.logException("VisitsShopActivity.createCustomerVisitDialog() [1]", e);
			showPopUpMessage(this.getResources().getString(R.string.error), "VisitsShopActivity.createCustomerVisitDialog() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * These accessors return views and objects created in onCreate; they are null when onCreate
	 * skipped its set-up because a global object was missing.
	 */
	public GlobalApplication getGlobalApplication() {
		return globalApplication;
	}

	public ListScrollView getVerticalScrollView() {
		return verticalScrollView;
	}

	public TableLayout getVisitsShopBodyTableLayout() {
		return visitsShopBodyTableLayout;
	}

	public TableLayout getVisitsShopHeaderTableLayout() {
		return visitsShopHeaderTableLayout;
	}

	public Dialog getDialog() {
		return dialog;
	}

	public Intent getVisitsIntent() {
		return visitsIntent;
	}

	public EditText getVisitsShopSearchText() {
		return visitsShopSearchText;
	}
}
