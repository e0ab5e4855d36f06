/*
 * Shows the app's list screens and passes every user action on them to a ListsControl, which
 * decides what to do and reads the views back through the getters at the end of the class.
 * onCreate binds the layout views and creates each reusable dialog once, hidden: the quantity
 * wheel, the typed quantity input, the message popup, and the blocked customer, customer visit and
 * report confirmations. Clicks, long clicks, search text edits, editor actions, touches on the
 * search field's clear icon, scrolling and the first global layout all arrive here and are
 * forwarded to ListsControl. Shared state, such as the current list model, the loaded rows, search
 * strings and counts, is held in GlobalVariable. If the globals are missing or onCreate throws,
 * the user is sent back to LoginActivity.
 */
package mpos.mkasa;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.Timer;
import java.util.TimerTask;

import mpos.wheel.widget.WheelView;
import mpos.wheel.widget.adapters.ArrayWheelAdapter;
import mpos.wheel.widget.adapters.NumericWheelAdapter;

public class ListsActivity extends Activity implements OnClickListener, ScrollListener, TextWatcher, OnTouchListener, OnEditorActionListener, OnLongClickListener, OnDismissListener, OnGlobalLayoutListener  {
	
	/**
	 * List model ids, compared with globalVariable.getListModel(). Values 0 to 6 are the same
	 * indices setButton uses for listButtons, so listButtonClicked(i) receives the id of the list
	 * its button opens. For example, the customer button at index 3 equals CUSTOMERS_LIST.
	 */
	public static final int ARTILES_LIST = 2;
	public static final int BASE_LIST = 6;
	/**
	 * A second, separate numbering from 0 to 4 that reuses the same small values as the list ids.
	 * Compare these only with each other, never with a list model.
	 */
	public static final int BILL_AMOUNT = 2;
	public static final int BILL_CUSTOMER = 3;
	public static final int BILL_DATE = 1;
	public static final int BILL_NUMBER = 0;
	public static final int BRANDS_LIST = 0;
	public static final int CONFIRMED_ORDERS_LIST = 5;
	public static final int CUSTOMERS_LIST = 3;
	public static final int ORDER_AMOUNT = 2;
	public static final int ORDER_CUSTOMER = 3;
	public static final int ORDER_DATE = 1;
	public static final int ORDER_ID = 4;
	public static final int ORDER_NUMBER = 0;
	public static final int PRODUCT_GROUPS_LIST = 1;
	public static final int UNCONFIRMED_ORDERS_LIST = 4;
	public static final int UNCONFIRMED_ORDER_AMOUNT = 2;
	public static final int UNCONFIRMED_ORDER_CUSTOMER = 3;
	public static final int UNCONFIRMED_ORDER_DATE = 1;
	public static final int UNCONFIRMED_ORDER_ID = 4;
	public static final int UNCONFIRMED_ORDER_NUMBER = 0;
	
	private HorizontalScrollView listScrollButtons;
	/**
	 * Seven slots, one for each setButton case 0 to 6. A larger array would get null entries,
	 * because setButton returns null for any index it has no case for.
	 */
	private Button[] listButtons=new Button[7];
	private TableLayout listsBodyTableLayout, listsHeaderTableLayout;
	/**
	 * Holds densityDpi, the screen's dots per inch (for example 240), not a scale factor. Every
	 * size built as dip*fraction is therefore that fraction of an inch in pixels: with 240,
	 * dip*0.48 gives 115 px. It stays 0 until onCreate reads it.
	 */
	private int dip=0;
	/**
	 * The header and body horizontal scrollers are kept at the same x offset by scrollChanged, so
	 * the column headers stay lined up with the body columns.
	 */
	private ListHorizontalScrollView headerScrollView, tableScrollView;
	private ListScrollView verticalScrollView;
	private ViewTreeObserver tableObserver;
	private EditText listSearchText;
	private LinearLayout quantityWheelLayout, titleInputLayout, 
	quantityInputLayout, listSearchLayout, listButtonsLinearLayout, 
	amountDialogLayout, amountInputDialogLayout;
	private TextView listNavigationText, titleDialogText, listsTitleInformation;
	private Button listSearchButton, listNavigationButton, okMessageButton, 
	amountDoneButton, amountCancelButton, amountInputDoneButton, 
	amountInputCancelButton,customerBlockedCancelButton,customerBlockedDoneButton,
	customerVisitCancelButton,customerVisitStartEndButton,reportOkButton,reportCancelButton;
	private RelativeLayout amountButtonLayout, amountInputButtonLayout;
	private ViewTreeObserver listButtonsObserver;
	private GlobalApplication globalApplication;
	private GlobalVariable globalVariable;
	private ListsControl listsControl;
	private WheelView quantityWheelView, quantityDecimalWheelView, minusWheelView, dotWheelView;
	/**
	 * The quantity wheel dialog. It is created, filled, sized and then cancelled in
	 * createQuantityWheel, so later code only needs to call show().
	 */
	private MposAlertDialog alertDialog;
	private TextView dialogView,  backTextLabel,customerVisitTextLabel, reportBackTextLabel;
	/**
	 * dialog is the general message popup used by showPopUpMessage. The other four are built once
	 * in their create methods and only shown or dismissed afterwards.
	 */
	private Dialog dialog, alertInputDialog, alertCustomerBlockedDialog,alertCustomerVisitDialog,alertReportDialog;
	private EditText amountEditText;
	private LinearLayout.LayoutParams dialogLayoutParams, dialogInputLayoutParams;
	/**
	 * Created once in onCreate and reused for every navigation. addFlags ORs into the flags the
	 * same Intent already carries, so flags set by earlier menu choices stay on these objects.
	 */
	private Intent  loginIntent, paymentIntent, saleIntent, syncIntent, visitsListIntent, pollsIntent, reportsListIntent;
	
