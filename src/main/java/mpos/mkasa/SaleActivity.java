/*
 * Runs the sale screen. It shows the current bill's item table, takes item codes typed into a
 * field or returned by an external barcode scanner, and lets the user set an item's quantity or
 * discount with wheel pickers or text dialogs or pick an expiry date. The sale logic sits in a
 * static SaleControl built in onCreate with this activity. User input flows from onClick,
 * onLongClick, onEditorAction and onActivityResult into SaleControl's action methods, and the
 * public show and get methods expose the dialogs and views. onResume rebuilds the table and labels
 * each time the screen returns. Most handlers catch exceptions, log them through globalVariable
 * and show a popup; failures in onCreate or onResume send the user to the login screen instead.
 */
package mpos.mkasa;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import mpos.wheel.widget.WheelView;
import mpos.wheel.widget.adapters.ArrayWheelAdapter;
import mpos.wheel.widget.adapters.NumericWheelAdapter;

/**
 * The activity is the listener for its own views, dialogs and scroll views, so every widget built
 * here gets `this`. Each handler then tells the source apart by comparing the view with the stored
 * fields. The deprecation warning is suppressed because the code calls older APIs such as
 * getDefaultDisplay().getHeight() and removeGlobalOnLayoutListener.
 */
@SuppressWarnings("deprecation")
public class SaleActivity extends Activity implements OnClickListener, ScrollListener, OnEditorActionListener, OnLongClickListener, OnDismissListener, OnGlobalLayoutListener{

	/**
	 * Eleven public int constants with consecutive values 0 through 10, so each name maps to a
	 * distinct index.
	 */
	public static final int SALE_ROW_NUMBER = 0;
	public static final int SALE_AMOUNT = 1;
	public static final int SALE_NAME = 2;
	public static final int SALE_CODE = 3;
	public static final int SALE_UNIT = 4;
	public static final int SALE_PRICE = 5;
	public static final int SALE_ASSETS = 6;
	public static final int SALE_BASE_ITEM_AMOUNT = 7;
	public static final int SALE_RETURNS_CURRENT_PERCENT = 8;
	public static final int SALE_DISCOUNT_FROM = 9;
	public static final int SALE_DISCOUNT_TILL = 10;
	
	/**
	 * Request code passed to startActivityForResult by startEancodeScanner. onActivityResult
	 * handles only results that come back with this code.
	 */
	public static final int SCANNER = 1;
	

	/**
	 * Header and body are separate tables, each inside its own ListHorizontalScrollView.
	 * scrollChanged keeps their horizontal offsets equal so the columns stay aligned.
	 */
	private TableLayout saleBodyTableLayout;
	private TableLayout saleHeaderTableLayout;
	/**
	 * Fixed at 10 and exposed only through getMaxColumnNumber.
	 */
	private int maxColumnNumber = 10;
	private TextView saleMainTextView;
	private ListHorizontalScrollView headerScrollView;
	private ListHorizontalScrollView tableScrollView;
	private TextView saleMessageText;
	private TextView saleTitleInformation;
	private EditText saleCodeText;
	private Button saleCodeButton;
	private Button saleButton;
	/**
	 * Set only through setTableObserver and read through getTableObserver; nothing else in this
	 * class writes it.
	 */
	private ViewTreeObserver tableObserver;
	
	private GlobalApplication globalApplication;
	private GlobalVariable globalVariable;
	private Intent loginIntent;
	private Intent listIntent;
	private Intent paymentIntent;
	private Intent syncIntent;
	private Intent visitsListIntent;
	private Intent pollsIntent;
	private Intent reportsListIntent;
	
	/**
	 * Screen densityDpi, used as the base unit for every dialog size. It stays 0 until onCreate
	 * reads the display metrics, so the create methods must run after that.
	 */
	private int dip = 0;

	private LinearLayout discountDialogLayout;
	private LinearLayout discountWheelLayout;
	private WheelView discountWheelView;
	private WheelView discountDecimalWheelView;
	private WheelView discountDotWheelView;
	private Button discountDoneButton;
	private Button discountCancelButton;
	private RelativeLayout discountButtonLayout;
	/**
	 * Built hidden by createDiscountWheel and reopened by showDiscountWheel; the wheels keep their
	 * positions between openings.
	 */
	private AlertDialog alertDiscountDialog;
	private LinearLayout.LayoutParams dialogDiscountInputLayoutParams;
	private WheelView quantityWheelView;
	private WheelView quantityDecimalWheelView;
	private LinearLayout quantityWheelLayout;
	private Button amountCancelButton;
	private RelativeLayout amountButtonLayout;
	private LinearLayout.LayoutParams dialogLayoutParams;
	/**
	 * Quantity wheel dialog, built hidden by createQuantityWheel and reopened by
	 * showQuantityWheel.
	 */
	private AlertDialog alertDialog;
	private LinearLayout amountDialogLayout;
	private WheelView minusWheelView;
	private Button amountDoneButton;
	private WheelView dotWheelView;
	/**
	 * The single message dialog behind showPopUpMessage. A second message replaces the title and
	 * text of one already shown instead of opening a new window.
	 */
	private Dialog dialog;
	private TextView dialogView;
	private Button okMessageButton;
	/**
	 * Static, so one calendar is shared by every instance of this activity. createDateExpireDialog
	 * resets it to the current time, and the date picker both starts from it and writes the chosen
	 * date back into it.
	 */
	private static Calendar dateExpireCalendar;
	
	private DatePickerDialog.OnDateSetListener dateExpireDatePickerDialog;
	private Dialog alertDiscountInputDialog;
	private LinearLayout discountInputDialogLayout;
	private RelativeLayout discountInputButtonLayout;
	private Button discountInputCancelButton;
	private Button discountInputDoneButton;
	private LinearLayout discountInputLayout;
	private TextView titleDiscountDialogText;
	private LinearLayout titleDiscountInputLayout;
	private EditText discountEditText;
	private LinearLayout.LayoutParams dialogInputLayoutParams;
	private Dialog alertInputDialog;
	private LinearLayout amountInputDialogLayout;
	private RelativeLayout amountInputButtonLayout;
	private LinearLayout quantityInputLayout;
	private LinearLayout titleInputLayout;
	private TextView titleDialogText;
	private Button amountInputCancelButton;
	private Button amountInputDoneButton;
	private EditText amountEditText;
	
	/**
	 * Static, so every instance of the activity shares one controller, and each onCreate replaces
	 * it with a new one bound to the newest activity.
	 */
	private static SaleControl saleControl;
	
