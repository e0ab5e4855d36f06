/*
 * Drives a screen that shows one article of the current visit: it finds the article by the id
 * stored in GlobalVariable, fills the edit fields and the position spinner, and lists the
 * article's concurrent records in a table. The visit's editable flag decides whether the fields
 * are open for input or shown read-only with the position name as text. Saving checks and parses
 * the input, writes it back onto the article object held in the visit's list, and returns to the
 * Visits activity; cancel, delete and back also clear the stored id and return there.
 * initializeVisitsArticleItem must fill the position cache before onResume and saveArticleItem use
 * it, and each onResume starts from resetLocalVariables so that loadVisitArticle searches afresh.
 * A two-click selection on the concurrent table stores the chosen record in GlobalVariable and
 * opens its own activity.
 */
package mpos.mkasa;

import android.content.Intent;
import android.database.SQLException;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class VisitsArticleItemControl {
	
	/**
	 * Reference to VisitsArticleItemActivity object.
	 */
	private VisitsArticleItemActivity visitsArticleItemActivity;
	/**
	 * Reference to GlobalVariable object.
	 */
	private GlobalVariable globalVariable;
	/**
	 * Reference to ArtikalVisits. Holds 
	 * ArtikalVisits object currently loaded from globalVariable.
	 */
	private ArtikalVisits visitsArticle = null;
	/**
	 * Cache for all positions.
	 */
	private String[][] visitsPositionArray = null;
	/**
	 * Stores concurent article table selected row.
	 */
	private int visitsConcurentArticleSelectedRow = -1;
	/**
	 * Height of table header row.
	 */
	private int headerHeight = 100;

	/**
	 * Initializes controller with references to 
	 * VisitsArticleItemActivity and GlobalVariable.
	 * @param vaiaa VisitsArticleItemActivity
	 * @param gv GlobalVariable
	 */
	public VisitsArticleItemControl(VisitsArticleItemActivity vaiaa,
			GlobalVariable gv) {
		// Both references are kept for the controller's lifetime; every method reaches views
		// through the activity's getters and shared visit state through globalVariable.
		this.visitsArticleItemActivity = vaiaa;
		this.globalVariable = gv;
	}
	
	/**
	 * Loads the list of positions (if not cached yet) 
	 * and fills the position spinner with their names.
	 * If there is an error shows error message.
	 */
	public void initializeVisitsArticleItem() {
		// The position list is read from the database only once per controller and then reused by
		// onResume and saveArticleItem; each row holds the position id at index 0 and its display
		// name at index 1.
		try {
			if(visitsPositionArray == null) {visitsPositionArray = visitsArticleItemActivity.getGlobalApplication().getSqlClass().getPositionList();}
			String[] spinnerArray = new String[visitsPositionArray.length];
			// Only the names go to the spinner and in the same order as the cache, so spinner
			// index i always maps back to row i, which saveArticleItem relies on to turn a
			// selection into a position id.
			for(int i = 0; i<spinnerArray.length; i++) {spinnerArray[i] = visitsPositionArray[i][1];}
			List<String> spinnerList = new ArrayList<String>();
			for(int i = 0; i<spinnerArray.length; i++) {spinnerList.add(spinnerArray[i]);}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.visitsArticleItemActivity, R.drawable.payment_spinner, spinnerList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.visitsArticleItemActivity.getVisitsArticleItemPositionSpinner().setAdapter(adapter);
		} catch(SQLException se) {
			// A database failure leaves the cache null, so the spinner stays empty and
			// saveArticleItem will refuse to save because no position can be resolved.
			this.globalVariable.logException("VisitsArticleItemControl.initializeVisitsArticleItem() [1]", se);
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), se.getMessage());
		} catch(Exception e) {
			this.globalVariable.logException("VisitsArticleItemControl.initializeVisitsArticleItem() [2]", e);
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), e.getMessage());
		}
	}
	
	/**
	 * Loads article whose id is currently stored in globalVariable.
	 * Fills all visible elements with values of article.
	 * If there are records for concurent articles loads them too and fill 
	 * table with those records.
	 * If no article is available starts Visits activity.
	 * If there is an error shows error message.
	 */
	public void onResume() {
		try {
			// This must run first: it sets visitsArticle to null, and loadVisitArticle only falls
			// back to the database while visitsArticle is still null, so skipping it would keep
			// the previous article.
			resetLocalVariables();
			// An id of -1 is the cleared state set by cancel, delete, save and back; with no id
			// there is nothing to show, so the user is sent back to the Visits activity.
			if(this.globalVariable.getVisitsArticleItemId() > -1) {
				if(this.loadVisitArticle(this.globalVariable.getVisitsArticleItemId())) {
					// Numbers are shown through String.valueOf, so a facing of 12.5 appears as
					// "12.5"; the name field joins code and name as "code - name".
					this.visitsArticleItemActivity.getVisitsArticleItemFacingEditText().setText(String.valueOf(this.visitsArticle.getFacing()));
					this.visitsArticleItemActivity.getVisitsArticleItemHeightEditText().setText(String.valueOf(this.visitsArticle.getVisina()));
					this.visitsArticleItemActivity.getVisitsArticleItemDepthEditText().setText(String.valueOf(this.visitsArticle.getDubina()));
					this.visitsArticleItemActivity.getVisitsArticleItemPriceEditText().setText(String.valueOf(this.visitsArticle.getCijena()));
					this.visitsArticleItemActivity.getVisitsArticleItemNameEditText().setText(this.visitsArticle.getSifra() + " - " + this.visitsArticle.getNaziv());
					if(this.visitsPositionArray != null) {
						// The stored spinner index is restored only when the cache loaded; a
						// negative index leaves the spinner at 0, where resetLocalVariables put
						// it.
						if(this.visitsArticle.getPozicijaSpinnera() >= 0) {this.visitsArticleItemActivity.getVisitsArticleItemPositionSpinner().setSelection(this.visitsArticle.getPozicijaSpinnera());}
					}
					this.populateListTable();
					// In an editable visit all four numeric fields accept input and the spinner is
					// shown; the else branch mirrors this, locking the fields and swapping the
					// spinner for a read-only label and the confirmed-button layout.
					if(this.globalVariable.getVisit().isEditable()== true) {
						this.visitsArticleItemActivity.getVisitsArticleItemFacingEditText().setEnabled(true);
						this.visitsArticleItemActivity.getVisitsArticleItemFacingEditText().setFocusable(true);
						this.visitsArticleItemActivity.getVisitsArticleItemFacingEditText().setFocusableInTouchMode(true);
						this.visitsArticleItemActivity.getVisitsArticleItemHeightEditText().setEnabled(true);
						this.visitsArticleItemActivity.getVisitsArticleItemHeightEditText().setFocusable(true);
						this.visitsArticleItemActivity.getVisitsArticleItemHeightEditText().setFocusableInTouchMode(true);
						this.visitsArticleItemActivity.getVisitsArticleItemDepthEditText().setEnabled(true);
						this.visitsArticleItemActivity.getVisitsArticleItemDepthEditText().setFocusable(true);
						this.visitsArticleItemActivity.getVisitsArticleItemDepthEditText().setFocusableInTouchMode(true);
						this.visitsArticleItemActivity.getVisitsArticleItemPriceEditText().setEnabled(true);
						this.visitsArticleItemActivity.getVisitsArticleItemPriceEditText().setFocusable(true);
						this.visitsArticleItemActivity.getVisitsArticleItemPriceEditText().setFocusableInTouchMode(true);
						this.visitsArticleItemActivity.getVisitsArticleItemPositionSpinner().setVisibility(View.VISIBLE);
						this.visitsArticleItemActivity.getVisitsArticleItemPositionReadOnlyTextView().setVisibility(View.GONE);
						this.visitsArticleItemActivity.getConfirmedVisitsArticleItemButtonLayout().setVisibility(View.GONE);
						this.visitsArticleItemActivity.getVisitsArticleItemLayout().setVisibility(View.VISIBLE);
					} else {
						this.visitsArticleItemActivity.getVisitsArticleItemFacingEditText().setEnabled(false);
						this.visitsArticleItemActivity.getVisitsArticleItemFacingEditText().setFocusable(false);
						this.visitsArticleItemActivity.getVisitsArticleItemFacingEditText().setFocusableInTouchMode(false);
						this.visitsArticleItemActivity.getVisitsArticleItemHeightEditText().setEnabled(false);
						this.visitsArticleItemActivity.getVisitsArticleItemHeightEditText().setFocusable(false);
						this.visitsArticleItemActivity.getVisitsArticleItemHeightEditText().setFocusableInTouchMode(false);
						this.visitsArticleItemActivity.getVisitsArticleItemDepthEditText().setEnabled(false);
						this.visitsArticleItemActivity.getVisitsArticleItemDepthEditText().setFocusable(false);
						this.visitsArticleItemActivity.getVisitsArticleItemDepthEditText().setFocusableInTouchMode(false);
						this.visitsArticleItemActivity.getVisitsArticleItemPriceEditText().setEnabled(false);
						this.visitsArticleItemActivity.getVisitsArticleItemPriceEditText().setFocusable(false);
						this.visitsArticleItemActivity.getVisitsArticleItemPriceEditText().setFocusableInTouchMode(false);
						this.visitsArticleItemActivity.getVisitsArticleItemPositionSpinner().setVisibility(View.GONE);
						
						// The read-only label needs a name, so the article's position id is
						// matched against column 0 of the cache, falling back to index 0 and its
						// name. Example: cache [["3","A"],["7","B"]] with position id 7 gives
						// index 1 and "B"; id 9 matches nothing and keeps index 0 and "A".
						this.visitsArticle.setPozicijaSpinnera(0);
						if(this.visitsPositionArray != null && this.visitsPositionArray.length > 0) {this.visitsArticle.setPozicijaNaziv(this.visitsPositionArray[0][1]);}
						if(this.visitsPositionArray != null) {
							for(int i = 0; i<this.visitsPositionArray.length; i++) {
								if(this.visitsPositionArray[i][0] != null && this.visitsPositionArray[i][0].equals(String.valueOf(this.visitsArticle.getPozicijaId()))) {
									this.visitsArticle.setPozicijaSpinnera(i);
									this.visitsArticle.setPozicijaNaziv(this.visitsPositionArray[i][1]);
									break;
								}
							}
						}
						
						this.visitsArticleItemActivity.getVisitsArticleItemPositionReadOnlyTextView().setText(this.visitsArticle.getPozicijaNaziv());
						this.visitsArticleItemActivity.getVisitsArticleItemPositionReadOnlyTextView().setVisibility(View.VISIBLE);
						this.visitsArticleItemActivity.getConfirmedVisitsArticleItemButtonLayout().setVisibility(View.VISIBLE);
						this.visitsArticleItemActivity.getVisitsArticleItemLayout().setVisibility(View.GONE);
					}
				} else {
					// After the reset in onResume, loadVisitArticle returns false only when it
					// caught an exception; FLAG_ACTIVITY_CLEAR_TOP makes Android finish the
					// activities above an existing Visits instance instead of stacking a new one.
					this.visitsArticleItemActivity.getVisitsIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.visitsArticleItemActivity.startActivity(this.visitsArticleItemActivity.getVisitsIntent());
				}
			} else {
				this.visitsArticleItemActivity.getVisitsIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.visitsArticleItemActivity.startActivity(this.visitsArticleItemActivity.getVisitsIntent());
			}
		} catch(Exception e) {
			this.globalVariable.logException("VisitsArticleItemControl.onResume() [1]", e);
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), "VisitsArticleItemControl.onResume() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Searches articles of current visit for article with same id as provided.
	 * If there is no article found looks for it in database.
	 * @param aId ArtikalVisits id.
	 * @return Returns true if article is found, otherwise false.
	 */
	private boolean loadVisitArticle(long aId) {
		// The first article whose getArtikalId equals the id wins, and the object taken from the
		// visit's list is kept itself, so setters called later in saveArticleItem change that
		// visit entry directly.
		boolean bRet = false;
		
		try {
			for(int i = 0; i<this.globalVariable.getVisit().getArticles().size(); i++) {
				ArtikalVisits a = this.globalVariable.getVisit().getArticles().get(i);
				
				if(a.getArtikalId() == aId) {
					this.visitsArticle = a;
					bRet = true;
					break;
				}
			}
			
			// With no match, the article is loaded from the database and appended to the visit's
			// list, so it is part of the visit even before saving; cancelArticleItem takes it out
			// again while it is unevaluated.
			if(this.visitsArticle == null) {
				this.visitsArticle = this.visitsArticleItemActivity.getGlobalApplication().getSqlClass().getVisitArticle(aId, false);
				this.globalVariable.getVisit().getArticles().add(visitsArticle);
				bRet = true;
			}
		} catch(Exception e) {
			this.globalVariable.logException("VisitsArticleItemControl.loadVisitArticle() [1]", e);
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), "VisitsArticleItemControl.loadVisitArticle() [1]: \n" + e.getMessage());
		}
		
		return bRet;
	}
	
	/**
	 * Fills table with records for concurent articles. 
	 * Creates and sets as visible TableRows.
	 * If there is an error shows error message.
	 */
	protected void populateListTable() {
		try {
			//clear selected row
			this.visitsConcurentArticleSelectedRow = -1;
			
			//create header height
			this.headerHeight = (int)(this.visitsArticleItemActivity.getDip() * 0.18);
			
			// This method runs on every resume, so both tables are emptied before rebuilding;
			// otherwise rows and headers would pile up.
			this.visitsArticleItemActivity.getVisitsArticleItemBodyTableLayout().removeAllViews();
			this.visitsArticleItemActivity.getVisitsArticleItemHeaderTableLayout().removeAllViews();
			if(this.visitsArticle.getConcurentArtikalVisits() != null) {
				if(this.visitsArticle.getConcurentArtikalVisits().size() > 0) {
					// The header is added only when there is at least one concurrent record; a
					// null or empty list leaves both tables empty.
					this.visitsArticleItemActivity.getVisitsArticleItemHeaderTableLayout().addView(this.getTableHeader(), new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
					for(int i = 0; i<this.visitsArticle.getConcurentArtikalVisits().size(); i++) {
						// Rows go in in list order and the body table holds nothing else, so a
						// row's child index equals its list index, which highlightPopulateTable
						// uses to find the record.
						TableRow tr = this.getTableRow(i);
						// Row clicks are delivered to the activity, which acts as the click
						// listener.
						tr.setOnClickListener(this.visitsArticleItemActivity);
						this.visitsArticleItemActivity.getVisitsArticleItemBodyTableLayout().addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
					}
				}
			}
		} catch(Exception e) {
			this.globalVariable.logException("VisitsArticleItemControl.populateListTable() [1]", e);
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), "VisitsArticleItemControl.populateListTable() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Creates TableRow for table header.
	 * If there is an error shows error message.
	 * @return Returns TableRow for table header.
	 */
	private TableRow getTableHeader() {
		TableRow tr = null;
		
		try {
			// The header is one text cell whose height comes from headerHeight, so
			// populateListTable must compute that before calling here.
			tr = (TableRow)this.visitsArticleItemActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
			TextView tvArticle = (TextView)this.visitsArticleItemActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
			
			tvArticle.setHeight(this.headerHeight);
			tvArticle.setText(R.string.visitsConcurentArticle);
			
			tr.addView(tvArticle);
		} catch(Exception e) {
			this.globalVariable.logException("VisitsArticleItemControl.getTableHeader() [1]", e);
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), "VisitsArticleItemControl.getTableHeader() [1]: \n" + e.getMessage());			
		}
		
		return tr;
	}
	
	/**
	 * Creates TableRow populated with record from id row from loaded concurent list.
	 * If there is an error shows error message.
	 * @param id Index of record for which we are creating row.
	 * @return Returns TableRow with loaded concurent article record.
	 */
	private TableRow getTableRow(int id) {
		TableRow tlRet = null;
		
		try {
			tlRet = (TableRow)this.visitsArticleItemActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);
			
			// The parameter is a position in the concurrent list, not a record id.
			ConcurentArtikalVisits c = this.visitsArticle.getConcurentArtikalVisits().get(id);
			
			String sUpperLine = c.getSifra() + " - " + c.getNaziv();
			// Unevaluated records show only the code-and-name line; the lower line stays empty.
			// For evaluated ones, resource labels are concatenated straight onto values, so any
			// spacing or separators must come from those strings.
			String sLowerLine = "";
			if(c.isEvaluated()) {
				sLowerLine = this.visitsArticleItemActivity.getResources().getString(R.string.visitsTableFacing) +
				c.getFacing() + 
				this.visitsArticleItemActivity.getResources().getString(R.string.visitsTableHeight) +
				c.getVisina() + 
				this.visitsArticleItemActivity.getResources().getString(R.string.visitsTableDepth) +
				c.getDubina() + 
				this.visitsArticleItemActivity.getResources().getString(R.string.visitsTablePrice) +
				c.getCijena() + 
				this.visitsArticleItemActivity.getResources().getString(R.string.visitsTablePosition) + 
				c.getPozicijaNaziv();
			}
			
			// The two text views are stacked vertically with the upper line at child 0 and the
			// lower at child 1; every border change in this class addresses them by those indices.
			LinearLayout l = new LinearLayout(this.visitsArticleItemActivity);
			TextView tvUpperLine = (TextView)this.visitsArticleItemActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
			TextView tvLowerLine = (TextView)this.visitsArticleItemActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
			tvUpperLine.setText(sUpperLine);
			tvLowerLine.setText(sLowerLine);
			l.setOrientation(LinearLayout.VERTICAL);
			l.addView(tvUpperLine);
			l.addView(tvLowerLine);
			tlRet.addView(l);
			
			// Evaluated records in an editable visit start with the selected border, and
			// highlightPopulateTable restores this same border when such a row loses selection, so
			// the mark survives clicks.
			if(c.isEvaluated() && this.globalVariable.getVisit().isEditable() == true) {
				for(int i  = 0; i<tlRet.getChildCount(); i++) {
					if(tlRet.getChildAt(i) instanceof LinearLayout) {
						LinearLayout tl = (LinearLayout)tlRet.getChildAt(i);
						tl.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
						tl.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
					}
				}
			}
		} catch(Exception e) {
			this.globalVariable.logException("VisitsArticleItemControl.getTableRow() [1]", e);
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), "VisitsArticleItemControl.getTableRow() [1]: \n" + e.getMessage());
		}
		
		return tlRet;
	}
	
	/**
	 * Handles table row clicks. Highlights selected table row and stores currently table row.
	 * If there is an error shows error message.
	 * @param v Reference to table row being clicked.
	 */
	public void tableRowClicked(View v) {
		try {
			// All work is delegated; highlightPopulateTable has its own catch, so this one guards
			// only the call itself.
			this.highlightPopulateTable(v);
		} catch(Exception e) {
			this.globalVariable.logException("VisitsArticleItemControl.tableRowClicked() [1]", e);
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), "VisitsArticleItemControl.tableRowClicked() [1]: \n" + e.getMessage());			
		}
	}
	
	/**
	 * Highlights visual table row selection and saves selected row index.
	 * A second click on the selected row stores its concurent article
	 * and opens the concurent article activity.
	 * If there is an error shows error message.
	 * @param v Currently selected table row.
	 */
	private void highlightPopulateTable(View v) {
		try {
			// Only rows of the body table are handled, so clicks on anything else, such as the
			// header row, do nothing.
			if(v.getParent().equals(this.visitsArticleItemActivity.getVisitsArticleItemBodyTableLayout())) {
				int iRow = this.visitsArticleItemActivity.getVisitsArticleItemBodyTableLayout().indexOfChild(v);
				int iPreviousRow = this.visitsConcurentArticleSelectedRow;
				// A first click on a row selects it and a second click on the same row opens it.
				// Example: clicking row 2 stores 2 and highlights it; clicking row 2 again stores
				// record 2 in globalVariable and starts the concurrent-article activity. Clicking
				// row 0 then row 3 highlights row 3 and restores row 0.
				if(iPreviousRow == iRow) {
					TableRow tl = (TableRow)v;
					for(int i  = 0; i<tl.getChildCount(); i++) {
		    			if(tl.getChildAt(i) instanceof LinearLayout) {
		    				LinearLayout l = (LinearLayout)tl.getChildAt(i);
		    				// The opened row gets the plain border even if it was evaluated;
		    				// populateListTable rebuilds all rows with their proper borders on the
		    				// next resume.
		    				l.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
		    				l.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
		    			}
		    		}
					//Save user selection in global variable
					this.globalVariable.setCurrentVisitsConcurentArticle(this.visitsArticle.getConcurentArtikalVisits().get(iPreviousRow));
					// Clearing the selection keeps a later click from being taken as a second
					// click on this row.
					this.visitsConcurentArticleSelectedRow = -1;
					this.visitsArticleItemActivity.getVisitsConcurentArticleItemIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.visitsArticleItemActivity.startActivity(this.visitsArticleItemActivity.getVisitsConcurentArticleItemIntent());
				} else {
					//We clicked on new row that was not selected
					this.visitsConcurentArticleSelectedRow = iRow;
					
					//Highlight new row
					TableRow tlSelected = (TableRow)v;
		    		for(int i  = 0; i<tlSelected.getChildCount(); i++) {
		    			if(tlSelected.getChildAt(i) instanceof LinearLayout) {
		    				LinearLayout l = (LinearLayout)tlSelected.getChildAt(i);
		    				l.getChildAt(0).setBackgroundResource(R.drawable.poll_big_highlight_border);
		    				l.getChildAt(1).setBackgroundResource(R.drawable.poll_small_highlight_border);
		    			}
		    		}
		    		
		    		//Clear selection of previously selected row, depending on whether it shows evaluated concurent article
		    		if(iPreviousRow >= 0) {
		    			// The stored index is checked against the current row count before the row
		    			// is fetched.
		    			if(this.visitsArticleItemActivity.getVisitsArticleItemBodyTableLayout().getChildCount() > iPreviousRow) {
		    				TableRow tl = (TableRow)this.visitsArticleItemActivity.getVisitsArticleItemBodyTableLayout().getChildAt(iPreviousRow);
		    				// The previously selected row gets back the same border getTableRow
		    				// gave it, chosen by the same evaluated-and-editable test.
		    				if(this.visitsArticle.getConcurentArtikalVisits().get(iPreviousRow).isEvaluated() && this.globalVariable.getVisit().isEditable() == true) {
		    					for(int i  = 0; i<tl.getChildCount(); i++) {
					    			if(tl.getChildAt(i) instanceof LinearLayout) {
					    				LinearLayout l = (LinearLayout)tl.getChildAt(i);
					    				l.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
					    				l.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
					    			}
					    		}
			    			} else {
			    				for(int i  = 0; i<tl.getChildCount(); i++) {
					    			if(tl.getChildAt(i) instanceof LinearLayout) {
					    				LinearLayout l = (LinearLayout)tl.getChildAt(i);
					    				l.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
					    				l.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
					    			}
					    		}
			    			}
		    			}
		    		}
				}
			}
		} catch(Exception e) {
			this.globalVariable.logException("VisitsArticleItemControl.highlightPopulateTable() [1]", e);
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), "VisitsArticleItemControl.highlightPopulateTable() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Resets local variable to initial values. Clears graphical elements if necessary.
	 */
	private void resetLocalVariables() {
		try {
			// Null here is what lets loadVisitArticle tell that no article from the visit's list
			// matched.
			this.visitsArticle = null;
			this.visitsConcurentArticleSelectedRow = -1;
			this.visitsArticleItemActivity.getVisitsArticleItemFacingEditText().setText("");
			this.visitsArticleItemActivity.getVisitsArticleItemHeightEditText().setText("");
			this.visitsArticleItemActivity.getVisitsArticleItemDepthEditText().setText("");
			this.visitsArticleItemActivity.getVisitsArticleItemPriceEditText().setText("");
			this.visitsArticleItemActivity.getVisitsArticleItemNameEditText().setText("");
			// The spinner goes back to index 0; onResume selects the article's stored index again
			// once the article is loaded.
			this.visitsArticleItemActivity.getVisitsArticleItemPositionSpinner().setSelection(0);
			this.visitsArticleItemActivity.getVisitsArticleItemBodyTableLayout().removeAllViews();
			this.visitsArticleItemActivity.getVisitsArticleItemHeaderTableLayout().removeAllViews();
		} catch(Exception e) {
			this.globalVariable.logException("VisitsArticleItemControl.resetLocalVariables() [1]", e);
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), "VisitsArticleItemControl.resetLocalVariables() [1]: \n" + e.getMessage());			
		}
	}
	
	/**
	 * Cancel changes made to article item on current visit. Reset article item id.
	 * If there is an error shows error message.
	 */
	public void cancelArticleItem() {
		try {
			// An article not yet evaluated has never been saved from this screen, so it is taken
			// out of the visit's list, undoing the append made in loadVisitArticle; an evaluated
			// article keeps its earlier values because cancel writes nothing to it.
			if(this.visitsArticle.isEvaluated() == false) {
				//We are adding this article item to current visit
				//We click on cancel so we need to remove this item from current visit
				int iCurrentArticle = this.globalVariable.getVisit().getArticles().indexOf(this.visitsArticle);
				this.globalVariable.getVisit().getArticles().remove(iCurrentArticle);
			}
			// The id is cleared before navigating, so if this screen resumes later without a new
			// id it returns to Visits.
			this.globalVariable.setVisitsArticleItemId(-1);
			this.visitsArticleItemActivity.getVisitsIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.visitsArticleItemActivity.startActivity(this.visitsArticleItemActivity.getVisitsIntent());
		} catch(Exception e) {
			this.globalVariable.logException("VisitsArticleItemControl.cancelArticleItem() [1]", e);
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), "VisitsArticleItemControl.cancelArticleItem() [1]: \n" + e.getMessage());			
		}
	}
	
	/**
	 * Remove item from current visit. Reset article item id.
	 * If there is an error shows error message.
	 */
	public void deleteArticleItem() {
		try
		{
			// The article is found in the visit's list with indexOf and removed by that index,
			// whether or not it was evaluated.
			int iCurrentArticle = this.globalVariable.getVisit().getArticles().indexOf(this.visitsArticle);
			this.globalVariable.getVisit().getArticles().remove(iCurrentArticle);
			
			// Navigation is started before the id is cleared; both happen within this call.
			this.visitsArticleItemActivity.getVisitsIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.visitsArticleItemActivity.startActivity(this.visitsArticleItemActivity.getVisitsIntent());
			this.globalVariable.setVisitsArticleItemId(-1);
		} catch(Exception e) {
			this.globalVariable.logException("VisitsArticleItemControl.deleteArticleItem() [1]", e);
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), "VisitsArticleItemControl.deleteArticleItem() [1]: \n" + e.getMessage());			
		}
	}
	
	/**
	 * Save changes made to article item on current visit. Reset article item id.
	 * If there is an error shows error message.
	 */
	public void saveArticleItem() {
		try {
			String sFacing = null;
			String sHeight = null;
			String sPrice = null;
			String sDepth = null;
			String sPosition = null;
			
			// Each field is read as trimmed text, and a null Editable counts as empty so the
			// required-field check below catches it.
			if(this.visitsArticleItemActivity.getVisitsArticleItemFacingEditText().getText() == null) {
				sFacing = "";
			} else {
				sFacing = this.visitsArticleItemActivity.getVisitsArticleItemFacingEditText().getText().toString().trim();
			}
			
			if(this.visitsArticleItemActivity.getVisitsArticleItemHeightEditText().getText() == null) {
				sHeight = "";
			} else {
				sHeight = this.visitsArticleItemActivity.getVisitsArticleItemHeightEditText().getText().toString().trim();
			}
			
			if(this.visitsArticleItemActivity.getVisitsArticleItemPriceEditText().getText() == null) {
				sPrice = "";
			} else {
				sPrice = this.visitsArticleItemActivity.getVisitsArticleItemPriceEditText().getText().toString().trim();
			}
			
			if(this.visitsArticleItemActivity.getVisitsArticleItemDepthEditText().getText() == null) {
				sDepth = "";
			} else {
				sDepth = this.visitsArticleItemActivity.getVisitsArticleItemDepthEditText().getText().toString().trim();
			}
			
			// The spinner index maps to a position id through column 0 of the cache; a missing
			// cache, no selection (-1) or an index past its end leaves sPosition null.
			int iSelected = this.visitsArticleItemActivity.getVisitsArticleItemPositionSpinner().getSelectedItemPosition();
			if(this.visitsPositionArray != null && iSelected >= 0 && iSelected < this.visitsPositionArray.length) {sPosition = this.visitsPositionArray[iSelected][0];}
			
			// Any empty field or missing position shows the required-fields message and leaves the
			// article untouched.
			if((sFacing == null || sFacing.length() <= 0) || 
			   (sHeight == null || sHeight.length() <= 0) || 
			   (sPrice == null || sPrice.length() <= 0) || 
			   (sDepth == null || sDepth.length() <= 0) || 
			   (this.visitsPositionArray == null || sPosition == null || sPosition.length() <= 0)) {
				this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), this.visitsArticleItemActivity.getResources().getString(R.string.visitsArticleItemFieldsRequired));
			} else {
				// All parsing happens before any setter, so a bad number leaves the article
				// unchanged. Example: " 12.5 " is trimmed to "12.5" and parses to 12.5, while
				// "12,5" throws NumberFormatException and shows the number-error message.
				double dFacing = Double.parseDouble(sFacing);
				double dHeight = Double.parseDouble(sHeight);
				double dDepth = Double.parseDouble(sDepth);
				double dPrice = Double.parseDouble(sPrice);
				// The position id taken from the cache must itself be an integer string, such as
				// "7" becoming 7.
				int iPosition = Integer.parseInt(sPosition);
				
				// Each value is rounded with GlobalVariable.round to two places before being
				// stored.
				dFacing = GlobalVariable.round(dFacing, 2);
				dHeight = GlobalVariable.round(dHeight, 2);
				dDepth = GlobalVariable.round(dDepth, 2);
				dPrice = GlobalVariable.round(dPrice, 2);
				
				// These setters change the object held in the visit's list, so the visit sees the
				// new values with no further step.
				this.visitsArticle.setFacing(dFacing);
				this.visitsArticle.setVisina(dHeight);
				this.visitsArticle.setDubina(dDepth);
				this.visitsArticle.setCijena(dPrice);
				this.visitsArticle.setPozicijaId(iPosition);
				// The name and spinner index are stored next to the id so the read-only label and
				// the next onResume can show them; both use the same selected index that produced
				// sPosition.
				this.visitsArticle.setPozicijaNaziv(this.visitsPositionArray[this.visitsArticleItemActivity.getVisitsArticleItemPositionSpinner().getSelectedItemPosition()][1]);
				this.visitsArticle.setPozicijaSpinnera(this.visitsArticleItemActivity.getVisitsArticleItemPositionSpinner().getSelectedItemPosition());
				// Marking the article evaluated stops cancelArticleItem from removing it from the
				// visit later.
				this.visitsArticle.setEvaluated(true);
				
				this.visitsArticleItemActivity.getVisitsIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.visitsArticleItemActivity.startActivity(this.visitsArticleItemActivity.getVisitsIntent());
				
				// This runs only in the save branch. It is not reached when a required field is
				// empty or a number fails to parse, so the id stays set and the user stays on this
				// screen.
				this.globalVariable.setVisitsArticleItemId(-1);
			}
		} catch(NumberFormatException nfe) {
			// Parse failures are shown to the user but not logged, and the id stays set so the
			// user remains on this screen.
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), 
															this.visitsArticleItemActivity.getResources().getString(R.string.visitsArticleItemNumberError));
		} catch(Exception e) {
			this.globalVariable.logException("VisitsArticleItemControl.saveArticleItem() [1]", e);
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), "VisitsArticleItemControl.saveArticleItem() [1]: \n" + e.getMessage());			
		}
	}
	
	/**
	 * Called after popup button is pressed. Closes the popup dialog.
	 */
	public void popupOkButtonClicked() {
		try{
			// The dialog belongs to the activity; cancelling it closes the popup opened by
			// showPopUpMessage.
			this.visitsArticleItemActivity.getDialog().cancel();
		} catch(Exception e) {
			this.globalVariable.logException("VisitsArticleItemControl.popupOkButtonClicked() [1]", e);
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), "VisitsArticleItemControl.popupOkButtonClicked() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Back button pressed.
	 */
	protected void backButtonPressed() {
		try {
			// Back clears the id and returns to Visits; unlike cancelArticleItem it removes
			// nothing from the visit's article list.
			this.globalVariable.setVisitsArticleItemId(-1);
			this.visitsArticleItemActivity.getVisitsIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.visitsArticleItemActivity.startActivity(this.visitsArticleItemActivity.getVisitsIntent());
		} catch(Exception e) {
			this.globalVariable.logException("VisitsArticleItemControl.backButtonPressed() [1]", e);
			this.visitsArticleItemActivity.showPopUpMessage(this.visitsArticleItemActivity.getResources().getString(R.string.error), "VisitsArticleItemControl.backButtonPressed() [1]: \n" + e.getMessage());
		}
	}
}