	/**
	 * Builds the screen. requestWindowFeature must come before setContentView. All view binding
	 * happens only when both globals exist; otherwise the fields stay null and onResume sends the
	 * user to login.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.requestWindowFeature(Window.FEATURE_NO_TITLE);	
			super.onCreate(savedInstanceState);
			super.setContentView(R.layout.lists);
			globalApplication = (GlobalApplication) getApplication();
			globalVariable = globalApplication.getGlobalVariable();
			// With either global missing, nothing below runs. Event handlers that use these fields
			// could not work, which is why onResume redirects in the same case.
			if (globalApplication != null && globalVariable != null){
				globalApplication.setCurentActivity(this);
				
				listScrollButtons=(HorizontalScrollView)findViewById(R.id.listScrollButtons);
				
				// setButton both looks up each button and sets its initial enabled state and
				// visibility, so the array order defines which list each index opens.
				for (int n = 0; n < listButtons.length; n++ ){
					listButtons[n]=setButton(n);
				}
				listsBodyTableLayout=(TableLayout)findViewById(R.id.listsBodyTable);
				listsHeaderTableLayout=(TableLayout)findViewById(R.id.listsHeaderTable);
				headerScrollView=(ListHorizontalScrollView)findViewById(R.id.lists_header_scrollview);
				tableScrollView=(ListHorizontalScrollView)findViewById(R.id.lists_body_scrollview);
				verticalScrollView=(ListScrollView)findViewById(R.id.lists_body_verticalscrollview);
				verticalScrollView.setScrollViewListener(this);
				
				listsBodyTableLayout.setOnClickListener(this);
				
				loginIntent = new Intent(this, LoginActivity.class);
				paymentIntent = new Intent(this, PaymentActivity.class);
				saleIntent = new Intent(this, SaleActivity.class);
				syncIntent = new Intent(this, SyncActivity.class);
				visitsListIntent = new Intent(this, VisitsListActivity.class);
				pollsIntent = new Intent(this, PollsActivity.class);
				reportsListIntent = new Intent(this, ReportsListActivity.class);
				
				// Both horizontal scrollers report to scrollChanged, where each one's movement is
				// copied onto the other.
				headerScrollView.addScrollListener(this);
				tableScrollView.addScrollListener(this);
				
				listSearchText=(EditText)findViewById(R.id.listSearchText);
				// Each keystroke reaches onTextChanged as a live search. The touch listener
				// detects taps on the clear icon, and the editor action listener handles Enter or
				// Done as a final search.
				listSearchText.addTextChangedListener(this);
				listSearchText.setOnTouchListener(this);
				listSearchText.setOnEditorActionListener(this);
				listSearchText.setLongClickable(false);
				
				listSearchLayout=(LinearLayout)findViewById(R.id.listSearchLayout);			
				listNavigationText=(TextView)findViewById(R.id.listNavigationText);
				listSearchButton=(Button)findViewById(R.id.listSearchButton);
				listsTitleInformation=(TextView)findViewById(R.id.lists_title_information);
				listSearchButton.setOnClickListener(this);
				
				listButtonsLinearLayout=(LinearLayout)findViewById(R.id.listButtonsLinearLayout);			
				listNavigationButton=(Button)findViewById(R.id.listNavigationButton);
				listNavigationButton.setOnClickListener(this);
				// This global layout listener removes itself on its first callback in
				// onGlobalLayout, so the button strip is scrolled and the table drawn once, after
				// real sizes are known.
				listButtonsObserver=listButtonsLinearLayout.getViewTreeObserver();
				if (listButtonsObserver.isAlive()){
					listButtonsObserver.addOnGlobalLayoutListener(this);
				}
				// Must be read before the create calls below, because every dialog dimension is
				// computed from dip; read later, all those sizes would be 0.
				dip=this.getResources().getDisplayMetrics().densityDpi;
				
				// ListsControl receives this activity and works through its public getters and
				// show methods, so it must exist before any listener can fire.
				listsControl=new ListsControl(this, globalApplication.getGlobalVariable());
				
				// createQuantityWheel and createQuantityInput run before createPopupDialog. An
				// error in either reaches showPopUpMessage while dialog is still null, and that
				// failure is caught there and only logged.
				createQuantityWheel();
				createQuantityInput();
				createPopupDialog();
				createCustomerBlockedDialog();
				createCustomerVisitDialog();
				createReportDialog();
			}
		}
		catch(Exception e){
			// Any failure while building the screen is logged and the user is taken to
			// LoginActivity, which is cleared to the top of the stack.
			redirect("ListsActivity.onCreate [1]", e);
		}
	}

	/**
	 * On each return to the screen, ListsControl refreshes, GPS is checked and this activity is
	 * registered again as current. Without the globals, login is opened with CLEAR_TOP instead.
	 * checkGPS's result is not used here, unlike in onClick.
	 */
	@Override
	public void onResume() {
		try{
			super.onResume();
			if (globalApplication != null && globalVariable != null){
				listsControl.onResume();
				globalApplication.checkGPS();
				globalApplication.setCurentActivity(this);
			}
			else{
				Intent intent = new Intent(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		catch(Exception e){
			redirect("ListsActivity.onResume [1]", e);
		}
	}
	
	/**
	 * Maps an index to its layout button. Only the customer button (3) starts enabled; the others
	 * start disabled. The base button (6) is shown only when base is enabled; when hidden it gets
	 * no click listener. An unknown index, or a failure before the assignment, returns null.
	 */
	private Button setButton(int i){
		Button rezult=null;
		try{
			switch (i){
				case 0: 
					rezult=(Button)findViewById(R.id.brandButton);
					rezult.setEnabled(false);
					rezult.setOnClickListener(this);
					break;
				case 1: 
					rezult=(Button)findViewById(R.id.poductGroupButton);
					rezult.setEnabled(false);
					rezult.setOnClickListener(this);
					break;
				case 2: 
					rezult=(Button)findViewById(R.id.articlesButton);
					rezult.setEnabled(false);
					rezult.setOnClickListener(this);
					break;
				case 3: 
					rezult=(Button)findViewById(R.id.customerButton);
					rezult.setEnabled(true);
					rezult.setOnClickListener(this);
					break;
				case 4: 
					rezult=(Button)findViewById(R.id.unconfirmedOrdersButton);
					rezult.setEnabled(false);
					rezult.setOnClickListener(this);
					break;
				case 5: 
					rezult=(Button)findViewById(R.id.confirmedOrdersButton);
					rezult.setEnabled(false);
					rezult.setOnClickListener(this);
					break;
				case 6:
					rezult=(Button)findViewById(R.id.baseButton);	
					if (globalVariable.isBaseEnabled()) {
						rezult.setVisibility(Button.VISIBLE);
						rezult.setEnabled(false);
						rezult.setOnClickListener(this);
					}
					else{
						rezult.setVisibility(Button.GONE);
					}
					break;
			}
		}
		catch(Exception e){
			globalVariable.logException("ListsActivity.setButton() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.setButton() [1]: \n"+e.getMessage());
		}
		return rezult;
	}
	
	/**
	 * Builds the wheel dialog's content. A top row holds Cancel on the left and OK aligned right.
	 * Below it the wheels read, left to right: minus, integer part, dot, decimal digit. The
	 * decimal wheel is constructed before the dot but added after it, and the add order sets the
	 * display order. With dip=240 the button row is 264 px wide and each button 115x57 px.
	 */
	private void createQuantityWheel(){
		try{
			amountDialogLayout=new LinearLayout(this);
			amountDialogLayout.setOrientation(LinearLayout.VERTICAL);
			amountDialogLayout.setGravity(Gravity.CENTER);
			amountDialogLayout.setBackgroundResource(R.drawable.list_search_layout);
			
			amountButtonLayout=new RelativeLayout(this);
			amountButtonLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip*1.10),LayoutParams.WRAP_CONTENT));
			amountButtonLayout.setPadding(0, (int)(dip*0.08), 0, (int)(dip*0.08));
			
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int)(dip*0.48),(int)(dip*0.24));
			amountCancelButton=new Button(this);
			amountCancelButton.setText(R.string.cancelButton);			
			amountCancelButton.setLayoutParams(buttonParams);
			amountCancelButton.setBackgroundResource(R.drawable.list_btn_inac);
			amountCancelButton.setMinHeight(1);
			amountCancelButton.setOnClickListener(this);
			amountButtonLayout.addView(amountCancelButton);
			
