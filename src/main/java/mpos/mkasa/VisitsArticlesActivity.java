/*
 * Shows a visit's articles as a scrollable table with a separate header table, a search field and
 * a one-button message dialog. Most logic lives in VisitsArticlesControl: this activity finds the
 * views, registers itself as the listener for clicks, scrolls, text edits, touches and editor
 * actions, and passes each event on to the control. onCreate must run first, because every handler
 * relies on the control, the views and the dialog that it sets up. Horizontal scrolling is kept in
 * step between the header and the body. Scrolling near the last loaded row asks the control to
 * append more rows. A failure in onCreate or onResume logs the error and returns to LoginActivity,
 * while a failure in an event handler logs it and shows it in the dialog.
 */
package mpos.mkasa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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

public class VisitsArticlesActivity extends Activity implements View.OnClickListener, ScrollListener, TextWatcher, View.OnTouchListener, TextView.OnEditorActionListener  {

	/**
	 * Fixed column positions 0 to 5 for the article fields, from code through retail price.
	 */
	public static final int ARTICLE_CODE                      = 0;
	public static final int ARTICLE_NAME                      = 1;
	public static final int ARTICLE_BAR_CODE                  = 2;
	public static final int ARTICLE_AMOUNT                    = 3;
	public static final int ARTICLE_WHOLESALE_PRICE           = 4;
	public static final int ARTICLE_RETAIL_PRICE              = 5;
	
	private GlobalVariable globalVariable;
	private GlobalApplication globalApplication;
	
	private VisitsArticlesControl visitsArticlesControl;
	
	private ListHorizontalScrollView headerScrollView;
	private ListHorizontalScrollView tableScrollView;
	private ListScrollView verticalScrollView;
	
	private TableLayout visitsArticlesBodyTableLayout;
	private TableLayout visitsArticlesHeaderTableLayout;
	
	private Intent visitsArticleItemIntent;
	
	private Dialog dialog;
	private Button okMessageButton;
	private TextView dialogView;
	
	private EditText visitsArticlesSearchText;
	private Button visitsArticlesSearchButton;
	
	private VisitsArticlesLinearLayout visitsArticlesLinearLayout;
	
