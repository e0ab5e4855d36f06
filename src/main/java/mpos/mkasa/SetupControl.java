/*
 * Handles the setup screen's actions for SetupActivity: closing its message dialog, and checking
 * the three entered settings before saving them. A valid save appends them as key=value lines to
 * MPOS/setup.txt on external storage and then returns to the login screen through the activity's
 * stored login intent. Invalid input and exceptions are reported in the activity's shared popup
 * dialog.
 */
package mpos.mkasa;

import android.content.Intent;
import android.os.Environment;

import java.io.FileWriter;
import java.io.IOException;

public class SetupControl {
    
    private SetupActivity                   setupActivity;
    private GlobalVariable                  globalVariable;    
    
    /**
     * Keeps the activity to read its fields and show messages, and the shared GlobalVariable for
     * logging.
     */
    public SetupControl(SetupActivity activity, GlobalVariable globalVariable)
    {
        this.setupActivity = activity;
        this.globalVariable = globalVariable;        
    }    
    
    public void popupOkButtonClicked() {
	    try {
		    // Cancelling hides the shared dialog; showPopUpMessage can show it again with new
		    // text.
		    this.setupActivity.getDialog().cancel();
		} catch (Exception e) {
			this.globalVariable.logException("SetupControl.popupOkButtonClicked() [1]", e);

			this.setupActivity.showPopUpMessage(
                    this.setupActivity.getResources().getString(R.string.error),
                    "SetupControl.popupOkButtonClicked() [1]: \n" + e.getMessage());
		}
    }
    
    /**
     * Postavljanje setup fajla (setup.txt)
     */
    protected void saveSetupActionPerformed() {
        try {
        	String operatorField;
            String mobileServerIpField;
            String databaseDsnField;
            
            mobileServerIpField = this.setupActivity.getMobileServerIpEditText().getText().toString();
            databaseDsnField = this.setupActivity.getDatabaseDsnEditText().getText().toString();
            operatorField = this.setupActivity.getOperatorIdEditText().getText().toString();


            // All three fields must be non-empty; otherwise message08 is shown and nothing is
            // written.
            if (mobileServerIpField != null && mobileServerIpField.length() > 0 &&
                    databaseDsnField != null && databaseDsnField.length() > 0 &&
                    operatorField != null && operatorField.length() > 0) {
                
                if (mobileServerIpField.contains(":") && mobileServerIpField.contains(".")) {
                    this.writeSetupFile(operatorField, databaseDsnField, mobileServerIpField);                    
                    
                    // After the file is written, CLEAR_TOP returns to an existing LoginActivity
                    // rather than stacking another one.
                    this.setupActivity.getLoginIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.setupActivity.startActivity(this.setupActivity.getLoginIntent());
                } else {
                    this.setupActivity.showPopUpMessage(
                            this.setupActivity.getResources().getString(R.string.message),
                            this.setupActivity.getResources().getString(R.string.message09));
                }
            } else {
                this.setupActivity.showPopUpMessage(
                        this.setupActivity.getResources().getString(R.string.message), 
                        this.setupActivity.getResources().getString(R.string.message08));
            }
        } catch (Exception e) {
            // Failures from writing the file also land here, so the user sees the exception
            // message in the popup.
            this.globalVariable.logException("SetupControl.saveSetupActionPerformed() [1]", e);
            
            this.setupActivity.showPopUpMessage(
                    this.setupActivity.getResources().getString(R.string.error),
                    "SetupControl.saveSetupActionPerformed() [1]: \n" + e.getMessage());
        }
    }

    public void writeSetupFile(String operatorField, 
                                String databaseDsnField, 
                                String mobileServerIpField) 
                                throws IOException, Exception {
                	
        try {
            // The file lives in an MPOS folder at the root of external storage.
            String sdcardPath = Environment.getExternalStorageDirectory() + "/MPOS/setup.txt";
        
            // The second argument opens the file in append mode, so each save adds three more
            // lines after any earlier content.
            FileWriter fileWriter = new FileWriter(sdcardPath, true);
            // The finally block closes the writer even when a write throws, and the exception
            // still propagates.
            try {
                fileWriter.write("id=" + operatorField + "\n");
                fileWriter.write("lokal_dsn=" + databaseDsnField + "\n");
                fileWriter.write("mobile_ip=" + mobileServerIpField + "\n");
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }
        } catch(IOException ioException) {
            throw ioException;
        } catch(Exception e) {
            throw e;
        }
    }
}
