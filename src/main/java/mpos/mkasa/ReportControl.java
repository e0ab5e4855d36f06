/*
 * Keeps the current report's URL and name and pushes them into ReportActivity's views. On each
 * resume, resetLocalVariables runs first: if the global reset flag is set, it clears the stored
 * values and loads. Otherwise onResume calls loadReport directly. loadReport takes any new values
 * from the activity's Intent extras, removes them from the Intent, sets the title and loads the
 * URL. Failures are logged and shown in the activity's popup.
 */
package mpos.mkasa;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebViewClient;

public class ReportControl {
	
	/**
	 * Start empty and keep their values across resumes until new extras arrive or a reset clears
	 * them, so a resume with no new extras reloads the last URL.
	 */
	private String url = "";
	private String reportName = "";
	private ReportActivity reportActivity;
	private GlobalVariable globalVariable;
	
	public ReportControl(ReportActivity reportActivity, GlobalVariable globalVariable) {
		this.reportActivity = reportActivity;
		this.globalVariable = globalVariable;
	}
	
	public void onResume(){		
		try{
			if(!resetLocalVariables()){
				loadReport();
			}
		}
		catch (Exception e) {
			globalVariable.logException("ReportControl.onResume() [1]", e);
			//showPopUp
			reportActivity.showPopUpMessage(reportActivity.getResources().getString(R.string.error), "ReportControl.onResume() [1]: \n"+e.getMessage());
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void loadReport(){
		try{
			// Each matching extra is removed from the Intent after it is read, so a later resume
			// does not pick it up again.
			Bundle extras = reportActivity.getIntent().getExtras();
			if(extras != null && extras.keySet() != null){
				for(String key : extras.keySet()){
					Object value = extras.get(key);
					if(value != null && value.toString() != null){
						if(key.equals(ReportActivity.REPORT_NAME)){
							reportName = value.toString();
							reportActivity.getIntent().removeExtra(ReportActivity.REPORT_NAME);
						}
						else if(key.equals(ReportActivity.URL)){
							url = value.toString();
							reportActivity.getIntent().removeExtra(ReportActivity.URL);
						}
					}
				}
			}
			
			// An empty name leaves the caption set by ReportActivity.onResume; the name "Sales"
			// gives "<report_main> - Sales".
			if(reportName != null && reportName.length() > 0){
				reportActivity.getReportNameTextView().setText(reportActivity.getResources().getString(R.string.report_main)+" - "+reportName);
			}
			
			// The plain WebViewClient keeps link navigation inside the view. Wide viewport with
			// overview mode fits the page to the screen. Zoom controls and JavaScript are turned
			// on before each load.
			if(url != null && url.length() > 0){
				reportActivity.getReportWebView().setWebViewClient(new WebViewClient());
				reportActivity.getReportWebView().getSettings().setLoadWithOverviewMode(true);
				reportActivity.getReportWebView().getSettings().setUseWideViewPort(true);
				reportActivity.getReportWebView().getSettings().setBuiltInZoomControls(true);
				reportActivity.getReportWebView().getSettings().setJavaScriptEnabled(true);
				reportActivity.getReportWebView().loadUrl(url);
			}
		}
		catch (Exception e) {
			globalVariable.logException("ReportControl.loadReport() [1]", e);
			//showPopUp
			reportActivity.showPopUpMessage(reportActivity.getResources().getString(R.string.error), "ReportControl.loadReport() [1]: \n"+e.getMessage());
		}

	}
	
	public boolean resetLocalVariables(){
		// Returns true only when the reset flag was set and handled, which tells onResume that
		// loadReport has already run.
		boolean reset = false;
		try{
			if(globalVariable.isResetReport()){
				reportName = "";
				url = "";
				loadReport();
				// The flag is cleared after the reload, so one request causes one reset.
				globalVariable.setResetReport(false);
				reset = true;
			}
		}
		catch (Exception e) {
			globalVariable.logException("ReportControl.resetLocalVariables() [1]", e);
			//showPopUp
			reportActivity.showPopUpMessage(reportActivity.getResources().getString(R.string.error), "ReportControl.resetLocalVariables() [1]: \n"+e.getMessage());
		}
		return reset;
	}
	
	public void popupOkButtonClicked() {
		try{
			reportActivity.getDialog().cancel();
		}
		catch (Exception e) {
			globalVariable.logException("ReportControl.popupOkButtonClicked() [1]", e);
			//showPopUp
			reportActivity.showPopUpMessage(reportActivity.getResources().getString(R.string.error), "ReportControl.popupOkButtonClicked() [1]: \n"+e.getMessage());
		}
	}
}
