/*
 * Drives the polls screen: it loads one of three poll lists (type 0, 1 or 2, one per tab button)
 * from the SQL helper into the shared GlobalVariable, rebuilds the header and body tables from
 * that list, and styles and scrolls the tab buttons. onResume either lets resetLocalVariables
 * reload everything or redraws the list named by pollsModel, then starts the new-poll activity
 * when the database reports new polls. Row clicks arrive through tableRowClicked: a first click on
 * a row highlights it and stores its Poll, and a second click on the same row loads that poll's
 * document and opens it. The list type, the loaded arrays, the selected row and the selected poll
 * all live in GlobalVariable, so body row indices must stay aligned with the stored arrays. Every
 * method except the constructor catches its own exceptions, logs them under a tagged method name
 * and shows an error popup instead of rethrowing.
 */
package mpos.mkasa;

import android.content.Intent;
import android.database.SQLException;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class PollsControl {
	private PollsActivity pollsActivity;
	private GlobalVariable globalVariable;
	/**
	 * Pixel height given to each header cell; the initial 100 is replaced in populatePollsTable
	 * before any header is built, e.g. a getDip() of 400 gives 0.180 * 400 = 72.
	 */
	private int headerHeight = (int) 100;
	
	/**
	 * Keeps the activity for views, resources, intents and database access, and the GlobalVariable
	 * that carries poll state between screens.
	 */
	public PollsControl(PollsActivity pollsActivity, GlobalVariable globalVariable) {
		this.pollsActivity = pollsActivity;
		this.globalVariable = globalVariable;
	}
	
	protected void onResume() {
		// resetLocalVariables returns true only after it has already rebuilt the table, so the
		// redraw of the last shown list runs only when no reset happened and the table is never
		// built twice per resume; the new-poll check runs after the table is in place.
		try {
			//Reset the local variables if globalVariable.resetPolls is true
			if(!resetLocalVariables())
				populatePollsTable(globalVariable.getPollsModel());
			//
			//Check for New Polls
			if(checkNewPolls())
				openNewPoll();
			//
		} catch(Exception e) {
			globalVariable.logException("PollsControl.onResume() [1]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.onResume() [1]: " + "\n" + e.getMessage());
		}
	}
	
	//Populates Top Buttons and Polls Table
	private void populatePollsTable(int pollsType) {
		// Order matters here: button enabled states are set first, the selected row is cleared,
		// headerHeight is computed before getTableHeader uses it, and setButtonActivityBackground
		// runs last so it sees the enabled flags just set. Any type outside 0 to 2 falls back to
		// 0, the full list.
		if (pollsType!=0 && pollsType!=1 && pollsType!=2)
			pollsType = 0;
		//
		try {
			//Polls Main Caption
			if(globalVariable.getRacun().getCustomer().isValid())
				pollsActivity.getPollsMainTextView().setText(pollsActivity.getResources().getString(R.string.poll_main) + " - " + globalVariable.getRacun().getCustomer().getName());
			else
				pollsActivity.getPollsMainTextView().setText(pollsActivity.getResources().getString(R.string.poll_main));
			//
			//Polls box visibility
			pollsButtonVisibility();
			//
			//Scroll Poll buttons
			scrollPollButtons(pollsType);
			//
			//Reset the selected row
			globalVariable.setPollSelectedRow(-1);
			//
			//The height of the table header
			headerHeight = (int)(0.180 * pollsActivity.getDip());
			//
			//Clear TableLayouts
			pollsActivity.getPollsBodyTableLayout().removeAllViews();
			// Both layouts are emptied before refilling, so switching lists never leaves header
			// cells or rows of the previous type behind.
			pollsActivity.getPollsHeaderTableLayout().removeAllViews();
			//
			if(pollsType==0) {
				// The type is stored before the rows are built so that later row clicks,
				// getSelectedPoll and the next onResume read from the same array the table was
				// drawn from.
				globalVariable.setPollsModel(0);
				// Each redraw queries the database again; a null result leaves only the header
				// with an empty body.
				globalVariable.setPollsArray((pollsActivity.getGlobalApplication().getSqlClass()).getPollsList());
				//Add TableHeader
				TableRow tb = getTableHeader(0);
				pollsActivity.getPollsHeaderTableLayout().addView(tb);
				//Add Polls to the TableLayout
				if(globalVariable.getPollsArray()!=null) {
					for(int i=0; i<globalVariable.getPollsArray().length; i++) {
						// Body child i is built from array entry i; highlightPopulateTable relies
						// on this to turn a clicked child index back into a poll.
						TableRow tr = getTableRow(0, i);
						tr.setOnClickListener(pollsActivity);
						pollsActivity.getPollsBodyTableLayout().addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					}
				}
			} else if(pollsType==1) {
				// Types 1 and 2 follow the same steps as type 0, but against their own arrays and
				// with a two-column header matching the two-column rows.
				globalVariable.setPollsModel(1);
				globalVariable.setUnconfirmedPollsArray((pollsActivity.getGlobalApplication().getSqlClass()).getUnconfirmedPollsList());
				//
				TableRow tb = getTableHeader(1);
				pollsActivity.getPollsHeaderTableLayout().addView(tb);
				//
				if(globalVariable.getUnconfirmedPollsArray()!=null) {
					for(int i=0; i<globalVariable.getUnconfirmedPollsArray().length; i++) {
						TableRow tr = getTableRow(1, i);
						tr.setOnClickListener(pollsActivity);
						pollsActivity.getPollsBodyTableLayout().addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					}
				}
			} else if (pollsType==2) {
				globalVariable.setPollsModel(2);
				globalVariable.setConfirmedPollsArray((pollsActivity.getGlobalApplication().getSqlClass()).getConfirmedPollsList());
				TableRow tb = getTableHeader(2);
				pollsActivity.getPollsHeaderTableLayout().addView(tb);
				if(globalVariable.getConfirmedPollsArray()!=null) {
					for(int i=0; i<globalVariable.getConfirmedPollsArray().length; i++) {
						TableRow tr = getTableRow(2, i);
						tr.setOnClickListener(pollsActivity);
						pollsActivity.getPollsBodyTableLayout().addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					}
				}
			} else
				globalVariable.setPollsModel(-1);
			//
			//Set Background color for the selected Polls Button
			setButtonActivityBackground(pollsType);
			//
		} catch(Exception e) {
			globalVariable.logException("PollsControl.populatePollsTable() [1]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.populatePollsTable() [1]: " + "\n" + e.getMessage());
		}
	}
	
	/**
	 * Builds the header row from inflated layouts: one polls_header cell for type 0, or a
	 * polls_header and a polls_header_values cell for types 1 and 2, each headerHeight pixels
	 * tall. Any other type yields null.
	 */
	private TableRow getTableHeader(int pollsType) {
		TableRow tb = null;
		
		try {
			if(pollsType==0) {
				//Add Table Header
				tb = (TableRow) pollsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
				//
				TextView[] tv = new TextView[1];  
				tv[0] = (TextView) pollsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
				tv[0].setHeight(headerHeight);
				tv[0].setText(R.string.polls_header);
				//
				tb.addView(tv[0]);
				return tb;
				//
			} else if (pollsType==1 || pollsType==2) {
				tb = (TableRow) pollsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
				TextView[] tv = new TextView[2];
				tv[0] = (TextView) pollsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
				tv[0].setHeight(headerHeight);
				tv[0].setText(R.string.polls_header);
				tv[1] = (TextView) pollsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
				tv[1].setHeight(headerHeight);
				tv[1].setText(R.string.polls_header_values);
				//
				for(int i=0; i<tv.length; i++)
					tb.addView(tv[i]);
				return tb;
			} else
				return null;
		} catch(Exception e) {
			globalVariable.logException("PollsControl.getTableHeader() [1]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.getTableHeader() [1]: " + "\n" + e.getMessage());
		}			
		
		// Reached only after a caught exception, when tb is either null or a header row without
		// all its cells.
		return tb;
	}
	
	/**
	 * Builds one body row for array entry row of the given type. Each column is a vertical
	 * LinearLayout whose child 0 is a big TextView and child 1 a small one; highlightPopulateTable
	 * depends on that child order to swap borders.
	 */
	private TableRow getTableRow(int pollsType, int row) {
		TableRow tb = null;
		
		try {
			if(pollsType==0) {
				tb = (TableRow) pollsActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);
				//
				LinearLayout[] ll = new LinearLayout[1]; 
				ll[0] = new LinearLayout(pollsActivity);
				//
				TextView[] tv = new TextView[2];
				tv[0] = (TextView) pollsActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
				tv[1] = (TextView) pollsActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
		
				tv[0].setText(globalVariable.getPollsArray()[row].getName());
				// The small line joins the pollFrom text, start date, pollTill text and end date,
				// and appends pollCustomerText only when the poll is marked as a customer poll.
				tv[1].setText(pollsActivity.getResources().getString(R.string.pollFrom) + globalVariable.getPollsArray()[row].getDateFrom() + pollsActivity.getResources().getString(R.string.pollTill) + globalVariable.getPollsArray()[row].getDateTill() + (globalVariable.getPollsArray()[row].isCustomer()?pollsActivity.getResources().getString(R.string.pollCustomerText):""));
				ll[0].setOrientation(LinearLayout.VERTICAL);  
				ll[0].addView(tv[0]);
				ll[0].addView(tv[1]);
				tb.addView(ll[0]);
				return tb;
			} else if(pollsType==1) {
				tb = (TableRow) pollsActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);
				LinearLayout[] ll = new LinearLayout[1]; 
				ll[0] = new LinearLayout(pollsActivity);
				
				TextView[] tv = new TextView[2];
				tv[0] = (TextView) pollsActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
				tv[1] = (TextView) pollsActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
				//
				tv[0].setText(globalVariable.getUnconfirmedPollsArray()[row].getName());
				// Unconfirmed rows show the poll date instead of the validity range used for type
				// 0.
				tv[1].setText(pollsActivity.getResources().getString(R.string.pollDate) + globalVariable.getUnconfirmedPollsArray()[row].getPollDate());
				ll[0].setOrientation(LinearLayout.VERTICAL);  
				ll[0].addView(tv[0]);
				ll[0].addView(tv[1]);
				tb.addView(ll[0]);
				//
				ll = new LinearLayout[1]; 
				ll[0] = new LinearLayout(pollsActivity);
				tv = new TextView[2];
				tv[0] = (TextView) pollsActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
				tv[1] = (TextView) pollsActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
				
				//First two values go to the big text, the rest to the small text
				String temp = globalVariable.getUnconfirmedPollsArray()[row].getPollItemsValue();
				// Splits the "|"-separated value string: the first two values, each followed by
				// ";", go to s1, and once a third separator is found the whole remaining text goes
				// to s2 with every "|" replaced by ";". Example: "a|b|c|d|" gives s1 "a;b;" and s2
				// "c;d;". A null or empty string leaves both texts empty.
				int count = 0;
				String s1 = "", s2 = "";
				if(temp!=null && temp.length()>(0)) {
					while (temp.contains("|")) {
						count++;
						if(count<=2) {
							s1 += temp.substring(0, temp.indexOf("|")) + ";";
							temp = temp.substring(temp.indexOf("|") + 1, temp.length());
						} else {
							// Setting temp to empty ends the loop, so s2 is assigned at most once.
							s2 = temp.replace("|", ";");
							temp = "";
						}
					}
				}
				//
				tv[0].setText(s1);
				tv[1].setText(s2);
				ll[0].setOrientation(LinearLayout.VERTICAL);  
				ll[0].addView(tv[0]);
				ll[0].addView(tv[1]);
				tb.addView(ll[0]);
				
				return tb;
			} else if (pollsType==2) {
				tb = (TableRow) pollsActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);
				LinearLayout[] ll = new LinearLayout[1]; 
				ll[0] = new LinearLayout(pollsActivity);
				
				TextView[] tv = new TextView[2];
				tv[0] = (TextView) pollsActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
				tv[1] = (TextView) pollsActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
				//
				tv[0].setText(globalVariable.getConfirmedPollsArray()[row].getName());
				tv[1].setText(pollsActivity.getResources().getString(R.string.pollDate) + globalVariable.getConfirmedPollsArray()[row].getPollDate());
				ll[0].setOrientation(LinearLayout.VERTICAL);  
				ll[0].addView(tv[0]);
				ll[0].addView(tv[1]);
				tb.addView(ll[0]);
				//
				ll = new LinearLayout[1]; 
				ll[0] = new LinearLayout(pollsActivity);
				tv = new TextView[2];
				tv[0] = (TextView) pollsActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
				tv[1] = (TextView) pollsActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
				
				//First two values go to the big text, the rest to the small text
				String temp = globalVariable.getConfirmedPollsArray()[row].getPollItemsValue();
				// Same split as for unconfirmed polls, applied to the confirmed poll's values.
				int count = 0;
				String s1 = "", s2 = "";
				if(temp!=null && temp.length()>(0)) {
					while (temp.contains("|")) {
						count++;
						if(count<=2) {
							s1 += temp.substring(0, temp.indexOf("|")) + ";";
							temp = temp.substring(temp.indexOf("|") + 1, temp.length());
						} else {
							s2 = temp.replace("|", ";");
							temp = "";
						}
					}
				}
				//
				tv[0].setText(s1);
				tv[1].setText(s2);
				ll[0].setOrientation(LinearLayout.VERTICAL);  
				ll[0].addView(tv[0]);
				ll[0].addView(tv[1]);
				tb.addView(ll[0]);
				
				return tb;
			}
			// Only a type outside 0 to 2 gets here, which populatePollsTable's guard prevents.
			return null;
		} catch(Exception e) {
			globalVariable.logException("PollsControl.getTableRow() [1]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.getTableRow() [1]: " + "\n" + e.getMessage());
		}
		
		// Reached only after a caught exception; tb may be null or a partly filled row.
		return tb;
	}
	
	//Polls Table Row is clicked
	public void tableRowClicked(View currentTableRowRow) {
		// Entry point for body row clicks; all selection and opening logic is in
		// highlightPopulateTable.
		try {
			highlightPopulateTable(currentTableRowRow);
		} catch(Exception e) {
			globalVariable.logException("PollsControl.tableRowClicked() [1]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.tableRowClicked() [1]: " + "\n" + e.getMessage());
		}
	}
	
	/**
	 * Walks every body row, highlighting the clicked one and giving all others the normal borders.
	 * The clicked row is matched by view identity, and its index is compared with pollSelectedRow:
	 * a different index selects it, the same index opens the poll.
	 */
	private void highlightPopulateTable(View currentTableRowRow) {
		try {
			for(int row=0; row<pollsActivity.getPollsBodyTableLayout().getChildCount(); row++) {
				TableRow tempTableRow = (TableRow) pollsActivity.getPollsBodyTableLayout().getChildAt(row);
				//
				if (currentTableRowRow==pollsActivity.getPollsBodyTableLayout().getChildAt(row)) {
					// Only LinearLayout cells are restyled; each is expected to hold the big
					// TextView at 0 and the small one at 1, as getTableRow builds them.
					for(int tblRowCellId=0; tblRowCellId<tempTableRow.getChildCount(); tblRowCellId++) {
						//
						if(tempTableRow.getChildAt(tblRowCellId) instanceof LinearLayout) { 
							LinearLayout tempLinearLayout = (LinearLayout) tempTableRow.getChildAt(tblRowCellId);
							tempLinearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_highlight_border);
							tempLinearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_highlight_border);
						}
					}
					//
					//Open a selected Poll
					if (globalVariable.getPollSelectedRow()==row) {
						// For firma values other than 26 and 24 a poll always opens. For 26 and 24
						// it opens from the full list (model 0), or from list 1 or 2 only when no
						// valid visit customer is set; otherwise message94 is shown and nothing
						// opens.
						if(((globalVariable.getFirma()!=26) && (globalVariable.getFirma()!=24))
								|| (((globalVariable.getFirma()==26) || (globalVariable.getFirma()==24))
								&& ((!globalVariable.getVisitCustomer().isValid() && ((globalVariable.getPollsModel()==1) || (globalVariable.getPollsModel()==2)))
								|| (globalVariable.getPollsModel()==0)))) {
						
							//Set resetNewPoll to true
							globalVariable.setResetNewPoll(true);
							//
							//Reset the customer if status is 1 or 2
							if(globalVariable.getPoll().getStatus()==2 || globalVariable.getPoll().getStatus()==1) {
								// Status 1 or 2 clears the bill's customer before the document is
								// loaded.
								globalVariable.getRacun().getCustomer().resetCustomer();
							}
							// Status 0 or 1 loads the document with quick set to true; any other
							// status passes false.
							boolean quick = false;
							if(globalVariable.getPoll().getStatus()==0 || globalVariable.getPoll().getStatus()==1)
								quick = true;
							//
							(pollsActivity.getGlobalApplication().getSqlClass()).loadDocument(globalVariable.getPoll().getId(), 1, quick);
							// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the
							// new-poll activity to the front instead of stacking another one.
							pollsActivity.getNewPollIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							pollsActivity.startActivity(pollsActivity.getNewPollIntent());
							// Returning ends the loop, so rows after this one keep whatever
							// borders they had.
							return;
						}
						else
							pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.message), pollsActivity.getResources().getString(R.string.message94)); 
					} else {
						// First click on a row: its index and Poll are stored, so a second click
						// on the same row passes the check above. populatePollsTable resets the
						// index to -1, so after any redraw the first click only selects.
						globalVariable.setPollSelectedRow(row);
						globalVariable.setPoll(getSelectedPoll(globalVariable.getPollsModel(), row));
					}
				} else {
					//
					for(int tblRowCellId=0; tblRowCellId<tempTableRow.getChildCount(); tblRowCellId++) {
						//
						if(tempTableRow.getChildAt(tblRowCellId) instanceof LinearLayout) { 
							// Non-clicked rows get the plain borders back, which clears a
							// highlight left by an earlier selection.
							LinearLayout tempLinearLayout = (LinearLayout) tempTableRow.getChildAt(tblRowCellId);
							tempLinearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
							tempLinearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
						}
					}
				}
			}
		} catch(Exception e) {
			globalVariable.logException("PollsControl.highlightPopulateTable() [1]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.highlightPopulateTable() [1]: " + "\n" + e.getMessage());
		}
	}
	
	//Returns selected poll
	private Poll getSelectedPoll(int pollsModel, int selectedRow) {
		// Returns a Poll built from entry selectedRow of the array for pollsModel. An unknown
		// model, or an exception such as an out-of-range row, yields the default-constructed Poll.
		Poll poll = new Poll();
		try {
			if(pollsModel==0)
				poll = new Poll(globalVariable.getPollsArray()[selectedRow]);
			else if(pollsModel==1)
				poll = new Poll(globalVariable.getUnconfirmedPollsArray()[selectedRow]);
			else if(pollsModel==2)
				poll = new Poll(globalVariable.getConfirmedPollsArray()[selectedRow]);
		} catch(Exception e) {
			globalVariable.logException("PollsControl.getSelectedPoll() [1]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.getSelectedPoll() [1]: " + "\n" + e.getMessage());
		}
		
		return poll;
	}
	
	//Reset the local variables -> reloads polls from database
	public boolean resetLocalVariables() {
		// When the resetPolls flag is set, drops all three cached arrays and the selected poll,
		// resets the caption and rebuilds the table for the current model. Returns true only in
		// that case, which tells onResume not to draw again.
		boolean result = false;
		try {
			if(globalVariable.isResetPolls()) {
				globalVariable.setPollsArray(null);
				globalVariable.setUnconfirmedPollsArray(null);
				globalVariable.setConfirmedPollsArray(null);
				// The selected poll is cleared because the row indices it came from are no longer
				// valid once the arrays are dropped.
				globalVariable.getPoll().resetPoll();
				pollsActivity.getPollsMainTextView().setText(pollsActivity.getResources().getString(R.string.poll_main)); 
				populatePollsTable(globalVariable.getPollsModel());
				// The flag is cleared only after the rebuild call; populatePollsTable handles its
				// own errors, so the flag is cleared even if that rebuild failed inside it.
				globalVariable.setResetPolls(false);
				result = true;
			}
		} catch(Exception e) {
			globalVariable.logException("PollsControl.resetLocalVariables() [1]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.resetLocalVariables() [1]: " + "\n" + e.getMessage());
		}
		
		return result;
	}
	
	//When popup ok button is clicked
	protected void popupOkButtonClicked() {
		// Closes the activity's current dialog, e.g. the error or message popup shown by the other
		// methods.
		try {
			pollsActivity.getDialog().cancel();
		} catch(Exception e) {
			globalVariable.logException("PollsControl.popupOkButtonClicked() [1]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.popupOkButtonClicked() [1]: " + "\n" + e.getMessage());
		}
	}
	
	// Show Polls table (all, unconfirmed, confirmed) when button is clicked
	public void pollsButtonClicked(int pollsType) {
		// Redraws the table for the tapped tab; populatePollsTable maps unknown types to 0.
		try {
			populatePollsTable(pollsType);
		} catch (Exception e) {
			globalVariable.logException("PollsControl.pollsButtonClicked() [1]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.pollsButtonClicked() [1]: " + "\n" + e.getMessage());
	 	}
	}
		
	// Enable or disable the polls buttons 
	protected void pollsButtonVisibility() {
		// Resets every tab button to enabled with the inactive style, then, for firma 26 or 24
		// with a valid visit customer, disables buttons 1 and 2. That disabling runs inside each
		// iteration, right after the reset, so buttons 1 and 2 end up disabled even though their
		// own iterations enable them first.
		try {
			for (int i = 0; i < pollsActivity.getPollsButtons().length; i++) {
				// Enable all the buttons
				pollsActivity.getPollsButtons()[i].setEnabled(true);
				pollsActivity.getPollsButtons()[i].setBackgroundResource(R.drawable.poll_btn_inac);
				pollsActivity.getPollsButtons()[i].setTextColor(android.graphics.Color.rgb(67, 67, 67));
				pollsActivity.getPollsButtons()[i].setTypeface(null, Typeface.NORMAL);
	
				// Disable buttons for a valid visit customer
				if(((globalVariable.getFirma()==26) || (globalVariable.getFirma()==24)) && (globalVariable.getVisitCustomer().isValid())) {
					pollsActivity.getPollsButtons()[1].setEnabled(false);
					pollsActivity.getPollsButtons()[1].setBackgroundResource(R.drawable.poll_btn_dis);
					pollsActivity.getPollsButtons()[1].setTextColor(android.graphics.Color.rgb(168, 168, 168));
					pollsActivity.getPollsButtons()[1].setTypeface(null, Typeface.NORMAL);
	
					pollsActivity.getPollsButtons()[2].setEnabled(false);
					pollsActivity.getPollsButtons()[2].setBackgroundResource(R.drawable.poll_btn_dis);
					pollsActivity.getPollsButtons()[2].setTextColor(android.graphics.Color.rgb(168, 168, 168));
					pollsActivity.getPollsButtons()[2].setTypeface(null, Typeface.NORMAL);
				}
			}
		} catch (Exception e) {
			globalVariable.logException("PollsControl.pollsButtonVisibility() [1]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.pollsButtonVisibility() [1]: " + "\n" + e.getMessage());
		}
	}
	
	/**
	 * Applies the active style to the chosen tab and re-styles every other button from its enabled
	 * flag. Nothing changes when activityId is -1 or the chosen button is disabled, so the styles
	 * set by pollsButtonVisibility remain.
	 */
	private void setButtonActivityBackground(int activityId) {
		try {
			if (activityId != -1 && pollsActivity.getPollsButtons()[activityId].isEnabled()) {
				pollsActivity.getPollsButtons()[activityId].setBackgroundResource(R.drawable.poll_btn_act);
				pollsActivity.getPollsButtons()[activityId].setTextColor(android.graphics.Color.rgb(123, 19, 68));
				pollsActivity.getPollsButtons()[activityId].setTypeface(null, Typeface.BOLD);
	
				for (int i = 0; i < pollsActivity.getPollsButtons().length; i++) {
					if (i != activityId && pollsActivity.getPollsButtons()[i].isEnabled()) {
						pollsActivity.getPollsButtons()[i].setBackgroundResource(R.drawable.poll_btn_inac);
						pollsActivity.getPollsButtons()[i].setTextColor(android.graphics.Color.rgb(67, 67, 67));
						pollsActivity.getPollsButtons()[i].setTypeface(null, Typeface.NORMAL);
					} else if (i != activityId && !pollsActivity.getPollsButtons()[i].isEnabled()) {
						pollsActivity.getPollsButtons()[i].setBackgroundResource(R.drawable.poll_btn_dis);
						pollsActivity.getPollsButtons()[i].setTextColor(android.graphics.Color.rgb(168, 168, 168));
						pollsActivity.getPollsButtons()[i].setTypeface(null, Typeface.NORMAL);
					}
				}
			}
		} catch (Exception e) {
			globalVariable.logException("PollsControl.setButtonActivityBackground() [1]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.setButtonActivityBackground() [1]: " + "\n" + e.getMessage());
		}
	}
	
	//Check for New Polls
	protected boolean checkNewPolls() {
		// Returns the database's new-polls answer. Any failure is logged and shown, tagged [1] for
		// SQLException and [2] for anything else, and then reported as false, so onResume opens
		// nothing.
		try {
			//Check for New Polls
			return (pollsActivity.getGlobalApplication().getSqlClass()).checkNewPolls();
		} catch(SQLException e) {
			globalVariable.logException("PollsControl.checkNewPolls() [1]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.checkNewPolls() [1]: " + "\n" + e.getMessage());
		} catch(Exception e) {
			globalVariable.logException("PollsControl.checkNewPolls() [2]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.checkNewPolls() [2]: " + "\n" + e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * Sets resetNewPoll before starting the new-poll activity, the same way a second row click
	 * does before it opens a poll.
	 */
	protected void openNewPoll() {
		try {
			globalVariable.setResetNewPoll(true);
			pollsActivity.getNewPollIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			pollsActivity.startActivity(pollsActivity.getNewPollIntent());
		} catch(Exception e) {
			globalVariable.logException("PollsControl.openNewPoll() [1]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.openNewPoll() [1]: " + "\n" + e.getMessage());
		}
	}
	
	// Scroll Polls buttons
	protected void scrollPollButtons(int activityPosition) {
		// Scrolls the button strip so the chosen button's centre sits at the screen centre.
		// Example: a screen 720 px wide and a button at left 600, width 200 gives 600 + 100 - 360
		// = 340; a button at left 100 gives -160, which is clamped to 0.
		try {
			// Get the screen's metrics
			int screenWidth = pollsActivity.getResources().getDisplayMetrics().widthPixels;
	
			// Calculate the scroll to position
			int scrollToX = pollsActivity.getPollsButtons()[activityPosition].getLeft() + (pollsActivity.getPollsButtons()[activityPosition].getWidth() / 2) - (screenWidth / 2);
	
			// If the scroll to position is negative, set it to 0
			if (scrollToX < 0)
				scrollToX = 0;
	
			// Scroll the buttons to center the selected button
			pollsActivity.getPollsScrollButtons().scrollTo(scrollToX, 0);
		} catch (Exception e) {
			globalVariable.logException("PollsControl.scrollPollButtons() [1]", e);
			pollsActivity.showPopUpMessage(pollsActivity.getResources().getString(R.string.error),"PollsControl.scrollPollButtons() [1]: " + "\n" + e.getMessage());
		}
	}
}
