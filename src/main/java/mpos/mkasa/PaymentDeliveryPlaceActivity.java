/*
 * Shows a customer table split into a header table and a scrolling body table, with a search field
 * above it. The activity passes clicks, search text, taps on the clear icon and scroll positions
 * to a PaymentDeliveryPlaceControl, which holds the row logic. onCreate sets up the views and
 * their listeners, records the screen density and builds one reusable OK dialog. The first global
 * layout of the body table then asks the control to scroll the table once. Horizontal scrolling is
 * mirrored between header and body, and vertical scrolling near the end of the loaded list asks
 * the control to append more rows. If the application or its GlobalVariable is missing, or
 * onCreate throws, the user is sent to LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package mpos.mkasa;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class PaymentDeliveryPlaceActivity extends Activity implements View.OnClickListener, ScrollListener, TextWatcher, View.OnTouchListener, TextView.OnEditorActionListener, ViewTreeObserver.OnGlobalLayoutListener {
	
	/**
	 * Fixed indices 0 to 8, one per customer field, public so other classes can address fields by
	 * position.
	 */
	public static final int CUSTOMER_CODE 					= 0;
	public static final int CUSTOMER_NAME 					= 1;
	public static final int CUSTOMER_ADDRESS				= 2;
	public static final int CUSTOMER_TOWN 					= 3;
	public static final int CUSTOMER_ID 					= 4;
	public static final int CUSTOMER_TOTAL_DEBT				= 5;
	public static final int CUSTOMER_DUE_DEBT				= 6;
	public static final int CUSTOMER_BLOCKED				= 7;
	public static final int CUSTOMER_RETURNS_CURRENT_PERCENT= 8;

	private GlobalApplication globalApplication;
	private GlobalVariable globalVariable;
	private PaymentDeliveryPlaceControl paymentDeliveryPlaceControl;
	private TableLayout paymentDeliveryPlaceBodyTableLayout;
	private TableLayout paymentDeliveryPlaceHeaderTableLayout;
	private ListHorizontalScrollView headerScrollView;
	private ViewTreeObserver tableObserver;
	private ListHorizontalScrollView tableScrollView;
	private ListScrollView verticalScrollView;
	private Dialog dialog;
	private TextView dialogView;
	private Button okMessageButton;
	private EditText paymentDeliveryPlaceSearchText;
	private Intent paymentIntent;
	private Button paymentDeliveryPlaceSearchButton;
	/**
	 * Screen density in dots per inch, set in onCreate; it is 0 before that, and the dialog button
	 * size is derived from it.
	 */
	private int dip = 0;
	/**
	 * Elapsed-realtime timestamp of the last ACTION_DOWN, read on ACTION_UP to measure how long
	 * the touch lasted.
	 */
	private long touchDownTime;

	public int getDip() {
		return dip;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		try{
	        // The no-title feature has to be requested before setContentView, or the window
	        // refuses it.
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.payment_delivery_place);
	        globalApplication = (GlobalApplication)this.getApplication();
	        globalVariable = globalApplication.getGlobalVariable();
	        // If either object is missing, all setup below is skipped and the fields stay null;
	        // onResume then sees the same null and opens LoginActivity.
	        if(globalApplication != null && globalVariable != null){
	        	globalApplication.setCurentActivity(this);
	        	// Built once and handed out through getPaymentIntent for starting PaymentActivity.
	        	paymentIntent = new Intent(this, PaymentActivity.class);
		        paymentDeliveryPlaceControl = new PaymentDeliveryPlaceControl(this, globalVariable);
		        paymentDeliveryPlaceBodyTableLayout = (TableLayout)findViewById(R.id.paymentDeliveryPlaceBodyTable);
		        paymentDeliveryPlaceHeaderTableLayout = (TableLayout)findViewById(R.id.paymentDeliveryPlaceHeaderTable);
		        headerScrollView = (ListHorizontalScrollView)findViewById(R.id.paymentDeliveryPlace_header_scrollview);
		        tableScrollView = (ListHorizontalScrollView)findViewById(R.id.paymentDeliveryPlace_body_scrollview);
		        verticalScrollView = (ListScrollView)findViewById(R.id.paymentDeliveryPlace_body_verticalscrollview);
		        // The activity listens to the vertical scroll view and to both horizontal scroll
		        // views; scrollChanged tells them apart by the source view.
		        verticalScrollView.setScrollViewListener(this);
		        paymentDeliveryPlaceBodyTableLayout.setOnClickListener(this);
		        headerScrollView.addScrollListener(this);
		        tableScrollView.addScrollListener(this);
		        paymentDeliveryPlaceSearchText = (EditText)findViewById(R.id.paymentDeliveryPlaceSearchText);
		        // Text changes, touches on the clear icon and editor actions on the search field
		        // all come back to this activity.
		        paymentDeliveryPlaceSearchText.addTextChangedListener(this);
		        paymentDeliveryPlaceSearchText.setOnTouchListener(this);
		        paymentDeliveryPlaceSearchText.setOnEditorActionListener(this);
		        paymentDeliveryPlaceSearchButton = (Button)findViewById(R.id.paymentDeliveryPlaceSearchButton);
		        paymentDeliveryPlaceSearchButton.setOnClickListener(this);
		        // densityDpi, for example 320 on an xhdpi screen, later scales the OK button of
		        // the dialog.
		        dip = getResources().getDisplayMetrics().densityDpi;
		        // Must run after dip is set, because the button size is computed from it.
		        createPopupDialog();
		        // Waits for the first layout pass of the body table; onGlobalLayout removes this
		        // listener after one call.
		        tableObserver = paymentDeliveryPlaceBodyTableLayout.getViewTreeObserver();
				if(tableObserver.isAlive())
					tableObserver.addOnGlobalLayoutListener(this);
	        }
		}catch(Exception ex){
			// Any setup failure is logged and sends the user to the login screen.
			redirect("PaymentDeliveryPlaceActivity.onCreate [1]", ex);
		}
    }
	
	@Override
    public void onResume(){
        try{
			super.onResume();
			// Both were taken from the application in onCreate; if either is null the user goes to
			// login, and any activities above it in the stack are cleared.
			if(globalApplication != null && globalVariable != null){
				paymentDeliveryPlaceControl.onResume();
				globalApplication.checkGPS();
				globalApplication.setCurentActivity(this);
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}catch(Exception e){
			redirect("PaymentDeliveryPlaceActivity.onResume [1]", e);
		}
    }
	
	/**
	 * Reuses the single dialog built by createPopupDialog; if showing it fails, the error is only
	 * logged.
	 */
	protected void showPopUpMessage(String title, String msg){
		try{
			dialog.setTitle(title);
			dialogView.setText(msg);
			dialog.show();
		}catch(Exception e){
			globalVariable.logException("PaymentDeliveryPlaceActivity.showPopUpMessage() [1]", e);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		try{
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Only the timestamp is stored here; the event still goes on to super below.
					touchDownTime = SystemClock.elapsedRealtime();
					break;
				case MotionEvent.ACTION_UP:
 					long currentTime = SystemClock.elapsedRealtime();
 					// Example: down at 1000 ms and up at 1120 ms gives 120, which counts as a tap;
 					// a 300 ms press leaves the keyboard open.
 					long clickDuration = currentTime - touchDownTime;
 					// a short tap outside the search field and the search button closes the keyboard
 					if(clickDuration <= 150&& !isPointInsideView(event.getRawX(), event.getRawY(), paymentDeliveryPlaceSearchText) && !isPointInsideView(event.getRawX(), event.getRawY(), paymentDeliveryPlaceSearchButton)){
 						hideSoftKeyboard();
 					}
					break;
			}
		}catch(Exception e){
			globalVariable.logException("PaymentDeliveryPlaceActivity.dispatchTouchEvent() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),  "PaymentDeliveryPlaceActivity.dispatchTouchEvent() [1]: \n" + e.getMessage());
		}
		// Always returns the normal dispatch result, so the keyboard handling above never consumes
		// touches.
		return super.dispatchTouchEvent( event );
	}
	
	/**
	 * Compares raw screen coordinates of the event with getLocationOnScreen, edges included, so a
	 * view at x=100 with width 200 accepts x from 100 through 300. On error it returns true, and
	 * the caller then treats the point as inside and keeps the keyboard open.
	 */
	private boolean isPointInsideView(float x, float y, View view){
		boolean retFlag = true;
		try{
		    int location[] = new int[2];
		    view.getLocationOnScreen(location);
		    int viewX = location[0];
		    int viewY = location[1];
		    // point is inside view bounds
		    if((x >= viewX && x <= (viewX + view.getWidth())) && (y >= viewY && y <= (viewY + view.getHeight()))){
		        retFlag = true;
		    } else {
		        retFlag = false;
		    }
		}catch(Exception ex){
			globalVariable.logException("PaymentDeliveryPlaceActivity.isPointInsideView() [1]", ex);
			showPopUpMessage(getResources().getString(R.string.error),  "PaymentDeliveryPlaceActivity.isPointInsideView() [1]: \n" + ex.getMessage());
		}
		return retFlag;
	}
	
	/**
	 * Builds one dialog: a vertical layout holds the message TextView and a centered OK button,
	 * and the button uses this activity's onClick. The button size scales with densityDpi, so at
	 * 320 dpi it is (int)(320*0.52)=166 wide and (int)(320*0.24)=76 high.
	 */
	private void createPopupDialog(){
		try{
			dialog = new Dialog(this);
			dialogView = new TextView(this);
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(10, 10, 10, 3);
			layout.addView(dialogView);
			dialog.setCancelable(true);
			LinearLayout layout1 = new LinearLayout(this);
			layout1.setGravity(Gravity.CENTER);
			okMessageButton = new Button(this);
			okMessageButton.setBackgroundResource(R.drawable.list_btn_inac);
			okMessageButton.setHeight((int)(dip * 0.24));
			okMessageButton.setWidth((int)(dip * 0.52));
			okMessageButton.setText(getResources().getString(R.string.ok));
			okMessageButton.setOnClickListener(this);
			layout1.setPadding(10, 3, 10, 10);
			layout1.addView(okMessageButton);
			layout.addView(layout1);
	        dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        dialog.setCanceledOnTouchOutside(true);
		}catch(Exception e){
			globalVariable.logException("PaymentDeliveryPlaceActivity.createPopupDialog() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),  "PaymentDeliveryPlaceActivity.createPopupDialog() [1]: \n" + e.getMessage());
		}
	}

	@Override
	public void onClick(View view){
		try{
			// When checkGPS returns false, the click is ignored entirely, whatever was clicked.
			if(globalApplication.checkGPS()){
				if(view == okMessageButton){
					paymentDeliveryPlaceControl.popupOkButtonClicked();
				}else if(view == paymentDeliveryPlaceSearchButton){
					paymentDeliveryPlaceSearchButtonClicked();
				}else if(view instanceof TableRow){
					paymentDeliveryPlaceControl.tableRowClicked(view);
				}
			}
		}catch(Exception e){
			globalVariable.logException("PaymentDeliveryPlaceActivity.onClick() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),  "PaymentDeliveryPlaceActivity.onClick() [1]: \n" + e.getMessage());
		}
	}
	
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event){
		try{
			if(view != null && view == paymentDeliveryPlaceSearchText){
				// UNSPECIFIED has the same value as IME_NULL, which is the action id sent for an
				// Enter key press. The true flag marks the search as confirmed, unlike
				// onTextChanged, which passes false.
				if(actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE)
					paymentDeliveryPlaceControl.textChanged(paymentDeliveryPlaceSearchText.getText().toString(), true); 
		    }
		}catch(Exception e){
			globalVariable.logException("PaymentDeliveryPlaceActivity.onEditorAction() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),  "PaymentDeliveryPlaceActivity.onEditorAction() [1]: \n" + e.getMessage());
		}
		// Returning false lets the default editor action still run.
		return false;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event){
		try{
			if(v == paymentDeliveryPlaceSearchText){
				// Index into getCompoundDrawables, whose order is left, top, right, bottom.
				final int DRAWABLE_RIGHT = 2;//DRAWABLE_LEFT = 0, DRAWABLE_TOP = 1, DRAWABLE_BOTTOM = 3;
				Drawable rightDrawable = paymentDeliveryPlaceSearchText.getCompoundDrawables()[DRAWABLE_RIGHT];
				if(rightDrawable != null){
					// x is the icon's left edge relative to the field: field width minus right
					// padding minus icon width. For example, a 400-wide field with padding 10 and
					// a 48-wide icon gives 342.
					int x = (paymentDeliveryPlaceSearchText.getRight() - paymentDeliveryPlaceSearchText.getPaddingRight()) - paymentDeliveryPlaceSearchText.getLeft() - rightDrawable.getBounds().width();
					// y is the field height minus top padding minus icon height; the event's local
					// getX and getY are tested against this box, edges included.
					int y = (paymentDeliveryPlaceSearchText.getBottom() - paymentDeliveryPlaceSearchText.getTop()) - paymentDeliveryPlaceSearchText.getPaddingTop() - rightDrawable.getBounds().height();
					if((x <= event.getX() && (x + rightDrawable.getBounds().width()) >= event.getX())&& (y <= event.getY() && (y + rightDrawable.getBounds().height()) >= event.getY()))
						paymentDeliveryPlaceControl.resetCustomersSearch();    
				}
			}
		}catch(Exception e){
			globalVariable.logException("PaymentDeliveryPlaceActivity.onTouch() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),  "PaymentDeliveryPlaceActivity.onTouch() [1]: \n" + e.getMessage());
		}
		// Returning false leaves the touch to the EditText, so cursor placement and the keyboard
		// still respond.
		return false;
	}
	
	@Override
	public void afterTextChanged(Editable strEditable){
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try{
			// Every edit goes to the control with false, marking it as live typing rather than the
			// confirmed search sent by onEditorAction.
			paymentDeliveryPlaceControl.textChanged(s.toString(), false);
		}catch(Exception e){
			globalVariable.logException("PaymentDeliveryPlaceActivity.onTextChanged() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),  "PaymentDeliveryPlaceActivity.onTextChanged() [1]: \n" + e.getMessage());		
		}
	}
	
	public void onItemSelected(AdapterView<?> view, View spinner, int n, long id){
	}

	public void onNothingSelected(AdapterView<?> view){ }

	@Override
	public void scrollChanged(View scrollView, int x, int y, int previousX, int previousY){
		try{
			// Copies only the horizontal offset to the other view and keeps that view's own
			// vertical offset, so the header columns stay over the body columns.
			if(scrollView == headerScrollView){
				tableScrollView.scrollTo(x, tableScrollView.getScrollY());
			}else if(scrollView == tableScrollView){
				headerScrollView.scrollTo(x, headerScrollView.getScrollY());
			}
			// Skips paging while the row height is 0, which would otherwise divide by zero on the
			// next line.
			if(paymentDeliveryPlaceControl.getRowHeight() > 0){
				// y divided by row height gives the index of the top visible row. Example: y=1200
				// with 60-pixel rows gives row 20. With 30 rows loaded and an add limit of 10,
				// 30-20=10 meets the limit, so if the total customer count is above 30, the next
				// batch is requested starting at index 30.
				int firstVisibleArrayIndex = y / paymentDeliveryPlaceControl.getRowHeight();
				int listLength = globalVariable.getPaymentDeliveryPlaceCustomersArray().size();
				if((listLength - firstVisibleArrayIndex) <= globalVariable.getListAddLimit() && listLength < globalVariable.getPaymentDeliveryPlaceCustomersCount()){
					paymentDeliveryPlaceControl.addCustomerListRows(listLength, globalVariable.getListRowLimit());
				}
			}
		}catch(Exception e){
			globalVariable.logException("PaymentDeliveryPlaceActivity.scrollChanged() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),  "PaymentDeliveryPlaceActivity.scrollChanged() [1]: \n" + e.getMessage());
		}
	}

	@SuppressWarnings("deprecation")
	@TargetApi(16)
    @Override
    public void onGlobalLayout() {
		try{
	        // The listener removes itself first, so this runs only once. It uses the API 16 name
	        // where available and the older deprecated one before that; the control then scrolls
	        // the table, which now has a layout.
	        if(Build.VERSION.SDK_INT >= 16)
	        	paymentDeliveryPlaceBodyTableLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	        else
	        	paymentDeliveryPlaceBodyTableLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	
	        paymentDeliveryPlaceControl.scrollPaymentDeliveryPlaceTable();
		}catch(Exception e){
			globalVariable.logException("PaymentDeliveryPlaceActivity.onGlobalLayout() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),  "PaymentDeliveryPlaceActivity.onGlobalLayout() [1]: \n" + e.getMessage());
		}
    }
	
	/**
	 * Toggles the keyboard: with focus it clears focus and hides the keyboard, without focus it
	 * focuses the field and forces the soft keyboard open.
	 */
	private void paymentDeliveryPlaceSearchButtonClicked(){
		try{
			if(paymentDeliveryPlaceSearchText.hasFocus()){
				paymentDeliveryPlaceSearchText.clearFocus();
				hideSoftKeyboard(); 
			}else{
				paymentDeliveryPlaceSearchText.requestFocus();
				InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		}catch(Exception e){
			globalVariable.logException("PaymentDeliveryPlaceActivity.listSearchButtonClicked() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),  "PaymentDeliveryPlaceActivity.listSearchButtonClicked() [1]: \n" + e.getMessage());
		}
	}
	
	private void hideSoftKeyboard(){
		try{
			// Hides the keyboard through the window token of whichever view has focus. It then
			// clears focus from the search field even if no view had focus.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if(imm != null && this.getCurrentFocus() != null){
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			}
			paymentDeliveryPlaceSearchText.clearFocus();
		}catch(Exception e){
			globalVariable.logException("PaymentDeliveryPlaceActivity.hideSoftKeyboard() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),  "PaymentDeliveryPlaceActivity.hideSoftKeyboard() [1]: \n" + e.getMessage());
		}	
	}
	
	/**
	 * Errors while logging are swallowed, so the jump to LoginActivity still happens when logging
	 * fails or globalVariable is null.
	 */
	private void redirect(String errorType, Exception ex){
		try{
			if(globalVariable != null)
				globalVariable.logException(errorType, ex);
		}catch(Exception e){ }
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Accessors for objects and views created in onCreate; each returns null if onCreate skipped
	 * setup.
	 */
	public GlobalApplication getGlobalApplication() {
		return globalApplication;
	}

	public ListScrollView getVerticalScrollView() {
		return verticalScrollView;
	}

	public TableLayout getPaymentDeliveryPlaceBodyTableLayout(){
		return paymentDeliveryPlaceBodyTableLayout;
	}

	public TableLayout getPaymentDeliveryPlaceHeaderTableLayout() {
		return paymentDeliveryPlaceHeaderTableLayout;
	}

	public Dialog getDialog() {
		return dialog;
	}

	public Intent getPaymentIntent() {
		return paymentIntent;
	}

	public EditText getPaymentDeliveryPlaceSearchText() {
		return paymentDeliveryPlaceSearchText;
	}

}
