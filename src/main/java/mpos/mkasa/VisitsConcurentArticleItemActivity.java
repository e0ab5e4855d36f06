/*
 * Activity that shows the visits_concurent_article_item layout and hands its behaviour to a
 * VisitsConcurentArticleItemControl. The layout has facing, height, depth and price inputs, a
 * position spinner and Save, Cancel, Delete and Back buttons. onCreate wires the views, reads the
 * screen density, builds one reusable popup dialog and then asks the control to initialize;
 * onResume forwards to the control. Every button click, including the popup's OK, reaches the
 * control only when the application's GPS check returns true. Getters expose the views, dialog,
 * density and two prepared intents. Exceptions in the lifecycle methods are logged and send the
 * user to LoginActivity.
 */
package mpos.mkasa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Klasa za upravljanje izgledom VisitsConcurentArticleItemLayout-a. 
 *
 */
public class VisitsConcurentArticleItemActivity extends Activity 
    implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    /**
     * Application-wide objects; if either is null when the screen resumes, onResume sends the user
     * to login instead of resuming.
     */
    private GlobalApplication globalApplication;
    private GlobalVariable globalVariable;
    
    /**
     * OK button of the popup dialog; onClick tells it apart from the screen's own buttons by
     * reference.
     */
    private Button okMessageButton;
    private TextView dialogView;
    private Dialog dialog;
    
    /**
     * Prepared in onCreate but only handed out through getters; this class never starts either
     * intent itself.
     */
    private Intent visitsArticleItemIntent;
    private Intent visitsIntent;
    private LinearLayout visitsConcurentArticleItemLayout;
    private RelativeLayout confirmedVisitsConcurentArticleItemButtonLayout;
    private EditText visitsConcurentArticleItemFacingEditText;
    private EditText visitsConcurentArticleItemHeightEditText;
    private EditText visitsConcurentArticleItemDepthEditText;
    private EditText visitsConcurentArticleItemPriceEditText;
    private TextView visitsConcurentArticleItemPositionReadOnlyTextView;
    private Spinner visitsConcurentArticleItemPositionSpinner;
    private TextView visitsConcurentArticleItemNameTextView;
    private Button visitsConcurentArticleItemSaveButton;
    private Button visitsConcurentArticleItemCancelButton;
    private Button visitsConcurentArticleItemDeleteButton;
    private Button visitsConcurentArticleItemBackButton;
    
    /**
     * Screen density in dots per inch; it stays 0 until onCreate reads it, and the popup button
     * size is scaled from it.
     */
    private int dip = 0;  
    
    /**
     * Receives every button action and the initialization and resume work; it is created with this
     * activity and the global variable.
     */
    private VisitsConcurentArticleItemControl visitsConcurentArticleItemControl; 
    
    /**
     * Inicijalizuje layout na pocetku aplikacije.
     * 
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(
        Bundle savedInstanceState)
    {
        try
        {
            // requestWindowFeature has to be called before setContentView, so it comes first in
            // the setup.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.visits_concurent_article_item);
            globalApplication = (GlobalApplication)getApplication();
            globalVariable = globalApplication.getGlobalVariable();
            
            // Setup happens only when both globals are present; otherwise every view field stays
            // null and onResume redirects to login.
            if (globalApplication != null && globalVariable != null)
            {
                // Registers this screen as the application's current activity; onResume repeats it
                // so it is set again whenever the screen returns to the front.
                globalApplication.setCurentActivity(this);
                visitsArticleItemIntent = new Intent(this, VisitsArticleItemActivity.class);
                visitsIntent = new Intent(this, VisitsActivity.class);
                visitsConcurentArticleItemControl = new VisitsConcurentArticleItemControl(this, globalVariable);
                visitsConcurentArticleItemLayout = (LinearLayout)findViewById(R.id.visitsConcurentArticleItemLayout);
                confirmedVisitsConcurentArticleItemButtonLayout = (RelativeLayout)findViewById(R.id.confirmedVisitsConcurentArticleItemButtonLayout);           
                visitsConcurentArticleItemFacingEditText = (EditText)findViewById(R.id.visitsConcurentArticleItemFacingEditText);
                visitsConcurentArticleItemHeightEditText = (EditText)findViewById(R.id.visitsConcurentArticleItemHeightEditText);
                visitsConcurentArticleItemDepthEditText = (EditText)findViewById(R.id.visitsConcurentArticleItemDepthEditText);
                visitsConcurentArticleItemPriceEditText = (EditText)findViewById(R.id.visitsConcurentArticleItemPriceEditText);
                visitsConcurentArticleItemPositionSpinner = (Spinner)findViewById(R.id.visitsConcurentArticleItemPositionSpinner);
                visitsConcurentArticleItemNameTextView = (TextView)findViewById(R.id.visitsConcurentArticleItemNameTextView);
                visitsConcurentArticleItemSaveButton = (Button)findViewById(R.id.visitsConcurentArticleItemSaveButton);
                visitsConcurentArticleItemCancelButton = (Button)findViewById(R.id.visitsConcurentArticleItemCancelButton);
                visitsConcurentArticleItemDeleteButton = (Button)findViewById(R.id.visitsConcurentArticleItemDeleteButton);  
                visitsConcurentArticleItemBackButton = (Button)findViewById(R.id.visitsConcurentArticleItemBackButton);
                visitsConcurentArticleItemPositionReadOnlyTextView = (TextView)findViewById(R.id.visitsConcurentArticleItemPositionReadOnlyTextView);  
                visitsConcurentArticleItemPositionSpinner.setOnItemSelectedListener(this);
                visitsConcurentArticleItemSaveButton.setOnClickListener(this);
                visitsConcurentArticleItemCancelButton.setOnClickListener(this);
                visitsConcurentArticleItemDeleteButton.setOnClickListener(this);
                visitsConcurentArticleItemBackButton.setOnClickListener(this);
                
                DisplayMetrics dm = getResources().getDisplayMetrics();
    
                // densityDpi is dots per inch, for example 160 on a medium-density screen or 320
                // on an extra-high one; it must be set before createPopupDialog, which sizes the
                // OK button from it.
                dip = dm.densityDpi;
                
                createPopupDialog();
                // Runs last, once every view field, dip and the dialog are in place.
                visitsConcurentArticleItemControl.initializeVisitsConcurentArticleItem();
            }   
        }
        catch (Exception exception)
        {
            // Any exception during setup, including a failed view cast, ends on the login screen.
            redirect("VisitsConcurentArticleItemActivity.onCreate [1]", exception);
        }
    }
    
    /**
     * Implementacija dogadjaja ponovnog pokretanja aplikacije. 
     * 
     */
    @Override
    protected void onResume()
    {
        try
        {
            super.onResume();
            
            if (globalApplication != null && globalVariable != null)
            {
                visitsConcurentArticleItemControl.onResume();
                globalApplication.checkGPS();
                globalApplication.setCurentActivity(this);
            }
            else
            {
                // Same destination as redirect, but without logging, since the global variable
                // used for logging may be missing here.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);                
            }
        }
        catch (Exception exception)
        {
            redirect("VisitsConcurentArticleItemActivity.onResume [1]", exception);
        }
    }

    /**
     * Otvara modalni dijalog sa zeljenom porukom i naslovom.  
     * 
     * @param title naslov 
     * @param message poruka
     */
    protected void showPopUpMessage(
        String title, 
        String message)
    {
        try
        {
            // Reuses the single dialog built by createPopupDialog, so it only works after onCreate
            // has built it; any failure is just logged.
            dialog.setTitle(title);
            dialogView.setText(message);
            dialog.show();                
        }
        catch (Exception exception)
        {
            globalVariable.logException("VisitsConcurentArticleItemActivity.showPopUpMessage() [1]", exception);
        }        
    }

    /**
     * Kreira modalni dijalog.  
     * 
     */    
    private void createPopupDialog()
    {
        try
        {
            dialog = new Dialog(this);
            dialogView = new TextView(this);  
            LinearLayout popUpDialogLayout = new LinearLayout(this);
            popUpDialogLayout.setOrientation(LinearLayout.VERTICAL);              
            popUpDialogLayout.setPadding(10, 10, 10, 3);        
            popUpDialogLayout.addView(dialogView);      
            dialog.setCancelable(true);                          
            LinearLayout popUpDialogButtonLayout = new LinearLayout(this);                    
            popUpDialogButtonLayout.setGravity(Gravity.CENTER);                  
            okMessageButton = new Button(this);
            
            okMessageButton.setBackgroundResource(R.drawable.list_btn_inac);
            // The button size scales with density: at 160 dpi it is 38 px high and 83 px wide
            // (0.24 and 0.52 of 160, truncated), and at 320 dpi it is 76 by 166.
            okMessageButton.setHeight((int)(dip*0.24));
            okMessageButton.setWidth((int)(dip*0.52));
            okMessageButton.setText(getResources().getString(R.string.ok));
            // Clicks go to this activity's onClick, which routes them to popupOkButtonClicked.
            okMessageButton.setOnClickListener(this);        
            popUpDialogButtonLayout.setPadding(10, 3, 10, 10);        
            popUpDialogButtonLayout.addView(okMessageButton);  
            popUpDialogLayout.addView(popUpDialogButtonLayout);
            dialog.addContentView(popUpDialogLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Besides the OK button, the dialog also closes on the back key and on a touch outside
            // it; those paths do not reach the control.
            dialog.setCanceledOnTouchOutside(true);    
        }
        catch (Exception exception)
        {
            globalVariable.logException("VisitsConcurentArticleItemActivity.createPopupDialog() [1]", exception);   
            // showPopUpMessage catches its own exceptions, so if reporting through the half-built
            // dialog fails too, that failure is only logged.
            showPopUpMessage(getResources().getString(R.string.error), "VisitsConcurentArticleItemActivity.createPopupDialog() [1]: \n" + exception.getMessage());     
        }
    }
    
    /**
     * Odlucuje na koji dogadjaj je kliknuto. 
     * U konkretnom slucaju: klik na Ok dugme popup dijaloga i klik na dugmad Save, Cancel, Delete i Back. 
     *
     * @param button struktura dogadaja
     */
    @Override
    public void onClick(
        View button)
    {
        // Every click, including the popup OK, is dropped when checkGPS returns false.
        if (globalApplication.checkGPS())
        {
            // Buttons are matched by reference, so only the five views registered in onCreate and
            // createPopupDialog are handled; any other view is ignored.
            if (button == okMessageButton)
            {
                visitsConcurentArticleItemControl.popupOkButtonClicked();
            }
            else if (button == visitsConcurentArticleItemSaveButton)
            {
                visitsConcurentArticleItemControl.saveConcurentArticleItem();
            }    
            else if (button == visitsConcurentArticleItemCancelButton)
            {
                visitsConcurentArticleItemControl.cancelConcurentArticleItem();
            }  
            else if (button == visitsConcurentArticleItemDeleteButton)
            {
                visitsConcurentArticleItemControl.deleteConcurentArticleItem();
            }    
            else if (button == visitsConcurentArticleItemBackButton)
            {
                visitsConcurentArticleItemControl.backButtonPressed();
            }                
        }
    }
    
    
    /**
     * Implementacija interfejsa; selekcija item-a spinner-a se ne obradjuje. 
     *  
     * @param adapterView
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemSelected(
        AdapterView<?> adapterView,
        View view,
        int position, 
        long id) 
    {
    }
       
    /**
     * Vraca korisnika na login. 
     * 
     * @param message poruka
     * @param exception exception
     */
    private void redirect(
        String message,
        Exception exception)
    {
        try
        {
            // Logging has its own try so that a failure while logging cannot stop the navigation
            // below.
            if (globalVariable != null)
            {
                globalVariable.logException(message, exception);   
            }     
        }
        catch (Exception ex)
        {
        }
        
        Intent intent = new Intent(this, LoginActivity.class);
        // When LoginActivity is already in the task, CLEAR_TOP finishes the activities above it,
        // including this one, so back does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        startActivity(intent);        
    }    
    
    /**
     * Implemetacija interfejsa. 
     * 
     * @param adapterView
     */
    @Override
    public void onNothingSelected(
        AdapterView<?> adapterView) 
    {
    }

    /**
     * These getters return fields set in onCreate; each is null if onCreate skipped its setup
     * branch or threw before reaching that field.
     */
    public GlobalApplication getGlobalApplication()
    {
        return globalApplication;
    }

    public TextView getVisitsConcurentArticleItemNameTextView()
    {
        return visitsConcurentArticleItemNameTextView;
    }

    public EditText getVisitsConcurentArticleItemFacingEditText()
    {
        return visitsConcurentArticleItemFacingEditText;
    }

    public EditText getVisitsConcurentArticleItemHeightEditText()
    {
        return visitsConcurentArticleItemHeightEditText;
    }

    public EditText getVisitsConcurentArticleItemDepthEditText()
    {
        return visitsConcurentArticleItemDepthEditText;
    }

    public EditText getVisitsConcurentArticleItemPriceEditText()
    {
        return visitsConcurentArticleItemPriceEditText;
    }

    public Spinner getVisitsConcurentArticleItemPositionSpinner()
    {
        return visitsConcurentArticleItemPositionSpinner;
    }

    public int getDip()
    {
        // Stays 0 if onCreate did not reach the density read.
        return dip;
    }

    public Dialog getDialog()
    {
        return dialog;
    }

    public Intent getVisitsArticleItemIntent()
    {
        return visitsArticleItemIntent;
    }

    public Intent getVisitsIntent()
    {
        return visitsIntent;
    }

    public LinearLayout getVisitsConcurentArticleItemLayout()
    {
        return visitsConcurentArticleItemLayout;
    }

    public RelativeLayout getConfirmedVisitsConcurentArticleItemButtonLayout()
    {
        return confirmedVisitsConcurentArticleItemButtonLayout;
    }

    public TextView getVisitsConcurentArticleItemPositionReadOnlyTextView()
    {
        return visitsConcurentArticleItemPositionReadOnlyTextView;
    }    
}
