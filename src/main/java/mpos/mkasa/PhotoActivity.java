/*
 * Shows and edits one photo of the poll held in the shared GlobalVariable, handing every button
 * action to a PhotoControl that reads and writes the views through this activity's getters.
 * onCreate binds the layout views, builds one reusable popup dialog and reads the calling screen's
 * code from the ACTIVITY extra; onResume then lets PhotoControl refill the screen. If the
 * application or its GlobalVariable is missing, the user is sent to LoginActivity with the
 * activities above it cleared, and the same happens when onCreate or onResume throws. Clicks only
 * act while globalApplication.checkGPS() returns true.
 */
package mpos.mkasa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PhotoActivity extends Activity implements View.OnClickListener
{
    /**
     * Key of the int extra that the starting Intent must carry; onCreate stores it in
     * acitivtyCalled and PhotoControl passes it on to getImageBlob.
     */
    public static final String ACTIVITY = "ACTIVITY";
    
    private TextView dialogView;
    private TextView photoMainTextView;
    private Dialog dialog;
    private GlobalApplication globalApplication;
    private GlobalVariable globalVariable;
    private PhotoControl photoControl;
    private Button savePhotoButton;
    private Button deletePhotoButton;
    private Button backPhotoButton;
    private Intent newPollIntent;
    private EditText photoNameEditText;
    private EditText photoDescriptionEditText;
    private ImageView photoImageView;
    private EditText photoNameReadOnlyEditText;
    private EditText photoDescriptionReadOnlyEditText; 
    private Button okMessageButton;
    
    /**
     * densityDpi of the screen, set in onCreate and used to size the popup OK button and, through
     * getDip, the rows and buttons that PhotoControl lays out.
     */
    private int dip = 0;
    /**
     * Stays -1 until onCreate reads the ACTIVITY extra.
     */
    private int acitivtyCalled = -1;

    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	try
    	{
    		// Window features must be requested before setContentView, so this call has to come
    		// before the layout is set.
    		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        this.setContentView(R.layout.photo);
	        
	        globalApplication = (GlobalApplication) this.getApplication();
	        globalVariable = globalApplication.getGlobalVariable();
	        // When either is null no view is bound and photoControl stays null; onResume checks
	        // the same pair and goes to LoginActivity instead of using them.
	        if(globalApplication!= null && globalVariable!=null)
	        {
	        // Built once here and reused by PhotoControl for every return to NewPollActivity.
	        newPollIntent = new Intent(this, NewPollActivity.class);
	        globalApplication.setCurentActivity(this);
	        photoMainTextView = (TextView)findViewById(R.id.photoMainTextView);
	        savePhotoButton= (Button)findViewById(R.id.savePhotoButton);
	        savePhotoButton.setOnClickListener(this);
	        deletePhotoButton= (Button)findViewById(R.id.deletePhotoButton);
	        deletePhotoButton.setOnClickListener(this);
	        backPhotoButton= (Button)findViewById(R.id.backPhotoButton);
	        backPhotoButton.setOnClickListener(this);
	        photoNameEditText= (EditText)findViewById(R.id.photoNameEditText);
	        photoMainTextView= (TextView)findViewById(R.id.photoMainTextView);
	        photoNameReadOnlyEditText= (EditText)findViewById(R.id.photoNameReadOnlyEditText);
	        photoImageView= (ImageView)findViewById(R.id.photoImageView);
	        photoDescriptionEditText= (EditText)findViewById(R.id.photoDescriptionEditText);
	        photoDescriptionReadOnlyEditText= (EditText)findViewById(R.id.photoDescriptionReadOnlyEditText);
	        
	        // Must be set before createPopupDialog, which derives the OK button size from it; with
	        // dip still 0 the button would get zero height and width.
	        dip = getResources().getDisplayMetrics().densityDpi;
	        photoControl = new PhotoControl(this, globalVariable);
	        createPopupDialog();
	        
	        // The starting Intent needs extras for this call; if the ACTIVITY key is absent,
	        // Bundle.getInt yields 0, and any exception here ends in redirect.
	        acitivtyCalled = getIntent().getExtras().getInt(ACTIVITY);
	        }
    	}
        catch (Exception e) 
        {
        	redirect("PhotoActivity.onCreate [1]", e);
		} 
    }
    
    @Override
    protected void onResume()
    {
    	try
    	{
    		super.onResume();
	        // Also covers the case where onCreate never reached its setup block.
	        if(globalApplication!= null && globalVariable!=null)
	        {
	        	globalApplication.setCurentActivity(this);   
	        	// PhotoControl refills the views from the selected photo and may leave for
	        	// NewPollActivity when no photo is selected.
	        	photoControl.onResume();
	        	globalApplication.checkGPS();
	        }
	        else
	        {
	        	Intent menuIntent = new Intent(this, LoginActivity.class);
    			menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(menuIntent);
	        }
    	}
        catch (Exception e) 
        {
        	redirect("PhotoActivity.onResume [1]", e);
		}  
    }
    
    @Override
    public void onClick(View v) 
    {
    	// When checkGPS returns false no branch runs, so even the popup OK button does not close
    	// the dialog.
    	if(globalApplication.checkGPS())
		{
    		// Views are told apart by reference because this activity is the one listener for all
    		// four buttons, including the OK button built in createPopupDialog.
    		if (v == savePhotoButton) 
        	{	        	
    			photoControl.savePhotoButtonActionPerformed();
        	}
    		else if (v == deletePhotoButton) 
        	{
    			photoControl.deletePhotoButtonActionPerformed();
        	}
    		else if (v == backPhotoButton) 
        	{
    			photoControl.backPhotoButtonActionPerformed();
        	}
    		else if (v == okMessageButton) 
        	{
    			photoControl.popupOkButtonClicked();
        	}
		}
    	
    }
    
    @Override
    public void onBackPressed() 
    {
    	// PhotoControl runs first so an unsaved new photo is discarded before super.onBackPressed
    	// finishes the activity.
    	photoControl.onBackPressed();
    	super.onBackPressed();   
    }
    
    /**
     * Builds the single dialog whose text view and OK button showPopUpMessage reuses: a vertical
     * LinearLayout holding the message above a centred row with the button.
     */
    private void createPopupDialog()
    {
    	try
    	{
	    	dialog = new Dialog(this);
	        dialogView = new TextView(this);
	        LinearLayout ll = new LinearLayout(this);
		    ll.setOrientation(LinearLayout.VERTICAL);
		    ll.setPadding(10, 10, 10, 3);
		    ll.addView(dialogView); 
		    dialog.setCancelable(true);
		    LinearLayout llButton = new LinearLayout(this);
		    llButton.setGravity(Gravity.CENTER);
		    
		    okMessageButton = new Button(this);
		    okMessageButton.setBackgroundResource(R.drawable.list_btn_inac);
		    // Example at densityDpi 240: height (int)(240 * 0.24) = 57 pixels and width (int)(240
		    // * 0.52) = 124.
		    okMessageButton.setHeight((int)(dip * 0.24));
		    okMessageButton.setWidth((int)(dip * 0.52));
		    okMessageButton.setText(getResources().getString(R.string.ok));
		    okMessageButton.setOnClickListener(this);
		    llButton.setPadding(10, 3, 10, 10);
		    llButton.addView(okMessageButton);
		    ll.addView(llButton);
		    
		    dialog.addContentView(ll, new LinearLayout.LayoutParams(
		            LinearLayout.LayoutParams.WRAP_CONTENT,
		            LinearLayout.LayoutParams.WRAP_CONTENT));
		    dialog.setCanceledOnTouchOutside(true);    
    	}
    	catch (Exception e) 
        {
            globalVariable.logException("PhotoActivity.createPopupDialog() [1]", e);
            showPopUpMessage(getResources().getString(R.string.error),"PhotoActivity.createPopupDialog() [1]: \n" + e.getMessage());
        }
    }
    
    /**
     * Each call overwrites the title and text of the same dialog and shows it; a failure is only
     * logged.
     */
    protected void showPopUpMessage(String title, String messageString)
    {
        try 
        {
        	dialog.setTitle(title);
			dialogView.setText(messageString);
			dialog.show();
		} 
        catch (Exception e) 
        {
			globalVariable.logException("PhotoActivity.showPopUpMessage() [1]", e);
		}
    }
    
    /**
     * Logs the exception when GlobalVariable exists, ignoring any error from logging itself, then
     * always starts LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void redirect(String method, Exception e)
    {
    	try 
        {
			if(globalVariable != null)
			{
				globalVariable.logException(method, e);
			}
		}
        catch (Exception e2) 
        {
			//nothing to do
		}	
    	Intent menuIntent = new Intent(this, LoginActivity.class);
    	menuIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(menuIntent);
    }

	/**
	 * These getters give PhotoControl the views and values bound in onCreate; each returns null,
	 * or the field's initial value, if onCreate stopped before its setup block.
	 */
	public Dialog getDialog() {
		return dialog;
	}

	public GlobalApplication getGlobalApplication() {
		return globalApplication;
	}

	public EditText getPhotoNameEditText() {
		return photoNameEditText;
	}

	public EditText getPhotoDescriptionEditText() {
		return photoDescriptionEditText;
	}

	public ImageView getPhotoImageView() {
		return photoImageView;
	}

	public Intent getNewPollIntent() {
		return newPollIntent;
	}

	public Button getSavePhotoButton() {
		return savePhotoButton;
	}

	public Button getDeletePhotoButton() {
		return deletePhotoButton;
	}

	public Button getBackPhotoButton() {
		return backPhotoButton;
	}

	public EditText getPhotoNameReadOnlyEditText() {
		return photoNameReadOnlyEditText;
	}

	public EditText getPhotoDescriptionReadOnlyEditText() {
		return photoDescriptionReadOnlyEditText;
	}

	public int getDip() {
		return dip;
	}

	public TextView getPhotoMainTextView() {
		return photoMainTextView;
	}

	public int getAcitivtyCalled() {
		return acitivtyCalled;
	}
    
    
}
