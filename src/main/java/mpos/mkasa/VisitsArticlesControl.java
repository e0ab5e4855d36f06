/*
 * Drives the visit article list screen by keeping a shared list of table rows in global state and
 * drawing it into the activity's header and body table layouts. In that list, entry 0 is the
 * header and each later entry is an article. The list is filled from the database through the SQL
 * helper, either unfiltered or by the saved search text, and later pages are appended by
 * addVisitArticlesListRows. onResume first drops unevaluated articles from the current visit, then
 * either resets state (which rebuilds the table itself) or rebuilds from the cached list. Each
 * method catches its own exceptions, logs them under a tag and shows an error pop-up instead of
 * rethrowing.
 */
package mpos.mkasa;

import android.content.Intent;
import android.database.SQLException;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * VisitsArticlesControl.java
 * This class/file manages values of component located at
 * the VisitsArticles activity.
 * It provides interface between components located at the 
 * VisitsArticles activity and the database
 * @see VisitsArticlesActivity
 * 
 */

public class VisitsArticlesControl {
	
	/**
	 * Owning activity; it supplies the table layouts, inflater, resources, intents, dialog and
	 * pop-up used by every method here.
	 */
	private VisitsArticlesActivity visitsArticlesActivity;
	/**
	 * Body layout index of the highlighted row, or -1 when none is highlighted. Body child n shows
	 * array entry n + 1, because entry 0 of the shared array is the header.
	 */
	private int visitsArticlesSelectedRow = -1;
	/**
	 * Pixel height given to header cells. populateListTable recomputes it before it calls
	 * getTableHeader, so the initial 100 is used only if a header is built before that.
	 */
	private int headerHeight = 100;
	/**
	 * Shared state holding the visit, cached rows, search text, reset flag, row and search limits,
	 * and the exception logger.
	 */
	private GlobalVariable globalVariable;

	/**
	 * Constructor of this class
	 * Initializes local variables(visitsArticlesActivity, globalVariable) from
	 * parameter
	 * 
	 * @param visitsArticlesActivity
	 * @param globalVariable
	 * @see VisitsArticlesActivity
	 * @see GlobalVariable
	 */
	public VisitsArticlesControl(VisitsArticlesActivity visitsArticlesActivity, 
			GlobalVariable 	globalVariable) {
		this.visitsArticlesActivity = visitsArticlesActivity;
		this.globalVariable =  globalVariable;
		
	}
	
	/**
	 * onResume() is called when visitsArticlesActivity is made visible to user
	 * This method handles following functionality:
	 * Sets text inside searchText TextView
	 * If some of the articles in global visit are not evaluated, it removes them from global visit
	 * If list table doesn't need resetting, it sets and populates it 
	 * @see VisitsArticlesActivity
	 */
	public void onResume() { 
		// One catch covers the cleanup, the rebuild and the search text restore, so a failure in
		// any of them ends the whole resume step.
		try {
			
			if (globalVariable.getVisit().getArticles() != null && globalVariable.getVisit().getArticles().size() > 0) {
				// Removes in place and advances only when the current article is kept. Evaluated
				// flags [true, false, false, true] leave index 1 twice, drop both false entries
				// and end with two articles. Advancing after a removal would skip the element that
				// shifted into the freed slot.
				int iCount = 0;
				while (globalVariable.getVisit().getArticles().size() > iCount) {
					if (!globalVariable.getVisit().getArticles().get(iCount).isEvaluated()) {
						globalVariable.getVisit().getArticles().remove(iCount);
					} else {
						iCount++;
					}
				}
			}
			
			// resetLocalVariables already rebuilds the table when the reset flag is set, so the
			// table is built here only when it returned false.
			if (!resetLocalVariables()){
				setAndPopulateListTable();
			}			
			
			// Puts the saved search back into the search field so the field matches the rows being
			// shown.
			visitsArticlesActivity.getVisitsArticlesSearchText().setText(globalVariable.getVisitsArticlesSearch());			
			
			
		} catch(Exception exception) {
			globalVariable.logException("VisitsArticlesControl.onResume() [1]", exception);			
			
			visitsArticlesActivity.showPopUpMessage(
	    			visitsArticlesActivity.getResources().getString(R.string.error), 
	    			"VisitsArticlesControl.onResume() [1]: \n" + 
	    			exception.getMessage());
		}
	}

