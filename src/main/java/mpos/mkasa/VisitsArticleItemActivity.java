/*
 * Drives the screen for editing one article item during a visit. onCreate binds the layout's
 * inputs, buttons, header/body tables and scroll views, builds one reusable popup dialog, and then
 * passes control to a VisitsArticleItemControl that reaches these widgets and intents through the
 * getters. Every click, including the popup's OK button, goes through onClick and is forwarded
 * only when globalApplication.checkGPS() returns true. Horizontal scrolling of the header and body
 * tables is mirrored so their columns stay aligned. Failures in onCreate or onResume are logged
 * and send the user to LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package mpos.mkasa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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

public class VisitsArticleItemActivity extends Activity implements View.OnClickListener, ScrollListener, AdapterView.OnItemSelectedListener {
    protected static final int CONCURENT_ARTICLE_CODE = 0;
    protected static final int CONCURENT_ARTICLE_NAME = 1;
    protected static final int CONCURENT_ARTICLE_FACING = 2;
    protected static final int CONCURENT_ARTICLE_HEIGHT = 3;
    protected static final int CONCURENT_ARTICLE_DEPTH = 4;
    protected static final int CONCURENT_ARTICLE_PRICE = 5;
    protected static final int CONCURENT_ARTICLE_POSITION = 6;

    private GlobalApplication globalApplication;
    private GlobalVariable globalVariable;
    private EditText visitsArticleItemFacingEditText;
    private EditText visitsArticleItemHeightEditText;
    private EditText visitsArticleItemDepthEditText;
    private EditText visitsArticleItemPriceEditText;
    private TextView visitsArticleItemNameEditText;
    private Spinner visitsArticleItemPositionSpinner;
    private Button visitsArticleItemSaveButton;
    private Button visitsArticleItemBackButton;
    private LinearLayout visitsArticleItemLayout;
    private RelativeLayout confirmedVisitsArticleItemButtonLayout;
    private Button visitsArticleItemCancelButton;
    private Button visitsArticleItemDeleteButton;
    private TextView visitsArticleItemPositionReadOnlyTextView;
    private Intent visitsIntent;
    private Intent visitsConcurentArticleItemIntent;
    /**
     * Holds the screen's densityDpi, not a dip value; it must be set before createPopupDialog,
     * which sizes the OK button from it.
     */
    private int dip = 0;
    private TableLayout visitsArticleItemHeaderTableLayout;
    private TableLayout visitsArticleItemBodyTableLayout;
    private ListHorizontalScrollView headerScrollView;
    private ListHorizontalScrollView tableScrollView;
    private ListScrollView verticalScrollView;
    private VisitsArticleItemControl visitsArticleItemControl;
    private Dialog dialog;
    private TextView dialogView;
    private Button okMessageButton;

    protected void onCreate(Bundle savedInstanceState) {
        try{
            // Window features must be requested before setContentView, and Android throws if the
            // order is reversed.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.visits_article_item);

            globalApplication = (GlobalApplication) VisitsArticleItemActivity.this.getApplication();
            globalVariable = globalApplication.getGlobalVariable();

            // When either global is null, no widgets are bound and the control is not created, so
            // onResume takes its else branch and sends the user to login.
            if(globalApplication !=null && globalVariable !=null){
                globalApplication.setCurentActivity(this);

                // Both navigation intents are built once here and handed out through getters
                // rather than started by this class.
                visitsIntent = new Intent(VisitsArticleItemActivity.this, VisitsActivity.class);
                visitsConcurentArticleItemIntent = new Intent(VisitsArticleItemActivity.this, VisitsConcurentArticleItemActivity.class);

                // The control receives this activity before any view is bound, so it must not read
                // widgets until initializeVisitsArticleItem runs at the end of this block.
                visitsArticleItemControl = new VisitsArticleItemControl(VisitsArticleItemActivity.this,globalVariable);

                visitsArticleItemFacingEditText = (EditText) findViewById(R.id.visitsArticleItemFacingEditText);
                visitsArticleItemHeightEditText = (EditText) findViewById(R.id.visitsArticleItemHeightEditText);
                visitsArticleItemDepthEditText = (EditText) findViewById(R.id.visitsArticleItemDepthEditText);
                visitsArticleItemPriceEditText = (EditText) findViewById(R.id.visitsArticleItemPriceEditText);
                visitsArticleItemNameEditText = (TextView) findViewById(R.id.visitsArticleItemNameEditText);
                visitsArticleItemPositionReadOnlyTextView = (TextView) findViewById(R.id.visitsArticleItemPositionReadOnlyTextView);
                visitsArticleItemPositionSpinner = (Spinner) findViewById(R.id.visitsArticleItemPositionSpinner);
                visitsArticleItemPositionSpinner.setOnItemSelectedListener(this);
                visitsArticleItemSaveButton = (Button) findViewById(R.id.visitsArticleItemSaveButton);
                visitsArticleItemCancelButton = (Button) findViewById(R.id.visitsArticleItemCancelButton);
                visitsArticleItemDeleteButton = (Button) findViewById(R.id.visitsArticleItemDeleteButton);
                visitsArticleItemBackButton = (Button) findViewById(R.id.visitsArticleItemBackButton);
                visitsArticleItemLayout = (LinearLayout) findViewById(R.id.visitsArticleItemLayout);
                confirmedVisitsArticleItemButtonLayout = (RelativeLayout) findViewById(R.id.confirmedVisitsArticleItemButtonLayout);

                visitsArticleItemBodyTableLayout = (TableLayout) findViewById(R.id.visitsArticleItemBodyTable);
                visitsArticleItemHeaderTableLayout = (TableLayout) findViewById(R.id.visitsArticleItemHeaderTable);

                headerScrollView = (ListHorizontalScrollView) findViewById(R.id.visitsArticleItem_header_scrollview);
                tableScrollView = (ListHorizontalScrollView) findViewById(R.id.visitsArticleItem_body_scrollview);

                verticalScrollView = (ListScrollView) findViewById(R.id.visitsArticleItem_body_verticalscrollview);
                // The vertical scroll view also reports to scrollChanged, but it matches neither
                // branch there, so vertical scrolling is not mirrored.
                verticalScrollView.setScrollViewListener(this);

                // onClick reacts only to views that are TableRow instances, so a click delivered
                // for the TableLayout itself matches no branch and does nothing.
                visitsArticleItemBodyTableLayout.setOnClickListener(this);

                headerScrollView.addScrollListener(this);
                tableScrollView.addScrollListener(this);
                visitsArticleItemSaveButton.setOnClickListener(this);
                visitsArticleItemCancelButton.setOnClickListener(this);
                visitsArticleItemDeleteButton.setOnClickListener(this);
                visitsArticleItemBackButton.setOnClickListener(this);
                // With densityDpi 160, for example, the OK button later becomes (int)(160*0.24)=38
                // px high and (int)(160*0.52)=83 px wide.
                dip=this.getResources().getDisplayMetrics().densityDpi;

                createPopupDialog();

                // Called last so that every widget, intent and the popup dialog already exist when
                // the control starts filling the screen.
                visitsArticleItemControl.initializeVisitsArticleItem();
            }

        }catch (Exception ex){
            redirect("VisitsArticleItemActivity.onCreate [1]",ex);
        }

    }

    protected void onResume(){
        try {
            super.onResume();
            // The same null check as onCreate; a process restart that leaves the globals unset
            // leads to login instead of a half-built screen.
            if(globalApplication !=null && globalVariable !=null){
                // The control refreshes before the GPS check and before this activity is
                // registered again as current.
                visitsArticleItemControl.onResume();
                globalApplication.checkGPS();
                globalApplication.setCurentActivity(this);

            }else{
                Intent loginIntent = new Intent(VisitsArticleItemActivity.this, LoginActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
            }
        }catch(Exception ex){
            redirect("VisitsArticleItemActivity.onResume [1]",ex);
        }
    }

    @Override
    public void onClick(View view) {
        // While checkGPS returns false every click is ignored, including the popup's OK button.
        if (globalApplication.checkGPS()){
            // Matching uses reference identity against the stored widgets, so only these exact
            // instances are recognised.
            if(view==okMessageButton){
                visitsArticleItemControl.popupOkButtonClicked();
            }else if(view==visitsArticleItemSaveButton){
                visitsArticleItemControl.saveArticleItem();
            }else if(view==visitsArticleItemCancelButton){
                visitsArticleItemControl.cancelArticleItem();
            }else if(view==visitsArticleItemDeleteButton){
                visitsArticleItemControl.deleteArticleItem();
            }
            else if(view==visitsArticleItemBackButton){
                visitsArticleItemControl.backButtonPressed();
            }else if(view instanceof TableRow){
                visitsArticleItemControl.tableRowClicked(view);
            }
        }
    }

    /**
     * Copies the horizontal offset l to the other table and keeps that view's own vertical offset.
     * For example, dragging the header to x=120 scrolls the body to (120, its current y). The echo
     * back does not loop, because View.scrollTo fires no scroll callback when the position is
     * unchanged.
     */
    @Override
    public void scrollChanged(View scrollView, int l, int t, int oldl, int oldt) {
        try{
            if (scrollView == headerScrollView)
            {
                tableScrollView.scrollTo(l, tableScrollView.getScrollY());
            }
            else if (scrollView == tableScrollView)
            {
                headerScrollView.scrollTo(l, headerScrollView.getScrollY());
            }
        }catch(Exception ex){
            globalVariable.logException("VisitsArticleItemActivity.scrollChanged() [1]", ex);
            showPopUpMessage(getResources().getString(R.string.error),"VisitsArticleItemActivity.scrollChanged() [1]: \n"+ex.getMessage());
        }
    }

    /**
     * Reuses the single dialog built by createPopupDialog, replacing its title and text on each
     * call; failures are only logged.
     */
    protected void showPopUpMessage(String title,String message){
        try{
            dialog.setTitle(title);
            dialogView.setText(message);
            dialog.show();
        }catch(Exception ex){
            globalVariable.logException("VisitsArticleItemActivity.showPopUpMessage() [1]", ex);
        }
    }

    /**
     * Builds a vertical layout holding the message TextView above a centred OK button. The dialog
     * can be closed with the back key or by touching outside it.
     */
    private void createPopupDialog(){
        try{
            dialog = new Dialog(VisitsArticleItemActivity.this);
            dialogView = new TextView(VisitsArticleItemActivity.this);

            LinearLayout ll = new LinearLayout(VisitsArticleItemActivity.this);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(10, 10, 10, 3);
            ll.addView(dialogView);
            dialog.setCancelable(true);

            LinearLayout buttonLL = new LinearLayout(VisitsArticleItemActivity.this);
            buttonLL.setGravity(Gravity.CENTER);

            okMessageButton = new Button(VisitsArticleItemActivity.this);
            okMessageButton.setBackgroundResource(R.drawable.list_btn_inac);
            okMessageButton.setHeight((int)(dip*0.24));
            okMessageButton.setWidth((int)(dip*0.52));
            okMessageButton.setText(getResources().getString(R.string.ok));
            // The OK button shares this activity's click listener, so its press is forwarded to
            // popupOkButtonClicked and is subject to the same GPS gate.
            okMessageButton.setOnClickListener(this);

            buttonLL.setPadding(10, 3, 10, 10);
            buttonLL.addView(okMessageButton);

            ll.addView(buttonLL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            dialog.addContentView(ll, params);
            dialog.setCanceledOnTouchOutside(true);

        }catch(Exception ex){
            globalVariable.logException("VisitsArticleItemActivity.createPopupDialog() [1]", ex);
            // If building failed, dialog or dialogView may be null here; showPopUpMessage then
            // catches its own exception and only logs it.
            showPopUpMessage(getResources().getString(R.string.error),"VisitsArticleItemActivity.createPopupDialog() [1]: \n"+ex.getMessage());
        }
    }

    /**
     * Spinner selections cause no action here; the chosen position is reachable only through
     * getVisitsArticleItemPositionSpinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Errors from logging are swallowed so that navigation to LoginActivity always happens, even
     * when the globals are unusable.
     */
    private void redirect(String description,Exception ex){
        try{
            if(globalVariable !=null){
                globalVariable.logException(description,ex);
            }
        }catch(Exception ex2){
        }
        Intent loginIntent = new Intent(VisitsArticleItemActivity.this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginIntent);
    }

    /**
     * These accessors return the widgets bound in onCreate, or null if onCreate skipped binding
     * because a global was missing.
     */
    public EditText getVisitsArticleItemFacingEditText(){
        return visitsArticleItemFacingEditText;
    }
    public EditText getVisitsArticleItemHeightEditText(){
        return visitsArticleItemHeightEditText;
    }
    public EditText getVisitsArticleItemDepthEditText(){
        return visitsArticleItemDepthEditText;
    }
    public EditText getVisitsArticleItemPriceEditText(){
        return visitsArticleItemPriceEditText;
    }
    public Spinner getVisitsArticleItemPositionSpinner(){
        return visitsArticleItemPositionSpinner;
    }
    public GlobalApplication getGlobalApplication() {
        return globalApplication;
    }
    public TableLayout getVisitsArticleItemBodyTableLayout() {
        return visitsArticleItemBodyTableLayout;
    }
    public TableLayout getVisitsArticleItemHeaderTableLayout() {
        return visitsArticleItemHeaderTableLayout;
    }
    public int getDip() {
        return dip;
    }
    /**
     * Changing dip after onCreate does not resize the OK button, which was sized once when the
     * dialog was built.
     */
    public void setDip(int dip) {
        this.dip = dip;
    }
    public Intent getVisitsIntent() {
        return visitsIntent;
    }
    public Intent getVisitsConcurentArticleItemIntent(){
        return visitsConcurentArticleItemIntent;
    }
    public Dialog getDialog() {
        return dialog;
    }
    public TextView getVisitsArticleItemNameEditText(){
        return visitsArticleItemNameEditText;
    }
    public LinearLayout getVisitsArticleItemLayout() {
        return visitsArticleItemLayout;
    }
    public RelativeLayout getConfirmedVisitsArticleItemButtonLayout() {
        return confirmedVisitsArticleItemButtonLayout;
    }
    public TextView getVisitsArticleItemPositionReadOnlyTextView() {
        return visitsArticleItemPositionReadOnlyTextView;
    }
}