	/**
	 * Screen density in dots per inch, read in onCreate; the dialog button is sized as a fraction
	 * of it, so it stays 0 until then.
	 */
	private int dip = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		try {
			// The no-title feature has to be requested before setContentView, because Android
			// rejects window features once content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.visits_articles);
			
	    	globalApplication = (GlobalApplication)getApplication();

			globalVariable = globalApplication.getGlobalVariable();
			
			// When the shared variables are missing, nothing below is wired; onResume makes the
			// same check and sends the user to LoginActivity.
			if (globalApplication != null && globalVariable != null) {
				globalApplication.setCurentActivity(this);
				
				visitsArticleItemIntent = new Intent(VisitsArticlesActivity.this, VisitsArticleItemActivity.class);
				visitsArticlesControl = new VisitsArticlesControl(VisitsArticlesActivity.this, globalVariable);
				
				visitsArticlesBodyTableLayout = (TableLayout) findViewById(R.id.visitsArticlesBodyTable);
				visitsArticlesHeaderTableLayout = (TableLayout) findViewById(R.id.visitsArticlesHeaderTable);
				
		    	headerScrollView = (ListHorizontalScrollView) findViewById(R.id.visitsArticles_header_scrollview);
				tableScrollView = (ListHorizontalScrollView) findViewById(R.id.visitsArticles_body_scrollview); 
				verticalScrollView = (ListScrollView) findViewById(R.id.visitsArticles_body_verticalscrollview); 
				
				visitsArticlesLinearLayout = (VisitsArticlesLinearLayout) findViewById(R.id.visitsArticlesLinearLayout);
				
				// The activity listens to both horizontal scroll views so that whichever one moves
				// can drag the other to the same x, and to the vertical view so that it can load
				// more rows.
				verticalScrollView.setScrollViewListener(this);
		        visitsArticlesBodyTableLayout.setOnClickListener(this);
				
		        headerScrollView.addScrollListener(this);
		        tableScrollView.addScrollListener(this);	
		        
		        visitsArticlesSearchText = (EditText) findViewById(R.id.visitsArticlesSearchText);
		        visitsArticlesSearchText.addTextChangedListener(this);
		        visitsArticlesSearchText.setOnTouchListener(this);
		        visitsArticlesSearchText.setOnEditorActionListener(this);
		        
		        visitsArticlesSearchButton = (Button) findViewById(R.id.visitsArticlesSearchButton);
		        visitsArticlesSearchButton.setOnClickListener(this);
		        
		        // This has to be set before createPopupDialog, which sizes the OK button from it.
		        dip = getResources().getDisplayMetrics().densityDpi;
		        
		        createPopupDialog();
			}
		}
		catch(Exception ex) {
			redirect("VisitsArticlesActivity.onCreate [1]", ex);	
		}
    }
	
	@Override
	public void onResume() {
		try {
			super.onResume();
		
			if (globalApplication != null && globalVariable != null) {
				// The control refreshes its state before the GPS check and before the application
				// records this as the current activity.
				visitsArticlesControl.onResume();
				
				globalApplication.checkGPS();
				globalApplication.setCurentActivity(this);
			}
			else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(intent);
			}
		}
		catch(Exception ex) {
			redirect("VisitsArticlesActivity.onResume [1]", ex);
		}
	}
	
	@SuppressWarnings("deprecation")
	protected void showPopUpMessage(String title, String message) {
		try {
			dialog.setTitle(title);
			dialogView.setText(message);
			dialog.show();
		}
		catch(Exception ex) {
			globalVariable.logException("VisitsArticlesActivity.showPopUpMessage() [1]", ex);
		}
	}
	
	private void createPopupDialog() {
		// Builds a vertical layout with the message text above a centred OK button, whose clicks
		// come back to onClick; the dialog closes on back or on a touch outside it.
		try {
			dialog = new Dialog(VisitsArticlesActivity.this); 
			dialogView = new TextView(VisitsArticlesActivity.this);
			
			LinearLayout linearLayout = new LinearLayout(VisitsArticlesActivity.this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setPadding(10, 10, 10, 3);
			linearLayout.addView(dialogView);
			dialog.setCancelable(true);
			
			LinearLayout linearLayoutButtons = new LinearLayout(VisitsArticlesActivity.this);
			linearLayoutButtons.setGravity(Gravity.CENTER);
	        
			okMessageButton = new Button(VisitsArticlesActivity.this);
	        okMessageButton.setBackgroundResource(R.drawable.list_btn_inac); 
	        // Height is 0.24 and width 0.52 of the density, so at 160 dpi the button is 38 by 83
	        // pixels after truncation.
	        okMessageButton.setHeight((int)(0.24 * dip)); 	        	
	        okMessageButton.setWidth ((int)(0.52 * dip)); 	
	        okMessageButton.setText(this.getResources().getString(R.string.ok));
	        okMessageButton.setOnClickListener(VisitsArticlesActivity.this);	
	        linearLayoutButtons.setPadding(10, 3, 10, 10);
	        linearLayoutButtons.addView(okMessageButton);
	        
			linearLayout.addView(linearLayoutButtons);
			
			dialog.addContentView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			dialog.setCanceledOnTouchOutside(true);
		}
		catch(Exception ex) {
    		globalVariable.logException("VisitsArticlesActivity.createPopupDialog() [1]", ex);
    		showPopUpMessage(getResources().getString(R.string.error), "VisitsArticlesActivity.createPopupDialog() [1]: \n" + ex.getMessage());
    	}
	}
	
	@Override
	public void onClick(View view) {
		try {
			// Clicks are handled only when checkGPS returns true; otherwise they are dropped
			// without a message.
			if (globalApplication.checkGPS()) {
				if(view == okMessageButton) {
					visitsArticlesControl.popupOkButtonClicked();
				}
				else if(view == visitsArticlesSearchButton) {
					visitsArticlesSearchButtonClicked();
				}
				else if (view instanceof TableRow) {
					visitsArticlesControl.tableRowClicked(view); 
				}
			}
		}
		catch(Exception ex) {
    		globalVariable.logException("VisitsArticlesActivity.onClick() [1]", ex);
    		showPopUpMessage(getResources().getString(R.string.error), "VisitsArticlesActivity.onClick() [1]: \n" + ex.getMessage());
    	}
	}
	
	@Override    
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		try {
	        if ((v != null) && (v == visitsArticlesSearchText)) {
	            // IME_NULL covers the enter key and IME_ACTION_DONE the soft keyboard's done
	            // action; the true flag marks a confirmed search, unlike the false sent on every
	            // keystroke.
	            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
	                visitsArticlesControl.textChanged(v.getText().toString(), true);
	            }
	        }
		}
		catch(Exception ex) {
    		globalVariable.logException("VisitsArticlesActivity.onEditorAction() [1]", ex);
    		showPopUpMessage(getResources().getString(R.string.error), "VisitsArticlesActivity.onEditorAction() [1]: \n" + ex.getMessage());
    	}
		// Returning false leaves the event unconsumed, so the system still runs its default
		// handling for the action.
		return false;
    }
	
   @SuppressLint("ClickableViewAccessibility")