	/**
	 * This method handles following functionality:
	 * If global variable named visitsArticlesArray is set and populated with records
	 * 		populates list table and highlights visited articles
	 * else if global variable named visitsArticlesSearch is set and populated with data
	 * 		gets matching articles from database and populates them into list table
	 * else 
	 * 		gets articles from database and populates them into list table
	 * 
	 * @see VisitsArticlesActivity
	 */
	private void setAndPopulateListTable(){
		try {

			// A non-empty cached array is drawn again without a database query. Only this path
			// re-applies the visit highlighting, because only here can the rows already match the
			// visit's recorded articles.
			if (globalVariable.getVisitsArticlesArray() != null 
					&& globalVariable.getVisitsArticlesArray().size() > 0) {					
				populateListTable();
				highlightVisitedArticles();
				return;
			}
			// A non-blank saved search gives a filtered query. The second argument is true only
			// when a search string is passed, and both queries start at row 0.
			if (globalVariable.getVisitsArticlesSearch() != null
					&& globalVariable.getVisitsArticlesSearch().trim().length() > 0) {
				getArticlesTableList(globalVariable.getVisitsArticlesSearch(), true, 0);
			}else{
				getArticlesTableList("", false, 0);
			}
			// Draws whatever the query left in the shared array. If the query failed and its error
			// was caught, the array may be empty and the table stays blank.
			populateListTable();			
			
		} catch(Exception exception) {
			globalVariable.logException("VisitsArticlesControl.setAndPopulateListTable() [1]", exception);			
			
			visitsArticlesActivity.showPopUpMessage(
	    			visitsArticlesActivity.getResources().getString(R.string.error), 
	    			"VisitsArticlesControl.setAndPopulateListTable() [1]: \n" + 
	    			exception.getMessage());
		}
	}
	