			buttonParams = new RelativeLayout.LayoutParams((int)(dip*0.48),(int)(dip*0.24));
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, amountButtonLayout.getId());
			amountDoneButton=new Button(this);
			amountDoneButton.setText(R.string.okButton);
			amountDoneButton.setLayoutParams(buttonParams);
			amountDoneButton.setBackgroundResource(R.drawable.list_btn_inac);
			amountDoneButton.setOnClickListener(this);
			amountDoneButton.setMinHeight(1);
			amountButtonLayout.addView(amountDoneButton);
			
			quantityWheelLayout=new LinearLayout(this);
			quantityWheelLayout.setGravity(Gravity.CENTER);
			quantityWheelLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip*1.50),(int)(dip*0.85)));
			quantityWheelLayout.setPadding(0, 0, 0, (int)(dip*0.08));
	
			minusWheelView=new WheelView(this);
			minusWheelView.setLayoutParams(new LinearLayout.LayoutParams((int)(dip*0.12),(int)(dip*0.85)));
			// One-item wheels act as fixed signs; showQuantityWheel only toggles their visibility.
			String[] minus = new String[]{"-"};
			ArrayWheelAdapter<String> minusWheelAdapter=new ArrayWheelAdapter<String>(this, minus);
			minusWheelView.setViewAdapter(minusWheelAdapter);
			quantityWheelLayout.addView(minusWheelView);
			
			quantityWheelView=new WheelView(this);
			quantityWheelView.setLayoutParams(new LinearLayout.LayoutParams((int)(dip*0.70),(int)(dip*0.85)));
			// The range starts at 0, so a wheel index equals the quantity it shows. With
			// getMaxQuantity() of 1000 the wheel offers 0 to 999, and showQuantityWheel's quantity
			// is used directly as the index.
			NumericWheelAdapter quantityWheelAdapter=new NumericWheelAdapter(this, 0, globalApplication.getGlobalVariable().getMaxQuantity()-1);
			quantityWheelView.setViewAdapter(quantityWheelAdapter);
			quantityWheelLayout.addView(quantityWheelView);
	
			quantityDecimalWheelView=new WheelView(this);
			quantityDecimalWheelView.setLayoutParams(new LinearLayout.LayoutParams((int)(dip*0.22),(int)(dip*0.85)));
			// One digit after the dot, 0 to 9. showQuantityInput treats this digit as tenths.
			NumericWheelAdapter quantityDecimalWheelAdapter=new NumericWheelAdapter(this, 0, 9);
			quantityDecimalWheelView.setViewAdapter(quantityDecimalWheelAdapter);

			dotWheelView=new WheelView(this);
			dotWheelView.setLayoutParams(new LinearLayout.LayoutParams((int)(dip*0.12),(int)(dip*0.85)));
			String[] dot = new String[]{"."};
			ArrayWheelAdapter<String> dotWheelAdapter=new ArrayWheelAdapter<String>(this, dot);
			dotWheelView.setViewAdapter(dotWheelAdapter);
			quantityWheelLayout.addView(dotWheelView);
			quantityWheelLayout.addView(quantityDecimalWheelView);

			amountDialogLayout.addView(amountButtonLayout);
			amountDialogLayout.addView(quantityWheelLayout);
			
			dialogLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			dialogLayoutParams.gravity=Gravity.TOP;
			dialogLayoutParams.topMargin=0;
			
			// The dialog is shown, given its content, moved and sized, then cancelled, so it
			// starts hidden but fully built. y is an offset of half the display height: 400 px on
			// an 800 px display. Width and height are both 1.5 inches (360 px at dip=240).
			alertDialog = new MposAlertDialog(this);
			alertDialog.show();
			alertDialog.addContentView(amountDialogLayout, dialogLayoutParams);
			WindowManager.LayoutParams alertDialogLayout = alertDialog.getWindow().getAttributes();
			alertDialogLayout.x = 0;
			alertDialogLayout.y = getWindowManager().getDefaultDisplay().getHeight()/2;
			alertDialogLayout.height=(int)(dip*1.5);
			alertDialogLayout.width=(int)(dip*1.5);
			alertDialog.getWindow().setAttributes(alertDialogLayout);
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.cancel();			
		}
		catch(Exception e){
			globalVariable.logException("ListsActivity.createQuantityWheel() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.createQuantityWheel() [1]: \n"+e.getMessage());
		}
	}
	
	/**
	 * Builds the generic message popup: a text view over a single OK button. OK goes to
	 * listsControl.popupOkButtonClicked, which decides what follows. Back or a touch outside
	 * simply cancels it.
	 */
	private void createPopupDialog(){
		try{
			dialog=new Dialog(this);

			dialogView=new TextView(this);
			
			LinearLayout dialogLayout=new LinearLayout(this);
	        dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setPadding(10, 10, 10, 3);
	        dialogLayout.addView(dialogView);
	        
	        dialog.setCancelable(true);
			
			LinearLayout buttonsLayout=new LinearLayout(this);
			buttonsLayout.setGravity(Gravity.CENTER);			
			
			okMessageButton=new Button(this);
			okMessageButton.setBackgroundResource(R.drawable.list_btn_inac); 
			okMessageButton.setHeight((int)(dip*0.24));
			okMessageButton.setWidth((int)(dip*0.52));
			okMessageButton.setText(R.string.ok);
			okMessageButton.setOnClickListener(this);
				
			buttonsLayout.setPadding(10, 3, 10, 10);
			
			buttonsLayout.addView(okMessageButton);
			dialogLayout.addView(buttonsLayout);
			dialog.addContentView(dialogLayout,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			dialog.setCanceledOnTouchOutside(true);

		}
		catch(Exception e){
			globalVariable.logException("ListsActivity.createPopupDialog() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.createPopupDialog() [1]: \n"+e.getMessage());
		}
	}

	/**
	 * Positions the integer wheel at quantity. Only sale_mode "D" shows the dot and decimal
	 * wheels, set to decimal. The minus wheel appears when the current bill is storno. A null
	 * sale_mode throws, which is caught here and reported.
	 */
	public void showQuantityWheel(int quantity, int decimal, String sale_mode){
		try{
			quantityWheelView.setCurrentItem(quantity);
			if (sale_mode.equals("D")){
				dotWheelView.setVisibility(TextView.VISIBLE);
				quantityDecimalWheelView.setVisibility(EditText.VISIBLE);
				quantityDecimalWheelView.setCurrentItem(decimal);
			}
			else{
				dotWheelView.setVisibility(TextView.GONE);
				quantityDecimalWheelView.setVisibility(EditText.GONE);
			}
			if (globalVariable.getRacun().isStorno() == true){
				minusWheelView.setVisibility(TextView.VISIBLE);
			}
			else{
				minusWheelView.setVisibility(TextView.GONE);
			}
			alertDialog.show();
		}
		catch(Exception e){
			globalVariable.logException("ListsActivity.showQuantityWheel() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.showQuantityWheel() [1]: \n"+e.getMessage());
		}
	}
	
	/**
	 * Ignores every click while checkGPS fails. The loop matches list buttons first. On a match it
	 * sets i to length+1, which ends the loop and, after the loop's own increment, leaves 9 rather
	 * than 7, so the dialog branch below is skipped. For example, a click on button 2 calls
	 * listButtonClicked(2) and does nothing else.
	 */
	@Override
	public void onClick(View v) {
		int i=0;
		try {
			if (globalApplication.checkGPS()){
				for (i = 0; i < listButtons.length; i++){
					if (v==listButtons[i]){
						listsControl.listButtonClicked(i);
						i=listButtons.length+1;
					}
				}
				// i equals the array length only when no list button matched the view.
				if (i==listButtons.length){
					if (v==amountDoneButton){
						listsControl.quantityDoneButtonClicked();
					}
					else if (v==amountCancelButton){
						listsControl.quantityCancelButtonClicked();
					}	
					else if (v==amountInputDoneButton){
						listsControl.amountInputDoneButtonActionPerfeormed();
					}	
					else if (v==amountInputCancelButton){
						hideAmountVirturalKeyboard();
					}
					else if (v==okMessageButton){
						listsControl.popupOkButtonClicked();
					}
					else if (v==listSearchButton){
						listSearchButtonClicked();
					}
					else if(v==listNavigationButton){
						listsControl.listNavigationButtonClicked();
					}
					else if(v==customerBlockedCancelButton){
						// Both blocked dialog buttons clear the popup flag and close the dialog.
						// Confirming also clears the selected customer.
						listsControl.setBlockPopup(false);
						alertCustomerBlockedDialog.dismiss();
					}
					else if(v==customerBlockedDoneButton){
						listsControl.setBlockPopup(false);
						alertCustomerBlockedDialog.dismiss();
						listsControl.setCustomer(null);
					}
					else if(v==customerVisitStartEndButton){
						// The controller acts first and the dialog is then dismissed. The dialog
						// cannot be cancelled, so these buttons are the only way out.
						listsControl.customerVisitStartEndButtonActionPerformed();
						alertCustomerVisitDialog.dismiss();
					}
					else if(v==customerVisitCancelButton){
						listsControl.customerVisitCancelButtonActionPerformed();
						alertCustomerVisitDialog.dismiss();
					}
					else if(v==reportCancelButton){
						alertReportDialog.dismiss();
						// Cancelling the report clears the row that was long-pressed; OK closes
						// the dialog and then lets the controller act on that row.
						listsControl.setTableRowView(null);
					}
					else if(v==reportOkButton){
						alertReportDialog.dismiss();
						listsControl.reportOkButtonPressed();
					}
					else if (v instanceof TableRow){
						listsControl.tableRowClicked(v);
					}
					else if (v instanceof Button){
						if (!alertInputDialog.isShowing()){
							listsControl.articleAmountButtonClicked(v,false);
						}			
					}
				}
			}
		} 
		catch (Exception e) {
			globalVariable.logException("ListsActivity.onClick() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error), "ListsActivity.onClick() [1]: \n"+ e.getMessage());
		}
	}

	/**
	 * Dark or light icon variants depend on the menu background setting. Lists is disabled because
	 * it is this screen, and setup is hidden. Polls, visits and reports are hidden when their
	 * features are off. Returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			MenuInflater mi = getMenuInflater();
			mi.inflate(R.menu.main_menu, menu);
			MenuItem login = menu.findItem(R.id.login);
			MenuItem lists = menu.findItem(R.id.lists);
			MenuItem sale = menu.findItem(R.id.sale);
			MenuItem payment = menu.findItem(R.id.payment);
			MenuItem sync = menu.findItem(R.id.sync);
			MenuItem visits = menu.findItem(R.id.visits);
			MenuItem polls = menu.findItem(R.id.polls);
			MenuItem setup = menu.findItem(R.id.setup);
			MenuItem reportsList=menu.findItem(R.id.reports_list);

			if (globalVariable.isMenuDarkBackground()) {
				login.setIcon(R.drawable.odjava_w_a);
				lists.setIcon((R.drawable.liste_w_d));
				sale.setIcon((R.drawable.racun_w_a));
				payment.setIcon((R.drawable.potvrda_w_a));
				sync.setIcon(R.drawable.prenos_w_a);
				visits.setIcon(R.drawable.posjete_w_a);
				polls.setIcon((R.drawable.ankete_w_a));
				setup.setIcon((R.drawable.setup_w_a));
				reportsList.setIcon((R.drawable.liste_w_a));
			}
			else {
				login.setIcon((R.drawable.odjava_b_a));
				lists.setIcon((R.drawable.liste_b_d));
				sale.setIcon((R.drawable.racun_b_a));
				payment.setIcon((R.drawable.potvrda_b_a));
				sync.setIcon(R.drawable.prenos_b_a);
				visits.setIcon(R.drawable.posjete_b_a);
				polls.setIcon((R.drawable.ankete_b_a));
				setup.setIcon((R.drawable.setup_b_a));
				reportsList.setIcon((R.drawable.liste_b_a));
			}

			//Ne prikazuj Lists
			lists.setEnabled(false);
			//Ne prikazuj Setup
			setup.setEnabled(false);
			setup.setVisible(false);
			if (!this.globalVariable.isPollsEnabled()){
				polls.setEnabled(false);
				polls.setVisible(false);
			}
			if (!this.globalVariable.isVisitsEnabled()){
				visits.setEnabled(false);
				visits.setVisible(false);
			}
			if (!this.globalVariable.isReportsEnabled()){
				reportsList.setEnabled(false);
				reportsList.setVisible(false);
			}
		} 
		catch (Exception e) {
			globalVariable.logException("ListsActivity.onCreateOptionsMenu() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),
					"ListsActivity.onCreateOptionsMenu() [1]: \n"+ e.getMessage());
		}
		return true;
	}
	
	/**
	 * Payment opens only when the bill has items. Sync, visits and polls open only when it has
	 * none. Login, sale and reports always open. REORDER_TO_FRONT brings an existing instance
	 * forward, while login uses CLEAR_TOP. Always returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case R.id.login:
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
				break;
			case R.id.sale:
				saleIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(saleIntent);
				break;
			case R.id.payment:
				if (globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() > 0){
					paymentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(paymentIntent);
				}
				break;
			case R.id.sync:
				if (globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size()==0){
					syncIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(syncIntent);
				}
				break;
			case R.id.visits:
				if (globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size()==0){
					visitsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(visitsListIntent);
				}
				break;
			case R.id.polls:
				if (globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size()==0){
					pollsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(pollsIntent);
				}
				break;
			case R.id.reports_list:
				// Reports are opened at LEVEL 1.
				reportsListIntent.putExtra("LEVEL", 1);
				reportsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(reportsListIntent);
				break;
			default:
				break;
			}
		} 
		catch (Exception e) {
			globalVariable.logException("ListsActivity.onOptionsItemSelected() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.onOptionsItemSelected() [1]: \n"+e.getMessage());
		}
		return true;
	}

	/**
	 * Copies the x of whichever horizontal scroller moved onto the other while keeping its own y.
	 * The copy does not loop, since scrollTo to the current offset raises no new scroll event. The
	 * paging check below then runs for every scroller, using that scroller's y.
	 */
	@Override
	public void scrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
		int limit=0, position=0, rows=0, start=0;
		try{
			if (scrollView == headerScrollView){
				tableScrollView.scrollTo(x, tableScrollView.getScrollY());
			}
			else if (scrollView == tableScrollView){
				headerScrollView.scrollTo(x, headerScrollView.getScrollY());
			}
			// Load more rows when the visible position gets close to the end of the loaded list
			if(globalVariable.getListModel()==CUSTOMERS_LIST && listsBodyTableLayout.getChildCount() > 0){
				View tableRow = listsBodyTableLayout.getChildAt(0);
				rows = tableRow.getHeight();
				// A height of 0 before layout would divide by zero, so nothing loads until rows
				// have been measured.
				if (rows>0){
					position = y/rows;
					limit=globalVariable.getListsOfCustomers().size();
					if ((limit-position<=globalVariable.getListAddLimit() &&  (limit-1<globalVariable.getCustomersCount()))){
						// With or without search text, the same append from the current loaded
						// count is issued, in pages of getListRowLimit() rows.
						if (globalVariable.getCustomerSearch()!=null && globalVariable.getCustomerSearch().length()>0) {
							start=limit;
							listsControl.addCustomerListRows(start, globalVariable.getListRowLimit());
						}
						else if((limit-1 < globalVariable.getCustomersCount())) {
							start=limit;
							listsControl.addCustomerListRows(start, globalVariable.getListRowLimit());
						}				
					}
				}
			}
			else if(globalVariable.getListModel()==ARTILES_LIST && listsBodyTableLayout.getChildCount() > 0){
				View tableRow = listsBodyTableLayout.getChildAt(0);
				rows = tableRow.getHeight();
				if (rows>0){
					position = y/rows;
					limit=globalVariable.getListsArticlesArray().size();
					if ((limit-position<=globalVariable.getListAddLimit() &&  (limit-1<globalVariable.getArticlesCount()))){
						if (globalVariable.getArticlesSearch()!=null && globalVariable.getArticlesSearch().length()>0) {
							start=limit;
							listsControl.addArticlesListRows(start, globalVariable.getListRowLimit());
						}
						else if((limit-1 < globalVariable.getArticlesCount())) {
							start=limit;
							listsControl.addArticlesListRows(start, globalVariable.getListRowLimit());
						}				
					}
				}
			}
		}
		catch(Exception e){
			globalVariable.logException("ListsActivity.scrollChanged() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.scrollChanged() [1]: \n"+e.getMessage());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
	}

	/**
	 * Each change, including one made by setText, is passed as a live search with false.
	 * onEditorAction sends the final search with true.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try{
			listsControl.textChanged(s.toString(),false);
		}
		catch(Exception e){
			globalVariable.logException("ListsActivity.onTextChanged() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.onTextChanged() [1]: \n"+e.getMessage());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Removes this listener from both views' observers so it acts only once, using the API 16
	 * method name when available and the deprecated one below it. It then scrolls the button strip
	 * to the current list model and has the table displayed.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		try{
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
				listButtonsLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				listsBodyTableLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
			else{
				listButtonsLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);		
				listsBodyTableLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
			listsControl.scrollListButtons(globalVariable.getListModel());
			listsControl.tableDisplayed(globalVariable.getListModel());	
		}
		catch(Exception e){
			globalVariable.logException("ListsActivity.onGlobalLayout() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error), "ListsActivity.onGlobalLayout() [1]: \n"+ e.getMessage());
		}
	}

	/**
	 * Hides the keyboard only when some view has focus, then always drops focus from the search
	 * field.
	 */
	public void hideSoftKeyboard(){
		try{
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			if (inputMethodManager != null && this.getCurrentFocus()!= null){
				inputMethodManager.hideSoftInputFromWindow(listSearchText.getWindowToken(), 0);	
			}
			listSearchText.clearFocus();
		}
		catch(Exception e){
			globalVariable.logException("ListsActivity.hideSoftKeyboard() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.hideSoftKeyboard() [1]: \n"+e.getMessage());
		}
	}

	/**
	 * performClick is called first on every touch. Returns true, consuming the event, only when
	 * the release lands on the right-hand drawable; any other touch returns false so the EditText
	 * behaves normally.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.performClick();
		boolean rezult = false;
		try{
			if (v == listSearchText){
				if (event.getAction() == MotionEvent.ACTION_UP){
					Drawable drawable;
					drawable = listSearchText.getCompoundDrawables()[2];
					// A tap on the right compound drawable clears the search
					if (drawable != null){
						// Coordinates are relative to the view. If the width (right minus left) is
						// 400, right padding 10 and the drawable 40 wide, leftX is 350 and hits
						// fall in x 350 to 390. With a height of 80, top padding 10 and a 40 px
						// drawable, y runs from 30 to 70.
						int leftX = listSearchText.getRight() - listSearchText.getPaddingRight() - listSearchText.getLeft() - drawable.getBounds().width();
						int leftY = listSearchText.getBottom() - listSearchText.getTop()- listSearchText.getPaddingTop() - drawable.getBounds().height();
						if (leftX <= event.getX() && leftX+drawable.getBounds().width() >= event.getX() && leftY <= event.getY() && leftY+drawable.getBounds().height() >= event.getY()) {  
							hideSoftKeyboard();
							listsControl.resetSearch();
							rezult = true;
						}
					}
				}
			}
		}
		catch(Exception e){
			globalVariable.logException("ListsActivity.onTouch() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.onTouch() [1]: \n"+e.getMessage());
		}
		return rezult;
   	}
	
	/**
	 * Reuses the one message dialog, replacing its title and text. A failure here is only logged,
	 * so showing an error can never call itself again.
	 */
	protected void showPopUpMessage(String title, String message){  
		try{
			dialog.setTitle(title);
			dialogView.setText(message);
			dialog.show();
		}
		catch(Exception e){
			globalVariable.logException("ListActivity.showPopUpMessage() [1]",e);
		}
	}
  
	/**
	 * Toggles search mode: a focused field loses focus and the keyboard is hidden; otherwise the
	 * field is focused and the keyboard forced open.
	 */
	private void listSearchButtonClicked(){
		try{
			if (listSearchText.hasFocus()){
				listSearchText.clearFocus();
				hideSoftKeyboard();
			}
			else{
				listSearchText.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		}
		catch(Exception e){
			globalVariable.logException("ListsActivity.listSearchButtonClicked() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.listSearchButtonClicked() [1]: \n"+e.getMessage());
		}
	}
	
	/**
	 * IME_NULL covers the Enter key and IME_ACTION_DONE the keyboard's Done action. In the amount
	 * field either one does the same as the OK button. Returning false leaves the default editor
	 * handling in place.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		try{
			if (v!=null && v==listSearchText && (actionId==EditorInfo.IME_NULL || actionId==EditorInfo.IME_ACTION_DONE)){
				listsControl.textChanged(listSearchText.getText().toString(),true);
			}
			else if (v!=null && v==amountEditText && (actionId==EditorInfo.IME_NULL || actionId==EditorInfo.IME_ACTION_DONE)) {
				listsControl.amountInputDoneButtonActionPerfeormed();
			}
		}
		catch(Exception e){
			globalVariable.logException("ListsActivity.onEditorAction() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.onEditorAction() [1]: \n"+e.getMessage());
		}
		return false;
	}
	
	/**
	 * A long press on an amount button opens the edit with true, unless the wheel dialog is
	 * showing. A long press on a row asks for a report only when reports are enabled. Returning
	 * false leaves the long press unconsumed, so the release can still deliver onClick for the
	 * same view.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (globalApplication.checkGPS()){
			if (v instanceof Button){
				if (!alertDialog.isShowing()){
					listsControl.articleAmountButtonClicked(v,true);
				}	
			}
			else if(v instanceof TableRow && globalVariable.isReportsEnabled()){
				listsControl.tableRowLongClickPerformed(v);
			}
		}
		return false;
	}

	/**
	 * Builds the typed quantity dialog: a title line, Cancel and right-aligned OK, and a
	 * single-line EditText. Enter in that field goes through onEditorAction to the same handler as
	 * OK. This activity is its dismiss listener.
	 */
	private void createQuantityInput(){
		try{
			titleInputLayout=new LinearLayout(this);
			titleInputLayout.setGravity(Gravity.LEFT);
			titleInputLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip*1.10),(int)(dip*0.30)));
			titleInputLayout.setPadding(0, 0, 0, (int)(dip*0.08));
			titleDialogText = new TextView(this);
			titleDialogText.setText(R.string.message84);
			titleDialogText.setTextColor(Color.BLACK);
			titleInputLayout.addView(titleDialogText);
			
			amountInputDialogLayout=new LinearLayout(this);
			amountInputDialogLayout.setOrientation(LinearLayout.VERTICAL);
			amountInputDialogLayout.setGravity(Gravity.CENTER);
			amountInputDialogLayout.setBackgroundResource(R.drawable.list_search_layout);
			
			amountInputButtonLayout=new RelativeLayout(this);
			amountInputButtonLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip*1.10),LayoutParams.WRAP_CONTENT));
			amountInputButtonLayout.setPadding(0, (int)(dip*0.08), 0, (int)(dip*0.08));
			
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int)(dip*0.48),(int)(dip*0.24));
			amountInputCancelButton=new Button(this);
			amountInputCancelButton.setText(R.string.cancelButton);			
			amountInputCancelButton.setLayoutParams(buttonParams);
			amountInputCancelButton.setBackgroundResource(R.drawable.list_btn_inac);
			amountInputCancelButton.setMinHeight(1);
			amountInputCancelButton.setOnClickListener(this);
			amountInputButtonLayout.addView(amountInputCancelButton);
			
			buttonParams = new RelativeLayout.LayoutParams((int)(dip*0.48),(int)(dip*0.24));
			buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, amountInputButtonLayout.getId());
			amountInputDoneButton=new Button(this);
			amountInputDoneButton.setText(R.string.okButton);
			amountInputDoneButton.setLayoutParams(buttonParams);
			amountInputDoneButton.setBackgroundResource(R.drawable.list_btn_inac);
			amountInputDoneButton.setMinHeight(1);
			amountInputDoneButton.setOnClickListener(this);
			amountInputButtonLayout.addView(amountInputDoneButton);
			
			quantityInputLayout=new LinearLayout(this);
			quantityInputLayout.setGravity(Gravity.CENTER);
			quantityInputLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip*1.50),(int)(dip*0.85)));
			quantityInputLayout.setPadding(0, 0, 0, (int)(dip*0.08));
	
			amountEditText = new EditText(this);
			amountEditText.setLayoutParams(new LinearLayout.LayoutParams((int)(dip*1.10),(int)(dip*0.30)));
			amountEditText.setMaxLines(1);
			amountEditText.setOnEditorActionListener(this);
			quantityInputLayout.addView(amountEditText);
			
			amountInputDialogLayout.addView(titleInputLayout);
			amountInputDialogLayout.addView(amountInputButtonLayout);
			amountInputDialogLayout.addView(quantityInputLayout);
			
			dialogInputLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			dialogInputLayoutParams.gravity=Gravity.TOP;
			dialogInputLayoutParams.topMargin=0;
			
			alertInputDialog = new Dialog(this, R.style.ThemeWithCorners);
			alertInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertInputDialog.setTitle(R.string.message84);
			alertInputDialog.addContentView(amountInputDialogLayout, dialogInputLayoutParams);
			// Touching outside closes it like Cancel, but without the explicit keyboard hide done
			// by hideAmountVirturalKeyboard.
			alertInputDialog.setCanceledOnTouchOutside(true);
			alertInputDialog.setOnDismissListener(this);
		}
		catch(Exception e){
			e.printStackTrace();
			globalVariable.logException("ListsActivity.createQuantityInput() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "ListsActivity.createQuantityInput() [1]: \n"+ e.getMessage());
		}

	}
	
	/**
	 * Fills the field from the wheel values. In "D" mode the decimal counts as tenths: 3 and 5
	 * give 3.5, and 3 and 0 give "3.0". Otherwise the field shows "3" and accepts digits only.
	 * selectAll makes the first keystroke replace the old value.
	 */
	public void showQuantityInput(int quantity, int decimal, String sale_mode){
		try{
			if (sale_mode.equals("D")){
				amountEditText.setText(String.valueOf((double)quantity+(double)decimal*0.1));
				amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			else{
				amountEditText.setText(String.valueOf(quantity));
				amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			amountEditText.selectAll();
			alertInputDialog.show();
			showAmountVirturalKeyboard();
		}
		catch(Exception e){
			e.printStackTrace();
			globalVariable.logException("ListsActivity.showQuantityInput() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.showQuantityInput() [1]: \n"+e.getMessage());
		}
	}

	/**
	 * Waits 100 ms on a Timer thread, then focuses the amount field and toggles the keyboard on
	 * the UI thread. View calls cannot run on the Timer thread, hence the inner runOnUiThread.
	 * Cancelling the timer inside its single task ends its thread.
	 */
	private void showAmountVirturalKeyboard(){
		try{
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run()
				{
					try{
						final Timer timer = new Timer();
						timer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								timer.cancel();
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										amountEditText.requestFocus();
										InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										if (mgr != null){
											// toggleSoftInput flips the keyboard's state, so it
											// opens here only if it was closed.
											mgr.toggleSoftInput( 0, InputMethodManager.HIDE_IMPLICIT_ONLY);
										}
									}
								});
							}
						}, 100);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
			globalVariable.logException("ListsActivity.showAmountVirturalKeyboard() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.showAmountVirturalKeyboard() [1]: \n"+e.getMessage());
		}

	}
	
	/**
	 * Hides the keyboard before cancelling the dialog, using the amount field's window token.
	 * Cancelling also fires the dialog's dismiss listener.
	 */
	protected void hideAmountVirturalKeyboard(){
		try{
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);
			alertInputDialog.cancel();
		}
		catch(Exception e){
			globalVariable.logException("ListsActivity.hideAmountVirturalKeyboard() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.hideAmountVirturalKeyboard() [1]: \n"+e.getMessage());
		}
	}
	
	/**
	 * Logging errors are swallowed, so the jump to login always happens. It also works when
	 * globalVariable is null, as after an early failure in onCreate.
	 */
	private void redirect(String error, Exception e) {
		try {
			if (globalVariable != null)
				globalVariable.logException(error, e);
		} catch (Exception er) {
		}
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * Builds a yes/no dialog: an empty spacer line, a message label filled in later by
	 * showCustomerBlockedDialog, and No on the left with Yes aligned right. Back and outside
	 * touches are disabled, so only the two buttons close it.
	 */
	private void createCustomerBlockedDialog(){
		try{
			android.widget.LinearLayout.LayoutParams blockedTextLayoutParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			// Spacer text
			LinearLayout partialPollTextLinearLayout = (LinearLayout) this.getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);
			partialPollTextLinearLayout.setPadding((int) (dip * 0.05), (int) (dip * 0.22), (int) (dip * 0.05), (int) (dip * 0.12));
			TextView partialPollTextTextView = (TextView) this.getLayoutInflater().inflate(R.drawable.partial_poll_textview, null);
			partialPollTextTextView.setText("");
			partialPollTextTextView.setLayoutParams(blockedTextLayoutParams);
			partialPollTextLinearLayout.addView(partialPollTextTextView);
			// Spacer text
			// Back to lists text
			LinearLayout backTextLinearLayout = (LinearLayout) this.getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);
			backTextLinearLayout.setPadding((int) (dip * 0.05), 0, (int) (dip * 0.05), (int) (dip * 0.12));
			backTextLabel = (TextView) this.getLayoutInflater().inflate(R.drawable.partial_poll_textview, null);
			backTextLabel.setText(R.string.message14);
			backTextLabel.setLayoutParams(blockedTextLayoutParams);
			backTextLinearLayout.addView(backTextLabel);
			// Back to lists text
			// Buttons
			LinearLayout dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setGravity(Gravity.CENTER);
			dialogLayout.setBackgroundResource(R.drawable.list_search_layout);
			RelativeLayout partialButtonRelativeLayout = new RelativeLayout(this);
			partialButtonRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			partialButtonRelativeLayout.setPadding((int) (dip * 0.10), (int) (dip * 0.20), (int) (dip * 0.10), (int) (dip * 0.22));
			// Yes Button
			RelativeLayout.LayoutParams partialPollButtonLayoutParams = new RelativeLayout.LayoutParams((int) (dip * 0.50), (int) (dip * 0.24));
			partialPollButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, partialButtonRelativeLayout.getId());
			customerBlockedDoneButton = new Button(this);
			customerBlockedDoneButton.setText(R.string.deletePhotoYes);
			customerBlockedDoneButton.setLayoutParams(partialPollButtonLayoutParams);
			customerBlockedDoneButton.setBackgroundResource(R.drawable.list_btn_inac);
			customerBlockedDoneButton.setOnClickListener(this);
			partialButtonRelativeLayout.addView(customerBlockedDoneButton);
			// No Button
			partialPollButtonLayoutParams = new RelativeLayout.LayoutParams((int) (dip * 0.50), (int) (dip * 0.24));
			customerBlockedCancelButton = new Button(this);
			customerBlockedCancelButton.setText(R.string.deletePhotoNo);
			customerBlockedCancelButton.setLayoutParams(partialPollButtonLayoutParams);
			customerBlockedCancelButton.setBackgroundResource(R.drawable.list_btn_inac);
			customerBlockedCancelButton.setOnClickListener(this);
			partialButtonRelativeLayout.addView(customerBlockedCancelButton);
			// Buttons
			dialogLayout.addView(partialPollTextLinearLayout);
			dialogLayout.addView(backTextLinearLayout);
			dialogLayout.addView(partialButtonRelativeLayout);
			
			LinearLayout.LayoutParams dialogLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dialogLayoutParams.gravity = Gravity.TOP;
			dialogLayoutParams.topMargin = 0;

			alertCustomerBlockedDialog = new Dialog(this, R.style.ThemeWithCorners);
			alertCustomerBlockedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertCustomerBlockedDialog.addContentView(dialogLayout, dialogLayoutParams);
			alertCustomerBlockedDialog.setCanceledOnTouchOutside(false);
			alertCustomerBlockedDialog.setCancelable(false);
		}
		catch(Exception e){
			e.printStackTrace();
			globalVariable.logException("ListsActivity.createCustomerBlockedDialog() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.createCustomerBlockedDialog() [1]: \n"+e.getMessage());
		}
	}
	
	/**
	 * Same layout as the blocked dialog. Its label text comes from showCustomerVisitDialog, and
	 * its buttons call the visit start/end and cancel handlers before dismissing. It cannot be
	 * cancelled any other way.
	 */
	private void createCustomerVisitDialog(){
		try{
			android.widget.LinearLayout.LayoutParams blockedTextLayoutParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			// Spacer text
			LinearLayout partialPollTextLinearLayout = (LinearLayout) this.getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);
			partialPollTextLinearLayout.setPadding((int) (dip * 0.05), (int) (dip * 0.22), (int) (dip * 0.05), (int) (dip * 0.12));
			TextView partialPollTextTextView = (TextView) this.getLayoutInflater().inflate(R.drawable.partial_poll_textview, null);
			partialPollTextTextView.setText("");
			partialPollTextTextView.setLayoutParams(blockedTextLayoutParams);
			partialPollTextLinearLayout.addView(partialPollTextTextView);
			// Spacer text
			// Visit text
			LinearLayout visitTextLinearLayout = (LinearLayout) this.getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);
			visitTextLinearLayout.setPadding((int) (dip * 0.05), 0, (int) (dip * 0.05), (int) (dip * 0.12));
			customerVisitTextLabel = (TextView) this.getLayoutInflater().inflate(R.drawable.partial_poll_textview, null);
			customerVisitTextLabel.setText(R.string.message14);
			customerVisitTextLabel.setLayoutParams(blockedTextLayoutParams);
			visitTextLinearLayout.addView(customerVisitTextLabel);
			// Visit text
			// Buttons
			LinearLayout dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setGravity(Gravity.CENTER);
			dialogLayout.setBackgroundResource(R.drawable.list_search_layout);
			RelativeLayout partialButtonRelativeLayout = new RelativeLayout(this);
			partialButtonRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			partialButtonRelativeLayout.setPadding((int) (dip * 0.10), (int) (dip * 0.20), (int) (dip * 0.10), (int) (dip * 0.22));
			// Yes Button
			RelativeLayout.LayoutParams partialPollButtonLayoutParams = new RelativeLayout.LayoutParams((int) (dip * 0.50), (int) (dip * 0.24));
			partialPollButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, partialButtonRelativeLayout.getId());
			customerVisitStartEndButton = new Button(this);
			customerVisitStartEndButton.setText(R.string.deletePhotoYes);
			customerVisitStartEndButton.setLayoutParams(partialPollButtonLayoutParams);
			customerVisitStartEndButton.setBackgroundResource(R.drawable.list_btn_inac);
			customerVisitStartEndButton.setOnClickListener(this);
			partialButtonRelativeLayout.addView(customerVisitStartEndButton);
			// No Button
			partialPollButtonLayoutParams = new RelativeLayout.LayoutParams((int) (dip * 0.50), (int) (dip * 0.24));
			customerVisitCancelButton = new Button(this);
			customerVisitCancelButton.setText(R.string.deletePhotoNo);
			customerVisitCancelButton.setLayoutParams(partialPollButtonLayoutParams);
			customerVisitCancelButton.setBackgroundResource(R.drawable.list_btn_inac);
			customerVisitCancelButton.setOnClickListener(this);
			partialButtonRelativeLayout.addView(customerVisitCancelButton);
			// Buttons
			dialogLayout.addView(partialPollTextLinearLayout);
			dialogLayout.addView(visitTextLinearLayout);
			dialogLayout.addView(partialButtonRelativeLayout);
			
			LinearLayout.LayoutParams dialogLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dialogLayoutParams.gravity = Gravity.TOP;
			dialogLayoutParams.topMargin = 0;

			alertCustomerVisitDialog = new Dialog(this, R.style.ThemeWithCorners);
			alertCustomerVisitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertCustomerVisitDialog.addContentView(dialogLayout, dialogLayoutParams);
			alertCustomerVisitDialog.setCanceledOnTouchOutside(false);
			alertCustomerVisitDialog.setCancelable(false);
		}
		catch(Exception e){
			e.printStackTrace();
			globalVariable.logException("ListsActivity.createCustomerVisitDialog() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.createCustomerVisitDialog() [1]: \n"+e.getMessage());
		}	
	}
	
	/**
	 * The message is the two string resources with the code between them, joined without added
	 * spaces, so any separators must be inside the strings.
	 */
	public void showCustomerBlockedDialog(String customerCode){
		try{
			backTextLabel.setText(getResources().getString(R.string.message04)+ customerCode + getResources().getString(R.string.message14));
			alertCustomerBlockedDialog.show();
		}
		catch(Exception e){
			e.printStackTrace();
			globalVariable.logException("ListsActivity.showCustomerBlockedDialog() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.showCustomerBlockedDialog() [1]: \n"+e.getMessage());
		}	
	}
	
	/**
	 * Replaces the label with the caller's text each time before showing.
	 */
	public void showCustomerVisitDialog(String text){
		try{
			customerVisitTextLabel.setText(text);
			alertCustomerVisitDialog.show();
		}
		catch(Exception e){
			e.printStackTrace();
			globalVariable.logException("ListsActivity.showCustomerVisitDialog() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.showCustomerVisitDialog() [1]: \n"+e.getMessage());
		}	
	}
	/**
	 * Registered only on the typed input dialog; it does nothing.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
	}
	/**
	 * These getters return the very views and dialogs built in onCreate, so changes made through
	 * them appear on screen. Each is null when onCreate skipped setup.
	 */
	public HorizontalScrollView getListScrollButtons() {
		return listScrollButtons;
	}

	public Button[] getListButtons() {
		return listButtons;
	}

	public TableLayout getListsBodyTableLayout() {
		return listsBodyTableLayout;
	}

	public TableLayout getListsHeaderTableLayout() {
		return listsHeaderTableLayout;
	}

	/**
	 * Dots per inch, not a scale factor: multiply by a fraction of an inch to get pixels.
	 */
	public int getDip() {
		return dip;
	}

	public LinearLayout getListSearchLayout() {
		return listSearchLayout;
	}

	public TextView getListNavigationText() {
		return listNavigationText;
	}

	public GlobalApplication getGlobalApplication() {
		return globalApplication;
	}

	/**
	 * Returned as a plain ScrollView, though the instance is the ListScrollView whose listener is
	 * this activity.
	 */
	public ScrollView getVerticalScrollView() {
		return verticalScrollView;
	}

	public EditText getListSearchText() {
		return listSearchText;
	}

	public Dialog getDialog() {
		return dialog;
	}

	public TextView getDialogView() {
		return dialogView;
	}

	/**
	 * The wheels' current items are the selected integer part and tenths digit, read back after
	 * the OK click.
	 */
	public WheelView getQuantityWheelView() {
		return quantityWheelView;
	}

	public WheelView getQuantityDecimalWheelView() {
		return quantityDecimalWheelView;
	}

	public MposAlertDialog getAlertDialog() {
		return alertDialog;
	}

	public Intent getLoginIntent() {
		return loginIntent;
	}

	public Intent getPaymentIntent() {
		return paymentIntent;
	}
	
	public EditText getAmountEditText() {
		return amountEditText;
	}
	/**
	 * Only replaces the field. The dialog still shows the original EditText, and onEditorAction
	 * compares against this field, so Enter in the old view would no longer match.
	 */
	public void setAmountEditText(EditText amountEditText) {
		this.amountEditText = amountEditText;
	}


	public TextView getListsTitleInformation() {
		return listsTitleInformation;
	}

	public void setListsTitleInformation(TextView listsTitleInformation) {
		this.listsTitleInformation = listsTitleInformation;
	}

	public Button getListNavigationButton() {
		return listNavigationButton;
	}

	public void setListNavigationButton(Button listNavigationButton) {
		this.listNavigationButton = listNavigationButton;
	}

	/**
	 * Held only through this getter and setter; no other code in the class reads it.
	 */
	public ViewTreeObserver getTableObserver() {
		return tableObserver;
	}

	public void setTableObserver(ViewTreeObserver tableObserver) {
		this.tableObserver = tableObserver;
	}
	
	/**
	 * Same yes/no layout, with a fixed label and OK/Cancel texts. The dialog can be closed only by
	 * its buttons: OK dismisses first and then asks the controller to act, while Cancel dismisses
	 * and clears the selected row.
	 */
	private void createReportDialog() {
		try{
			android.widget.LinearLayout.LayoutParams reportTextLayoutParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			// Spacer text
			LinearLayout partialPollTextLinearLayout = (LinearLayout) this.getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);
			partialPollTextLinearLayout.setPadding((int) (dip * 0.05), (int) (dip * 0.22), (int) (dip * 0.05), (int) (dip * 0.12));
			TextView partialPollTextTextView = (TextView) this.getLayoutInflater().inflate(R.drawable.partial_poll_textview, null);
			partialPollTextTextView.setText("");
			partialPollTextTextView.setLayoutParams(reportTextLayoutParams);
			partialPollTextLinearLayout.addView(partialPollTextTextView);
			// Spacer text
			// Report text
			LinearLayout reportTextLinearLayout = (LinearLayout) this.getLayoutInflater().inflate(R.drawable.partial_poll_linear_layout, null);
			reportTextLinearLayout.setPadding((int) (dip * 0.05), 0, (int) (dip * 0.05), (int) (dip * 0.12));
			reportBackTextLabel = (TextView) this.getLayoutInflater().inflate(R.drawable.partial_poll_textview, null);
			reportBackTextLabel.setText(R.string.message15);
			reportBackTextLabel.setLayoutParams(reportTextLayoutParams);
			reportTextLinearLayout.addView(reportBackTextLabel);
			// Buttons
			LinearLayout dialogLayout = new LinearLayout(this);
			dialogLayout.setOrientation(LinearLayout.VERTICAL);
			dialogLayout.setGravity(Gravity.CENTER);
			dialogLayout.setBackgroundResource(R.drawable.list_search_layout);
			RelativeLayout partialButtonRelativeLayout = new RelativeLayout(this);
			partialButtonRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			partialButtonRelativeLayout.setPadding((int) (dip * 0.10), (int) (dip * 0.20), (int) (dip * 0.10), (int) (dip * 0.22));
			// Ok Button
			RelativeLayout.LayoutParams partialPollButtonLayoutParams = new RelativeLayout.LayoutParams((int) (dip * 0.50), (int) (dip * 0.24));
			partialPollButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, partialButtonRelativeLayout.getId());
			reportOkButton = new Button(this);
			reportOkButton.setText(R.string.listReportOk);
			reportOkButton.setLayoutParams(partialPollButtonLayoutParams);
			reportOkButton.setBackgroundResource(R.drawable.list_btn_inac);
			reportOkButton.setOnClickListener(this);
			partialButtonRelativeLayout.addView(reportOkButton);
			// Cancel Button
			partialPollButtonLayoutParams = new RelativeLayout.LayoutParams((int) (dip * 0.50), (int) (dip * 0.24));
			reportCancelButton = new Button(this);
			reportCancelButton.setText(R.string.listReportCancel);
			reportCancelButton.setLayoutParams(partialPollButtonLayoutParams);
			reportCancelButton.setBackgroundResource(R.drawable.list_btn_inac);
			reportCancelButton.setOnClickListener(this);
			partialButtonRelativeLayout.addView(reportCancelButton);
			// Buttons
			dialogLayout.addView(partialPollTextLinearLayout);
			dialogLayout.addView(reportTextLinearLayout);
			dialogLayout.addView(partialButtonRelativeLayout);
			
			LinearLayout.LayoutParams dialogLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dialogLayoutParams.gravity = Gravity.TOP;
			dialogLayoutParams.topMargin = 0;

			alertReportDialog = new Dialog(this, R.style.ThemeWithCorners);
			alertReportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertReportDialog.addContentView(dialogLayout, dialogLayoutParams);
			alertReportDialog.setCanceledOnTouchOutside(false);
			alertReportDialog.setCancelable(false);
		}
		catch(Exception e){
			e.printStackTrace();
			globalVariable.logException("ListsActivity.createReportDialog() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.createReportDialog() [1]: \n"+e.getMessage());
		}
	}
	
	/**
	 * Shows the report dialog built in onCreate as it is; its text is fixed when the dialog is
	 * built.
	 */
	public void showReportDialog() {
		try{
			alertReportDialog.show();
		}
		catch(Exception e){
			e.printStackTrace();
			globalVariable.logException("ListsActivity.showReportDialog() [1]",e);
			showPopUpMessage(getResources().getString(R.string.error),"ListsActivity.showReportDialog() [1]: \n"+e.getMessage());
		}
	}

	/**
	 * The same Intent the menu uses, so flags added by either caller stay on it.
	 */
	public Intent getSaleIntent() {
		return saleIntent;
	}


	/**
	 * Carries the LEVEL extra once the menu has set it, since the Intent is reused.
	 */
	public Intent getReportsListIntent() {
		return reportsListIntent;
	}

}