	/**
	 * Sets up the screen in a fixed order: window feature, layout, globals, intents, views and
	 * listeners, density, controller, prebuilt dialogs, and finally the first table fill and
	 * totals. Any exception sends the user to login through redirect.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		try{
			// Android only accepts a window feature request before content is added, so this must
			// come before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE); //get rid of activity title
			super.onCreate(savedInstanceState);
			setContentView(R.layout.sale);
			
			globalApplication = (GlobalApplication) getApplication();
			globalVariable = globalApplication.getGlobalVariable();
			
			// If either global is missing, setup stops here with no controller or dialogs built.
			// onResume checks the same pair and then sends the user to login.
			if(globalApplication == null || globalVariable == null){
				return;
			}
			
			globalApplication.setCurentActivity(this);
		
			loginIntent = new Intent(this, LoginActivity.class);
			listIntent = new Intent(this, ListsActivity.class);
			paymentIntent = new Intent(this, PaymentActivity.class);
			syncIntent = new Intent(this, SyncActivity.class);
			visitsListIntent = new Intent(this, VisitsListActivity.class);
			pollsIntent = new Intent(this, PollsActivity.class);
			reportsListIntent = new Intent(this, ReportsListActivity.class);
			
			saleMainTextView = (TextView)findViewById(R.id.saleMainTextView);
			saleBodyTableLayout = (TableLayout)findViewById(R.id.saleBodyTable);
			saleHeaderTableLayout = (TableLayout)findViewById(R.id.saleHeaderTable);
			headerScrollView = (ListHorizontalScrollView)findViewById(R.id.sale_header_scrollview);
			tableScrollView = (ListHorizontalScrollView)findViewById(R.id.sale_body_scrollview);
			saleCodeText = (EditText)findViewById(R.id.saleCodeText);
			// The code field reports editor actions here, so hardware Enter or the keyboard's Done
			// key submits the code through onEditorAction.
			saleCodeText.setOnEditorActionListener(this);
			saleCodeText.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
			
			saleCodeButton = (Button)findViewById(R.id.saleCodeButton);
			saleCodeButton.setOnClickListener(this);
			saleCodeButton.setOnLongClickListener(this);
			
			saleButton = (Button)findViewById(R.id.saleButton);
			saleButton.setOnLongClickListener(this);
			saleMessageText = (TextView)findViewById(R.id.saleMessageText);
			saleTitleInformation = (TextView)findViewById(R.id.sale_title_information);
			
			headerScrollView.addScrollListener(this);
			tableScrollView.addScrollListener(this);
			
			// For example, a 240 dpi screen gives dip = 240, so a dialog sized dip * 1.5 becomes
			// 360 px wide.
			dip = getResources().getDisplayMetrics().densityDpi;
			
			// The controller is built only after the views are found and dip is known. The dialog
			// builders run next because they size everything from dip, and populateListTable comes
			// last, once all views and dialogs exist.
			saleControl =  new SaleControl(this, globalVariable);
			
			createQuantityWheel();
			createDiscountWheel();
			createQuantityInput();
			createDiscountInput();
			createPopupDialog();
			createDateExpireDialog();
			
			saleControl.populateListTable();
			// After the table is filled, ispisUkupno runs on the controller.
			saleControl.ispisUkupno();
		
		}
		catch(Exception e){
			redirect("SaleActivity.onCreate [1]", e);
		}
		
	}
	
	/**
	 * Runs each time the screen comes to the front. It clears the row selection with -1, rebuilds
	 * the table, calls ispisUkupno, then sets the button and title text from the bill's sale type.
	 * Without valid globals it opens login with CLEAR_TOP instead.
	 */
	@Override
	public void onResume(){
		
		try{
			
			super.onResume();
			
			if(globalApplication != null && globalVariable != null){
				saleControl.setSelectedRow(-1);
				saleControl.populateListTable();
				saleControl.ispisUkupno();

				// Each of the five sale type codes 204, 207, 205, 206 and 201 picks its own button
				// and title strings. Any other code leaves both texts as they were.
				if(globalVariable.getRacun().getSaleType() == 204){
					saleButton.setText(R.string.saleOrderButton3);
					saleMainTextView.setText(R.string.sale_main_ko);
				}
				else if(globalVariable.getRacun().getSaleType() == 207){
					saleButton.setText(R.string.saleOrderButton6);
					saleMainTextView.setText(R.string.sale_main_rok);
				}
				else if(globalVariable.getRacun().getSaleType() == 205){
					saleButton.setText(R.string.saleOrderButton4);
					saleMainTextView.setText(R.string.sale_main_rm);
				}
				else if(globalVariable.getRacun().getSaleType() == 206){
					saleButton.setText(R.string.saleOrderButton5);
					saleMainTextView.setText(R.string.sale_main_irm);
				}
				else if(globalVariable.getRacun().getSaleType() == 201){
					saleMainTextView.setText(R.string.sale_main);
					// Only for type 201 does the button label also depend on the bill's isStorno
					// flag; the title is the same either way.
					if(globalVariable.getRacun().isStorno()){
						saleButton.setText(R.string.saleOrderButton2);
					}
					else{
						saleButton.setText(R.string.saleOrderButton);
					}
				}
				
				// The boolean result of checkGPS is ignored here. The activity registers itself
				// again as current so the application object refers to the screen that is now in
				// front.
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
			redirect("SaleActivity.onResume [1]", e);
		}
	}

	/**
	 * Inflates the shared main menu, swaps all icons to the dark or light set according to
	 * globalVariable, and hides the items for disabled features. It returns true even after an
	 * error so the menu still shows.
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu){
		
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
			
			if(globalVariable.isMenuDarkBackground()){
				loginItem.setIcon(R.drawable.odjava_w_a);
				listsItem.setIcon(R.drawable.liste_w_a);
				saleItem.setIcon(R.drawable.racun_w_d);
				paymentItem.setIcon(R.drawable.potvrda_w_a);
				syncItem.setIcon(R.drawable.prenos_w_a);
				visitsItem.setIcon(R.drawable.posjete_w_a);
				pollsItem.setIcon(R.drawable.ankete_w_a);
				setupItem.setIcon(R.drawable.setup_w_a);
				reportsListItem.setIcon(R.drawable.liste_w_a);
			}
			else{
				loginItem.setIcon(R.drawable.odjava_b_a);
				listsItem.setIcon(R.drawable.liste_b_a);
				saleItem.setIcon(R.drawable.racun_b_d);
				paymentItem.setIcon(R.drawable.potvrda_b_a);
				syncItem.setIcon(R.drawable.prenos_b_a);
				visitsItem.setIcon(R.drawable.posjete_b_a);
				pollsItem.setIcon(R.drawable.ankete_b_a);
				setupItem.setIcon(R.drawable.setup_b_a);
				reportsListItem.setIcon(R.drawable.liste_b_a);
			}
			
			// The sale item is greyed out because this is the sale screen, and setup is hidden on
			// this screen whatever the settings say.
			saleItem.setEnabled(false);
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
			
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.onCreateOptionsMenu() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.onCreateOptionsMenu() [1]: \n" + e.getMessage());
		}

	    return true;
	}
	
	/**
	 * Opens the screen for the chosen item. Payment needs at least one item on the bill, while
	 * sync and visits need an empty bill. In any other case the tap does nothing and still returns
	 * true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		try{
			
			switch (item.getItemId()){

				case R.id.login:
					
					// CLEAR_TOP drops the activities above an existing login instance, so logging
					// out unwinds the stack.
					loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(loginIntent);
					
					break;
			
				case R.id.lists:
					
					// REORDER_TO_FRONT brings an existing instance forward instead of creating a
					// new one. addFlags ORs the bit into the stored intent, so adding it again on
					// each tap changes nothing.
					listIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(listIntent);
					
					break;
					
				case R.id.payment:
					
					// Payment opens only when the bill's display item list has at least one entry.
					// With 0 items the tap is ignored.
					if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() > 0){
						paymentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(paymentIntent);
					}
					
					break;
					
				case R.id.sync:
					
					// The reverse rule: sync, and likewise visits below, open only while the
					// bill's display list has exactly 0 items.
					if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() == 0){
						syncIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(syncIntent);	
					}
					
					break;
					
				case R.id.visits:
					
					if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() == 0){
						visitsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(visitsListIntent);	
					}
					
					break;
					
				case R.id.polls:
					
					pollsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(pollsIntent);	
					
					break;
					
				case R.id.reports_list:
					
					// The stored intent gets LEVEL = 1 on every open; putExtra overwrites the
					// previous value.
					reportsListIntent.putExtra("LEVEL", 1);
					reportsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(reportsListIntent);
					
					break;
					
				default:
					break;
		
			}
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.onOptionsItemSelected() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.onOptionsItemSelected() [1]: \n" + e.getMessage());
		}

	    return true;
	}
	
	/**
	 * Copies the horizontal offset l from whichever scroll view moved to the other one and keeps
	 * that view's own vertical offset. scrollTo on a view that is already at that position changes
	 * nothing, so the mirrored scroll does not echo back forever.
	 */
	@Override
	public void scrollChanged(View view, int l, int t, int oldl, int oldt) {
		
		try{
			if(view == headerScrollView){
				tableScrollView.scrollTo(l, tableScrollView.getScrollY());
			}
			else if(view == tableScrollView){
				headerScrollView.scrollTo(l, headerScrollView.getScrollY());
			}
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.scrollChanged() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.scrollChanged() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Routes all taps, but only when globalApplication.checkGPS() returns true; otherwise each tap
	 * is ignored. Dialog buttons are matched by identity first, then any TableRow, and only then
	 * any other Button, because the dialog buttons are Buttons too and would otherwise fall into
	 * the last branch.
	 */
	@Override
	public void onClick(View view){

		try{
			if(globalApplication.checkGPS()){
				
				if(view == amountDoneButton){
					// Quantity is the integer wheel plus a tenth of the decimal wheel. For
					// example, wheels at 4 and 5 give 4 + 0.5 = 4.5, which goes to the controller
					// before the dialog closes.
					double totalQuantity = quantityWheelView.getCurrentItem();
					if(quantityDecimalWheelView != null){
						totalQuantity += (0.1 * quantityDecimalWheelView.getCurrentItem());
					}
					saleControl.quantityFieldActionPerformed(totalQuantity);
					alertDialog.cancel();
				}
				else if(view == amountCancelButton){
					
					alertDialog.cancel();
				}
				else if(view == discountDoneButton){
					
					// Discount uses hundredths. For example, wheels at 12 and 50 give 12 + 0.50 =
					// 12.5.
					double totalDiscount = discountWheelView.getCurrentItem();
					
					if(discountDecimalWheelView != null){
						totalDiscount += (0.01 * discountDecimalWheelView.getCurrentItem());
					}
					
					saleControl.discountFieldActionPerformed(totalDiscount);
					alertDiscountDialog.cancel();
				}
				else if(view == discountCancelButton){
					alertDiscountDialog.cancel();
				}
				else if(view == okMessageButton){
					dialog.cancel();
				}
				else if(view == saleCodeButton){
					
					saleCodeButtonClicked();
				}
				else if(view == amountInputDoneButton){
					amountInputDoneButtonActionPerformed();
				}
				else if(view == amountInputCancelButton){
					hideAmountVirturalKeyboard();
				}
				else if(view == discountInputDoneButton){
					discountInputDoneButtonActionPerformed();
				}
				else if(view == discountInputCancelButton){
					hideDiscountVirturalKeyboard();
				}
				else if(view instanceof TableRow){
					saleControl.highlightPopulateTable(view);
				}
				else if(view instanceof Button && !alertInputDialog.isShowing()){
					saleControl.articleAmountButtonClicked(view, false);
				}
						
			}
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.onClick() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.onClick() [1]: \n" + e.getMessage());
		}
		
		
	}
	
	/**
	 * Also gated on checkGPS. A long press on the sale button or code button has its own action,
	 * and a long press on any other Button reaches articleAmountButtonClicked with true, which
	 * marks the long form. That last case is skipped while the quantity wheel dialog is showing.
	 */
	@Override
	public boolean onLongClick(View view) {
		
		if(globalApplication.checkGPS()){
			
			if(view == saleButton){
				saleControl.saleButtonLongClickPerformed();
			}
			else if(view == saleCodeButton){
				startEancodeScanner();
			}
			else if(view instanceof Button && !alertDialog.isShowing()){
				saleControl.articleAmountButtonClicked(view, true);
			}
			
		}
		
		// Returns false, so the long press is not reported as consumed.
		return false;
	}
	
	/**
	 * Builds the quantity wheel dialog once. It has a button row with Cancel on the left and OK on
	 * the right, and below it a wheel row ordered minus sign, integer wheel, dot, then decimal
	 * wheel. showQuantityWheel later toggles the minus, dot and decimal parts.
	 */
	private void createQuantityWheel(){
		
		try{
			
			amountDialogLayout = new LinearLayout(this);
			amountDialogLayout.setOrientation(LinearLayout.VERTICAL);
			amountDialogLayout.setGravity(Gravity.CENTER);
			amountDialogLayout.setBackgroundResource(R.drawable.list_search_layout);
			
			amountButtonLayout = new RelativeLayout(this);
			// All sizes scale with dip. At 160 dpi the button row is (int)(160 * 1.1) = 176 px
			// wide and each button is (int)(160 * 0.48) = 76 by (int)(160 * 0.24) = 38 px.
			amountButtonLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 1.1), LinearLayout.LayoutParams.WRAP_CONTENT));
			amountButtonLayout.setPadding(0, (int)(dip * 0.08), 0, (int)(dip * 0.08));

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(dip * 0.48), (int)(dip * 0.24));
			
			amountCancelButton = new Button(this);
			amountCancelButton.setText(R.string.cancelButton);
			amountCancelButton.setLayoutParams(params);
			amountCancelButton.setBackgroundResource(R.drawable.list_btn_inac);
			amountCancelButton.setMinHeight(1);
			amountCancelButton.setOnClickListener(this);
			amountButtonLayout.addView(amountCancelButton);
			
			params = new RelativeLayout.LayoutParams((int)(dip * 0.48), (int)(dip * 0.24));
			// ALIGN_PARENT_RIGHT pins OK to the right edge of the row, while Cancel, which has no
			// rule, stays at the left.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, amountButtonLayout.getId());
			
			amountDoneButton = new Button(this);
			amountDoneButton.setText(R.string.okButton);
			amountDoneButton.setLayoutParams(params);
			amountDoneButton.setBackgroundResource(R.drawable.list_btn_inac);
			amountDoneButton.setMinHeight(1);
			amountDoneButton.setOnClickListener(this);
			amountButtonLayout.addView(amountDoneButton);
			
			quantityWheelLayout = new LinearLayout(this);
			quantityWheelLayout.setGravity(Gravity.CENTER);
			quantityWheelLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 1.5), (int)(dip * 0.85)));
			quantityWheelLayout.setPadding(0, 0, 0, (int)(dip * 0.08));
			
			minusWheelView = new WheelView(this);
			minusWheelView.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 0.12), (int)(dip * 0.85)));
			
			// A wheel with a single "-" entry, shown by showQuantityWheel only when the bill's
			// isStorno flag is true.
			String[] minusElements = new String[] {"-"};
			ArrayWheelAdapter<String> minusArrayWheelAdapter = new ArrayWheelAdapter<String>(this, minusElements);
			minusWheelView.setViewAdapter(minusArrayWheelAdapter);
			quantityWheelLayout.addView(minusWheelView);
			
			quantityWheelView = new WheelView(this);
			quantityWheelView.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 0.7), (int)(dip * 0.85)));
			// The integer wheel runs from 0 to maxQuantity - 1. With maxQuantity 100 the highest
			// pickable whole part is 99, and the wheel position is the value itself, so onClick
			// can read getCurrentItem directly.
			NumericWheelAdapter numericWheelAdapterQuantityNumberWheelView = new NumericWheelAdapter(this, 0, globalApplication.getGlobalVariable().getMaxQuantity() - 1);
			quantityWheelView.setViewAdapter(numericWheelAdapterQuantityNumberWheelView);
			quantityWheelLayout.addView(quantityWheelView);
			
			quantityDecimalWheelView = new WheelView(this);
			quantityDecimalWheelView.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 0.22), (int)(dip * 0.85)));
			// The decimal wheel runs 0 to 9, and onClick multiplies it by 0.1.
			NumericWheelAdapter numericWheelAdapterQuantityDecimalWheelView = new NumericWheelAdapter(this, 0, 9);
			quantityDecimalWheelView.setViewAdapter(numericWheelAdapterQuantityDecimalWheelView);
			
			dotWheelView = new WheelView(this);
			dotWheelView.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 0.12), (int)(dip * 0.85)));
			
			String[] dotElements = new String[] {"."};
			ArrayWheelAdapter<String> dotArrayWheelAdapter = new ArrayWheelAdapter<String>(this, dotElements);
			dotWheelView.setViewAdapter(dotArrayWheelAdapter);
			quantityWheelLayout.addView(dotWheelView);
			
			// The decimal wheel is added after the dot, which was added just before, so the row
			// reads integer, dot, decimal.
			quantityWheelLayout.addView(quantityDecimalWheelView);
			
			amountDialogLayout.addView(amountButtonLayout);
			amountDialogLayout.addView(quantityWheelLayout);
			
			dialogLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			dialogLayoutParams.gravity = Gravity.TOP;
			dialogLayoutParams.topMargin = 0;
			
			// The dialog is shown, filled with the layout and sized right away, then cancelled at
			// the end. It starts hidden and fully built, so showQuantityWheel only has to set the
			// wheels and call show().
			alertDialog = new MposAlertDialog(this);
			alertDialog.show();
			alertDialog.addContentView(amountDialogLayout, dialogLayoutParams);
			
			WindowManager.LayoutParams amountLayoutParams = alertDialog.getWindow().getAttributes();
			amountLayoutParams.x = 0;
			// The vertical offset is half the display height in pixels. For example, an 800 px
			// tall display gives y = 400.
			amountLayoutParams.y = getWindowManager().getDefaultDisplay().getHeight() / 2;
			amountLayoutParams.height = (int)(dip * 1.5);
			amountLayoutParams.width = (int)(dip * 1.5);
			alertDialog.getWindow().setAttributes(amountLayoutParams);
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.cancel();
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.createQuantityWheel() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.createQuantityWheel() [1]: \n" + e.getMessage());
		}
		
	}
	
	/**
	 * Builds the discount wheel dialog the same way as the quantity one, but with two wheels of 0
	 * to 99: whole percent, a fixed dot, then hundredths. It reassigns the shared
	 * dialogLayoutParams field, which the quantity dialog has already used.
	 */
	private void createDiscountWheel(){
		
		try{
			
			discountDialogLayout = new LinearLayout(this);
			discountDialogLayout.setOrientation(LinearLayout.VERTICAL);
			discountDialogLayout.setGravity(Gravity.CENTER);
			discountDialogLayout.setBackgroundResource(R.drawable.list_search_layout);
			
			discountButtonLayout = new RelativeLayout(this);
			discountButtonLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 1.1), LinearLayout.LayoutParams.WRAP_CONTENT));
			discountButtonLayout.setPadding(0, (int)(dip * 0.08), 0, (int)(dip * 0.08));

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(dip * 0.48), (int)(dip * 0.24));
			
			discountCancelButton = new Button(this);
			discountCancelButton.setText(R.string.cancelButton);
			discountCancelButton.setLayoutParams(params);
			discountCancelButton.setBackgroundResource(R.drawable.list_btn_inac);
			discountCancelButton.setMinHeight(1);
			discountCancelButton.setOnClickListener(this);
			discountButtonLayout.addView(discountCancelButton);
			
			params = new RelativeLayout.LayoutParams((int)(dip * 0.48), (int)(dip * 0.24));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, discountButtonLayout.getId());
			
			discountDoneButton = new Button(this);
			discountDoneButton.setText(R.string.okButton);
			discountDoneButton.setLayoutParams(params);
			discountDoneButton.setBackgroundResource(R.drawable.list_btn_inac);
			discountDoneButton.setMinHeight(1);
			discountDoneButton.setOnClickListener(this);
			discountButtonLayout.addView(discountDoneButton);
			
			discountWheelLayout = new LinearLayout(this);
			discountWheelLayout.setGravity(Gravity.CENTER);
			discountWheelLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 1.5), (int)(dip * 0.85)));
			discountWheelLayout.setPadding(0, 0, 0, (int)(dip * 0.08));
			
			discountWheelView = new WheelView(this);
			discountWheelView.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 0.5), (int)(dip * 0.85)));
			// Integer part 0 to 99, so the wheel tops out at 99.99 once the hundredths wheel is
			// added.
			NumericWheelAdapter numericWheelAdapterDiscountNumberWheelView = new NumericWheelAdapter(this, 0, 99);
			discountWheelView.setViewAdapter(numericWheelAdapterDiscountNumberWheelView);
			discountWheelLayout.addView(discountWheelView);
			
			discountDecimalWheelView = new WheelView(this);
			discountDecimalWheelView.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 0.5), (int)(dip * 0.85)));
			NumericWheelAdapter numericWheelAdapterDiscountDecimalWheelView = new NumericWheelAdapter(this, 0, 99);
			discountDecimalWheelView.setViewAdapter(numericWheelAdapterDiscountDecimalWheelView);
			
			discountDotWheelView = new WheelView(this);
			discountDotWheelView.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 0.12), (int)(dip * 0.85)));
			String[] dotDiscountElements = new String[] {"."};
			ArrayWheelAdapter<String> dotDiscountArrayWheelAdapter = new ArrayWheelAdapter<String>(this, dotDiscountElements);
			discountDotWheelView.setViewAdapter(dotDiscountArrayWheelAdapter);
			discountWheelLayout.addView(discountDotWheelView);
			
			discountWheelLayout.addView(discountDecimalWheelView);
			
			discountDialogLayout.addView(discountButtonLayout);
			discountDialogLayout.addView(discountWheelLayout);
			
			dialogLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			dialogLayoutParams.gravity = Gravity.TOP;
			dialogLayoutParams.topMargin = 0;
			
			alertDiscountDialog = new MposAlertDialog(this);
			alertDiscountDialog.show();
			alertDiscountDialog.addContentView(discountDialogLayout, dialogLayoutParams);
			
			WindowManager.LayoutParams discountLayoutParams = alertDiscountDialog.getWindow().getAttributes();
			discountLayoutParams.x = 0;
			discountLayoutParams.y = getWindowManager().getDefaultDisplay().getHeight() / 2;
			discountLayoutParams.height = (int)(dip * 1.5);
			discountLayoutParams.width = (int)(dip * 1.5);
			alertDiscountDialog.getWindow().setAttributes(discountLayoutParams);
			alertDiscountDialog.setCanceledOnTouchOutside(true);
			alertDiscountDialog.cancel();
			
		}
		catch (Exception e) {
			globalVariable.logException("SaleActivity.createDiscountWheel() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.createDiscountWheel() [1]: \n" + e.getMessage());
		}
		
	}
	
	/**
	 * Builds the reusable message dialog: a text view over a centred OK button. Tapping OK,
	 * pressing back or touching outside closes it, and onClick cancels it when OK is tapped.
	 */
	private void createPopupDialog(){

        try{
        	
        	dialog = new Dialog(this);

            dialogView = new TextView(this);

            LinearLayout popUpDialogLayout = new LinearLayout(this);
            popUpDialogLayout.setOrientation(LinearLayout.VERTICAL);
            popUpDialogLayout.setPadding(10, 10, 10, 3);
            popUpDialogLayout.addView(dialogView);

            // Allows back-key dismissal; setCanceledOnTouchOutside below adds dismissal by tapping
            // outside the dialog.
            dialog.setCancelable(true);

            LinearLayout dialogButtonsLayout = new LinearLayout(this);
            dialogButtonsLayout.setGravity(Gravity.CENTER);

            okMessageButton = new Button(this);
            okMessageButton.setBackgroundResource(R.drawable.list_btn_inac);
            okMessageButton.setHeight((int)(dip * 0.24));
            okMessageButton.setWidth((int)(dip * 0.52));
            okMessageButton.setText(getResources().getString(R.string.ok));
            okMessageButton.setOnClickListener(this);

            dialogButtonsLayout.setPadding(10, 3, 10, 10);

            dialogButtonsLayout.addView(okMessageButton);

            popUpDialogLayout.addView(dialogButtonsLayout);

            dialog.addContentView(popUpDialogLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(true);
        
        }
		catch (Exception e) {
			globalVariable.logException("SaleActivity.createPopupDialog() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.createPopupDialog() [1]: \n" + e.getMessage());
		}
        
	}
	
	/**
	 * Only prepares state: the shared calendar is set to the current time and a listener is
	 * stored. showDateExpireDialog passes that listener to each picker it opens.
	 */
	private void createDateExpireDialog() {
		
		try{
			
			dateExpireCalendar = Calendar.getInstance();
			dateExpireDatePickerDialog = new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					
					// The picker's month is zero-based, like Calendar.MONTH, so it is stored
					// without adjustment. For example, March arrives as 2. The controller is told
					// only after all three fields are set.
					dateExpireCalendar.set(Calendar.YEAR, year);
					dateExpireCalendar.set(Calendar.MONTH, monthOfYear);
					dateExpireCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					
					saleControl.dateExpireDateSetActionPerformed();
					
				}
				
			};
			
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.createDateExpireDialog() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.createDateExpireDialog() [1]: \n" + e.getMessage());
		}
		
	}
	
	/**
	 * Positions the prebuilt quantity wheels and opens the dialog. The decimal part and dot appear
	 * only for unit "D", and the minus wheel only when the bill is storno. decimalPart is ignored
	 * for every other unit.
	 */
	public void showQuantityWheel(int integerPart, int decimalPart, String unit){
		
		try{
			
			quantityWheelView.setCurrentItem(integerPart);
			
			// Compared as unit.equals("D"), so a null unit throws, and the catch below reports it
			// in a popup.
			if(unit.equals("D")){
				dotWheelView.setVisibility(View.VISIBLE);
				quantityDecimalWheelView.setVisibility(View.VISIBLE);
				quantityDecimalWheelView.setCurrentItem(decimalPart);
			}
			else{
				dotWheelView.setVisibility(View.GONE);
				quantityDecimalWheelView.setVisibility(View.GONE);
			}
			
			if(globalVariable.getRacun().isStorno()){
				minusWheelView.setVisibility(View.VISIBLE);
			}
			else{
				minusWheelView.setVisibility(View.GONE);
			}
			
			alertDialog.show();
			
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.showQuantityWheel() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.showQuantityWheel() [1]: \n" + e.getMessage());
		}
		
	}
	
	/**
	 * Sets both discount wheels and opens the dialog. For example, 7 and 25 display as 7.25. Both
	 * values must lie in 0 to 99 to match a wheel entry.
	 */
	public void showDiscountWheel(int integerPart, int decimalPart){
		
		try{
			
			discountWheelView.setCurrentItem(integerPart);
			discountDecimalWheelView.setCurrentItem(decimalPart);
			alertDiscountDialog.show();
			
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.showDiscountWheel() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.showDiscountWheel() [1]: \n" + e.getMessage());
		}
		
	}
	
	/**
	 * Opens a new date picker each call, starting at the date held in the shared calendar, so
	 * after a pick the next picker starts at the chosen date. On API 14 and up it uses the light
	 * device theme.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void showDateExpireDialog(){
		
		try{
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				new DatePickerDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, dateExpireDatePickerDialog, dateExpireCalendar.get(Calendar.YEAR), 
						dateExpireCalendar.get(Calendar.MONTH), dateExpireCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
			else{
				new DatePickerDialog(this, dateExpireDatePickerDialog, dateExpireCalendar.get(Calendar.YEAR), 
						dateExpireCalendar.get(Calendar.MONTH), dateExpireCalendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		}
		catch(Exception e){
			e.printStackTrace();
			globalVariable.logException("SaleActivity.showDateExpireDialog() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.showDateExpireDialog() [1]: \n" + e.getMessage());
		}
		
	}
	
	/**
	 * Shows a message through the shared dialog built in createPopupDialog. Its own failures are
	 * only logged, not re-shown, so an error raised here never calls this method again.
	 */
	protected void showPopUpMessage(String title, String message){

        try{

        	dialog.setTitle(title);
            dialogView.setText(message);
            dialog.show();

        }
        catch(Exception e){
        	globalVariable.logException("SaleActivity.showPopUpMessage() [1]", e);
        }

    }
	
	/**
	 * Toggles keyboard input for the code field. An unfocused field gets focus. A focused field
	 * hides its keyboard and loses focus, or, if nothing was hidden, forces the keyboard open.
	 */
	protected void saleCodeButtonClicked(){

		try{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			if(saleCodeText.hasFocus()){
				// hideSoftInputFromWindow returns true only when it actually hid a keyboard, so
				// false means none was showing and the else branch opens one with SHOW_FORCED.
				if(imm.hideSoftInputFromWindow(saleCodeText.getWindowToken(), 0)){
					saleCodeText.clearFocus();
				}
				else{
					imm.showSoftInput(saleCodeText, InputMethodManager.SHOW_FORCED);
				}
			}
			else{
				saleCodeText.requestFocus();
			}
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.saleCodeButtonClicked() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.saleCodeButtonClicked() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Submits whichever of the three editable fields fired an editor action. The code field goes
	 * to eanFieldActionPerformed with its raw text, and the two dialog fields go to their done
	 * handlers.
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent action) {
		
		try{
			
			// IME_NULL is what hardware Enter reports, and IME_ACTION_DONE is the soft keyboard's
			// Done key. Any other action id is ignored.
			if(view != null && view == saleCodeText && (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE)){
				saleControl.eanFieldActionPerformed(saleCodeText.getText().toString());
			}
			else if(view != null && view == amountEditText && (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE)){
				amountInputDoneButtonActionPerformed();
			}
			else if(view != null && view == discountEditText && (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE)){
				discountInputDoneButtonActionPerformed();
			}
			
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.onEditorAction() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.onEditorAction() [1]: \n" + e.getMessage());
		}
		
		// Returns false, so the editor action is not reported as consumed.
		return false;
	}
	
	/**
	 * Builds the discount text dialog: a title label, the Cancel/OK row, and a one-line field. The
	 * field's numeric input type is set each time showDiscountInput opens the dialog, not here.
	 */
	private void createDiscountInput() {

		try{
			
			titleDiscountInputLayout = new LinearLayout(this);
			titleDiscountInputLayout.setGravity(Gravity.LEFT);
			titleDiscountInputLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 1.1), (int)(dip * 0.3)));
			titleDiscountInputLayout.setPadding(0, 0, 0, (int)(dip * 0.08));
			
			titleDiscountDialogText = new TextView(this);
			titleDiscountDialogText.setText(R.string.message84);
			titleDiscountDialogText.setTextColor(Color.BLACK);
			titleDiscountInputLayout.addView(titleDiscountDialogText);
			
			discountInputDialogLayout = new LinearLayout(this);
			discountInputDialogLayout.setOrientation(LinearLayout.VERTICAL);
			discountInputDialogLayout.setGravity(Gravity.CENTER);
			discountInputDialogLayout.setBackgroundResource(R.drawable.list_search_layout);
			
			discountInputButtonLayout = new RelativeLayout(this);
			discountInputButtonLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 1.1), LinearLayout.LayoutParams.WRAP_CONTENT));
			discountInputButtonLayout.setPadding(0, (int)(dip * 0.08), 0, (int)(dip * 0.08));

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(dip * 0.48), (int)(dip * 0.24));
			
			discountInputCancelButton = new Button(this);
			discountInputCancelButton.setText(R.string.cancelButton);
			discountInputCancelButton.setLayoutParams(params);
			discountInputCancelButton.setBackgroundResource(R.drawable.list_btn_inac);
			discountInputCancelButton.setMinHeight(1);
			discountInputCancelButton.setOnClickListener(this);
			discountInputButtonLayout.addView(discountInputCancelButton);
			
			params = new RelativeLayout.LayoutParams((int)(dip * 0.48), (int)(dip * 0.24));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, discountInputButtonLayout.getId());
			
			discountInputDoneButton = new Button(this);
			discountInputDoneButton.setText(R.string.okButton);
			discountInputDoneButton.setLayoutParams(params);
			discountInputDoneButton.setBackgroundResource(R.drawable.list_btn_inac);
			discountInputDoneButton.setMinHeight(1);
			discountInputDoneButton.setOnClickListener(this);
			discountInputButtonLayout.addView(discountInputDoneButton);
			
			discountInputLayout = new LinearLayout(this);
			discountInputLayout.setGravity(Gravity.CENTER);
			discountInputLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 1.5), (int)(dip * 0.85)));
			discountInputLayout.setPadding(0, 0, 0, (int)(dip * 0.08));
			
			discountEditText = new EditText(this);
			discountEditText.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 1.1), (int)(dip * 0.3)));
			discountEditText.setMaxLines(1);
			discountEditText.setOnEditorActionListener(this);
			
			discountInputLayout.addView(discountEditText);
			
			discountInputDialogLayout.addView(titleDiscountInputLayout);
			discountInputDialogLayout.addView(discountInputButtonLayout);
			discountInputDialogLayout.addView(discountInputLayout);
			
			dialogDiscountInputLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			dialogDiscountInputLayoutParams.gravity = Gravity.TOP;
			dialogDiscountInputLayoutParams.topMargin = 0;
			
			// Uses the ThemeWithCorners style with no title bar. It closes on an outside tap, and
			// dismissal reaches onDismiss.
			alertDiscountInputDialog = new Dialog(this, R.style.ThemeWithCorners);
			alertDiscountInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDiscountInputDialog.setTitle(R.string.message84);
			alertDiscountInputDialog.addContentView(discountInputDialogLayout, dialogDiscountInputLayoutParams);
			alertDiscountInputDialog.setCanceledOnTouchOutside(true);
			alertDiscountInputDialog.setOnDismissListener(this);
			
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.createDiscountInput() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.createDiscountInput() [1]: \n" + e.getMessage());
		}
		
	}
	
	/**
	 * Receives dismissal of both text input dialogs and does nothing with it.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
	
	/**
	 * Pre-fills the discount field, switches it to decimal numeric input and selects the text so
	 * typing replaces it. It then closes the code field's keyboard, shows the dialog and schedules
	 * focus on the field.
	 */
	public void showDiscountInput(int integerPart, int decimalPart){
		
		try{
			
			// Whole values still show a decimal point. For example, 7 and 0 give
			// String.valueOf(7.0) = "7.0".
			discountEditText.setText(String.valueOf(integerPart + (0.01 * decimalPart)));
			discountEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			discountEditText.selectAll();
			// The code field's keyboard is closed and its focus dropped first, so the later focus
			// change and keyboard toggle apply to the dialog field.
			if(saleCodeText.hasFocus()){
				((InputMethodManager)SaleActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(saleCodeText.getWindowToken(), 0);
				saleCodeText.clearFocus();
			}
			alertDiscountInputDialog.show();
			showDiscountVirturalKeyboard();
		
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.showDiscountInput() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.showDiscountInput() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Builds the quantity text dialog with the same layout as the discount one: a title label, the
	 * Cancel/OK row, and a one-line field. The input type is chosen per unit when
	 * showQuantityInput opens it.
	 */
	private void createQuantityInput() {

		try{
			
			titleInputLayout = new LinearLayout(this);
			titleInputLayout.setGravity(Gravity.LEFT);
			titleInputLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 1.1), (int)(dip * 0.3)));
			titleInputLayout.setPadding(0, 0, 0, (int)(dip * 0.08));
			
			titleDialogText = new TextView(this);
			titleDialogText.setText(R.string.message84);
			titleDialogText.setTextColor(Color.BLACK);
			titleInputLayout.addView(titleDialogText);
			
			amountInputDialogLayout = new LinearLayout(this);
			amountInputDialogLayout.setOrientation(LinearLayout.VERTICAL);
			amountInputDialogLayout.setGravity(Gravity.CENTER);
			amountInputDialogLayout.setBackgroundResource(R.drawable.list_search_layout);
			
			amountInputButtonLayout = new RelativeLayout(this);
			amountInputButtonLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 1.1), LinearLayout.LayoutParams.WRAP_CONTENT));
			amountInputButtonLayout.setPadding(0, (int)(dip * 0.08), 0, (int)(dip * 0.08));

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(dip * 0.48), (int)(dip * 0.24));
			
			amountInputCancelButton = new Button(this);
			amountInputCancelButton.setText(R.string.cancelButton);
			amountInputCancelButton.setLayoutParams(params);
			amountInputCancelButton.setBackgroundResource(R.drawable.list_btn_inac);
			amountInputCancelButton.setMinHeight(1);
			amountInputCancelButton.setOnClickListener(this);
			amountInputButtonLayout.addView(amountInputCancelButton);
			
			params = new RelativeLayout.LayoutParams((int)(dip * 0.48), (int)(dip * 0.24));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, amountInputButtonLayout.getId());
			
			amountInputDoneButton = new Button(this);
			amountInputDoneButton.setText(R.string.okButton);
			amountInputDoneButton.setLayoutParams(params);
			amountInputDoneButton.setBackgroundResource(R.drawable.list_btn_inac);
			amountInputDoneButton.setMinHeight(1);
			amountInputDoneButton.setOnClickListener(this);
			amountInputButtonLayout.addView(amountInputDoneButton);
			
			quantityInputLayout = new LinearLayout(this);
			quantityInputLayout.setGravity(Gravity.CENTER);
			quantityInputLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 1.5), (int)(dip * 0.85)));
			quantityInputLayout.setPadding(0, 0, 0, (int)(dip * 0.08));
			
			amountEditText = new EditText(this);
			amountEditText.setLayoutParams(new LinearLayout.LayoutParams((int)(dip * 1.1), (int)(dip * 0.3)));
			amountEditText.setMaxLines(1);
			amountEditText.setOnEditorActionListener(this);
			quantityInputLayout.addView(amountEditText);
			
			amountInputDialogLayout.addView(titleInputLayout);
			amountInputDialogLayout.addView(amountInputButtonLayout);
			amountInputDialogLayout.addView(quantityInputLayout);
			
			dialogInputLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			dialogInputLayoutParams.gravity = Gravity.TOP;
			dialogInputLayoutParams.topMargin = 0;
			
			// The same styled, untitled dialog as the discount input. It closes on an outside tap
			// and reports dismissal to onDismiss.
			alertInputDialog = new Dialog(this, R.style.ThemeWithCorners);
			alertInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertInputDialog.setTitle(R.string.message84);
			alertInputDialog.addContentView(amountInputDialogLayout, dialogInputLayoutParams);
			alertInputDialog.setCanceledOnTouchOutside(true);
			alertInputDialog.setOnDismissListener(this);
			
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.createQuantityInput() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.createQuantityInput() [1]: \n" + e.getMessage());
		}
		
	}
	
	/**
	 * Pre-fills the quantity field according to the unit, selects the text, clears focus from the
	 * code field and opens the dialog. It then schedules focus and the keyboard toggle for the
	 * amount field.
	 */
	public void showQuantityInput(int integerPart, int decimalPart, String unit){
		
		try{
		
			// Unit "D" allows tenths, so 3 and 5 give "3.5" with decimal input. Any other unit
			// shows only the integer, so 3 gives "3" with digits-only input, and decimalPart is
			// dropped.
			if(unit.equals("D")){
				amountEditText.setText(String.valueOf(integerPart + (0.1 * decimalPart)));
				amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			}
			else{
				amountEditText.setText(String.valueOf(integerPart));
				amountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			// Selecting the prefilled text lets the first keystroke replace it.
			amountEditText.selectAll();
			if(saleCodeText.hasFocus()){
				((InputMethodManager)SaleActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(saleCodeText.getWindowToken(), 0);
				saleCodeText.clearFocus();
			}
			alertInputDialog.show();
			showAmountVirturalKeyboard();
		
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.showQuantityInput() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.showQuantityInput() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Gives the field focus and toggles the keyboard 100 ms later, on the UI thread; the timer ends
	 * after that one run. The delay lets the dialog shown just before attach its window, so the
	 * field can take focus.
	 */
	private void focusLater(final EditText field){
		// A new Timer is created on every call. TimerTask runs on the timer's own thread, not the
		// UI thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run(){
				// Cancelling inside the task stops this Timer's background thread after its single
				// run.
				timer.cancel();
				// Views and the input method must be touched on the UI thread, so the work is
				// posted there from the timer thread.
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						field.requestFocus();
						InputMethodManager mgr = (InputMethodManager)SaleActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						if(mgr != null){
							// toggleSoftInput is passed 0 as its show flags and HIDE_IMPLICIT_ONLY
							// as its hide flags.
							mgr.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					}
				});
			}
		}, 100);
	}

	/**
	 * Opens the keyboard for the quantity dialog's field through the delayed focus helper.
	 */
	private void showAmountVirturalKeyboard(){

		try{
			// toggleSoftInput flips the current keyboard state rather than forcing it open;
			// showQuantityInput hides the code field's keyboard just before this call.
			focusLater(amountEditText);
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.showAmountVirturalKeyboard() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.showAmountVirturalKeyboard() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Closes the amount field's keyboard using that field's window token, then cancels the
	 * quantity text dialog if it is open. It is used by Cancel and after each submit, valid or
	 * not.
	 */
	private void hideAmountVirturalKeyboard(){
		
		try{
			((InputMethodManager)SaleActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);
			if(alertInputDialog.isShowing()){
				alertInputDialog.cancel();
			}
		}
		catch (Exception e) {
			globalVariable.logException("SaleActivity.hideAmountVirturalKeyboard() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.hideAmountVirturalKeyboard() [1]: \n" + e.getMessage());
		}
		
	}
	
	/**
	 * Opens the keyboard for the discount dialog's field through the same delayed helper.
	 */
	private void showDiscountVirturalKeyboard(){

		try{
			focusLater(discountEditText);
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.showDiscountVirturalKeyboard() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.showDiscountVirturalKeyboard() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Closes the discount field's keyboard, then cancels the discount text dialog if it is open.
	 */
	private void hideDiscountVirturalKeyboard(){
		
		try{
			((InputMethodManager)SaleActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(discountEditText.getWindowToken(), 0);
			if(alertDiscountInputDialog.isShowing()){
				alertDiscountInputDialog.cancel();
			}
		}
		catch (Exception e) {
			globalVariable.logException("SaleActivity.hideDiscountVirturalKeyboard() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.hideDiscountVirturalKeyboard() [1]: \n" + e.getMessage());
		}
		
	}
	
	/**
	 * Parses the amount field as a double. Valid input such as "3.5" goes to the controller before
	 * the dialog closes. Input that does not parse, such as "" or "3,5", closes the dialog and
	 * shows the message85 error instead.
	 */
	private void amountInputDoneButtonActionPerformed(){
		
		try{
			if(amountEditText != null){
				
				double amount = 0;
				boolean exceptionThrow = false;
				try{
					// Double.parseDouble accepts only a dot as the decimal separator, whatever the
					// device locale, and throws NumberFormatException for empty text.
					amount = Double.parseDouble(amountEditText.getText().toString());
				}
				catch(NumberFormatException e){
					exceptionThrow = true;
				}
				
				if(!exceptionThrow){
					
					// The controller runs before the dialog is hidden. If it throws, the outer
					// catch reports the error and the dialog stays open.
					saleControl.quantityFieldActionPerformed(amount);
					hideAmountVirturalKeyboard();
				}
				else {
					hideAmountVirturalKeyboard();
					showPopUpMessage(getResources().getString(R.string.error), getResources().getString(R.string.message85));
				}
				
			}
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.amountInputDoneButtonActionPerformed() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.amountInputDoneButtonActionPerformed() [1]: \n" + e.getMessage());
		}
		
	}
	
	/**
	 * Same flow as the quantity handler but for discount: "12.5" is passed on as 12.5, while text
	 * that does not parse closes the dialog and shows message85.
	 */
	private void discountInputDoneButtonActionPerformed(){
		
		try{
			if(discountEditText != null){
				
				double discount = 0;
				boolean exceptionThrow = false;
				
				try{
					discount = Double.parseDouble(discountEditText.getText().toString());
				}
				catch(NumberFormatException e){
					exceptionThrow = true;
				}
				
				if(!exceptionThrow){
					
					// As with quantity, the dialog closes only after discountFieldActionPerformed
					// returns normally.
					saleControl.discountFieldActionPerformed(discount);
					hideDiscountVirturalKeyboard();
				}
				else {
					hideDiscountVirturalKeyboard();
					showPopUpMessage(getResources().getString(R.string.error), getResources().getString(R.string.message85));
				}
					
			}
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.discountInputDoneButtonActionPerformed() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.discountInputDoneButtonActionPerformed() [1]: \n" + e.getMessage());
		}
		
	}
	
	/**
	 * Launches the ZXing barcode scanner through its public SCAN intent action. The result returns
	 * to onActivityResult under request code SCANNER.
	 */
	private void startEancodeScanner(){
		
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "SCAN_MODE");
		// startActivityForResult is used so the scanned text comes back to this activity.
		startActivityForResult(intent, SCANNER);
		
	}
	
	/**
	 * Handles only the scanner request. A RESULT_OK result passes the SCAN_RESULT text to the same
	 * handler that typed codes use, and a cancelled scan is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		
		if(requestCode == SCANNER){
			
			if(resultCode == RESULT_OK){
				String result = intent.getStringExtra("SCAN_RESULT");
		        saleControl.eanFieldActionPerformed(result);
			}
			
		}
		
	}
	
	/**
	 * One-shot layout callback. The listener removes itself from the body table's view tree
	 * observer before telling the controller the table is displayed, so each registration produces
	 * one call.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onGlobalLayout() {
		
		try{
			// The removal method was renamed in API 16; older devices need the deprecated
			// spelling.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
				saleBodyTableLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}else{
				saleBodyTableLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
			// Runs after the listener is removed, so tableDisplayed is reached once per layout
			// pass even if it triggers another layout.
			saleControl.tableDisplayed();
		}
		catch(Exception e){
			globalVariable.logException("SaleActivity.onGlobalLayout() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error), "SaleActivity.onGlobalLayout() [1]: \n" + e.getMessage());
		}
		
	}
	
	/**
	 * Logs the error if logging is possible, and ignores any failure while logging. It then always
	 * opens login with CLEAR_TOP, so even a failed log still leaves the broken sale screen.
	 */
	private void redirect(String errorMessage, Exception e){

		try{
			if(globalVariable != null){
				globalVariable.logException(errorMessage, e);
			}
		}
		catch(Exception ex){
			
		}
		
		// Runs outside the try, so the redirect happens whether or not logging succeeded.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
	}
	
	/**
	 * The getters and setters below expose this activity's views, intents and state to other
	 * classes.
	 */
	public int getMaxColumnNumber() {
		return maxColumnNumber;
	}

	public TableLayout getSaleBodyTableLayout() {
		return saleBodyTableLayout;
	}

	public TableLayout getSaleHeaderTableLayout() {
		return saleHeaderTableLayout;
	}

	/**
	 * Returns densityDpi, or 0 if onCreate has not reached the display metrics yet.
	 */
	public int getDip() {
		return dip;
	}
	
	public TextView getSaleMessageText() {
		return saleMessageText;
	}

	public Intent getListIntent() {
		return listIntent;
	}

	public EditText getSaleCodeText() {
		return saleCodeText;
	}

	public GlobalApplication getGlobalApplication() {
		return globalApplication;
	}

	public Intent getLoginIntent() {
		return loginIntent;
	}

	public Button getSaleButton() {
		return saleButton;
	}

	public TextView getSaleTitleInformation() {
		return saleTitleInformation;
	}
	
	public void setSaleTitleInformation(TextView textView) {
		this.saleTitleInformation = textView;
	}

	/**
	 * Returns whatever setTableObserver last stored, or null if it was never called.
	 */
	public ViewTreeObserver getTableObserver(){
		return tableObserver;
	}
	
	public void setTableObserver(ViewTreeObserver tableObserver){
		this.tableObserver = tableObserver;
	}

	public TextView getSaleMainTextView() {
		return saleMainTextView;
	}
	
	/**
	 * The calendar is static, so this returns the one shared by every instance and written by the
	 * date picker listener.
	 */
	public Calendar getDateExpireCalendar() {
		return dateExpireCalendar;
	}
	
	/**
	 * Replaces the shared static calendar. Later pickers open at the new calendar's date, and the
	 * listener writes into that calendar.
	 */
	public void setDateExpireCalendar(Calendar calendar) {
		dateExpireCalendar = calendar;
	}
	
}