	/**
	 * Method which populates list table from header and rows arrays
	 * @see VisitsArticlesActivity
	 **/
	protected void populateListTable() {
		try {
			// Any old selection index refers to views that are about to be removed, so it is
			// cleared.
			visitsArticlesSelectedRow = -1;
			int maxHeightPercentage = 18;
			// Header height is 18 percent of getDip(). A value of 500 gives (int)(500 * 0.18) = 90
			// pixels.
			headerHeight = (int) (visitsArticlesActivity.getDip() * ((double) maxHeightPercentage / 100));
			// Both layouts are emptied first; without this, each rebuild would append a second
			// copy of every row.
			visitsArticlesActivity.getVisitsArticlesBodyTableLayout().removeAllViews();
			visitsArticlesActivity.getVisitsArticlesHeaderTableLayout().removeAllViews();
			if (globalVariable.getVisitsArticlesArray() != null && globalVariable.getVisitsArticlesArray().size() > 0){
				// Entry 0 of the array becomes the header row. The body loop below therefore
				// starts at 1, so body child iCount - 1 shows entry iCount.
				visitsArticlesActivity.getVisitsArticlesHeaderTableLayout().addView(getTableHeader(
						globalVariable.getVisitsArticlesArray().get(0)), 
						new TableLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT, 
								LayoutParams.WRAP_CONTENT));
				
				for (int iCount = 1; iCount < globalVariable.getVisitsArticlesArray().size(); iCount++){
					TableRow row = getTableRow(iCount);
					// The activity receives each row click, which is how a click reaches the
					// selection handling.
					row.setOnClickListener(visitsArticlesActivity);
					visitsArticlesActivity.getVisitsArticlesBodyTableLayout().addView(row, new TableLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, 
							LayoutParams.WRAP_CONTENT));
				}
			}
		
		} catch(Exception exception) {
			globalVariable.logException("VisitsArticlesControl.populateListTable() [1]", exception);			
			
			visitsArticlesActivity.showPopUpMessage(
	    			visitsArticlesActivity.getResources().getString(R.string.error), 
	    			"VisitsArticlesControl.populateListTable() [1]: \n" + 
	    			exception.getMessage());
		}
	}
	
	/**
	 * This method populates local variable first with column names(header values)
	 * list. And in the subsequence loops through
	 * variable items and values
	 * These values are requested from the database
	 * @see VisitsArticlesActivity
	 * @param searchString
	 * @param firstCall
	 * @param startRow
	 */
	private void getArticlesTableList(String searchString, boolean firstCall, int startRow) {
		
		try {
			// Passes the shared array, the search string, the flag, the page size from
			// getListRowLimit and the start offset to the SQL helper. The returned count is stored
			// globally.
			int rowCount = visitsArticlesActivity.getGlobalApplication().getSqlClass().listOfArticles(
					globalVariable.getVisitsArticlesArray(), 
					searchString, 
					firstCall, 
					globalVariable.getListRowLimit(), 
					startRow);
			globalVariable.setVisitsArticlesRowCount(rowCount);
		} catch (SQLException sqlException) {
			globalVariable.logException("VisitsArticlesControl.getArticlesTableList() [1]", sqlException);			
			
			visitsArticlesActivity.showPopUpMessage(
	    			visitsArticlesActivity.getResources().getString(R.string.error), 
	    			"VisitsArticlesControl.getArticlesTableList() [1]: \n" + 
	    			sqlException.getMessage());
		} catch(Exception exception) {
			globalVariable.logException("VisitsArticlesControl.getArticlesTableList() [2]", exception);			
			
			visitsArticlesActivity.showPopUpMessage(
	    			visitsArticlesActivity.getResources().getString(R.string.error), 
	    			"VisitsArticlesControl.getArticlesTableList() [2]: \n" + 
	    			exception.getMessage());
		}
	}
	
	/**
	 * Reset local variables such as search and table list array
	 * @see VisitsArticlesActivity
	 * @return true if the variables were reset
	 */
	public boolean resetLocalVariables() {

		try {
			
			// Acts only when the reset flag is set. It clears the search, empties the array or
			// creates it if null, and rebuilds the table; with no search and no rows, that rebuild
			// runs an unfiltered query from row 0.
			if (globalVariable.isResetVisitsArticles()){
				
				globalVariable.setVisitsArticlesSearch("");			
				
				if(globalVariable.getVisitsArticlesArray() != null){
					globalVariable.getVisitsArticlesArray().clear();
				} else {
					globalVariable.setVisitsArticlesArray(new LinkedList<TableRowData>());
				}
					
				setAndPopulateListTable();
				
				// The flag is cleared only after a successful rebuild, so later resumes reuse the
				// cached list. If an exception occurs first, the flag stays set, the method
				// returns false, and onResume also tries to build the table.
				globalVariable.setResetVisitsArticles(false);
				return true;
			}

		} catch(Exception exception) {
			globalVariable.logException("VisitsArticlesControl.resetLocalVariables() [1]", exception);			
			
			visitsArticlesActivity.showPopUpMessage(
	    			visitsArticlesActivity.getResources().getString(R.string.error), 
	    			"VisitsArticlesControl.resetLocalVariables() [1]: \n" + 
	    			exception.getMessage());
		}
		return false;
	}
	
	/**
	 * Creates and populates TableRow Object using data and 
	 * style sheet(look) from drawable resources
	 * @see VisitsArticlesActivity
	 * @param iCount
	 * @return TableRow.
	 */
	private TableRow getTableRow(int iCount) {
		
		TableRow tableRow = null;
		
		try {
			// Each row comes from a fresh inflation, so rows share no views.
			tableRow = (TableRow) visitsArticlesActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);
			TableRowData tableRowData = globalVariable.getVisitsArticlesArray().get(iCount);
			// Row values must be two parallel arrays: [0] holds the large top texts and [1] the
			// small bottom texts, one pair per column. Any other shape leaves the inflated row
			// empty. The column count comes from [0], so [1] must be at least that long.
			if (tableRowData.getRowValues() != null && tableRowData.getRowValues().length == 2){
				for(int iCount2 = 0; iCount2 < tableRowData.getRowValues()[0].length; iCount2++){
					LinearLayout linearLayout = new LinearLayout(visitsArticlesActivity);						
					TextView textViewBig = (TextView) visitsArticlesActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
					TextView textViewSmall = (TextView) visitsArticlesActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);				
					// A null value is shown as an empty string rather than the word null.
					textViewBig.setText((tableRowData.getRowValues()[0][iCount2] == null? "" : tableRowData.getRowValues()[0][iCount2]));
					textViewSmall.setText((tableRowData.getRowValues()[1][iCount2] == null? "" : tableRowData.getRowValues()[1][iCount2]));
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					linearLayout.addView(textViewBig);
					linearLayout.addView(textViewSmall);
					tableRow.addView(linearLayout);
				}
				
				// Checked entries start with the selected borders on both texts of every column.
				if (tableRowData.isChecked()){
					for(int iCount2 = 0; iCount2 < tableRow.getChildCount(); iCount2++){
						if (tableRow.getChildAt(iCount2) instanceof LinearLayout) {
							LinearLayout linearLayout = (LinearLayout) tableRow.getChildAt(iCount2);
							linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
							linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
						}
					}
				}
					
			}
			
		} catch(Exception exception) {
			globalVariable.logException("VisitsArticlesControl.getTableRow() [1]", exception);			
			
			visitsArticlesActivity.showPopUpMessage(
	    			visitsArticlesActivity.getResources().getString(R.string.error), 
	    			"VisitsArticlesControl.getTableRow() [1]: \n" + 
	    			exception.getMessage());
		}

		return tableRow;
	}
	
	/**
	 * Creates and populates TableRow Object using data and 
	 * style sheet(look) from drawable resources
	 * @see VisitsArticlesActivity
	 * @param header
	 * @return TableRow with new headers
	 */
	private TableRow getTableHeader(TableRowData header) {
		
		TableRow headerRow = null;
		
		try {
			headerRow = (TableRow) visitsArticlesActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
			// Only the first value array is used for the header, one text view per column. An
			// empty first array leaves the header row without cells.
			if (header.getRowValues() != null){
				TextView[] headerViews = null;
				if (header.getRowValues()[0].length > 0){
					headerViews = new TextView[header.getRowValues()[0].length];
					for(int iCount = 0; iCount < header.getRowValues()[0].length; iCount++){
						headerViews[iCount] = (TextView) visitsArticlesActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
						// Uses the headerHeight last computed by populateListTable.
						headerViews[iCount].setHeight(headerHeight);				
						headerViews[iCount].setText((header.getRowValues()[0][iCount] == null? "" : header.getRowValues()[0][iCount]));
					}
					// All header views are created before any are added, so an exception during
					// creation leaves the header row with no cells at all.
					for(int iCount = 0; iCount < headerViews.length; iCount++){
						headerRow.addView(headerViews[iCount]);
					}
				}
			}	
		} catch(Exception exception) {
			globalVariable.logException("VisitsArticlesControl.getTableHeader() [1]", exception);			
			
			visitsArticlesActivity.showPopUpMessage(
	    			visitsArticlesActivity.getResources().getString(R.string.error), 
	    			"VisitsArticlesControl.getTableHeader() [1]: \n" + 
	    			exception.getMessage());
		}

		return headerRow;
	}
	
	/**
	 * Close currently opened pop up dialog
	 * @see VisitsArticlesActivity
	 */
	public void popupOkButtonClicked() {
		try {
			// Cancels the dialog the activity currently holds.
			visitsArticlesActivity.getDialog().cancel();
		}
		catch(Exception exception) {
			globalVariable.logException("VisitsArticlesControl.popupOkButtonClicked() [1]", exception);
						
			visitsArticlesActivity.showPopUpMessage(
	    			visitsArticlesActivity.getResources().getString(R.string.error), 
	    			"VisitsArticlesControl.popupOkButtonClicked() [1]: \n" + 
	    			exception.getMessage());			
		}
	}

	/** 
	 * Method which handles click events for the list table rows
	 * @see VisitsArticlesActivity
	 * @param view
	 **/
	public void tableRowClicked(View view) {
		try {
			// Wrapper that gives click handling its own error tag while delegating to
			// highlightPopulateTable.
			highlightPopulateTable(view);
		}
		catch(Exception exception) {
			globalVariable.logException("VisitsArticlesControl.tableRowClicked() [1]", exception);
						
			visitsArticlesActivity.showPopUpMessage(
	    			visitsArticlesActivity.getResources().getString(R.string.error), 
	    			"VisitsArticlesControl.tableRowClicked() [1]: \n" + 
	    			exception.getMessage());			
		}
	}
	
	/** 
	 * Handles clicks on table rows to highlight those rows 
	 * A second click on the selected row opens the article item
	 * @see VisitsArticlesActivity
	 * @param view
	 **/
	private void highlightPopulateTable(View view) {
		try {
			
			// Only direct children of the body layout react, so clicks on the header row are
			// ignored.
			if (view.getParent().equals(visitsArticlesActivity.getVisitsArticlesBodyTableLayout())){
				int clickedRow = visitsArticlesActivity.getVisitsArticlesBodyTableLayout().indexOfChild(view);
				int previousRow = visitsArticlesSelectedRow;
				// A second tap on the highlighted row opens the article. For example, tapping body
				// row 2 twice stores the id of array entry 3. The row's borders become plain, the
				// selection is cleared and the item screen is started.
				if (previousRow == clickedRow){
					TableRow tableRow = (TableRow) view;
					for(int iCount = 0; iCount < tableRow.getChildCount(); iCount++){
						if (tableRow.getChildAt(iCount) instanceof LinearLayout) {
							LinearLayout linearLayout = (LinearLayout) tableRow.getChildAt(iCount);
		    				linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
		    				linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
						}
					}
					
					
					globalVariable.setVisitsArticleItemId((globalVariable.getVisitsArticlesArray().get((previousRow + 1))).getRowId());
					visitsArticlesSelectedRow = -1;
					// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the item
					// activity forward instead of stacking a new one.
					visitsArticlesActivity.getVisitsArticleItemIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					visitsArticlesActivity.startActivity(visitsArticlesActivity.getVisitsArticleItemIntent());
					
				}else{
					// A tap on any other row makes that row the selection and gives it the
					// highlight borders.
					visitsArticlesSelectedRow = clickedRow;
					TableRow tableRow = (TableRow) view;
					for(int iCount = 0; iCount < tableRow.getChildCount(); iCount++){
						if (tableRow.getChildAt(iCount) instanceof LinearLayout) {
							LinearLayout linearLayout = (LinearLayout) tableRow.getChildAt(iCount);
		    				linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_highlight_border);
		    				linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_highlight_border);
						}
					}
					// restore the look of the previously selected row
					if (previousRow >= 0 && visitsArticlesActivity.getVisitsArticlesBodyTableLayout().getChildCount() > previousRow){
						tableRow =  (TableRow) visitsArticlesActivity.getVisitsArticlesBodyTableLayout().getChildAt(previousRow);
						// The bound check above makes sure the previous row still exists. Its look
						// is then restored from the array entry one past its index: checked
						// entries go back to the selected borders and all others to the plain
						// ones.
						if (globalVariable.getVisitsArticlesArray().get((previousRow + 1)).isChecked()){
							for(int iCount = 0; iCount < tableRow.getChildCount(); iCount++){
								if (tableRow.getChildAt(iCount) instanceof LinearLayout) {
									LinearLayout linearLayout = (LinearLayout) tableRow.getChildAt(iCount);
									linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
									linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
								}
							}
							
						}else{
							for(int iCount = 0; iCount < tableRow.getChildCount(); iCount++){
								if (tableRow.getChildAt(iCount) instanceof LinearLayout) {
									LinearLayout linearLayout = (LinearLayout) tableRow.getChildAt(iCount);
	        	    				linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
	    	        				linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
								}
							}
						}
					}
				}
				
			}
		} catch(Exception exception) {
			globalVariable.logException("VisitsArticlesControl.highlightPopulateTable() [1]", exception);			
			
			visitsArticlesActivity.showPopUpMessage(
	    			visitsArticlesActivity.getResources().getString(R.string.error), 
	    			"VisitsArticlesControl.highlightPopulateTable() [1]: \n" + 
	    			exception.getMessage());
		}
	}
	
	/**
	 * checks all articles that was previously checked
	 */
	private void highlightVisitedArticles(){
		try{
			// A size above 1 means at least one article row exists besides the header.
			if (globalVariable.getVisitsArticlesArray() !=  null && globalVariable.getVisitsArticlesArray().size() > 1){
				// For each article recorded on the visit, looks for the first row with the same
				// id. Array entry iCount2 is drawn at body child iCount2 - 1.
				for(int iCount = 0; iCount < globalVariable.getVisit().getArticles().size(); iCount++){
					ArtikalVisits artikalVisits = globalVariable.getVisit().getArticles().get(iCount);
					for(int iCount2 = 1; iCount2 < globalVariable.getVisitsArticlesArray().size(); iCount2++){
						if (globalVariable.getVisitsArticlesArray().get(iCount2).getRowId() == artikalVisits.getArtikalId()){
							TableRow tableRow = (TableRow) visitsArticlesActivity.getVisitsArticlesBodyTableLayout().getChildAt((iCount2 - 1));
							for(int iCount3 = 0; iCount3 < tableRow.getChildCount(); iCount3++){
								if (tableRow.getChildAt(iCount3) instanceof LinearLayout) {
									LinearLayout linearLayout = (LinearLayout) tableRow.getChildAt(iCount3);
		        					linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
		        				   	// Only the first column's small text is replaced, with
		        				   	// labelled facing, height, depth, price and position values
		        				   	// joined in that order. The other columns keep their text and
		        				   	// only get the selected borders.
		        				   	if (iCount3 == 0){
		        				   		String content = visitsArticlesActivity.getResources().getString(R.string.visitsTableFacing) + artikalVisits.getFacing() + 
		        				   				visitsArticlesActivity.getResources().getString(R.string.visitsTableHeight) + artikalVisits.getVisina() +
		        				   				visitsArticlesActivity.getResources().getString(R.string.visitsTableDepth) + artikalVisits.getDubina() +
		        				   				visitsArticlesActivity.getResources().getString(R.string.visitsTablePrice) + artikalVisits.getCijena() +
		        				   				visitsArticlesActivity.getResources().getString(R.string.visitsTablePosition) + artikalVisits.getPozicijaNaziv();
		        				   		((TextView) linearLayout.getChildAt(1)).setText(content);
		        				   	}
		        					linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
	        					}
							}
							// Stops at the first matching row, so if an id appears on several
							// rows, only the earliest one is marked.
							break;
						}
					}
				}
			}
		} catch(Exception exception) {
			globalVariable.logException("VisitsArticlesControl.highlightVisitedArticles() [1]", exception);			
			
			visitsArticlesActivity.showPopUpMessage(
	    			visitsArticlesActivity.getResources().getString(R.string.error), 
	    			"VisitsArticlesControl.highlightVisitedArticles() [1]: \n" + 
	    			exception.getMessage());
		}
	}
	
	/** 
	 * Method is used to reset search and table rows
	 * It clears search text and reloads the table rows
	 * @see VisitsArticlesActivity
	 **/
	public void resetArticlesSearch() {
		try {
			// Posting the scroll queues it on the view's message queue instead of running it now,
			// and it returns the list to the top.
			visitsArticlesActivity.getVerticalScrollView().post(new Runnable() {

				public void run() {
					visitsArticlesActivity.getVerticalScrollView().scrollTo(0, 0);
				}
			     });
			// After the search is cleared and the array emptied, setAndPopulateListTable finds no
			// cached rows and no search, so it runs an unfiltered query from row 0.
			globalVariable.setVisitsArticlesSearch("");
			visitsArticlesActivity.getVisitsArticlesSearchText().setText("");
			if(globalVariable.getVisitsArticlesArray() != null)
		    	globalVariable.getVisitsArticlesArray().clear();
		    else
		    	globalVariable.setVisitsArticlesArray(new LinkedList<TableRowData>());
			setAndPopulateListTable();
		} catch(Exception exception) {
			globalVariable.logException("VisitsArticlesControl.resetArticlesSearch() [1]", exception);
						
			visitsArticlesActivity.showPopUpMessage(
	    			visitsArticlesActivity.getResources().getString(R.string.error), 
	    			"VisitsArticlesControl.resetArticlesSearch() [1]: \n" + 
	    			exception.getMessage());			
		}
	}
	
	/** 
	 * Handles events and refilters list table 
	 * @see VisitsArticlesActivity
	 * @param text
	 * @param initiate
	 **/
	public void textChanged(String text, boolean initiate) {
		try {
			int length = 0;
			
			// Leading percent signs are stripped, and the next loop strips trailing ones, so the
			// search text cannot start or end with that wildcard. For example, "%%abc%" becomes
			// "abc", and "%" becomes empty.
			if (text != null && text.length() > 0)
		    	  while(text.indexOf("%") == 0)
		    		  text = text.substring(1, text.length());
			
			if (text != null && text.length() > 0)
		    	  while(text.lastIndexOf("%") == (text.length() - 1))
		    		  text = text.substring(0, text.length() - 1);
			
			length = text.length();
			
			// Reacts only when the cleaned text differs from the saved search and either initiate
			// is true or the text reaches the length limit. With a limit of 3, "ab" is ignored
			// unless initiate is true.
			if (text != null && !globalVariable.getVisitsArticlesSearch().equals(text)
					&& (initiate || length >= globalVariable.getArticlesSearchLengthLimit())){
				globalVariable.setVisitsArticlesSearch(text);
				// Blank text triggers the full reset, including scrolling to the top. Otherwise
				// the array is emptied so that setAndPopulateListTable runs a new filtered query
				// instead of redrawing the cached rows.
				if (text.trim().length() == 0){					
					resetArticlesSearch();
				}else{
					globalVariable.getVisitsArticlesArray().clear();							
					setAndPopulateListTable();
				}
			}
		} catch(Exception exception) {
			globalVariable.logException("VisitsArticlesControl.textChanged() [1]", exception);
			
			visitsArticlesActivity.showPopUpMessage(
	    			visitsArticlesActivity.getResources().getString(R.string.error), 
	    			"VisitsArticlesControl.textChanged() [1]: \n" + 
	    			exception.getMessage());
		}
	}
	
	/**
	 * Adds rows to the table View(table rows scroll)
	 * Adds new rows to tableRow from array 
	 * @see VisitsArticlesActivity
	 * @param startRow
	 */
	public void addVisitArticlesListRows(int startRow){
		// Loads the next page for the saved search, or the unfiltered list. The query offset is
		// startRow - 1, except at 0. For example, startRow 21 queries from offset 20, and entries
		// from index 21 onward are then appended.
		if (globalVariable.getVisitsArticlesSearch() != null && globalVariable.getVisitsArticlesSearch().length() > 0)
			getArticlesTableList(globalVariable.getVisitsArticlesSearch(), true, startRow == 0 ? startRow : (startRow - 1));
		else
			getArticlesTableList("", false, startRow == 0 ? startRow : (startRow - 1));

		// Rows already shown stay in place; only array entries from startRow onward are drawn and
		// appended, each wired to the activity for clicks.
		for(int iCount = startRow; iCount < globalVariable.getVisitsArticlesArray().size(); iCount++){
			TableRow row = getTableRow(iCount);
			row.setOnClickListener(visitsArticlesActivity);
			visitsArticlesActivity.getVisitsArticlesBodyTableLayout().addView(row, new TableLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT));
		}
	}
}
