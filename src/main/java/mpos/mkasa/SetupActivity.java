/*
 * Provides the setup screen where an operator id, a database DSN and a mobile server address are
 * entered, and passes the save and dialog OK clicks to a SetupControl, which reads the fields back
 * through this activity's getters. onCreate wires the views, builds one reusable message dialog
 * sized from the screen density, and only then creates the SetupControl from the application's
 * shared GlobalVariable. A failure during creation is logged when possible and sends the user to
 * LoginActivity. The options menu is inflated with every item hidden.
 */
package mpos.mkasa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SetupActivity extends Activity implements View.OnClickListener {

	private Intent					loginIntent;
	/**
	 * Screen density in dots per inch; it stays 0 until onCreate reads it, so it must be set
	 * before createPopupDialog sizes the OK button from it.
	 */
	private int	                    dip = 0;
    private GlobalApplication       globalApplication;
    private Button                  saveSetupButton;
    private EditText                operatorIdEditText;
    private EditText                databaseDsnEditText;
    private EditText                mobileServerIpEditText;
    private GlobalVariable          globalVariable;
    private SetupControl            setupControl;
    // dijalog za greske
    private Dialog					dialog;
    /**
     * Body text of the shared dialog; showPopUpMessage replaces it for each new message.
     */
    private TextView				dialogView;
    private Button                  okMessageButton;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		try {
        	// The no-title feature must be requested before setContentView, otherwise Android
        	// throws.
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.setup);

            // Kept in a field so SetupControl can start the same intent after a successful save.
            loginIntent = new Intent(SetupActivity.this, LoginActivity.class);
	        globalApplication = (GlobalApplication) getApplication();
	        globalApplication.setCurentActivity(this);

            operatorIdEditText = (EditText) findViewById(R.id.operatorIdEditText);
            databaseDsnEditText = (EditText) findViewById(R.id.databaseDsnEditText);
            mobileServerIpEditText = (EditText) findViewById(R.id.mobileServerIpEditText);
            saveSetupButton = (Button) findViewById(R.id.saveSetupButton);
            // The activity handles both its own buttons' clicks; onClick tells the save button
            // from the dialog's OK button by object identity.
            saveSetupButton.setOnClickListener(this);

            // gustina piksela
	        dip = getResources().getDisplayMetrics().densityDpi;
            // U koliko se desi greska, zapis cemo pokazati u popup prozoru sa opcijama
			createPopupDialog();

	        // SetupControl reaches the edit texts, the dialog and the login intent through this
	        // activity's getters, so it is built only after all of them are assigned.
	        globalVariable = globalApplication.getGlobalVariable();
	        setupControl = new SetupControl(this, globalVariable);
		} catch (Exception e) {
			// Any exception above leaves the screen half built, so the user is sent back to login
			// instead.
			redirect("SetupActivity.onCreate [1]", e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem loginMenuItem;
		MenuItem lists;
		MenuItem sale;
		MenuItem payment;
		MenuItem sync;
		MenuItem visits;
		MenuItem polls;
		MenuItem setup;
		MenuItem reportsList;

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);

		loginMenuItem = menu.findItem(R.id.login);
		lists = menu.findItem(R.id.lists);
		sale = menu.findItem(R.id.sale);
		payment = menu.findItem(R.id.payment);
		sync = menu.findItem(R.id.sync);
		visits = menu.findItem(R.id.visits);
		polls = menu.findItem(R.id.polls);
		setup = menu.findItem(R.id.setup);
		reportsList = menu.findItem(R.id.reports_list);

		loginMenuItem.setTitle(R.string.login_menu_item);
        // The logout icon variant follows the menu background setting kept in GlobalVariable.
        if (this.globalVariable.isMenuDarkBackground()) {
            loginMenuItem.setIcon(R.drawable.odjava_w_a);
        } else {
            loginMenuItem.setIcon(R.drawable.odjava_b_a);
        }
		
		// Every item, login included, is hidden on this screen; returning true still lets the
		// empty menu be created.
		setup.setVisible(false);
		sync.setVisible(false);
		loginMenuItem.setVisible(false);
		lists.setVisible(false);
		sale.setVisible(false);
		payment.setVisible(false);
		visits.setVisible(false);
		polls.setVisible(false);
		reportsList.setVisible(false);

		return(true);
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.login : {
                // Resets the two operator values in GlobalVariable to -1 and an empty string
                // before returning to login.
                globalVariable.setOperatorNadredjeni(-1L);
                globalVariable.setNazivOperatera("");
				// With CLEAR_TOP, if LoginActivity is already in the back stack, the activities
				// above it are finished instead of stacking a new login screen.
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
				break;
			}
			default:
		}
		return true;
	}

    private void createPopupDialog() {
	    try {
			dialog = new Dialog(this);
			LinearLayout mainLayout;
			LinearLayout okButtonLayout;
			dialogView = new TextView(this);

			mainLayout = new LinearLayout(this);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			mainLayout.setPadding(10, 10, 10, 3);
			mainLayout.addView(dialogView);
			dialog.setCancelable(true);

			okButtonLayout = new LinearLayout(this);
			okButtonLayout.setGravity(Gravity.CENTER);
			okMessageButton = new Button(this);
			okMessageButton.setBackgroundResource(R.drawable.list_btn_inac);
			// Button size scales with density: at 240 dpi the height is (int)(240 * 0.24) = 57
			// pixels and the width (int)(240 * 0.52) = 124 pixels.
			okMessageButton.setHeight((int)(dip * 0.24));
			okMessageButton.setWidth((int)(dip * 0.52));
			okMessageButton.setText(getResources().getString(R.string.ok));
			okMessageButton.setOnClickListener(this);
			okButtonLayout.setPadding(10, 3, 10, 10);
			okButtonLayout.addView(okMessageButton);
			mainLayout.addView(okButtonLayout);
			dialog.addContentView(mainLayout, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// The dialog can be dismissed by the back key or a touch outside, not only by the OK
			// button.
			dialog.setCanceledOnTouchOutside(true);
	    } catch (Exception e) {
			globalVariable.logException("LoginActivity.createPopupDialog() [1]", e);
			showPopUpMessage(getResources().getString(R.string.error),
			                 "LoginActivity.createPopupDialog() [1]: \n" +
			                 e.getMessage());
		}
    }

    @Override
    public void onClick(View view) {
		if (view == okMessageButton) {
		    this.setupControl.popupOkButtonClicked();
		} else if (view == saveSetupButton) {
		    this.setupControl.saveSetupActionPerformed();
        }
    }

	/**
	 * Reuses the single dialog built in createPopupDialog, replacing its title and text before
	 * showing it.
	 */
	protected void showPopUpMessage(String title, String text) {
		try {
			dialog.setTitle(title);
			dialogView.setText(text);
			dialog.show();
		} catch (Exception e) {
            globalVariable.logException("LoginActivity.showPopUpMessage() [1]", e);
		}
	}   
	
	private void redirect(String classMethod, Exception e) {
		try {
			// The exception may come before globalVariable is assigned in onCreate, so logging is
			// skipped when it is null.
			if (globalVariable != null) {
				this.globalVariable.logException(classMethod, e);
			}
		} catch (Exception ee) {
		}
		Intent intent = new Intent(SetupActivity.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

    public Dialog getDialog() {
        return dialog;
    }

    public EditText getOperatorIdEditText() {
        return operatorIdEditText;
    }

    public EditText getDatabaseDsnEditText() {
        return databaseDsnEditText;
    }

    public EditText getMobileServerIpEditText() {
        return mobileServerIpEditText;
    }

    public Intent getLoginIntent() {
        return loginIntent;
    }
}
