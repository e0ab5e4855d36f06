package mpos.mkasa;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.net.URLEncoder;

/**
 * Lists the reports of the level that ReportsListActivity was opened with as buttons, and opens
 * the clicked one in ReportActivity with its parameters filled in from the Intent extras.
 */
public class ReportsListControl {
	// ******************************************************************************************
	// Declare local variables

	private ReportsListActivity reportsListActivity;
	private GlobalVariable globalVariable;
	
	/**
	 * Codes of the listed level, read on every resume. A code of a level above LEVEL is left
	 * empty, so codes that an earlier caller left on a reused Intent are not sent.
	 */
	private int level = ReportsListActivity.OPERATER_LEVEL;
	private String customer = "";
	private String brand = "";
	private String productGroup = "";
	private String article = "";
	
	// ******************************************************************************************

	public ReportsListControl(ReportsListActivity reportsListActivity, GlobalVariable globalVariable) {
		// ******************************************************************************************
		// Constructor

		this.reportsListActivity = reportsListActivity;
		this.globalVariable = globalVariable;
	}

	protected void onResume() {
		// ******************************************************************************************
		// Get invoked when the activity restarts after it has been stopped

		try {
			readExtras();
			
			if (!resetLocalVariables()) {
				populateReportsList();
			}
		} catch (Exception e) {
			globalVariable.logException("ReportsListControl.onResume() [1]", e);
			reportsListActivity.showPopUpMessage(reportsListActivity.getResources().getString(R.string.error), "ReportsListControl.onResume() [1]: \n" + e.getMessage());
		}
	}
	
	private void readExtras() {
		// ******************************************************************************************
		// Read the level and the codes of the levels up to it; without LEVEL the operator level is listed

		Intent intent = reportsListActivity.getIntent();
		
		level = intent.getIntExtra(ReportsListActivity.LEVEL, ReportsListActivity.OPERATER_LEVEL);
		customer = getCodeExtra(intent, ReportsListActivity.CUSTOMER, ReportsListActivity.CUSTOMER_LEVEL);
		brand = getCodeExtra(intent, ReportsListActivity.BRAND, ReportsListActivity.BRAND_LEVEL);
		productGroup = getCodeExtra(intent, ReportsListActivity.PRODUCT_GROUP, ReportsListActivity.PRODUCT_GROUP_LEVEL);
		article = getCodeExtra(intent, ReportsListActivity.ARTICLE, ReportsListActivity.ARTICLE_LEVEL);
	}
	
	private String getCodeExtra(Intent intent, String key, int keyLevel) {
		String code = intent.getStringExtra(key);
		
		return (level >= keyLevel && code != null) ? code : "";
	}
	
	private void populateReportsList() {
		// ******************************************************************************************
		// Populate the list with one button per report, in the order of getReportsListArray

		try {
			LinearLayout reportsListLinearLayout = reportsListActivity.getReportsListLinearLayout();
			
			reportsListLinearLayout.removeAllViews();
			reportsListActivity.getReportsButtonList().clear();
			
			// getReportslist gives null when there are no reports, which leaves the list empty.
			globalVariable.setReportsListArray(reportsListActivity.getGlobalApplication().getSqlClass().getReportslist(level));
			
			if (globalVariable.getReportsListArray() != null) {
				for (Report report : globalVariable.getReportsListArray()) {
					Button reportButton = new Button(reportsListActivity);
					reportButton.setText(report.getName());
					reportButton.setBackgroundResource(R.drawable.list_btn_inac);
					reportButton.setOnClickListener(reportsListActivity);
					
					reportsListActivity.getReportsButtonList().add(reportButton);
					reportsListLinearLayout.addView(reportButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		} catch (Exception e) {
			globalVariable.logException("ReportsListControl.populateReportsList() [1]", e);
			reportsListActivity.showPopUpMessage(reportsListActivity.getResources().getString(R.string.error), "ReportsListControl.populateReportsList() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Returns true only when the list was rebuilt here, so onResume skips its own population.
	 */
	public boolean resetLocalVariables() {
		// ******************************************************************************************
		// Reset the local variables if the reports list has to be reset

		boolean reset = false;

		try {
			if (globalVariable.isResetReportsList()) {
				populateReportsList();
				globalVariable.setResetReportsList(false);
				reset = true;
			}
		} catch (Exception e) {
			globalVariable.logException("ReportsListControl.resetLocalVariables() [1]", e);
			reportsListActivity.showPopUpMessage(reportsListActivity.getResources().getString(R.string.error), "ReportsListControl.resetLocalVariables() [1]: \n" + e.getMessage());
		}

		return reset;
	}

	public void popupOkButtonClicked() {
		// ******************************************************************************************
		// This method handles the OK button click event

		try {
			reportsListActivity.getDialog().cancel();
		} catch (Exception e) {
			globalVariable.logException("ReportsListControl.popupOkButtonClicked() [1]", e);
			reportsListActivity.showPopUpMessage(reportsListActivity.getResources().getString(R.string.error), "ReportsListControl.popupOkButtonClicked() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Opens the report of the clicked button. Buttons and reports share their index.
	 */
	public void reportsListButtonClicked(View view) {
		// ******************************************************************************************
		// This method handles the report button clicks

		try {
			int index = reportsListActivity.getReportsButtonList().indexOf(view);
			
			if (index >= 0) {
				Report report = globalVariable.getReportsListArray()[index];
				
				reportsListActivity.getReportIntent().putExtra(ReportActivity.REPORT_NAME, report.getName());
				reportsListActivity.getReportIntent().putExtra(ReportActivity.URL, getReportUrl(report));
				reportsListActivity.getReportIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				reportsListActivity.startActivity(reportsListActivity.getReportIntent());
			}
		} catch (Exception e) {
			globalVariable.logException("ReportsListControl.reportsListButtonClicked() [1]", e);
			reportsListActivity.showPopUpMessage(reportsListActivity.getResources().getString(R.string.error), "ReportsListControl.reportsListButtonClicked() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * The report link with one name=value pair per parameter, for example
	 * link?p_kupac=K001&p_operater=12. A parameter code that is not known gets an empty value.
	 */
	private String getReportUrl(Report report) throws Exception {
		StringBuilder url = new StringBuilder(report.getLink() == null ? "" : report.getLink());
		
		if (report.getParamList() != null) {
			for (int count = 0; count < report.getParamList().length; count++) {
				url.append(count == 0 ? "?" : "&");
				url.append(report.getParamList()[count][1]);
				url.append("=");
				url.append(URLEncoder.encode(getParamValue(report.getParamList()[count][0]), "UTF-8"));
			}
		}
		
		return url.toString();
	}
	
	private String getParamValue(String paramCode) {
		String value = null;
		
		if (ReportsListActivity.OPERATER_PARAM_CODE.equals(paramCode)) {
			value = globalVariable.getOperatorCode();
		} else if (ReportsListActivity.ORGANIZATION_PARAM_CODE.equals(paramCode)) {
			value = globalVariable.getOrganizationNumberRetail();
		} else if (ReportsListActivity.CUSTOMER_PARAM_CODE.equals(paramCode)) {
			value = customer;
		} else if (ReportsListActivity.BRAND_PARAM_CODE.equals(paramCode)) {
			value = brand;
		} else if (ReportsListActivity.PRODUCT_PARAM_CODE.equals(paramCode)) {
			value = productGroup;
		} else if (ReportsListActivity.ARTICLE_PARAM_CODE.equals(paramCode)) {
			value = article;
		}
		
		return value == null ? "" : value;
	}
}
