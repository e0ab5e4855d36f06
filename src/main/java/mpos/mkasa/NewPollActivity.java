/*
 * Runs the screen where a poll is filled in for a customer. The poll logic itself lives in a
 * NewPollControl object, which is given this activity and the global variables. onCreate builds
 * the intents, the message popup and the photo-delete dialog. onResume marks the screen active and
 * resumes the control. Every click, selection, focus change, touch and dialog callback is
 * registered on this activity itself. Each one is routed to the control, either by comparing the
 * source with a stored widget or by its position in the control's getViews() array. A photo taken
 * with the camera comes back through onActivityResult under TAKE_PHOTO. Failures in onCreate or
 * onResume send the user to the login screen with the back stack cleared.
 */
package mpos.mkasa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * The class implements six listener interfaces so it can pass itself as the listener everywhere.
 * The two DialogInterface callbacks are told apart by their signature: the one with an isChecked
 * argument serves multi-choice lists, the two-argument one serves single-choice lists.
 */
public class NewPollActivity extends Activity implements OnClickListener, OnItemSelectedListener, OnFocusChangeListener, OnTouchListener, android.content.DialogInterface.OnClickListener, OnMultiChoiceClickListener
{
    // aktivnosti
    private Intent loginIntent;
    /**
     * Each intent is built once in onCreate and reused. addFlags ORs into the intent's existing
     * flags, so flags added on earlier menu selections stay on the same object.
     */
    private Intent listIntent;
    private Intent paymentIntent;
    private Intent syncIntent;
    private Intent pollIntent;
    private Intent visitsListIntent;
    private Intent saleIntent;
    private Intent photoIntent;
    private Intent reportsListIntent;
    
    // layout
    private TextView newPollCustomerTextView;
    private LinearLayout pollMainLinearLayout;
    private Button pollSaveButton, pollSaveForChangesButton, pollBackButton, pollDeleteButton, okMessageButton;
    /**
     * This is a single popup with a text body and an OK button, built once by createPopupDialog
     * and refilled by showPopUpMessage for every message.
     */
    private Dialog dialog;
    private TextView dialogView;
    /**
     * This field is installed from outside through setMultipleChoiceDialog. Multi-choice clicks
     * are forwarded only when they come from this exact instance.
     */
    private AlertDialog multipleChoiceDialog;
    private TableLayout photoTableLayout;
    private Button newPhotoButton;
    private LinearLayout.LayoutParams dialogPhotoDeleteLayoutParams;
    private LinearLayout titlePhotoDeleteLayout,photoDeleteDialogLayout;
    private TextView titleDialogText;
    private RelativeLayout photoDeleteButtonLayout;
    private Button photoDeleteCancelButton, photoDeleteDoneButton;
    /**
     * This is the confirmation dialog for deleting a photo. Its two buttons use this activity as
     * click listener, and onClick tells them apart by identity.
     */
    private Dialog alertPhotoDeleteDialog;
    private Builder pollAlertDialog;
    private ContextThemeWrapper ctw;
    /**
     * Holds the screen densityDpi, which is used as a pixel scale for dialog sizes. For example,
     * at 160 dpi a height of dip*0.24 comes to 38.4, which is truncated to 38 px.
     */
    private int dip = 0;
    private TextView newPollTitle;

    // ostalo
    private NewPollControl newPollControl;
    /**
     * This stays false until onResume runs. While it is false, spinner selections and focus
     * changes are ignored, and the control can also toggle it through setActivityActive.
     */
    private boolean activityActive = false;
    private GlobalApplication globalApplication;
    private GlobalVariable globalVariable;
    /**
     * onTouch raises this flag when the right-hand drawable of a field is tapped. The next focus
     * change consumes it and asks the control to clear focus.
     */
    private boolean clearFocus = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
        {
            // A window feature request must come before setContentView, or the framework throws.
            super.requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.new_poll);
            
            // postavke
            globalApplication = (GlobalApplication) getApplication();
            globalVariable = globalApplication.getGlobalVariable();
            
            // If the application or its variables are missing, onCreate stops here and leaves the
            // other fields null. onResume checks the same condition and sends the user to login
            // before any of those fields are used.
            if(globalApplication == null || globalVariable == null)
                return;
            
