/*
 * Drives the visits list screen: it rebuilds a one-column header and a body table of confirmed
 * visits read from the SQL helper, styles the row of buttons, and routes button and row clicks.
 * onResume first calls resetLocalVariables, which clears and reloads the list when the shared
 * reset flag is set, and calls populateVisitsTable itself only when no reset happened, so the
 * table is built once per resume. selectedRow and confirmedVisitsArray are shared by the table
 * builder and the click handler, so a clicked row's index looks up the same list that built the
 * rows. Each method apart from the constructor catches its own exceptions, logs them through the
 * global variable and shows an error popup.
 */
package mpos.mkasa;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.LinkedList;

public class VisitsListControl {
	// ******************************************************************************************
	// Declare local variables

	private VisitsListActivity visitsListActivity;
	private GlobalVariable globalVariable;

	/**
	 * Pixel height of the header cell; populateVisitsTable overwrites it before every header is
	 * built.
	 */
	private int headerHeight = 100;
	/**
	 * Index of the highlighted body row, or -1 when none is highlighted; a click on the row
	 * already stored here opens that visit.
	 */
	private int selectedRow = -1;
	/**
	 * Rows shown in the body table, replaced on every populate; list index N matches body child N,
	 * which the click handler relies on.
	 */
	private LinkedList<TableRowData> confirmedVisitsArray = new LinkedList<TableRowData>();
	
	// ******************************************************************************************

	public VisitsListControl(VisitsListActivity visitsListActivity, GlobalVariable globalVariable) {
		// ******************************************************************************************
		// Constructor

		this.visitsListActivity = visitsListActivity;
		this.globalVariable = globalVariable;
	}

	protected void onResume() {
		// ******************************************************************************************
		// Get invoked when the activity restarts after it has been stopped

		try {
			// resetLocalVariables returns true only after it has already repopulated the table, so
			// this skips a second rebuild in that case.
			if (!resetLocalVariables()) {
				populateVisitsTable();
			}
		} catch (Exception E) {
			globalVariable.logException("VisitsListControl.onResume() [1]", E);
			visitsListActivity.showPopUpMessage(visitsListActivity.getResources().getString(R.string.error), "VisitsListControl.onResume() [1]: \n" + E.getMessage());
		}
	}
	
	private void populateVisitsTable() {
		// ******************************************************************************************
		// Populate the confirmed visits table

		try {
			// Buttons are re-enabled and restyled first so the active-button styling at the end
			// starts from a known state.
			requestsButtonVisibility();
			// The rows are about to be rebuilt from a fresh list, so an old selection index would
			// point at the wrong visit.
			selectedRow = -1;
			
			// The cast truncates: a getDip() of 555 gives 99.9, so the header is 99 pixels tall.
			headerHeight = (int) (visitsListActivity.getDip() * 0.18);

			// Both tables are emptied first; without this, each populate would append another
			// header and another copy of every row.
			visitsListActivity.getvisitsListHeaderTableLayout().removeAllViews();
			visitsListActivity.getvisitsListBodyTableLayout().removeAllViews();

			confirmedVisitsArray = visitsListActivity.getGlobalApplication().getSqlClass().getConfirmedVisitsList();

			TableRow tableHeader = getTableHeader();
			visitsListActivity.getvisitsListHeaderTableLayout().addView(tableHeader);

			// A null list leaves only the header on screen.
			if (confirmedVisitsArray != null) {
				for (int count = 0; count < confirmedVisitsArray.size(); count++) {
					TableRow tableRow = getTableRow(count);
					// Row clicks go to the activity as listener.
					tableRow.setOnClickListener(visitsListActivity);
					visitsListActivity.getvisitsListBodyTableLayout().addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
				}
			}

			// Button 1 is styled as active; if it was disabled, setButtonActivityBackground
			// changes nothing.
			setButtonActivityBackground(1);
		} catch (Exception E) {
			globalVariable.logException("VisitsListControl.populateVisitsTable() [1]", E);
			visitsListActivity.showPopUpMessage(visitsListActivity.getResources().getString(R.string.error), "VisitsListControl.populateVisitsTable() [1]: \n" + E.getMessage());
		}
	}
	