@Override
	public boolean onTouch(View view, MotionEvent event) {
		try {
			boolean mustReturn = false;
			if (view == visitsArticlesSearchText) {
			    // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
			    // icon.
			    final int DRAWABLE_RIGHT = 2;

				Drawable drawables[] = visitsArticlesSearchText.getCompoundDrawables();
				// a touch on the right-hand (clear) icon resets the search
				if (drawables[DRAWABLE_RIGHT] != null) {
			        int leftBound;
			        int topBound;
			        // The bounds are in the field's own coordinates, matching event.getX and getY:
			        // leftBound is the width minus the right padding minus the icon width. For
			        // example, a width of 400, padding 10 and an icon 40 wide give a hit range of
			        // x 350 to 390.
			        leftBound = visitsArticlesSearchText.getRight() - visitsArticlesSearchText.getPaddingRight() - visitsArticlesSearchText.getLeft() - drawables[DRAWABLE_RIGHT].getBounds().width();
			        // Likewise, a height of 60, top padding 5 and an icon 40 high give a hit range
			        // of y 15 to 55.
			        topBound = visitsArticlesSearchText.getBottom() - visitsArticlesSearchText.getTop() - visitsArticlesSearchText.getPaddingTop() - drawables[DRAWABLE_RIGHT].getBounds().height();
			        if (leftBound <= event.getX() && leftBound + drawables[DRAWABLE_RIGHT].getBounds().width() >= event.getX() && topBound <= event.getY()	&& topBound + drawables[DRAWABLE_RIGHT].getBounds().height() >= event.getY()) {
			        	hideSoftKeyboard();
			        	visitsArticlesLinearLayout.syncTableWidth();
			            visitsArticlesControl.resetArticlesSearch();     
			            // Returning true consumes the touch, so the EditText does not also move
			            // the cursor or open the keyboard.
			            mustReturn = true;
			        }
			    }				
			}
			return mustReturn;
		}
		catch(Exception ex) {
    		globalVariable.logException("VisitsArticlesActivity.onTouch() [1]", ex);
    		showPopUpMessage(getResources().getString(R.string.error), "VisitsArticlesActivity.onTouch() [1]: \n" + ex.getMessage());
    	}
		return false;	
	}
	
	@Override
	public void afterTextChanged(Editable editable) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		try {
			// Each edit sends the whole current text with false, meaning typing rather than a
			// confirmed search.
			visitsArticlesControl.textChanged(charSequence.toString(), false);
		}
		catch(Exception ex) {
    		globalVariable.logException("VisitsArticlesActivity.onTextChanged() [1]", ex);
    		showPopUpMessage(getResources().getString(R.string.error), "VisitsArticlesActivity.onTextChanged() [1]: \n" + ex.getMessage());
    	}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void scrollChanged(View view, int x, int y, int oldX, int oldY) {
		try {
			// Only x is copied; each view keeps its own y, and a scroll from the vertical view
			// matches neither branch.
			if (view == headerScrollView) {
				tableScrollView.scrollTo(x, tableScrollView.getScrollY());
			}
			else if (view == tableScrollView) {
				headerScrollView.scrollTo(x, headerScrollView.getScrollY());
			}
			
			if (visitsArticlesBodyTableLayout.getChildCount() > 0) {
				int viewHeight = visitsArticlesBodyTableLayout.getChildAt(0).getHeight();
				if (viewHeight > 0) {
					// The first row's height gives the index of the top visible row; for example,
					// rows 50 pixels high and y 1500 give row 30.
					int scrollPosition = y / viewHeight;
					int articlesCount   = globalVariable.getVisitsArticlesArray().size();
					// With 40 rows loaded, row 30 at the top and an add limit of 10, the gap is
					// 10, so if the total count is above 40 the control appends rows starting at
					// index 40.
					if(articlesCount - scrollPosition <= globalVariable.getListAddLimit() && articlesCount < globalVariable.getVisitsArticlesRowCount()) {
						visitsArticlesControl.addVisitArticlesListRows(articlesCount);
					}
				}
			}
		}
		catch(Exception ex) {
    		globalVariable.logException("VisitsArticlesActivity.scrollChanged() [1]", ex);
    		showPopUpMessage(getResources().getString(R.string.error), "VisitsArticlesActivity.scrollChanged() [1]: \n" + ex.getMessage());
    	}
	}
	
	private void visitsArticlesSearchButtonClicked() {
		try {
			// The button toggles the search state: if the field has focus it drops the focus and
			// hides the keyboard, otherwise it focuses the field and forces the keyboard open.
			if(visitsArticlesSearchText.hasFocus()) {
				visitsArticlesSearchText.clearFocus();
				hideSoftKeyboard();
			}
			else {
				visitsArticlesSearchText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}	
		}
		catch(Exception ex) {
    		globalVariable.logException("VisitsArticlesActivity.listSearchButtonClicked() [1]", ex);
    		showPopUpMessage(getResources().getString(R.string.error), "VisitsArticlesActivity.listSearchButtonClicked() [1]: \n" + ex.getMessage());
    	}
	}
	
	/**
	 * The keyboard is hidden only when some view has focus, but the search field always loses
	 * focus.
	 */
	private void hideSoftKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			if(inputManager != null) {
				if(getCurrentFocus() != null) {
					inputManager.hideSoftInputFromWindow(visitsArticlesSearchText.getWindowToken(), 0); 
				}
			}
			visitsArticlesSearchText.clearFocus(); 			
		}
		catch(Exception ex) {
    		globalVariable.logException("VisitsArticlesActivity.hideSoftKeyboard() [1]", ex);
    		showPopUpMessage(getResources().getString(R.string.error), "VisitsArticlesActivity.hideSoftKeyboard() [1]: \n" + ex.getMessage());
    	}
	}
	
	/**
	 * A failure while logging is swallowed so that the redirect still happens; CLEAR_TOP removes
	 * any activities above an existing LoginActivity in the task.
	 */
	private void redirect(String message, Exception ex) {
	
		try {
			
			if (globalVariable != null) {
				globalVariable.logException(message, ex);
			}
			
		}
		catch(Exception exc) {}
			
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * These accessors expose the activity's views, dialog, intent and density to other classes.
	 */
	public GlobalApplication getGlobalApplication() {
		return globalApplication;
	}
	
	public ListScrollView getVerticalScrollView() {
		return verticalScrollView;
	}
	
	public TableLayout getVisitsArticlesBodyTableLayout() {
		return visitsArticlesBodyTableLayout;
	}
	
	public TableLayout getVisitsArticlesHeaderTableLayout() {
		return visitsArticlesHeaderTableLayout;
	}
	
	public Dialog getDialog() {
		return dialog;
	}
	
	public EditText getVisitsArticlesSearchText() {
		return visitsArticlesSearchText;
	}
	
	public int getDip() {
		return dip;
	}
	
	public Intent getVisitsArticleItemIntent() {
		return visitsArticleItemIntent;
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
	}

	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