            globalApplication.setCurentActivity(NewPollActivity.this);
            
            dip = this.getResources().getDisplayMetrics().densityDpi;

            // intenti
            loginIntent = new Intent(NewPollActivity.this, LoginActivity.class);
            loginIntent = new Intent(NewPollActivity.this, LoginActivity.class);
            listIntent = new Intent(NewPollActivity.this, ListsActivity.class);
            paymentIntent = new Intent(NewPollActivity.this, PaymentActivity.class);
            syncIntent = new Intent(NewPollActivity.this, SyncActivity.class);
            visitsListIntent = new Intent(NewPollActivity.this, VisitsListActivity.class);
            saleIntent = new Intent(NewPollActivity.this, SaleActivity.class);
            pollIntent = new Intent(NewPollActivity.this, PollsActivity.class);
            photoIntent = new Intent(NewPollActivity.this,PhotoActivity.class);
            reportsListIntent = new Intent(NewPollActivity.this,ReportsListActivity.class);
            
            pollMainLinearLayout = (LinearLayout) findViewById(R.id.pollMainLinearLayout);
            newPollCustomerTextView = (TextView) findViewById(R.id.newPollCustomerTextView);
            
            // The control is created only after the main layout and the customer text view have
            // been looked up, since it receives this activity and may read those views through its
            // getters.
            newPollControl = new NewPollControl(this, globalVariable);
            ctw = new ContextThemeWrapper(this, R.style.PollText);
            // The builder is themed with the PollText style through the wrapper. Item clicks from
            // dialogs built on it come back through the two-argument DialogInterface onClick.
            pollAlertDialog = new AlertDialog.Builder(ctw);
            newPollTitle = (TextView) findViewById(R.id.newPollTitle);
            // Both dialogs are built once here, so showPopUpMessage and showPhotoDeleteDialog can
            // be called later without building anything.
            createPopupDialog();
            createPhotoDeleteDialog();
        }
        catch (Exception ex) {
            // Any failure during setup is logged through redirect, and the user is sent to the
            // login screen.
            redirect("NewPollActivity.onCreate [1]", ex);
        }
    }

    @Override
    protected void onResume() {
        try
        {
            super.onResume();
            
            // This guard covers the early return in onCreate. Without it, the later calls would
            // hit null fields.
            if(globalApplication == null || globalVariable == null)
            {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return;
            }
            
            // rucno postavljanje
            globalApplication.setCurentActivity(this);
    
            // The screen is marked active before the control resumes. Any selection or focus
            // events that resuming fires therefore reach the control.
            activityActive = true;

            newPollControl.onResume();
            
            // The result of the GPS check is not used here. onClick checks GPS again and blocks
            // input when the check fails.
            globalApplication.checkGPS();
        }
        catch (Exception ex) {
            redirect("NewPollActivity.onResume [1]", ex);
        }
    }
    
    @Override
    public void onClick(View v) {
        
        // When the GPS check fails, every click is ignored, including the popup OK button and the
        // photo-delete dialog buttons.
        if (!globalApplication.checkGPS())
            return;
        
        // The named buttons are compared by identity first, so they never fall through to the
        // generic type checks below. A field that was never set is null, never equals v, and is
        // skipped. Because Button extends TextView, the Button check must stay before the TextView
        // check, and TableRow rows are caught first.
        if (v == pollDeleteButton) {
            newPollControl.deleteButtonActionPerformed();
        } else if (v == pollSaveButton) {
            newPollControl.pollSaveButtonActionPerformed();
        } else if (v == pollSaveForChangesButton) {
            newPollControl.saveForChangesButtonActionPerformed();
        } else if (v == pollBackButton) {
            newPollControl.pollBackButtonActionPerformed();
        } else if (v == okMessageButton) {
            newPollControl.popupOkButtonClicked();
        } else if (v == newPhotoButton) {
            newPollControl.newPhotoButtonActionPerformed();
        } else if(v == photoDeleteCancelButton) {
            alertPhotoDeleteDialog.dismiss();
        } else if(v == photoDeleteDoneButton) {
            // The dialog is dismissed before the control deletes the photo, so the dialog is
            // already closed when that work begins.
            alertPhotoDeleteDialog.dismiss();
            newPollControl.deletePollPhoto();
        } else if(v instanceof TableRow){
            newPollControl.photoRowClicked(v);
        } else if(v instanceof Button){
            newPollControl.photoRowButtonClicked(v);
        } else if(v instanceof TextView) {
            newPollControl.multipleChoiceButtonClicked(v);
        }
    }
    
    public GlobalApplication getGlobalApplication() {
        return globalApplication;
    }

    public int getDip() {
        return dip;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
    
        MenuItem loginMenuItem = menu.findItem(R.id.login);
        MenuItem listMenuItem = menu.findItem(R.id.lists);
        MenuItem saleMenuItem = menu.findItem(R.id.sale);
        MenuItem payMenuItem = menu.findItem(R.id.payment);
        MenuItem syncMenuItem = menu.findItem(R.id.sync);
        MenuItem visitMenuItem = menu.findItem(R.id.visits);
        MenuItem pollMenuItem = menu.findItem(R.id.polls);
        MenuItem setupMenuItem = menu.findItem(R.id.setup);
        MenuItem reportsListMenuItem = menu.findItem(R.id.reports_list);
        
        // The login item is relabeled as logout, because a user on this screen is already logged
        // in.
        loginMenuItem.setTitle(R.string.logout_menu_item);
        if(globalVariable.isMenuDarkBackground())
        {
            loginMenuItem.setIcon(R.drawable.odjava_w_a);
            listMenuItem.setIcon(R.drawable.liste_w_a);
            saleMenuItem.setIcon(R.drawable.racun_w_a);
            payMenuItem.setIcon(R.drawable.potvrda_w_a);
            syncMenuItem.setIcon(R.drawable.prenos_w_a);
            visitMenuItem.setIcon(R.drawable.posjete_w_a);
            pollMenuItem.setIcon(R.drawable.ankete_w_a);
            setupMenuItem.setIcon(R.drawable.setup_w_a);
            reportsListMenuItem.setIcon(R.drawable.liste_w_a);
        }
        else
        {
            loginMenuItem.setIcon(R.drawable.odjava_b_a);            
            listMenuItem.setIcon(R.drawable.liste_b_a);
            saleMenuItem.setIcon(R.drawable.racun_b_a);
            payMenuItem.setIcon(R.drawable.potvrda_b_a);
            syncMenuItem.setIcon(R.drawable.prenos_b_a);
            visitMenuItem.setIcon(R.drawable.posjete_b_a);
            pollMenuItem.setIcon(R.drawable.ankete_b_a);
            setupMenuItem.setIcon(R.drawable.setup_b_a);
            reportsListMenuItem.setIcon(R.drawable.liste_b_a);
        }
        
        // onemogucimo objekte
        // setup disable-an         
        setupMenuItem.setVisible(false);
        
        // Poll, visit and report entries are both disabled and hidden when their feature flags are
        // off.
        if(!globalVariable.isPollsEnabled())
        {
            pollMenuItem.setEnabled(false);
            pollMenuItem.setVisible(false);
        }
        
        if(!globalVariable.isVisitsEnabled())
        {
            visitMenuItem.setEnabled(false);
            visitMenuItem.setVisible(false);
        }
        
        if(!globalVariable.isReportsEnabled())
        {
            reportsListMenuItem.setEnabled(false);
            reportsListMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch returns true, including unknown ids, so the selection is always treated as
        // handled. Login and polls use CLEAR_TOP. The other destinations use REORDER_TO_FRONT to
        // reuse an existing instance.
        switch (item.getItemId())
        {
            // Application buttons
            case R.id.login:
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
                break;
            case R.id.lists:
                listIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(listIntent);
                break;
            case R.id.payment:
                // Payment opens only when the current receipt has at least one display item. Sync
                // and visits, below, open only when it is empty.
                if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() > 0)
                {
                    paymentIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(paymentIntent);
                }
                break;
            case R.id.sale:
                saleIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(saleIntent);                
                break;
            case R.id.sync:                 
                if(globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() == 0)
                {
                    syncIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(syncIntent);
                }
                break;
            case R.id.visits:
                if (globalApplication.getGlobalVariable().getRacun().getListaDisplayArtikala().size() == 0) {
                    visitsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(visitsListIntent);
                }
                break;
            case R.id.polls:
                pollIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(pollIntent);
                break;
            case R.id.reports_list:
                // The reports list is opened at LEVEL 1. The extra is put onto the same reused
                // intent every time.
                reportsListIntent.putExtra("LEVEL", 1);
                reportsListIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(reportsListIntent);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView< ? > parent, View selectedView, int position, long id) {
        
        // This callback forwards the index of the spinner within the control's views array. A
        // parent that is not in the array triggers nothing after focus is cleared.
        if(!activityActive)
            return;
        
        newPollControl.clearFocus();
        for(int i = 0; i < newPollControl.getViews().length; i++)
            if(parent == newPollControl.getViews()[i])
                newPollControl.onItemSelected(i);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        
        // The clearFocus flag is consumed and reset before the activity-active check. A flag
        // raised while inactive is therefore still honoured once and then dropped.
        if(clearFocus)
            newPollControl.clearFocus();
        clearFocus = false;
        
        if(!activityActive)
            return;
        
        // ako je hasFocus true to znaci da forma trenutno dobiva fokus
        // u tom slucaju se nista ne radi jer se to kad ona gubi.
        if(hasFocus)
            return;
        
        // Only focus loss is handled. The index of the view in the control's array tells the
        // control which field was left.
        for(int i = 0; i < newPollControl.getViews().length; i++)
            if(v == newPollControl.getViews()[i])
                newPollControl.onFocusLost(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {        
        
        try
        {
            // photo activity
            if (requestCode == TAKE_PHOTO) {
                if (resultCode == RESULT_OK) {               
                    // The new image is added to the poll first. Only then is the newest gallery
                    // entry removed, so the gallery copy of the same capture is deleted.
                    newPollControl.insertNewImage();
                    deleteLastCapturedImage();
                }
                return;
            }
            
            super.onActivityResult(requestCode, resultCode, intent);
        }
        catch (Exception ex) {
            globalVariable.logException("NewPollActivity.onActivityResult() [1]", ex);
            showPopUpMessage(getResources().getString(R.string.error), "NewPollActivity.onActivityResult() [1]: \n"+ex.getMessage());
        }
    }
    
    @Override
    public void onClick(DialogInterface dialog, int item, boolean isChecked) {
        // Only clicks from the current multiple-choice dialog are forwarded, with the item index
        // and its new checked state.
        if(dialog == multipleChoiceDialog) {
            newPollControl.multipleChoiceDialogClicked(item, isChecked);
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // performClick is called first so that click accessibility events fire for every touch.
        // Returning false at the end lets the EditText still handle the touch normally.
        v.performClick();
        
        if(event.getAction() == MotionEvent.ACTION_UP)
            for(int i = 0; i < newPollControl.getViews().length; i++)
                if(v == newPollControl.getViews()[i])
                {
                    // A view matched here is cast to EditText, so every entry of the control's
                    // views array that carries this touch listener must be an EditText. Index 2 of
                    // the compound drawables is the right-hand drawable.
                    EditText editText = (EditText) newPollControl.getViews()[i];
                    Drawable drawableRight = editText.getCompoundDrawables()[2];
                    if(drawableRight != null) {
                        final float X = event.getX();
                        final float Y = event.getY();
    
                        // These are the drawable's coordinates, local to the view. left is the
                        // view width minus right padding minus the drawable width, and top is the
                        // view height minus top padding minus the drawable height. For example,
                        // width 400, padding 10 and drawable 48 give left 342, so X must fall
                        // between 342 and 390. Height 100 gives top 42, so Y must fall between 42
                        // and 90.
                        final int left = newPollControl.getViews()[i].getRight() - newPollControl.getViews()[i].getPaddingRight() - newPollControl.getViews()[i].getLeft() - drawableRight.getBounds().width(); // ovo je koordinata drawable objekta
                        final int top = newPollControl.getViews()[i].getBottom() - newPollControl.getViews()[i].getTop() - newPollControl.getViews()[i].getPaddingTop() - drawableRight.getBounds().height();
    
                        // Provjera da li je dodir i iznad drawable objekta
                        if (left <= X && left + drawableRight.getBounds().width() >= X && top <= Y && top + drawableRight.getBounds().height() >= Y) {
                            // The flag is raised before the item dialog opens, so the focus change
                            // that follows clears focus on the poll fields.
                            clearFocus = true;
                            newPollControl.openPollItemsAlertDialog(i);
                        }
                    }
                }
        return false;
    }
    
    @Override
    public void onClick(DialogInterface alertDialog, int item) {
        // The chosen item goes to the control first, and then the dialog that reported it is
        // dismissed.
        newPollControl.onPollAlertDialogClick(item);
        alertDialog.dismiss();
    }

    @Override
    public void onNothingSelected(AdapterView< ? > parent) {
    }

    /**
     * Builds the reusable message popup. It is a vertical layout holding the message text, with
     * the OK button centred below it. Clicks on OK go to onClick, which passes them to the
     * control.
     */
    private void createPopupDialog() {
        
        try
        {
            dialog = new Dialog(NewPollActivity.this);
            dialogView = new TextView(NewPollActivity.this);
    
            LinearLayout layout = new LinearLayout(NewPollActivity.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(10, 10, 10, 3);
            layout.addView(dialogView);
            dialog.setCancelable(true);
            
            LinearLayout layout1 = new LinearLayout(NewPollActivity.this);
            layout1.setGravity(Gravity.CENTER);
            okMessageButton = new Button(NewPollActivity.this);
            okMessageButton.setBackgroundResource(R.drawable.list_btn_inac);
            // The button size scales with density. At 320 dpi the height is (int)(320*0.24) = 76
            // px and the width is (int)(320*0.52) = 166 px.
            okMessageButton.setHeight((int)(dip*0.24));
            okMessageButton.setWidth((int)(dip*0.52));
            okMessageButton.setText(getResources().getString(R.string.ok));
            okMessageButton.setOnClickListener(this);
            layout1.setPadding(10, 3, 10, 10);
            layout1.addView(okMessageButton);
            
            layout.addView(layout1);
            
            dialog.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(true);
        }
        catch (Exception ex) {
            globalVariable.logException("NewPollActivity.createPopupDialog() [1]", ex);
            showPopUpMessage(getResources().getString(R.string.error), "NewPollActivity.createPopupDialog() [1]: \n"+ex.getMessage());
        }
    }
    
    /**
     * Builds the photo deletion confirmation once. A title row sits over a relative layout with
     * the cancel button on the left and the confirm button aligned right, and both buttons are
     * sized at 0.48 by 0.24 of dip.
     */
    private void createPhotoDeleteDialog() {
        
        try
        {    
            titlePhotoDeleteLayout = new LinearLayout(NewPollActivity.this);
            titlePhotoDeleteLayout.setGravity(Gravity.CENTER);
            titlePhotoDeleteLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip*1.1), (int)(dip*0.3)));
            titlePhotoDeleteLayout.setPadding(0,0,0,(int)(dip*0.08));
            titleDialogText = new TextView(NewPollActivity.this);
            titleDialogText.setText(R.string.message03);
            titleDialogText.setTextColor(Color.BLACK);
            titlePhotoDeleteLayout.addView(titleDialogText);
            
            photoDeleteDialogLayout = new LinearLayout(NewPollActivity.this);
            photoDeleteDialogLayout.setOrientation(LinearLayout.VERTICAL);
            photoDeleteDialogLayout.setGravity(Gravity.CENTER);
            photoDeleteDialogLayout.setBackgroundResource(R.drawable.list_search_layout);
            
            photoDeleteButtonLayout = new RelativeLayout(this);
            photoDeleteButtonLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(dip*1.1), LayoutParams.WRAP_CONTENT));
            photoDeleteButtonLayout.setPadding(0,(int)(dip*0.08),0,(int)(dip*0.08));
            RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams((int)(dip*0.48),(int)(dip*0.24));
            parameters.leftMargin = 5;
            photoDeleteCancelButton = new Button(NewPollActivity.this);
            photoDeleteCancelButton.setText(getResources().getString(R.string.deletePhotoNo));
            photoDeleteCancelButton.setLayoutParams(parameters);
            photoDeleteCancelButton.setBackgroundResource(R.drawable.list_btn_inac);
            photoDeleteCancelButton.setOnClickListener(this);
            photoDeleteButtonLayout.addView(photoDeleteCancelButton);
            
            parameters = new RelativeLayout.LayoutParams((int)(dip*0.48),(int)(dip*0.24));
            parameters.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,photoDeleteButtonLayout.getId());
            parameters.rightMargin = 5;
            photoDeleteDoneButton = new Button(NewPollActivity.this);
            photoDeleteDoneButton.setText(getResources().getString(R.string.deletePhotoYes));
            photoDeleteDoneButton.setLayoutParams(parameters);
            photoDeleteDoneButton.setBackgroundResource(R.drawable.list_btn_inac);
            photoDeleteDoneButton.setOnClickListener(this);
            photoDeleteButtonLayout.addView(photoDeleteDoneButton);
            
            photoDeleteDialogLayout.addView(titlePhotoDeleteLayout);
            photoDeleteDialogLayout.addView(photoDeleteButtonLayout);
            
            // The dialog content is 1.5*dip wide and dip high. At 240 dpi that is 360 by 240 px.
            dialogPhotoDeleteLayoutParams = new LinearLayout.LayoutParams((int)(dip*1.5), dip*1);
            dialogPhotoDeleteLayoutParams.gravity = Gravity.TOP;
            dialogPhotoDeleteLayoutParams.topMargin = 0;
            alertPhotoDeleteDialog = new Dialog(NewPollActivity.this,R.style.ThemeWithCorners);
                
            // The no-title feature must be requested before content is added to the dialog, or the
            // framework throws.
            alertPhotoDeleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertPhotoDeleteDialog.addContentView(photoDeleteDialogLayout, dialogPhotoDeleteLayoutParams);
        
            alertPhotoDeleteDialog.setCanceledOnTouchOutside(true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            globalVariable.logException("NewPollActivity.createPhotoDeleteDialog() [1]", ex);
            showPopUpMessage(getResources().getString(R.string.error), "NewPollActivity.createPhotoDeleteDialog() [1]: \n"+ex.getMessage());
        }
    }
    
    /**
     * Only shows the prebuilt dialog. The user's answer comes back through onClick, where
     * confirming dismisses the dialog and then calls deletePollPhoto.
     */
    public void showPhotoDeleteDialog() {
        
        try
        {
            alertPhotoDeleteDialog.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            globalVariable.logException("NewPollActivity.showPhotoDeleteDialog() [1]", ex);
            showPopUpMessage(getResources().getString(R.string.error), "NewPollActivity.showPhotoDeleteDialog() [1]: \n"+ex.getMessage());
        }
    }
    
    /**
     * Hides the soft keyboard for the window that the given view is attached to.
     */
    protected void hideAmountVirturalKeyboard(View v) {
        
        try
        {
            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        catch (Exception ex) {
            globalVariable.logException("NewPollActivity.hideAmountVirturalKeyboard() [1]", ex);
            showPopUpMessage(getResources().getString(R.string.error), "NewPollActivity.hideAmountVirturalKeyboard() [1]: \n"+ex.getMessage());
        }
    }

    /**
     * Each call overwrites the title and text of the one shared dialog. If a message is shown
     * while another is visible, the visible one is replaced. A failure here is only logged, so
     * this method never calls itself again.
     */
    protected void showPopUpMessage(String title, String text) {
        
        try
        {
            dialog.setTitle(title);
            dialogView.setText(text);
            dialog.show();
        }
        catch (Exception ex) {
            globalVariable.logException("NewPollActivity.showPopUpMessage() [1]", ex);
        }
    }
    
    /**
     * Finds the newest image in external media storage and deletes it if its DATE_ADDED is within
     * 20000 of the control's last picture time. Any failure is only logged, and the cursor is
     * always closed in finally.
     */
    public void deleteLastCapturedImage() {
        
        Cursor cursor = null;
        String[] proj = {  //setup array of fields we want returned.
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED
        };
        try
        {            
            Uri media_img_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if (media_img_uri != null)
            {
                // Rows are sorted by date added and then by id, both ascending. Two images added
                // at the same moment are therefore ordered by id, and the last row is the newest
                // one.
                cursor = getContentResolver().query(
                    media_img_uri,
                    proj,
                    null,
                    null,
                    MediaStore.Images.Media.DATE_ADDED + " ASC, " + MediaStore.Images.Media._ID + " ASC"
                );                
            }
              
            if (cursor != null)
            {  
                // the last record is taken as the most recently added image
                if (cursor.moveToLast())
                {
                    // The absolute difference is used, so the stored time may lie on either side
                    // of the gallery entry's time. For example, 1005 against 1000 gives 5, which
                    // is below the limit, so the entry is deleted. A gap of 20000 or more keeps
                    // the entry.
                    long updatedTime = Math.abs(Long.parseLong(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))) - newPollControl.getLastPictureDateAdded());
                    long limit = 20000;
                    if(updatedTime < limit)
                    {                    
                        // Only the single row whose _ID matches the newest entry is removed.
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,MediaStore.Images.Media._ID + "=" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)), null);
                    }
                }
            }
        }
        catch (Exception ex) {
            globalVariable.logException("NewPollActivity.deleteLastCapturedImage() [1]", ex);
        } finally {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Logging is wrapped in its own try block, so a failure while logging cannot stop the move to
     * the login screen. CLEAR_TOP removes the activities above an existing login instance.
     */
    private void redirect(String state, Exception ex) {
        
        try
        {
            if (globalVariable != null)
                globalVariable.logException(state, ex);
        }
        catch (Exception ignored) {}
        
        final Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    public Button getPollDeleteButton() {
        return pollDeleteButton;
    }

    public Button getPollSaveButton() {
        return pollSaveButton;
    }

    public LinearLayout getPollMainLinearLayout() {
        return pollMainLinearLayout;
    }

    /**
     * In this class, the poll buttons, photo table, new-photo button and back button are assigned
     * only through these setters. onClick can route their clicks only after they have been
     * installed.
     */
    public void setPollDeleteButton(Button pollDeleteButton) {
        this.pollDeleteButton = pollDeleteButton;
    }

    public void setPollSaveButton(Button pollSaveButton) {
        this.pollSaveButton = pollSaveButton;
    }

    public Button getPollSaveForChangesButton() {
        return pollSaveForChangesButton;
    }

    public void setPollSaveForChangesButton(Button pollSaveForChangesButton) {
        this.pollSaveForChangesButton = pollSaveForChangesButton;
    }

    public TableLayout getPhotoTableLayout() {
        return photoTableLayout;
    }

    public void setPhotoTableLayout(TableLayout photoTableLayout) {
        this.photoTableLayout = photoTableLayout;
    }

    public Button getNewPhotoButton() {
        return newPhotoButton;
    }

    public void setNewPhotoButton(Button newPhotoButton) {
        this.newPhotoButton = newPhotoButton;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * This is the same polls intent the menu uses. Once the menu adds CLEAR_TOP to it, the flag
     * stays on the object.
     */
    public Intent getPollIntent() {
        return pollIntent;
    }

    public boolean isActivityActive() {
        return activityActive;
    }

    public void setActivityActive(boolean activityActive) {
        this.activityActive = activityActive;
    }

    public Intent getPhotoIntent() {
        return photoIntent;
    }

    /**
     * Stored and returned for the camera capture. Nothing in this class reads it otherwise.
     */
    private Uri imageUri;                      // file url to store image
    
    /**
     * The request code that a camera capture must be started with, so that onActivityResult
     * processes its result.
     */
    public static final int TAKE_PHOTO = 1337;

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Button getPollBackButton() {
        return pollBackButton;
    }

    public void setPollBackButton(Button pollBackButton) {
        this.pollBackButton = pollBackButton;
    }

    public Builder getPollAlertDialog() {
        return pollAlertDialog;
    }

    public TextView getNewPollTitle() {
        return newPollTitle;
    }

    public TextView getNewPollCustomerTextView() {
        return newPollCustomerTextView;
    }

    public AlertDialog getMultipleChoiceDialog() {
        return multipleChoiceDialog;
    }

    /**
     * The dialog passed in must be the one that uses this activity as its multi-choice listener,
     * because clicks are filtered by identity against this field.
     */
    public void setMultipleChoiceDialog(AlertDialog multipleChoiceDialog) {
        this.multipleChoiceDialog = multipleChoiceDialog;
    }
}