	private void setButtonActivityBackground(int activeButtonId) {
		// ******************************************************************************************
		// Mark the active button and style the other buttons as inactive or disabled

		try {
			// -1 leaves every button as it is.
			if (activeButtonId != -1) {
				// The other buttons are restyled only when the chosen button is enabled; otherwise
				// the whole loop is skipped.
				if (visitsListActivity.getvisitsListButtons()[activeButtonId].isEnabled()) {
					visitsListActivity.getvisitsListButtons()[activeButtonId].setBackgroundResource(R.drawable.poll_btn_act);
					visitsListActivity.getvisitsListButtons()[activeButtonId].setTextColor(Color.rgb(123, 19, 68));
					visitsListActivity.getvisitsListButtons()[activeButtonId].setTypeface(null, Typeface.BOLD);

					for (int count = 0; count < visitsListActivity.getvisitsListButtons().length; count++) {
						if (count != activeButtonId) {
							if (visitsListActivity.getvisitsListButtons()[count].isEnabled()) {
								visitsListActivity.getvisitsListButtons()[count].setBackgroundResource(R.drawable.poll_btn_inac);
								visitsListActivity.getvisitsListButtons()[count].setTextColor(Color.rgb(67, 67, 67));
								visitsListActivity.getvisitsListButtons()[count].setTypeface(null, Typeface.NORMAL);
							} else {
								visitsListActivity.getvisitsListButtons()[count].setBackgroundResource(R.drawable.poll_btn_dis);
								visitsListActivity.getvisitsListButtons()[count].setTextColor(Color.rgb(168, 168, 168));
								visitsListActivity.getvisitsListButtons()[count].setTypeface(null, Typeface.NORMAL);
							}
						}
					}
				}
			}
		} catch (Exception E) {
			globalVariable.logException("RequestsControl.setButtonActivityBackground() [1]", E);
			visitsListActivity.showPopUpMessage(visitsListActivity.getResources().getString(R.string.error), "RequestsControl.setButtonActivityBackground() [1]: \n" + E.getMessage());
		}
	}

	private TableRow getTableHeader() {
		// ******************************************************************************************
		// Populate the table header

		TableRow tableHeaderRow = null;

		try {
			tableHeaderRow = (TableRow) visitsListActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);

			// A one-element array, so the header row gets a single column.
			TextView tableHeader[] = { (TextView) visitsListActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null) };

			tableHeader[0].setHeight(headerHeight);
			tableHeader[0].setText(R.string.visits_header);

			for (int count = 0; count < tableHeader.length; count++) {
				tableHeaderRow.addView(tableHeader[count]);
			}
		} catch (Exception E) {
			globalVariable.logException("VisitsListControl.getTableHeader() [1]", E);
			visitsListActivity.showPopUpMessage(visitsListActivity.getResources().getString(R.string.error), "VisitsListControl.getTableHeader() [1]: \n" + E.getMessage());
		}

		return tableHeaderRow;
	}

	private TableRow getTableRow(int row) {
		// ******************************************************************************************
		// This method get a row from the table data with the specified row id

		TableRow tableRow = null;

		try {
			tableRow = (TableRow) visitsListActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);

			TableRowData rowData = confirmedVisitsArray.get(row);
			// Row values are two parallel arrays: index 0 holds the big texts and index 1 the
			// small ones, one column per entry of index 0. For example, {{"A","B"},{"x",null}}
			// gives two columns, the second with an empty small text. Any other outer length
			// leaves the row with no cells.
			if (rowData.getRowValues() != null) {
				if (rowData.getRowValues().length == 2) {
					for (int tableRowCount = 0; tableRowCount < rowData.getRowValues()[0].length; tableRowCount++) {
						LinearLayout linearLayout = new LinearLayout(visitsListActivity);
						TextView bigTextView = (TextView) visitsListActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
						TextView smallTextView = (TextView) visitsListActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);

						// Null entries are shown as empty text.
						bigTextView.setText(rowData.getRowValues()[0][tableRowCount] == null ? "" : rowData.getRowValues()[0][tableRowCount]);
						smallTextView.setText(rowData.getRowValues()[1][tableRowCount] == null ? "" : rowData.getRowValues()[1][tableRowCount]);

						linearLayout.setOrientation(LinearLayout.VERTICAL);
						linearLayout.addView(bigTextView);
						linearLayout.addView(smallTextView);

						tableRow.addView(linearLayout);
					}
				}
			}
		} catch (Exception E) {
			globalVariable.logException("VisitsListControl.getTableRow() [1]", E);
			visitsListActivity.showPopUpMessage(visitsListActivity.getResources().getString(R.string.error), "VisitsListControl.getTableRow() [1]: \n" + E.getMessage());
		}

		return tableRow;
	}

	protected void requestsButtonVisibility() {
		// ******************************************************************************************
		// Enable the buttons; for some companies the second button is disabled while the visit customer is valid

		try {
			// Every button is first enabled and styled as inactive.
			for (int count = 0; count < visitsListActivity.getvisitsListButtons().length; count++) {
				visitsListActivity.getvisitsListButtons()[count].setEnabled(true);
				visitsListActivity.getvisitsListButtons()[count].setBackgroundResource(R.drawable.poll_btn_inac);
				visitsListActivity.getvisitsListButtons()[count].setTextColor(Color.rgb(67, 67, 67));
				visitsListActivity.getvisitsListButtons()[count].setTypeface(null, Typeface.NORMAL);
				
				// When getFirma() returns 26 or 24 and the visit customer is valid, button 1 is
				// disabled and greyed. This runs inside the loop, so the pass that re-enables
				// button 1 is followed by this check, and button 1 ends up disabled.
				if (globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) {
					if (globalVariable.getVisitCustomer().isValid()) {
						visitsListActivity.getvisitsListButtons()[1].setEnabled(false);
						visitsListActivity.getvisitsListButtons()[1].setBackgroundResource(R.drawable.poll_btn_dis);
						visitsListActivity.getvisitsListButtons()[1].setTextColor(Color.rgb(168, 168, 168));
						visitsListActivity.getvisitsListButtons()[1].setTypeface(null, Typeface.NORMAL);
					}
				}
			}
		} catch (Exception E) {
			globalVariable.logException("VisitsListControl.requestsButtonVisibility() [1]", E);
			visitsListActivity.showPopUpMessage(visitsListActivity.getResources().getString(R.string.error), "VisitsListControl.requestsButtonVisibility() [1]: \n" + E.getMessage());
		}
	}

	public boolean resetLocalVariables() {
		// ******************************************************************************************
		// Reset the local variables if the visits list has to be reset
		
		boolean isPOSOpenAgain = false;

		try {
			// The shared flag asks for a full reset of the list and of the visit data.
			if (globalVariable.isResetVisitsList()) {
				confirmedVisitsArray.clear();
				globalVariable.getVisit().resetVisits();
				
				// The table is rebuilt before the flag is cleared. populateVisitsTable catches its
				// own errors, so the flag is cleared even if the rebuild fails. Returning true
				// tells onResume not to rebuild again.
				populateVisitsTable();
				globalVariable.setResetVisitsList(false);
				isPOSOpenAgain = true;
			}
		} catch (Exception E) {
			globalVariable.logException("VisitsListControl.resetLocalVariables() [1]", E);
			visitsListActivity.showPopUpMessage(visitsListActivity.getResources().getString(R.string.error), "VisitsListControl.resetLocalVariables() [1]: \n" + E.getMessage());
		}

		return isPOSOpenAgain;
	}

	public void popupOkButtonClicked() {
		// ******************************************************************************************
		// This method handles the OK button click event

		try {
			// Closes the activity's dialog.
			visitsListActivity.getDialog().cancel();
		} catch (Exception E) {
			globalVariable.logException("VisitsListControl.popupOkButtonClicked() [1]", E);
			visitsListActivity.showPopUpMessage(visitsListActivity.getResources().getString(R.string.error), "VisitsListControl.popupOkButtonClicked() [1]: \n" + E.getMessage());
		}
	}
	
	public void visitsListButtonClicked(int requestsButtonId) {
		// ******************************************************************************************
		// This method handles the button click events

		try {
			// Button 0 starts a new visit; any other id only rebuilds the table.
			if (requestsButtonId == 0) {
				openNewVisit();
			} else {
				populateVisitsTable();
			}
		} catch (Exception E) {
			globalVariable.logException("VisitsListControl.requestsButtonClicked() [1]", E);
			visitsListActivity.showPopUpMessage(visitsListActivity.getResources().getString(R.string.error), "VisitsListControl.requestsButtonClicked() [1]: \n" + E.getMessage());
		}
	}
	
	public void tableRowClicked(View view) {
		// ******************************************************************************************
		// This method handles the table row clicks

		try {
			highlightPopulateTable(view);
		} catch (Exception E) {
			globalVariable.logException("VisitsListControl.tableRowClicked() [1]", E);
			visitsListActivity.showPopUpMessage(visitsListActivity.getResources().getString(R.string.error), "VisitsListControl.tableRowClicked() [1]: \n" + E.getMessage());
		}
	}
	
	private void highlightPopulateTable(View view) {
		// ******************************************************************************************
		// This method handles the highlight of the table row; a second click on the selected row opens the visit

		TableRow selectedTableRow;
		LinearLayout selectedLinearLayout;

		try {
			for (int count = 0; count < visitsListActivity.getvisitsListBodyTableLayout().getChildCount(); count++) {
				selectedTableRow = (TableRow) visitsListActivity.getvisitsListBodyTableLayout().getChildAt(count);

				// Rows are matched by identity against the clicked view; the clicked row gets the
				// highlight borders and every other row gets the plain ones.
				if (view == visitsListActivity.getvisitsListBodyTableLayout().getChildAt(count)) {
					for (int tableRowCount = 0; tableRowCount < selectedTableRow.getChildCount(); tableRowCount++) {
						if (selectedTableRow.getChildAt(tableRowCount) instanceof LinearLayout) {
							selectedLinearLayout = (LinearLayout) selectedTableRow.getChildAt(tableRowCount);

							selectedLinearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_highlight_border);
							selectedLinearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_highlight_border);
						}
					}

					// A second click on the row that is already highlighted opens that visit
					// instead of only highlighting it.
					if (selectedRow == count) {
						// The visit id is stored globally before the activity starts, so the
						// opened screen can read which visit was chosen.
						globalVariable.setSelectedVisitId(confirmedVisitsArray.get(selectedRow).getRowId());
						visitsListActivity.getVisitsIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						visitsListActivity.startActivity(visitsListActivity.getVisitsIntent());
						// The loop stops here, so rows after the clicked one keep their current
						// borders.
						break;
					} else {
						// A first click only remembers the row; since populate resets selectedRow
						// to -1, the first click after a rebuild never opens a visit.
						selectedRow = count;
					}
				} else {
					for (int tableRowCount = 0; tableRowCount < selectedTableRow.getChildCount(); tableRowCount++) {
						if (selectedTableRow.getChildAt(tableRowCount) instanceof LinearLayout) {
							selectedLinearLayout = (LinearLayout) selectedTableRow.getChildAt(tableRowCount);

							selectedLinearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
							selectedLinearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
						}
					}
				}
			}
		} catch (Exception E) {
			globalVariable.logException("VisitsListControl.highlightPopulateTable() [1]", E);
			visitsListActivity.showPopUpMessage(visitsListActivity.getResources().getString(R.string.error), "VisitsListControl.highlightPopulateTable() [1]: \n" + E.getMessage());
		}
	}
	
	protected void openNewVisit() {
		// ******************************************************************************************
		// Open a new visit

		try {
			// The reset flag is set before the activity starts, so the started screen sees it.
			globalVariable.setResetVisits(true);
			
			// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target activity to
			// the front instead of creating another one.
			visitsListActivity.getVisitsIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			visitsListActivity.startActivity(visitsListActivity.getVisitsIntent());
		} catch (Exception E) {
			globalVariable.logException("VisitsListControl.openNewVisit() [1]", E);
			visitsListActivity.showPopUpMessage(visitsListActivity.getResources().getString(R.string.error), "VisitsListControl.openNewVisit() [1]: \n" + E.getMessage());
		}
	}
}
