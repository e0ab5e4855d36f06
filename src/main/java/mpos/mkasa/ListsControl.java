/*
 * Drives the list screen of the sale flow: it chooses one of seven lists (brands, product groups,
 * articles, customers, unconfirmed orders, confirmed orders, bases), loads it into a shared
 * GlobalVariable array and renders it into the activity's header and body tables.
 * setAndPopulateTableList is the entry point: it sets the model, enables the buttons, loads the
 * data and then calls populateListTable, which builds rows through getTableHeader and getTableRow.
 * Every array keeps its header record at index 0, so body row i maps to array element i + 1. Taps
 * go through highlightPopulateTable, and quantity edits flow through listArticleAmountChanged into
 * insertUnconfirmedOrderItem.
 */
package mpos.mkasa;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * Keeps only per-screen flags and a scratch customer. Lists, selected rows, search strings and the
 * bill are read from and written to GlobalVariable on every call.
 */
public class ListsControl {

	/**
	 * Owning activity; every widget, dialog, intent and the SQL helper is reached through it.
	 */
	private ListsActivity listsActivity;
	/**
	 * Shared state holder: list arrays, selected-row indexes, search strings, the current list
	 * model and the bill returned by getRacun.
	 */
	private GlobalVariable globalVariable;
	/**
	 * Scratch customer that customerCodeFieldActionPerformed fills on a second tap.
	 * setOrderCustomer copies it into the bill and then resets it, and the visit dialogs read it
	 * in between.
	 */
	private Customer customer = new Customer();
	/**
	 * Header cell height in pixels. The 100 is only a starting value, because populateListTable
	 * recomputes it before any header is built.
	 */
	private int headerHeight = 100;
	/**
	 * Set by articleAmountButtonClicked to true when the tapped button is the second,
	 * customer-quantity cell. articleAmountSelect, articleAmountInput and listArticleAmountChanged
	 * read it to choose between getZalihaKodKupca and getKolicina.
	 */
	private boolean customerQuantityClicked = false;
	
	/**
	 * Set to true when the blocked-customer dialog is shown. While it is true,
	 * highlightPopulateTable skips setCustomer on a second tap, and only setBlockPopup clears it.
	 */
	private boolean blockPopup = false;

	/**
	 * Set by setCustomer when the tapped customer has the same code as the current visit customer.
	 * customerVisitStartEndButtonActionPerformed then ends the visit and clears the selection.
	 */
	private boolean visitCustomerExit = false;
	/**
	 * Set by setCustomer when a different customer is tapped while a visit is active. The
	 * start/end handler then ends the old visit and assigns the pending customer.
	 */
	private boolean visitCustomerExitEnter = false;
	/**
	 * Row that was long-pressed for a report. It is kept until reportOkButtonPressed consumes it
	 * and sets it back to null.
	 */
	private View tableRowView = null;
	
	/**
	 * Stores references only. No list is loaded until onResume or setAndPopulateTableList runs.
	 */
	public ListsControl(ListsActivity activity, GlobalVariable globalVariable) {
		this.listsActivity = activity;
		this.globalVariable = globalVariable;
	}
	
	/**
	 * Switches to a list and redraws it. Order matters: setListModel resolves -1 first,
	 * listsButtonVisibility then sets which buttons are enabled, and each loader checks its
	 * button's enabled flag, so the visibility pass must come before any loading. When a model
	 * lacks the selection it needs, the method recurses with a lower model. For example, model 2
	 * with no category and no product groups falls through to model 0.
	 */
	protected void setAndPopulateTableList(int listModel, String from, boolean scroll) {
		try {
			setListModel(listModel);
			// The model is read back instead of using listModel, because setListModel may have
			// replaced -1 with a model derived from the bill.
			int currentListModel = globalVariable.getListModel();
			listsButtonVisibility();
			// Centres the horizontal button strip on the current model's button before the data is
			// loaded.
			scrollListButtons(currentListModel);
			
			if (currentListModel == 0) {
				//od sve robne grupe
				getBrandsList();
				populateListTable(0, scroll);
			} else if (currentListModel == 1) {
				//od brenda (podgrupa)
				
				listsActivity.getListSearchText().setText("");
				globalVariable.setArticlesSearch("");
				globalVariable.getListsArticlesArray().clear();
				
				// The groups of the selected brand are reloaded on every entry, as long as button
				// 1 is enabled.
				if (globalVariable.getSelectedBrand() != null) {
					brandCodeFieldActionPerformed(globalVariable.getSelectedBrand());
				}

				// Falls back to the brand list when no groups were loaded or no brand with an id
				// above -1 is selected. The recursive call passes 0, which cannot recurse again.
				if (globalVariable.getListsProductGroupsArray() == null || globalVariable.getListsProductGroupsArray().size() == 0 || globalVariable.getSelectedBrand() == null || globalVariable.getSelectedBrand().getId() <= -1) {
					getBrandsList();
					setAndPopulateTableList(0, "setAndPopulateTableList 1", scroll);
				} else {
					populateListTable(1, scroll);
				}
			} else if (currentListModel == 2) {
				//od grupe (artikal)
				
				if (globalVariable.getListsArticlesArray() != null && globalVariable.getListsArticlesArray().size() > 0 && globalVariable.getSelectedBrand() != null && globalVariable.getSelectedBrand().getId() > -1 && globalVariable.getSelectedCategory() != null && globalVariable.getSelectedCategory().getId() > -1) {
					populateListTable(2, scroll);
				} else if (globalVariable.getSelectedCategory() != null && globalVariable.getSelectedCategory().getId() > -1) {
					if (globalVariable.getArticlesSearch() != null && globalVariable.getArticlesSearch().trim().length() > 0) {
						searchArticles(globalVariable.getArticlesSearch(), globalVariable.getListRowLimit(), 0);
						populateListTable(2, scroll);
					} else {
						// Both ids are read here, so the selected brand must be set whenever a
						// category is.
						productGroupCodeFieldActionPerformed(globalVariable.getSelectedCategory().getId(), globalVariable.getSelectedBrand().getId());
						populateListTable(2, scroll);
					}
				} else {
					// No category is set: go up one level to the groups if they exist with a
					// brand, else to the brands.
					if (globalVariable.getListsProductGroupsArray() == null || globalVariable.getListsProductGroupsArray().size() == 0 || globalVariable.getSelectedBrand() == null || globalVariable.getSelectedBrand().getId() <= -1) {
						getBrandsList();
						setAndPopulateTableList(0, "setAndPopulateTableList 3", scroll);
					} else {
						setAndPopulateTableList(1, "setAndPopulateTableList 2", scroll);
					}
				}
			} else if (currentListModel == 3) {
				//od kupca
				
				if (globalVariable.getListsOfCustomers().size() == 0) {
					if (globalVariable.getCustomerSearch() != null && globalVariable.getCustomerSearch().length() > 0) {
						// The stored customer search is passed as kept. For non-blank text,
						// textChanged has already wrapped it in % wildcards.
						getCustomerTableList(globalVariable.getCustomerSearch(), globalVariable.getListRowLimit(), 0);
					} else {
						getCustomerTableList("", globalVariable.getListRowLimit(), 0);
					}
					populateListTable(3, scroll);
				} else {
					populateListTable(3, scroll);
				}
			} else if (currentListModel == 4) {
				//neispostovane narudzbe
				
				getUnconfirmedOrdersTableList();
				populateListTable(currentListModel, scroll);
			} else if (currentListModel == 5) {
				//ispostovane narudzbe
				
				getConfirmedOrdersTableList();
				populateListTable(currentListModel, scroll);
			}  else if (currentListModel == 6) {
				//lista baza
				
				getBaseList();
				populateListTable(6, scroll);
			} else {
				populateListTable(currentListModel, scroll);
			}
		} catch (Exception e) {
			globalVariable.logException("ListsControl.setAndPopulateTableList() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.setAndPopulateTableList() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Resolves -1 from the bill. A bill with items that is not a duplicate gives 0. A duplicate of
	 * sale type 201 or 204–207 gives 4 when getStatusNarudzbe is 101, and 5 when it is 102 or 103.
	 * A bill without items of sale type 200, 201 or 204–207 gives 3. For example, an empty bill of
	 * sale type 205 opens the customer list. Any other combination stays -1.
	 */
	private void setListModel(int listModel) {
		if (listModel == -1) {
			if (globalVariable.getRacun().getListaDisplayArtikala().size() > 0) {
				if (!globalVariable.getRacun().isDuplikat()) {
					listModel = 0;
				} else if (globalVariable.getRacun().isDuplikat() && (globalVariable.getRacun().getSaleType() == 201 || globalVariable.getRacun().getSaleType() == 204 || globalVariable.getRacun().getSaleType() == 205 || globalVariable.getRacun().getSaleType() == 206 || globalVariable.getRacun().getSaleType() == 207)) {
					if (globalVariable.getRacun().getStatusNarudzbe() == 101) {
						listModel = 4;
					} else if (globalVariable.getRacun().getStatusNarudzbe() == 102 || globalVariable.getRacun().getStatusNarudzbe() == 103) {
						listModel = 5;
					}
				}
			} else if ((globalVariable.getRacun().getSaleType() == 200 || globalVariable.getRacun().getSaleType() == 201 || globalVariable.getRacun().getSaleType() == 204 || globalVariable.getRacun().getSaleType() == 205 || globalVariable.getRacun().getSaleType() == 206 || globalVariable.getRacun().getSaleType() == 207)) {
				listModel = 3;				
			}
		}
			
		// Even an unresolved -1 is stored; populateListTable then draws nothing for it.
		globalVariable.setListModel(listModel);
	}
	
	/**
	 * Fills getListsOfCustomers through the SQL helper and stores the count that listOfCustomers
	 * returns. searchLimit and groupNumber are passed through unchanged, and addCustomerListRows
	 * supplies them when appending rows.
	 */
	private void getCustomerTableList(String searchField, int searchLimit, int groupNumber) {
		try {
			long customerId = -1;
			
			if (globalVariable.getRacun().getCustomer() != null) {
				// Forgets the bill customer's body-row index, so getTableRow can find the
				// customer's row again and record it while the new rows are built.
				globalVariable.getRacun().getCustomer().setTableRowNumber(-1);
			}
			
			// The bill customer's id is passed to the query when the customer is valid, and -1
			// otherwise.
			if (globalVariable.getRacun().getCustomer().isValid()) {
				customerId = globalVariable.getRacun().getCustomer().getId();
			}
			
			globalVariable.setCustomersCount(listsActivity.getGlobalApplication().getSqlClass().listOfCustomers(globalVariable.getListsOfCustomers(), searchField, searchLimit, groupNumber, customerId));
		} catch (SQLException e) {
			globalVariable.logException("ListsControl.getCustomerTableList() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.getCustomerTableList() [1]: \n" + e.getMessage());
		} catch (Exception e) {
			globalVariable.logException("ListsControl.getCustomerTableList() [2]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.getCustomerTableList() [2]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Rebuilds both tables from the cached array of listModel without querying. For each model it
	 * first sets the visibility of the search field, the breadcrumb button and the breadcrumb
	 * text. Element 0 then becomes the header and elements 1 to n-1 the body rows, each reporting
	 * taps to the activity. An empty array draws nothing, but the button highlight is still
	 * applied.
	 */
	private void populateListTable(int listModel, boolean scroll) {
		try {
			// The header height is 18% of getDip(); for example, a getDip() of 500 gives (int)90.0
			// = 90 pixels.
			headerHeight = (int) (0.18 * listsActivity.getDip());
			// Both layouts are emptied first, so each call fully replaces the table. Row views
			// from earlier calls are no longer children, and body indexes from indexOfChild start
			// again at 0.
			listsActivity.getListsBodyTableLayout().removeAllViews();
			listsActivity.getListsHeaderTableLayout().removeAllViews();
			
			if (listModel == 0) {
				listsActivity.getListSearchLayout().setVisibility(View.GONE);
				listsActivity.getListNavigationButton().setVisibility(View.GONE);
				listsActivity.getListNavigationText().setVisibility(View.VISIBLE);
				listsActivity.getListNavigationText().setText("> " );
				
				if (globalVariable.getListsBrandsArray() != null && globalVariable.getListsBrandsArray().size() > 0) {
					// Element 0 of every list is the header record, so the body loop starts at
					// index 1.
					listsActivity.getListsHeaderTableLayout().addView(getTableHeader(listModel, globalVariable.getListsBrandsArray().get(0)), new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					
					for (int i = 1; i < globalVariable.getListsBrandsArray().size(); i++) {
						TableRow tableRow = getTableRow(listModel, i);
						
						// Each body row reports taps to the activity, and it reports long presses
						// only when reports are enabled.
						tableRow.setOnClickListener(listsActivity);
						
						if (globalVariable.isReportsEnabled()) {
							tableRow.setOnLongClickListener(listsActivity);
						}
						
						listsActivity.getListsBodyTableLayout().addView(tableRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					}
					
					// The scroll is posted so that it runs after the new rows are laid out; an
					// immediate scrollTo would still act on the old content.
					if (scroll) {
						listsActivity.getVerticalScrollView().post(new Runnable() {
						   public void run() { 
							   listsActivity.getVerticalScrollView().scrollTo(0, 0);       
						   } 
						});
					}
				}
			} else if (listModel == 1) {
				listsActivity.getListSearchLayout().setVisibility(View.GONE);
				listsActivity.getListNavigationButton().setVisibility(View.GONE);
				listsActivity.getListNavigationText().setVisibility(View.VISIBLE);
				// The breadcrumb reads getSelectedBrand() before the guard below.
				// setAndPopulateTableList reaches model 1 only with a brand selected.
				listsActivity.getListNavigationText().setText("> " + globalVariable.getSelectedBrand().getName());
				
				if (globalVariable.getListsProductGroupsArray() != null && globalVariable.getListsProductGroupsArray().size() > 0 && globalVariable.getSelectedBrand() != null && globalVariable.getSelectedBrand().getId() > -1) {
					listsActivity.getListsHeaderTableLayout().addView(getTableHeader(listModel, globalVariable.getListsProductGroupsArray().get(0)), new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					
					for (int i = 1; i < globalVariable.getListsProductGroupsArray().size(); i++) {
						TableRow tableRow = getTableRow(listModel, i);
						
						tableRow.setOnClickListener(listsActivity);
						
						if (globalVariable.isReportsEnabled()) {
							tableRow.setOnLongClickListener(listsActivity);
						}
						
						listsActivity.getListsBodyTableLayout().addView(tableRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					}
					
					if (scroll) {
						listsActivity.getVerticalScrollView().post(new Runnable() {
						   public void run() { 
							   listsActivity.getVerticalScrollView().scrollTo(0, 0);       
						   } 
						});
					}
				}
			} else if (listModel == 2) {
				// A non-blank article search keeps the search field open. Otherwise the breadcrumb
				// button is shown, and listNavigationButtonClicked swaps it for the search field
				// when tapped.
				if (globalVariable.getArticlesSearch() != null && globalVariable.getArticlesSearch().trim().length() > 0) {
					listsActivity.getListSearchLayout().setVisibility(View.VISIBLE);
					listsActivity.getListNavigationButton().setVisibility(View.GONE);
				} else {
					listsActivity.getListSearchLayout().setVisibility(View.GONE);
					listsActivity.getListNavigationButton().setVisibility(View.VISIBLE);
				}					
				
				listsActivity.getListNavigationText().setVisibility(View.GONE);
				
				// Articles are drawn only when a brand with an id above -1 is selected. This
				// includes a text search across categories.
				if (globalVariable.getListsArticlesArray() != null && globalVariable.getListsArticlesArray().size() > 0 && globalVariable.getSelectedBrand() != null && globalVariable.getSelectedBrand().getId() > -1) {
					// Registers the activity as a global-layout listener on the body table, so
					// that it is notified once these rows are laid out. tableDisplayed needs
					// measured row heights, which exist only after layout.
					listsActivity.setTableObserver(listsActivity.getListsBodyTableLayout().getViewTreeObserver());
				    if (listsActivity.getTableObserver().isAlive()) {
				    	listsActivity.getTableObserver().addOnGlobalLayoutListener(listsActivity);
				    }
				    
					listsActivity.getListsHeaderTableLayout().addView(getTableHeader(listModel, globalVariable.getListsArticlesArray().get(0)), new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					
					for (int i = 1; i < globalVariable.getListsArticlesArray().size(); i++) {
						TableRow tableRow = getTableRow(listModel, i);
						
						tableRow.setOnClickListener(listsActivity);
						
						if (globalVariable.isReportsEnabled()) {
							tableRow.setOnLongClickListener(listsActivity);
						}
						
						listsActivity.getListsBodyTableLayout().addView(tableRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					}
					
					// The breadcrumb shows brand > category, so both selections must be set when
					// articles are drawn.
					listsActivity.getListNavigationText().setText("> " + globalVariable.getSelectedBrand().getName() + " > " + globalVariable.getSelectedCategory().getName());
					listsActivity.getListNavigationButton().setText("> " + globalVariable.getSelectedBrand().getName() + " > " + globalVariable.getSelectedCategory().getName());
					
					if (scroll) {
						listsActivity.getVerticalScrollView().post(new Runnable() {
						   public void run() { 
							   listsActivity.getVerticalScrollView().scrollTo(0, 0);       
						   } 
						});
					}
				}
			} else if (listModel == 3) {
				// The customer list always shows the search field and hides both breadcrumbs. It
				// does not scroll to the top; tableDisplayed can instead centre the selected
				// customer.
				listsActivity.getListSearchLayout().setVisibility(View.VISIBLE);
				listsActivity.getListNavigationButton().setVisibility(View.GONE);
				listsActivity.getListNavigationText().setVisibility(View.GONE);
				
				if (globalVariable.getListsOfCustomers() != null && globalVariable.getListsOfCustomers().size() > 0) {
					listsActivity.setTableObserver(listsActivity.getListsBodyTableLayout().getViewTreeObserver());
				    if (listsActivity.getTableObserver().isAlive()) {
				    	listsActivity.getTableObserver().addOnGlobalLayoutListener(listsActivity);
				    }
				    
					listsActivity.getListsHeaderTableLayout().addView(getTableHeader(listModel, globalVariable.getListsOfCustomers().get(0)), new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					
					for (int i = 1; i < globalVariable.getListsOfCustomers().size(); i++) {
						TableRow tableRow = getTableRow(listModel, i);
						
						tableRow.setOnClickListener(listsActivity);
						
						if (globalVariable.isReportsEnabled()) {
							tableRow.setOnLongClickListener(listsActivity);
						}
						
						listsActivity.getListsBodyTableLayout().addView(tableRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					}
				}
			} else if (listModel == 4) {
				listsActivity.getListSearchLayout().setVisibility(View.GONE);
				listsActivity.getListNavigationButton().setVisibility(View.GONE);
				listsActivity.getListNavigationText().setVisibility(View.GONE);
				listsActivity.getListNavigationText().setText("> " + listsActivity.getResources().getString(R.string.listUnconfirmedOrders));
				
				if (globalVariable.getListsUnconfirmedOrdersArray() != null && globalVariable.getListsUnconfirmedOrdersArray().size() > 0) {
					listsActivity.getListsHeaderTableLayout().addView(getTableHeader(listModel, globalVariable.getListsUnconfirmedOrdersArray().get(0)), new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					
					// Order rows get no long-press listener, and neither do base rows, so the
					// report dialog is reachable only from models 0 to 3.
					for (int i = 1; i < globalVariable.getListsUnconfirmedOrdersArray().size(); i++) {
						TableRow tableRow = getTableRow(listModel, i);
						
						tableRow.setOnClickListener(listsActivity);
						
						listsActivity.getListsBodyTableLayout().addView(tableRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					}
					
					if (scroll) {
						listsActivity.getVerticalScrollView().post(new Runnable() {
						   public void run() { 
							   listsActivity.getVerticalScrollView().scrollTo(0, 0);       
						   } 
						});
					}
				}
			} else if (listModel == 5) {
				listsActivity.getListSearchLayout().setVisibility(View.GONE);
				listsActivity.getListNavigationButton().setVisibility(View.GONE);
				listsActivity.getListNavigationText().setVisibility(View.GONE);
				listsActivity.getListNavigationText().setText("> " + listsActivity.getResources().getString(R.string.listConfirmedOrders));
				
				if (globalVariable.getListsConfirmedOrdersArray() != null && globalVariable.getListsConfirmedOrdersArray().size() > 0) {
					listsActivity.getListsHeaderTableLayout().addView(getTableHeader(listModel, globalVariable.getListsConfirmedOrdersArray().get(0)), new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					
					for (int i = 1; i < globalVariable.getListsConfirmedOrdersArray().size(); i++) {
						TableRow tableRow = getTableRow(listModel, i);
						
						tableRow.setOnClickListener(listsActivity);
						
						listsActivity.getListsBodyTableLayout().addView(tableRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					}
					
					if (scroll) {
						listsActivity.getVerticalScrollView().post(new Runnable() {
						   public void run() { 
							   listsActivity.getVerticalScrollView().scrollTo(0, 0);       
						   } 
						});
					}
				}
			} else if (listModel == 6) {
				listsActivity.getListSearchLayout().setVisibility(View.GONE);
				listsActivity.getListNavigationButton().setVisibility(View.GONE);
				listsActivity.getListNavigationText().setVisibility(View.GONE);
				
				if (globalVariable.getListsBasesArray() != null && globalVariable.getListsBasesArray().size() > 0) {
					listsActivity.getListsHeaderTableLayout().addView(getTableHeader(listModel, globalVariable.getListsBasesArray().get(0)), new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					
					for (int i = 1; i < globalVariable.getListsBasesArray().size(); i++) {
						TableRow tableRow = getTableRow(listModel, i);
						
						tableRow.setOnClickListener(listsActivity);
						
						listsActivity.getListsBodyTableLayout().addView(tableRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					}
					
					if (scroll) {
						listsActivity.getVerticalScrollView().post(new Runnable() {
						   public void run() { 
							   listsActivity.getVerticalScrollView().scrollTo(0, 0);       
						   } 
						});
					}
				}
			} else {
				// An unknown model is stored as -1, so the next onResume passes -1 to setListModel
				// and a model is derived from the bill again.
				globalVariable.setListModel(-1);
			}
			
			// Runs for every model; setButtonActivityBackground leaves the buttons alone for -1 or
			// a disabled button.
			setButtonActivityBackground(listModel);
		} catch (Exception e) {
			globalVariable.logException("ListsControl.populateListTable() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.populateListTable() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Builds a header row from the first value array of the header record: one inflated header
	 * TextView per column, each set to headerHeight, with null values shown blank. Models 0 to 6
	 * are handled identically. A null value matrix or an empty first array gives an empty header
	 * row, and a model outside 0..6 returns null.
	 */
	private TableRow getTableHeader(int listModel, TableRowData tableRowData) {
		TableRow tableRow = null;
		TextView[] textViewArray = null;
		
		try {
			switch (listModel) {
				case 0: {
					tableRow = (TableRow)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
					
					if (tableRowData.getRowValues() == null || tableRowData.getRowValues()[0].length <= 0) {
						return tableRow;
					}
					
					// All cell views are created before any is added, so an exception while
					// inflating returns a row with none of these cells.
					textViewArray = new TextView[tableRowData.getRowValues()[0].length];
						
					for (int index = 0; index < tableRowData.getRowValues()[0].length; index++) {
						textViewArray[index] = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
						textViewArray[index].setHeight(headerHeight);
						
						textViewArray[index].setText(tableRowData.getRowValues()[0][index] == null ? "" : tableRowData.getRowValues()[0][index]);
					}
					
					for (int index = 0; index < textViewArray.length; index++) {
						tableRow.addView(textViewArray[index]);
					}
					
					return tableRow;
				}
				case 1: {
					tableRow = (TableRow)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
					
					if (tableRowData.getRowValues() == null || tableRowData.getRowValues()[0].length <= 0) {
						return tableRow;
					}
					
					textViewArray = new TextView[tableRowData.getRowValues()[0].length];
						
					for (int index = 0; index < tableRowData.getRowValues()[0].length; index++) {
						textViewArray[index] = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
						textViewArray[index].setHeight(headerHeight);

						textViewArray[index].setText(tableRowData.getRowValues()[0][index] == null ? "" : tableRowData.getRowValues()[0][index]);
					}
					
					for (int index = 0; index < textViewArray.length; index++) {
						tableRow.addView(textViewArray[index]);
					}
					
					return tableRow;
				}
				case 2: {
					tableRow = (TableRow)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
					
					if (tableRowData.getRowValues() == null || tableRowData.getRowValues()[0].length <= 0) {
						return tableRow;
					}

					textViewArray = new TextView[tableRowData.getRowValues()[0].length];

					for (int index = 0; index < tableRowData.getRowValues()[0].length; index++) {
						textViewArray[index] = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
						textViewArray[index].setHeight(headerHeight);

						textViewArray[index].setText(tableRowData.getRowValues()[0][index] == null ? "" : tableRowData.getRowValues()[0][index]);
					}
					
					for (int index = 0; index < textViewArray.length; index++) {
						tableRow.addView(textViewArray[index]);
					}
					
					return tableRow;
				}
				case 3: {
					tableRow = (TableRow)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
					
					if (tableRowData.getRowValues() == null || tableRowData.getRowValues()[0].length <= 0) {
						return tableRow;
					}
					
					textViewArray = new TextView[tableRowData.getRowValues()[0].length];
						
					for (int index = 0; index < tableRowData.getRowValues()[0].length; index++) {
						textViewArray[index] = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
						textViewArray[index].setHeight(headerHeight);
						
						textViewArray[index].setText(tableRowData.getRowValues()[0][index] == null ? "" : tableRowData.getRowValues()[0][index]);
					}
					
					for (int index = 0; index < textViewArray.length; index++) {
						tableRow.addView(textViewArray[index]);
					}
					
					return tableRow;
				}
				case 4: {
					tableRow = (TableRow)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
					
					if (tableRowData.getRowValues() == null || tableRowData.getRowValues()[0].length <= 0) {
						return tableRow;
					}
					
					textViewArray = new TextView[tableRowData.getRowValues()[0].length];
						
					for (int index = 0; index < tableRowData.getRowValues()[0].length; index++) {
						textViewArray[index] = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
						textViewArray[index].setHeight(headerHeight);
														
						textViewArray[index].setText(tableRowData.getRowValues()[0][index] == null ? "" : tableRowData.getRowValues()[0][index]);
					}
					
					for (int index = 0; index < textViewArray.length; index++) {
						tableRow.addView(textViewArray[index]);
					}
					
					return tableRow;
				}
				case 5: {
					tableRow = (TableRow)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
					
					if (tableRowData.getRowValues() == null || tableRowData.getRowValues()[0].length <= 0) {
						return tableRow;
					}
					
					textViewArray = new TextView[tableRowData.getRowValues()[0].length];
						
					for (int index = 0; index < tableRowData.getRowValues()[0].length; index++) {
						textViewArray[index] = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
						textViewArray[index].setHeight(headerHeight);
														
						textViewArray[index].setText(tableRowData.getRowValues()[0][index] == null ? "" : tableRowData.getRowValues()[0][index]);
					}
					
					for (int index = 0; index < textViewArray.length; index++) {
						tableRow.addView(textViewArray[index]);
					}
					
					return tableRow;
				}
				case 6: {
					tableRow = (TableRow)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
					
					if (tableRowData.getRowValues() == null || tableRowData.getRowValues()[0].length <= 0) {
						return tableRow;
					}
					
					textViewArray = new TextView[tableRowData.getRowValues()[0].length];
						
					for (int index = 0; index < tableRowData.getRowValues()[0].length; index++) {
						textViewArray[index] = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
						textViewArray[index].setHeight(headerHeight);
						
						textViewArray[index].setText(tableRowData.getRowValues()[0][index] == null ? "" : tableRowData.getRowValues()[0][index]);
					}
					
					for (int index = 0; index < textViewArray.length; index++) {
						tableRow.addView(textViewArray[index]);
					}
					
					return tableRow;
				}
			}
        } catch (Exception e) {
        	globalVariable.logException("ListsControl.getTableHeader() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.getTableHeader() [1]: \n" + e.getMessage());
		}
		return tableRow;
	}
	
	/**
	 * Builds body row rowNumber of listModel from getRowValues(), which must hold exactly two
	 * arrays: index 0 gives each column's large text and index 1 its small text, stacked in a
	 * vertical LinearLayout per column. A record of any other shape gives an empty row. Checked
	 * records are drawn with the selected borders. The article model puts quantity buttons before
	 * the text columns. The customer and confirmed-order models also write the selected row back
	 * into GlobalVariable.
	 */
	private TableRow getTableRow(int listModel, int rowNumber) {
		TableRow tableRow = null;
		
		try {
			switch(listModel) {
				case 0: {
					tableRow = (TableRow)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);
					TableRowData tableRowData = globalVariable.getListsBrandsArray().get(rowNumber);
					
					if (tableRowData.getRowValues() != null && tableRowData.getRowValues().length == 2) {
						for (int index = 0; index < tableRowData.getRowValues()[0].length; index++) {
							
							LinearLayout linearLayout = new LinearLayout(listsActivity);
							TextView tableRowBigTextView = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
							TextView tableRowSmallTextView = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
							
							// The large text is parsed as HTML, so markup in the value is
							// rendered; in this model the small text is set as plain text.
							tableRowBigTextView.setText(Html.fromHtml(tableRowData.getRowValues()[0][index] == null ? "" : tableRowData.getRowValues()[0][index]));
							tableRowSmallTextView.setText(tableRowData.getRowValues()[1][index] == null ? "" : tableRowData.getRowValues()[1][index]);
							
							linearLayout.setOrientation(LinearLayout.VERTICAL);
							
							linearLayout.addView(tableRowBigTextView);
							linearLayout.addView(tableRowSmallTextView);
							
							tableRow.addView(linearLayout);
						}
						
						// A checked brand is drawn with selected borders on both texts of every
						// column.
						if (tableRowData.isChecked()) {
							for (int i = 0; i < tableRow.getChildCount(); i++) {
								if (tableRow.getChildAt(i) instanceof LinearLayout) {
									LinearLayout linearLayout = ((LinearLayout)tableRow.getChildAt(i));
									
									linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
									linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
								}
							}
						} 
					}
					return tableRow;
				}
				case 1: {
					tableRow = (TableRow)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);
					TableRowData tableRowData = globalVariable.getListsProductGroupsArray().get(rowNumber);
					
					if (tableRowData.getRowValues() != null && tableRowData.getRowValues().length == 2) {
						for (int index = 0; index < tableRowData.getRowValues()[0].length; index++) {
							
							LinearLayout linearLayout = new LinearLayout(listsActivity);
							TextView tableRowBigTextView = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
							TextView tableRowSmallTextView = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
							
							tableRowBigTextView.setText(Html.fromHtml(tableRowData.getRowValues()[0][index] == null ? "" : tableRowData.getRowValues()[0][index]));
							tableRowSmallTextView.setText(tableRowData.getRowValues()[1][index] == null ? "" : tableRowData.getRowValues()[1][index]);
							
							linearLayout.setOrientation(LinearLayout.VERTICAL);
							
							linearLayout.addView(tableRowBigTextView);
							linearLayout.addView(tableRowSmallTextView);
							
							tableRow.addView(linearLayout);
						}
						
						// A checked product group gets the same selected borders, so earlier picks
						// stay visible when the list is redrawn.
						if (tableRowData.isChecked()) {
							for (int i = 0; i < tableRow.getChildCount(); i++) {
								if (tableRow.getChildAt(i) instanceof LinearLayout) {
									LinearLayout linearLayout = ((LinearLayout)tableRow.getChildAt(i));
									
									linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
									linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
								}
							}
						}
					}
					
					return tableRow;
				}
				case 2: {
					tableRow = (TableRow)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);
					TableRowData tableRowData = globalVariable.getListsArticlesArray().get(rowNumber);
						
					// Article row layout: cell 0 is the quantity button, an optional cell 1 holds
					// the customer-quantity button, and then come the text columns. Highlight code
					// tells button cells from text cells by their first child.
					if (tableRowData.getRowValues() != null && tableRowData.getRowValues().length == 2) {
						String quantity = "0.0";
						String customerQuantity = "0.0";
						boolean visited = false;
						
						// An article already on the bill counts as visited. Its button shows the
						// bill's getKolicina, and the optional second button shows
						// getZalihaKodKupca, both formatted to one decimal, instead of 0.0. Only
						// the first matching bill line is used.
						for (int i = 0; i < globalVariable.getRacun().getListaDisplayArtikala().size(); i++) {
							Artikal artikal = globalVariable.getRacun().getListaDisplayArtikala().get(i);
							if (tableRowData.getRowId() == artikal.getId()) {
								quantity = globalVariable.getFormat1DecimalPlace().format(artikal.getKolicina());
								customerQuantity = globalVariable.getFormat1DecimalPlace().format(artikal.getZalihaKodKupca());
								visited = true;
								
								break;
							}
						}
						
						// Cell 0 is the quantity button; articleAmountButtonClicked relies on this
						// position to tell it apart from the second button.
						LinearLayout linearLayout = (LinearLayout)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_linear_layout, null);
						Button tableRowButton = (Button)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_button, null);
						
						tableRowButton.setText(quantity);
						
						tableRowButton.setOnClickListener(listsActivity);
						tableRowButton.setOnLongClickListener(listsActivity);
						
						linearLayout.addView(tableRowButton);
						tableRow.addView(linearLayout);
						
						if (visited) {
							linearLayout.setBackgroundResource(R.drawable.border_visited);
						}
						
						// A second button showing getZalihaKodKupca is added as cell 1 only when
						// isCustomerQuantity is on and the sale type is 201. The text columns then
						// shift one cell to the right.
						if (globalVariable.isCustomerQuantity()) {
							if (globalVariable.getRacun().getSaleType() == 201) {
								linearLayout = (LinearLayout)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_linear_layout, null);
								tableRowButton = (Button)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_button, null);
								
								tableRowButton.setText(customerQuantity);
								
								tableRowButton.setOnClickListener(listsActivity);
								tableRowButton.setOnLongClickListener(listsActivity);
								
								linearLayout.addView(tableRowButton);
								tableRow.addView(linearLayout);
								
								if (visited) {
									linearLayout.setBackgroundResource(R.drawable.border_visited);
								}
							}
						}
						
						// The text columns follow the buttons, and in this model both texts are
						// parsed as HTML.
						for (int index = 0; index < tableRowData.getRowValues()[0].length; index++) {
							
							linearLayout = new LinearLayout(listsActivity);
							TextView tableRowBigTextView = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
							TextView tableRowSmallTextView = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
							
							tableRowBigTextView.setText(Html.fromHtml(tableRowData.getRowValues()[0][index] == null ? "" : tableRowData.getRowValues()[0][index]));
							tableRowSmallTextView.setText(Html.fromHtml(tableRowData.getRowValues()[1][index] == null ? "" : tableRowData.getRowValues()[1][index]));
							
							// Visited articles also get selected borders on their texts, matching
							// the visited border on the button cells.
							if (visited) {
								tableRowBigTextView.setBackgroundResource(R.drawable.poll_big_selected_border);
								tableRowSmallTextView.setBackgroundResource(R.drawable.poll_small_selected_border);
							}
							
							// getColor() goes to Color.parseColor, which accepts forms such as
							// #RRGGBB, #AARRGGBB or a colour name. Only the large text is
							// recoloured.
							try {
								if (tableRowData.getColor() != null && tableRowData.getColor().length() > 0) {
									tableRowBigTextView.setTextColor(Color.parseColor(tableRowData.getColor()));
								}
							} catch (Exception e) {
								// an unparsable colour keeps the default text colour
							}
							
							linearLayout.setOrientation(LinearLayout.VERTICAL);
							
							linearLayout.addView(tableRowBigTextView);
							linearLayout.addView(tableRowSmallTextView);
							
							tableRow.addView(linearLayout);
						}
					}
					
					return tableRow;
				}
				case 3: {
					tableRow = (TableRow)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);
					TableRowData tableRowData = globalVariable.getListsOfCustomers().get(rowNumber);

					if (tableRowData.getRowValues() != null && tableRowData.getRowValues().length == 2) {
						for (int i = 0; i < tableRowData.getRowValues()[0].length; i++) {
							LinearLayout linearLayout = new LinearLayout(listsActivity);
							TextView tableRowBigTextView = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
							TextView tableRowSmallTextView = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
							
							tableRowBigTextView.setText(Html.fromHtml(tableRowData.getRowValues()[0][i] == null ? "" : tableRowData.getRowValues()[0][i]));
							tableRowSmallTextView.setText(Html.fromHtml(tableRowData.getRowValues()[1][i] == null ? "" : tableRowData.getRowValues()[1][i]));
							
							linearLayout.setOrientation(LinearLayout.VERTICAL);
							
							linearLayout.addView(tableRowBigTextView);
							linearLayout.addView(tableRowSmallTextView);
								
							tableRow.addView(linearLayout);
						}
						
						// A checked customer stays highlighted only if the bill customer is valid
						// and its recorded body index matches this row or is -1, which
						// getCustomerTableList sets before each query. The first match records
						// itself as both the selected row and the bill customer's row. Any later
						// checked record with another index is unchecked, so at most one customer
						// row stays checked per render.
						if (tableRowData.isChecked()) {
							if (globalVariable.getRacun().getCustomer().isValid() && (globalVariable.getRacun().getCustomer().getTableRowNumber() == -1 || globalVariable.getRacun().getCustomer().getTableRowNumber() == (rowNumber - 1))) {
								for (int i = 0; i < tableRow.getChildCount(); i++) {
									if (tableRow.getChildAt(i) instanceof LinearLayout) {
										LinearLayout linearLayout = ((LinearLayout)tableRow.getChildAt(i));
										
										linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
										linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
									}
								}
								
								// rowNumber - 1 converts the array index to a body index; for
								// example, array element 5 is body row 4.
								globalVariable.setCustomerSelectedRow(rowNumber - 1);
								globalVariable.getRacun().getCustomer().setTableRowNumber(rowNumber - 1);
							} else {
								tableRowData.setChecked(false);
							}
						}
					}
						
					return tableRow;
				}
				case 4: {
					tableRow = (TableRow)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);
					TableRowData tableRowData = globalVariable.getListsUnconfirmedOrdersArray().get(rowNumber);
					
					if (tableRowData.getRowValues() != null && tableRowData.getRowValues().length == 2) {
						for (int index = 0; index < tableRowData.getRowValues()[0].length; index++) {
							
							LinearLayout linearLayout = new LinearLayout(listsActivity);
							TextView tableRowBigTextView = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
							TextView tableRowSmallTextView = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
							
							// Order and base texts are set as plain text, not parsed as HTML.
							tableRowBigTextView.setText(tableRowData.getRowValues()[0][index] == null ? "" : tableRowData.getRowValues()[0][index]);
							tableRowSmallTextView.setText(tableRowData.getRowValues()[1][index] == null ? "" : tableRowData.getRowValues()[1][index]);
							
							linearLayout.setOrientation(LinearLayout.VERTICAL);
							
							linearLayout.addView(tableRowBigTextView);
							linearLayout.addView(tableRowSmallTextView);
							
							tableRow.addView(linearLayout);
						}
					}
					
					return tableRow;
				}
				case 5: {
					tableRow = (TableRow)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);
					TableRowData tableRowData = globalVariable.getListsConfirmedOrdersArray().get(rowNumber);
					
					if (tableRowData.getRowValues() != null && tableRowData.getRowValues().length == 2) {
						for (int index = 0; index < tableRowData.getRowValues()[0].length; index++) {
							
							LinearLayout linearLayout = new LinearLayout(listsActivity);
							TextView tableRowBigTextView = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
							TextView tableRowSmallTextView = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
							
							tableRowBigTextView.setText(tableRowData.getRowValues()[0][index] == null ? "" : tableRowData.getRowValues()[0][index]);
							tableRowSmallTextView.setText(tableRowData.getRowValues()[1][index] == null ? "" : tableRowData.getRowValues()[1][index]);
							
							linearLayout.setOrientation(LinearLayout.VERTICAL);
							
							linearLayout.addView(tableRowBigTextView);
							linearLayout.addView(tableRowSmallTextView);
							
							tableRow.addView(linearLayout);
						}
						
						// A checked confirmed order becomes the selected row. A single tap on it
						// in highlightPopulateTable then matches the stored selection and opens it
						// at once.
						if (tableRowData.isChecked()) {
							for (int i = 0; i < tableRow.getChildCount(); i++) {
								if (tableRow.getChildAt(i) instanceof LinearLayout) {
									LinearLayout linearLayout = ((LinearLayout)tableRow.getChildAt(i));
									
									linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
									linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
								}
							}
							
							globalVariable.setConfirmedOrdersSelectedRow(rowNumber - 1);
						} 
					}
					
					return tableRow;
				}
				case 6: {
					tableRow = (TableRow)listsActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);
					TableRowData tableRowData = globalVariable.getListsBasesArray().get(rowNumber);
					
					if (tableRowData.getRowValues() != null && tableRowData.getRowValues().length == 2) {
						for (int index = 0; index < tableRowData.getRowValues()[0].length; index++) {
							
							LinearLayout linearLayout = new LinearLayout(listsActivity);
							TextView tableRowBigTextView = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
							TextView tableRowSmallTextView = (TextView)listsActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
							
							tableRowBigTextView.setText(tableRowData.getRowValues()[0][index] == null ? "" : tableRowData.getRowValues()[0][index]);
							tableRowSmallTextView.setText(tableRowData.getRowValues()[1][index] == null ? "" : tableRowData.getRowValues()[1][index]);
							
							linearLayout.setOrientation(LinearLayout.VERTICAL);
							
							linearLayout.addView(tableRowBigTextView);
							linearLayout.addView(tableRowSmallTextView);
							
							tableRow.addView(linearLayout);
						}
					}
					
					return tableRow;
				}
			}
        } catch (Exception e) {
        	globalVariable.logException("ListsControl.getTableRow() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.getTableRow() [1]: \n" + e.getMessage());
        }
		return tableRow;
	}
	
	/**
	 * Loads brands into the shared array only while button 0 is enabled, passing the bill id. The
	 * shared array is returned whether or not a query ran.
	 */
	private LinkedList<TableRowData> getBrandsList() {
		try {
			if (listsActivity.getListButtons()[0].isEnabled()) {
				listsActivity.getGlobalApplication().getSqlClass().listOfBrands(globalVariable.getListsBrandsArray(), globalVariable.getRacun().getRacunId(), false);
			}
		} catch (SQLException e) {
			globalVariable.logException("ListsControl.getBrandsList() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.getBrandsList() [1]: \n" + e.getMessage());
		} catch (Exception e) {
			globalVariable.logException("ListsControl.getBrandsList() [2]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.getBrandsList() [2]: \n" + e.getMessage());
		}
		return globalVariable.getListsBrandsArray();
	}
    
    /**
     * Loads the product groups of the given brand into the shared array when button 1 is enabled;
     * the query is also given the bill id. Errors are logged and shown, and the array is returned
     * as it is.
     */
    private LinkedList<TableRowData> brandCodeFieldActionPerformed(Brand brand) {
        try {
        	if (listsActivity.getListButtons()[1].isEnabled()) {
        		listsActivity.getGlobalApplication().getSqlClass().setBrandProductGroups(globalVariable.getListsProductGroupsArray(), brand.getId(), globalVariable.getRacun().getRacunId(), false);
        	}
        } catch (SQLException e) {
			globalVariable.logException("ListsControl.brandCodeFieldActionPerformed() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.brandCodeFieldActionPerformed() [1]: \n" + e.getMessage());
		} catch (Exception e) {
			globalVariable.logException("ListsControl.brandCodeFieldActionPerformed() [2]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.brandCodeFieldActionPerformed() [2]: \n" + e.getMessage());
		}
		return globalVariable.getListsProductGroupsArray();
    }
    
    /**
     * Loads the articles of a category under a brand, limited to getListRowLimit from offset 0,
     * and stores the count that the query returns. If either id is -1 or below, it clears the
     * selected category instead of querying.
     */
    private LinkedList<TableRowData> productGroupCodeFieldActionPerformed(long categoryId, long brandId) {
        try {
        	if (listsActivity.getListButtons()[2].isEnabled()) {
        		if (categoryId > -1 && brandId > -1) {
        			globalVariable.setArticlesCount(listsActivity.getGlobalApplication().getSqlClass().setCategorieArticles(globalVariable.getListsArticlesArray(), categoryId, brandId, null, false, globalVariable.getListRowLimit(), 0));
        		} else {
        			globalVariable.setSelectedCategory(null);
        		}
        	}
        } catch (SQLException e) {
			globalVariable.logException("ListsControl.productGroupCodeFieldActionPerformed() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.productGroupCodeFieldActionPerformed() [1]: \n" + e.getMessage());
		} catch (Exception e) {
			globalVariable.logException("ListsControl.productGroupCodeFieldActionPerformed() [2]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.productGroupCodeFieldActionPerformed() [2]: \n" + e.getMessage());
		}
		return globalVariable.getListsArticlesArray();
    }	
    
    /**
     * Queries articles in one of two ways. A non-empty search runs as free text across all
     * categories (ids -1, flag true), and starting it clears the selected article row first. An
     * empty search queries by the selected category and brand. When button 2 is disabled, the
     * category query runs regardless of the text, so both selections must be set.
     */
    private void searchArticles(String searchField, int searchLimit, int groupNumber) {
    	try {
    		if (listsActivity.getListButtons()[2].isEnabled()) {
    			if (searchField != null && searchField.length() > 0) {
    	    		globalVariable.setArticleSelectedRow(-1);
    	    		globalVariable.setArticlesCount(listsActivity.getGlobalApplication().getSqlClass().setCategorieArticles(globalVariable.getListsArticlesArray(), -1, -1, searchField, true, searchLimit, groupNumber));
    			} else {
    	    		globalVariable.setArticlesCount(listsActivity.getGlobalApplication().getSqlClass().setCategorieArticles(globalVariable.getListsArticlesArray(), globalVariable.getSelectedCategory().getId(), globalVariable.getSelectedBrand().getId(), "", false, searchLimit, groupNumber));
    			}
    		} else {
    			globalVariable.setArticlesCount(listsActivity.getGlobalApplication().getSqlClass().setCategorieArticles(globalVariable.getListsArticlesArray(), globalVariable.getSelectedCategory().getId(), globalVariable.getSelectedBrand().getId(), "", false, searchLimit, groupNumber));
    		}
    	} catch (SQLException e) {
			globalVariable.logException("ListsControl.searchArticles() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.searchArticles() [1]: \n" + e.getMessage());
		} catch (Exception e) {
			globalVariable.logException("ListsControl.searchArticles() [2]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.searchArticles() [2]: \n" + e.getMessage());
		}
    }
    
	/**
	 * Marks the current model's button as active, then restyles every other button as inactive or
	 * disabled according to its enabled flag. Nothing changes when the model is -1 or its button
	 * is disabled, so the styles set by listsButtonVisibility remain.
	 */
	private void setButtonActivityBackground(int currentButton) {
		try {
			if (currentButton != -1 && listsActivity.getListButtons()[currentButton].isEnabled()) {
				listsActivity.getListButtons()[currentButton].setBackgroundResource(R.drawable.poll_btn_act);
				listsActivity.getListButtons()[currentButton].setTextColor(Color.rgb(123, 19, 68));
				listsActivity.getListButtons()[currentButton].setTypeface(null, Typeface.BOLD);
				
				for (int i = 0; i < listsActivity.getListButtons().length; i++) {
					if (i != currentButton) {
						if (listsActivity.getListButtons()[i].isEnabled()) {
							listsActivity.getListButtons()[i].setBackgroundResource(R.drawable.poll_btn_inac);
							listsActivity.getListButtons()[i].setTextColor(Color.rgb(67, 67, 67));
							listsActivity.getListButtons()[i].setTypeface(null, Typeface.NORMAL);
						} else {
							listsActivity.getListButtons()[i].setBackgroundResource(R.drawable.poll_btn_dis);
							listsActivity.getListButtons()[i].setTextColor(Color.rgb(168, 168, 168));
							listsActivity.getListButtons()[i].setTypeface(null, Typeface.NORMAL);
						}
					}
				}
			}
		} catch (Exception e) {
			globalVariable.logException("ListsControl.setButtonStatus() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.setButtonStatus() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Clears the cached lists first if GlobalVariable asks for it through isResetLists, and then
	 * redraws the current list.
	 */
	public void onResume() {
		try {
			resetLocalVariables();
			
			setList();
		} catch (Exception e) {
			globalVariable.logException("ListsControl.onResume() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.onResume() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * For firm codes 24 and 26 with a valid visit customer, a copy of the visit customer becomes
	 * the bill's customer before anything is drawn. On that path only models 0 and 3 are redrawn:
	 * 0 without scrolling, and 3 by searching for the visit customer's code and name. Every other
	 * case redraws the current model and scrolls to the top.
	 */
	private void setList() {
		if (globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) {
			if (globalVariable.getVisitCustomer() != null && globalVariable.getVisitCustomer().isValid()) {
				globalVariable.getRacun().setCustomer(new Customer(globalVariable.getVisitCustomer()));
			
				// Passing the stored model back derives it from the bill when it is -1.
				setListModel(globalVariable.getListModel());
				
				if (globalVariable.getListModel() == 3) {
					listsActivity.getListSearchText().setText(globalVariable.getVisitCustomer().getCode() + " " + globalVariable.getVisitCustomer().getName());
				}
				if (globalVariable.getListModel() == 0) {
					setAndPopulateTableList(globalVariable.getListModel(), "onResume", false);
				} else if (globalVariable.getListModel() == 3) {
					// forceSearch bypasses getCustomerSearchLengthLimit, but textChanged still
					// searches only when the text differs from the stored search.
					textChanged(listsActivity.getListSearchText().getText().toString(), true);
				}
			} else {
				setAndPopulateTableList(globalVariable.getListModel(), "onResume", true);
			}
		} else {
			setAndPopulateTableList(globalVariable.getListModel(), "onResume", true);
		}
	}
	
	/**
	 * Enables every button and styles it as inactive, then disables the buttons that do not apply
	 * to the bill. The loaders test these enabled flags, so this must run before them.
	 */
	protected void listsButtonVisibility() {
		for (int i = 0; i < listsActivity.getListButtons().length; i++) {
			listsActivity.getListButtons()[i].setEnabled(true);
			listsActivity.getListButtons()[i].setBackgroundResource(R.drawable.poll_btn_inac);
			listsActivity.getListButtons()[i].setTextColor(Color.rgb(67, 67, 67));
			listsActivity.getListButtons()[i].setTypeface(null, Typeface.NORMAL);
		}
		
		// A bill with items that is not a duplicate disables 4 and 5. A duplicate disables 0 to 3
		// and, with bases on, 6.
		if (globalVariable.getRacun().getListaDisplayArtikala().size() > 0) {
			if (!globalVariable.getRacun().isDuplikat()) {
				listsActivity.getListButtons()[5].setEnabled(false);
				listsActivity.getListButtons()[5].setBackgroundResource(R.drawable.poll_btn_dis);
				listsActivity.getListButtons()[5].setTextColor(Color.rgb(168, 168, 168));
				listsActivity.getListButtons()[5].setTypeface(null, Typeface.NORMAL);
				
				listsActivity.getListButtons()[4].setEnabled(false);
				listsActivity.getListButtons()[4].setBackgroundResource(R.drawable.poll_btn_dis);
				listsActivity.getListButtons()[4].setTextColor(Color.rgb(168, 168, 168));
				listsActivity.getListButtons()[4].setTypeface(null, Typeface.NORMAL);
			} else if (globalVariable.getRacun().isDuplikat()) {
				listsActivity.getListButtons()[2].setEnabled(false);
				listsActivity.getListButtons()[2].setBackgroundResource(R.drawable.poll_btn_dis);
				listsActivity.getListButtons()[2].setTextColor(Color.rgb(168, 168, 168));
				listsActivity.getListButtons()[2].setTypeface(null, Typeface.NORMAL);
				
				listsActivity.getListButtons()[1].setEnabled(false);
				listsActivity.getListButtons()[1].setBackgroundResource(R.drawable.poll_btn_dis);
				listsActivity.getListButtons()[1].setTextColor(Color.rgb(168, 168, 168));
				listsActivity.getListButtons()[1].setTypeface(null, Typeface.NORMAL);
				
				listsActivity.getListButtons()[0].setEnabled(false);
				listsActivity.getListButtons()[0].setBackgroundResource(R.drawable.poll_btn_dis);
				listsActivity.getListButtons()[0].setTextColor(Color.rgb(168, 168, 168));
				listsActivity.getListButtons()[0].setTypeface(null, Typeface.NORMAL);
				
				listsActivity.getListButtons()[3].setEnabled(false);
				listsActivity.getListButtons()[3].setBackgroundResource(R.drawable.poll_btn_dis);
				listsActivity.getListButtons()[3].setTextColor(Color.rgb(168, 168, 168));
				listsActivity.getListButtons()[3].setTypeface(null, Typeface.NORMAL);
				
				// Button 6 is touched only when bases are enabled; otherwise it keeps the enabled
				// state set at the top.
				if (globalVariable.isBaseEnabled()) {
					listsActivity.getListButtons()[6].setEnabled(false);
					listsActivity.getListButtons()[6].setBackgroundResource(R.drawable.poll_btn_dis);
					listsActivity.getListButtons()[6].setTextColor(Color.rgb(168, 168, 168));
					listsActivity.getListButtons()[6].setTypeface(null, Typeface.NORMAL);
				}
			}
		} else {
			// An empty bill of these sale types without a valid customer has 0 to 2 (and 6)
			// disabled, so only buttons 3 to 5 remain usable until a customer is chosen.
			if ((globalVariable.getRacun().getSaleType() == 200 || globalVariable.getRacun().getSaleType() == 201 || globalVariable.getRacun().getSaleType() == 204 || globalVariable.getRacun().getSaleType() == 205 || globalVariable.getRacun().getSaleType() == 206 || globalVariable.getRacun().getSaleType() == 207) && !globalVariable.getRacun().getCustomer().isValid()) {
				listsActivity.getListButtons()[2].setEnabled(false);
				listsActivity.getListButtons()[2].setBackgroundResource(R.drawable.poll_btn_dis);
				listsActivity.getListButtons()[2].setTextColor(Color.rgb(168, 168, 168));
				listsActivity.getListButtons()[2].setTypeface(null, Typeface.NORMAL);
				
				listsActivity.getListButtons()[1].setEnabled(false);
				listsActivity.getListButtons()[1].setBackgroundResource(R.drawable.poll_btn_dis);
				listsActivity.getListButtons()[1].setTextColor(Color.rgb(168, 168, 168));
				listsActivity.getListButtons()[1].setTypeface(null, Typeface.NORMAL);
				
				listsActivity.getListButtons()[0].setEnabled(false);
				listsActivity.getListButtons()[0].setBackgroundResource(R.drawable.poll_btn_dis);
				listsActivity.getListButtons()[0].setTextColor(Color.rgb(168, 168, 168));
				listsActivity.getListButtons()[0].setTypeface(null, Typeface.NORMAL);
				
				if (globalVariable.isBaseEnabled()) {
					listsActivity.getListButtons()[6].setEnabled(false);
					listsActivity.getListButtons()[6].setBackgroundResource(R.drawable.poll_btn_dis);
					listsActivity.getListButtons()[6].setTextColor(Color.rgb(168, 168, 168));
					listsActivity.getListButtons()[6].setTypeface(null, Typeface.NORMAL);
				}
			}
		}
		
		// This check runs regardless of the bill state above. For firm codes 24 and 26, an active
		// visit customer also disables the two order lists.
		if (globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) {
			if (globalVariable.getVisitCustomer().isValid()) {
				listsActivity.getListButtons()[5].setEnabled(false);
				listsActivity.getListButtons()[5].setBackgroundResource(R.drawable.poll_btn_dis);
				listsActivity.getListButtons()[5].setTextColor(Color.rgb(168, 168, 168));
				listsActivity.getListButtons()[5].setTypeface(null, Typeface.NORMAL);
				
				listsActivity.getListButtons()[4].setEnabled(false);
				listsActivity.getListButtons()[4].setBackgroundResource(R.drawable.poll_btn_dis);
				listsActivity.getListButtons()[4].setTextColor(Color.rgb(168, 168, 168));
				listsActivity.getListButtons()[4].setTypeface(null, Typeface.NORMAL);
			}
		}
	}
	
	/**
	 * Opens the quantity wheel for the selected article, preset from its bill line, or at 0 and 0
	 * when the article is not on the bill. It runs only while isBillInserted() is true and the
	 * bill is not a duplicate.
	 */
	private void articleAmountSelect() {
		try {
			if (globalVariable.isBillInserted() && !globalVariable.getRacun().isDuplikat()) {
				int integerPart = 0;
				int decimalPart = 0;
				
				for (int i = 0; i < globalVariable.getRacun().getListaDisplayArtikala().size(); i++) {
					Artikal artikal = globalVariable.getRacun().getListaDisplayArtikala().get(i);
					// getArticleSelectedRow is a body index, so + 1 gives the record in the
					// article array.
					if (!(globalVariable.getListsArticlesArray().get(globalVariable.getArticleSelectedRow() + 1).getRowId() == artikal.getId())) {
						continue;
					}
					
					double quantity = 0;
					if (customerQuantityClicked) {
						// The absolute value is used because storno quantities are stored negative
						// by listArticleAmountChanged, and the wheel is preset with a positive
						// number.
						quantity = Math.abs(artikal.getZalihaKodKupca());
					} else {
						quantity = Math.abs(artikal.getKolicina());
					}
					integerPart = (int)Math.abs(quantity);
					// Tenths are rounded, and a result of 10 means the fraction rounded up to a
					// whole unit, so it is carried. For example, 2.96 gives 9.6 tenths, which
					// rounds to 10 and presets the wheel at 3 and 0.
					decimalPart = (int)GlobalVariable.round((quantity - integerPart) * 10, 0);
					if (decimalPart == 10) {
						integerPart++;
						decimalPart = 0;
					}
					break;
				}
				
				// getTezinskiArtikal's result for the selected article is handed to
				// showQuantityWheel together with the preset.
				String jedinicaMjereTezinski = listsActivity.getGlobalApplication().getSqlClass().getTezinskiArtikal(globalVariable.getListsArticlesArray().get(globalVariable.getArticleSelectedRow() + 1).getRowId());
				
				listsActivity.showQuantityWheel(integerPart, decimalPart, jedinicaMjereTezinski);
				
				writeTotal();
			}
		} catch (Exception e) {
			globalVariable.logException("ListsControl.articleAmountSelect() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.articleAmountSelect() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Handles a tap on a body row according to the current model. Brands, groups and bases act on
	 * the first tap. Customers and both order lists use two steps: the first tap highlights the
	 * row and stores it as selected, and a second tap on the same row performs the action.
	 * Articles only move the highlight, because quantity changes come through the buttons.
	 */
	private void highlightPopulateTable(View view) {
		try {
			// A view detached by a redraw has no parent, and a tap on a row outside the body table
			// is ignored.
			if (view != null && view.getParent() != null && listsActivity.getListsBodyTableLayout() != null) {
				if (globalVariable.getListModel() == 3) {
					if (view.getParent().equals(listsActivity.getListsBodyTableLayout())) {
						TableRow row = null;
						int tableRowNumber = -1;
						int selectedRowNumber = -1;
						
						// Body index of the tapped row; the matching customer record is at this
						// index + 1.
						tableRowNumber = listsActivity.getListsBodyTableLayout().indexOfChild(view);
						
						selectedRowNumber = globalVariable.getCustomerSelectedRow();
						
						// The bill customer's row is redrawn as selected first, so the highlight
						// moving onto another row does not leave the bill customer's row plain.
						if (globalVariable.getRacun().getCustomer() != null && globalVariable.getRacun().getCustomer().isValid() && globalVariable.getRacun().getCustomer().getTableRowNumber() > -1 && globalVariable.getRacun().getCustomer().getTableRowNumber() < listsActivity.getListsBodyTableLayout().getChildCount()) {
							row = (TableRow)listsActivity.getListsBodyTableLayout().getChildAt(globalVariable.getRacun().getCustomer().getTableRowNumber());
							for (int i = 0; i < row.getChildCount(); i++) {
								if (row.getChildAt(i) instanceof LinearLayout) {
									LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
									
									linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
									linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
								}
							}
						}
						
						// Second tap on the same customer: look it up, then assign it unless the
						// blocked-customer dialog has set blockPopup during that lookup.
						if (selectedRowNumber == tableRowNumber) {
							if (globalVariable.getListsOfCustomers() != null && (selectedRowNumber + 1) < globalVariable.getListsOfCustomers().size()) {
								TableRowData tableRowData = globalVariable.getListsOfCustomers().get(selectedRowNumber + 1);
							
								customerCodeFieldActionPerformed(tableRowData.getRowId(), tableRowNumber);
								
								if (!blockPopup) {
									setCustomer(tableRowData);
								}
							} else {
								// The selected index is past the end of the list, so the selection
								// is dropped and the list redrawn.
								globalVariable.setCustomerSelectedRow(-1);
								populateListTable(globalVariable.getListModel(), false);
							}
						} else {
							globalVariable.setCustomerSelectedRow(tableRowNumber);
							
							row = (TableRow)view;
							for (int i = 0; i < row.getChildCount(); i++) {
								if (row.getChildAt(i) instanceof LinearLayout) {
									LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
									
									linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_highlight_border);
									linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_highlight_border);
								}
							}
							
							// The previously highlighted row goes back to the plain border, except
							// when it is the bill customer's row, which keeps the selected look.
							// The bound check skips rows that a redraw has removed.
							if (selectedRowNumber >= 0 && ((globalVariable.getRacun().getCustomer() != null && globalVariable.getRacun().getCustomer().isValid() && globalVariable.getRacun().getCustomer().getTableRowNumber() == selectedRowNumber) == false) && selectedRowNumber < listsActivity.getListsBodyTableLayout().getChildCount()) {
								row = (TableRow)listsActivity.getListsBodyTableLayout().getChildAt(selectedRowNumber);
								for (int i = 0; i < row.getChildCount(); i++) {
									if (row.getChildAt(i) instanceof LinearLayout) {
										LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
										
										linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
										linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
									}
								}
							}
						}
					}
				} else if (globalVariable.getListModel() == 0) {
					if (view.getParent().equals(listsActivity.getListsBodyTableLayout())) {
						TableRow row = (TableRow)view;
						for (int i = 0; i < row.getChildCount(); i++) {
							if (row.getChildAt(i) instanceof LinearLayout) {
								LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
								
								linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
								linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
							}
						}
						
						// The tapped brand record is at body index + 1. Checking it adds its id to
						// the selected brands only the first time.
						TableRowData tableRowData = globalVariable.getListsBrandsArray().get(listsActivity.getListsBodyTableLayout().indexOfChild(view) + 1);
						
						if (!tableRowData.isChecked()) {
							tableRowData.setChecked(true);
							globalVariable.addSelectedBrands(new long[]{tableRowData.getRowId()}, "brand selected");
						}
						
						Brand brand = listsActivity.getGlobalApplication().getSqlClass().getBrand(tableRowData.getRowId());
						
						// Choosing a brand invalidates the category and both lower lists, so model
						// 1 reloads groups and model 2 cannot show articles of the previous brand.
						globalVariable.setSelectedBrand(brand);
						globalVariable.setSelectedCategory(null);
						globalVariable.getListsProductGroupsArray().clear();
						globalVariable.getListsArticlesArray().clear();

						setAndPopulateTableList(1, "highlightPopulateTable 2", true);
					}
				} else if (globalVariable.getListModel() == 1) {
					if (view.getParent().equals(listsActivity.getListsBodyTableLayout())) {
						TableRow row = (TableRow)view;
						for (int i = 0; i < row.getChildCount(); i++) {
							if (row.getChildAt(i) instanceof LinearLayout) {
								LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
								
								linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
								linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
							}
						}
						
						// The group record is also at body index + 1. As with brands, a group is
						// added to the selected groups only once.
						TableRowData tableRowData = globalVariable.getListsProductGroupsArray().get(listsActivity.getListsBodyTableLayout().indexOfChild(view) + 1);
						
						if (!tableRowData.isChecked()) {
							tableRowData.setChecked(true);
							globalVariable.addSelectedGroups(new long[]{tableRowData.getRowId()}, "category selected");
						}
						
						Category category = listsActivity.getGlobalApplication().getSqlClass().getCategory(tableRowData.getRowId());
						
						// The new category clears the cached articles, so model 2 queries them
						// again instead of redisplaying the old ones.
						globalVariable.setSelectedCategory(category);
						globalVariable.getListsArticlesArray().clear();

						setAndPopulateTableList(2, "highlightPopulateTable 3", true);
					}
				} else if (globalVariable.getListModel() == 2) {
					if (view.getParent().equals(listsActivity.getListsBodyTableLayout())) {
						int previousRowNumber = -1;
						int tableRowNumber = -1;
						
						tableRowNumber = listsActivity.getListsBodyTableLayout().indexOfChild(view);
						
						previousRowNumber = globalVariable.getArticleSelectedRow();

						// Text cells and button cells are told apart by their first child. A cell
						// with two or more children starting with a TextView gets highlighted text
						// borders, and a Button cell gets the highlighted cell border.
						TableRow row = (TableRow)view;
						for (int i = 0; i < row.getChildCount(); i++) {
							if (row.getChildAt(i) instanceof LinearLayout) {
								LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
								
								if (linearLayout.getChildCount() >= 2 && linearLayout.getChildAt(0) instanceof TextView) {
									linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_highlight_border);
									linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_highlight_border);
								} else if (linearLayout.getChildCount() >= 1 && linearLayout.getChildAt(0) instanceof Button) {
									linearLayout.setBackgroundResource(R.drawable.border_highlighted);
									
								}
							}
						}
						
						// The previous article row gets the visited or plain look, depending on
						// whether that article is on the bill. It is skipped when it is the same
						// row or no longer exists in the table.
						if (previousRowNumber > -1) {
							if (globalVariable.getListsArticlesArray().size() > (previousRowNumber + 1) && listsActivity.getListsBodyTableLayout().getChildCount() > previousRowNumber && previousRowNumber != tableRowNumber) {
								long articleId = globalVariable.getListsArticlesArray().get(previousRowNumber + 1).getRowId();
									
								row = (TableRow)listsActivity.getListsBodyTableLayout().getChildAt(previousRowNumber);
								boolean visited = false;
								for (int i = 0; i < globalVariable.getRacun().getListaDisplayArtikala().size(); i++) {
									if (globalVariable.getRacun().getListaDisplayArtikala().get(i).getId() != articleId) {
										continue;
									}
										
									visited = true;

									for (int j = 0; j < row.getChildCount(); j++) {
										if (row.getChildAt(j) instanceof LinearLayout) {
											LinearLayout linearLayout = ((LinearLayout)row.getChildAt(j));
											
											if (linearLayout.getChildCount() >= 2 && linearLayout.getChildAt(0) instanceof TextView) {
												linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
												linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
											} else if (linearLayout.getChildCount() >= 1 && linearLayout.getChildAt(0) instanceof Button) {
												linearLayout.setBackgroundResource(R.drawable.border_visited);
											}
										}
									}
									break;
								}
								
								if (!visited) {
									for (int i = 0; i < row.getChildCount(); i++) {
										if (row.getChildAt(i) instanceof LinearLayout) {
											LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
											
											if (linearLayout.getChildCount() >= 2 && linearLayout.getChildAt(0) instanceof TextView) {
												linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
												linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
											} else if (linearLayout.getChildCount() >= 1 && linearLayout.getChildAt(0) instanceof Button) {
												linearLayout.setBackgroundResource(R.drawable.border);
											}
										}
									}
								}
							}
						}
						
						// The selection is stored as a body index; quantityDoneButtonClicked and
						// amountInputDoneButtonActionPerfeormed read it + 1.
						globalVariable.setArticleSelectedRow(tableRowNumber);
					}
				} else if (globalVariable.getListModel() == 4) {
					if (view.getParent().equals(listsActivity.getListsBodyTableLayout())) {
						int previousRowNumber = -1;
						int tableRowNumber = -1;
						
						tableRowNumber = listsActivity.getListsBodyTableLayout().indexOfChild(view);
						
						previousRowNumber = globalVariable.getUnconfirmedOrdersSelectedRow();
						
						if (previousRowNumber == tableRowNumber) {						
							// For firm codes 24 and 26, opening an order while a visit customer is
							// active is refused with message93.
							if (!(globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) || ((globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) && !globalVariable.getVisitCustomer().isValid())) {
								TableRow row = (TableRow)view;
								for (int i = 0; i < row.getChildCount(); i++) {
									if (row.getChildAt(i) instanceof LinearLayout) {
										LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
										
										linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
										linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
									}
								}
								
								TableRowData tableRowData = globalVariable.getListsUnconfirmedOrdersArray().get(previousRowNumber + 1);
								
								// Loads the order into the bill with 201 and true; the
								// confirmed-order path below passes false instead.
								listsActivity.getGlobalApplication().getSqlClass().loadDocument(tableRowData.getRowId(), 201, true);
								
								globalVariable.setLoadedUnconfirmedOrder(tableRowData.getRowId());
								
								globalVariable.setUnconfirmedOrdersSelectedRow(-1);
								globalVariable.setCustomerSelectedRow(-1);
								// The cached customers are cleared so the next visit to model 3
								// queries again, because setAndPopulateTableList queries only when
								// that list is empty.
								globalVariable.getListsOfCustomers().clear();
								
								writeTotal();
								
								setAndPopulateTableList(0, "highlightPopulateTable 4", true);
							} else {
								listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.message), listsActivity.getResources().getString(R.string.message93));
							}
						} else {
							globalVariable.setUnconfirmedOrdersSelectedRow(tableRowNumber);
							
							TableRow row = (TableRow)view;
							for (int i = 0; i < row.getChildCount(); i++) {
								if (row.getChildAt(i) instanceof LinearLayout) {
									LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
									
									linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_highlight_border);
									linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_highlight_border);
								}
							}
							
							if (previousRowNumber >= 0 && listsActivity.getListsBodyTableLayout().getChildCount() > previousRowNumber) {
								row = (TableRow)listsActivity.getListsBodyTableLayout().getChildAt(previousRowNumber);
								for (int i = 0; i < row.getChildCount(); i++) {
									if (row.getChildAt(i) instanceof LinearLayout) {
										LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
										
										linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
										linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
									}
								}
							}
						}
					}
				} else if (globalVariable.getListModel() == 5) {
					if (view.getParent().equals(listsActivity.getListsBodyTableLayout())) {
						int previousRowNumber = -1;
						int tableRowNumber = -1;
						
						tableRowNumber = listsActivity.getListsBodyTableLayout().indexOfChild(view);
						
						previousRowNumber = globalVariable.getConfirmedOrdersSelectedRow();
						
						if (previousRowNumber == tableRowNumber) {
							if (!(globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) || ((globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) && !globalVariable.getVisitCustomer().isValid())) {
								TableRow row = (TableRow)view;
								for (int i = 0; i < row.getChildCount(); i++) {
									if (row.getChildAt(i) instanceof LinearLayout) {
										LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
										
										linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
										linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
									}
								}
								
								TableRowData tableRowData = globalVariable.getListsConfirmedOrdersArray().get(previousRowNumber + 1);
								
								// A confirmed order opens the payment screen instead of staying on
								// the lists. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
								// payment activity forward rather than stacking a new one.
								listsActivity.getGlobalApplication().getSqlClass().loadDocument(tableRowData.getRowId(), 201, false);
								
								globalVariable.setLoadedConfirmedOrder(tableRowData.getRowId());
								
								globalVariable.setConfirmedOrdersSelectedRow(-1);
								listsActivity.getPaymentIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								listsActivity.startActivity(listsActivity.getPaymentIntent());
							} else {
								listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.message), listsActivity.getResources().getString(R.string.message93));
							}
						} else {
							globalVariable.setConfirmedOrdersSelectedRow(tableRowNumber);
							
							TableRow row = (TableRow)view;
							for (int i = 0; i < row.getChildCount(); i++) {
								if (row.getChildAt(i) instanceof LinearLayout) {
									LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
									
									linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_highlight_border);
									linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_highlight_border);
								}
							}
							
							if (previousRowNumber >= 0 && listsActivity.getListsBodyTableLayout().getChildCount() > previousRowNumber) {
								TableRowData tableRowData = globalVariable.getListsConfirmedOrdersArray().get(previousRowNumber + 1);
								
								row = (TableRow)listsActivity.getListsBodyTableLayout().getChildAt(previousRowNumber);
								
								// The previous row keeps the selected look when it is the order
								// currently loaded in the bill, i.e. its id equals getRacunId.
								if (globalVariable.getRacun().getRacunId() == tableRowData.getRowId()) {
									for (int i = 0; i < row.getChildCount(); i++) {
										if (row.getChildAt(i) instanceof LinearLayout) {
											LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
											
											linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
											linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
										}
									}
								} else {
									for (int i = 0; i < row.getChildCount(); i++) {
										if (row.getChildAt(i) instanceof LinearLayout) {
											LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
											
											linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
											linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
										}
									}
								}
							}
						}
					}
				} else if (globalVariable.getListModel() == 6) {
					if (view.getParent().equals(listsActivity.getListsBodyTableLayout())) {
						TableRow row = (TableRow)view;
						for (int i = 0; i < row.getChildCount(); i++) {
							if (row.getChildAt(i) instanceof LinearLayout) {
								LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
								
								linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
								linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
							}
						}
						
						// Bases act on the first tap: the tapped record's id and the bill
						// customer's code select the base articles.
						TableRowData tableRowData = globalVariable.getListsBasesArray().get(listsActivity.getListsBodyTableLayout().indexOfChild(view) + 1);
						
						long baseId = tableRowData.getRowId();
						
						// Each entry is a pair {articleId, quantity}. addBaseArticle catches its
						// own failures, so one bad article does not stop the rest from being
						// added.
						long[][] baseArticlesArray = listsActivity.getGlobalApplication().getSqlClass().getBaseArticles(baseId, globalVariable.getRacun().getCustomer().getCode());
						
						if (baseArticlesArray != null && baseArticlesArray.length > 0) {
							for (int i = 0; i < baseArticlesArray.length; i++) {
								addBaseArticle(baseArticlesArray[i][0], baseArticlesArray[i][1]);
							}
						}
						
						// The sale screen is brought forward only after all base articles have
						// been added.
						listsActivity.getSaleIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						listsActivity.startActivity(listsActivity.getSaleIntent());
					}
				}
			}
		} catch (Exception e) {
			globalVariable.logException("ListsControl.highlightPopulateTable() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.highlightPopulateTable() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Handles a tap on a quantity button in the article list. The customer-block check allows the
	 * edit when blocking is off, when the sale type is 206, or when getBlocked is neither "B" nor,
	 * for firm code 24, "D"; otherwise message04 and message13 name the customer. Failures here
	 * are only logged.
	 */
	public void articleAmountButtonClicked(View view, boolean alt) {
		try {
			if (globalVariable.getListModel() == 2) {
				if (!globalVariable.isCustomerBlock() || globalVariable.getRacun().getSaleType() == 206 || (!globalVariable.getRacun().getCustomer().getBlocked().equals("B") && !(globalVariable.getFirma() == 24 && globalVariable.getRacun().getCustomer().getBlocked().equals("D")))) {
					TableRow tableRow = null;
					Button button = (Button)view;
					
					ViewParent viewParent = button.getParent();
					// Walks up the parents until a TableRow is found, because the button sits
					// inside a LinearLayout cell.
					while(viewParent != null){
					    if(viewParent instanceof TableRow){
					    	tableRow = (TableRow)viewParent;
					        break;
					    }else{
					        viewParent = viewParent.getParent();
					    }
					}
	
					if (tableRow != null) {		
						// The button is compared with the first child of cells 0 and 1, matching
						// the layout built by getTableRow. Cell 0 edits the bill quantity and cell
						// 1 the customer quantity, and a match anywhere else does nothing.
						if (((LinearLayout)tableRow.getChildAt(0)).getChildAt(0).equals(button)) {
							customerQuantityClicked = false;
							articleAmountButtonClicked(tableRow, alt);
							return;
						} else if (((LinearLayout)tableRow.getChildAt(1)).getChildAt(0).equals(button)) {
							customerQuantityClicked = true;
							articleAmountButtonClicked(tableRow, alt);
							return;
						}
					}
				} else {
					listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.message), listsActivity.getResources().getString(R.string.message04) + globalVariable.getRacun().getCustomer().getCode() + " - " + globalVariable.getRacun().getCustomer().getName() + listsActivity.getResources().getString(R.string.message13));
				}
			}
		} catch (Exception e) {
			globalVariable.logException("ListsControl.articleAmountButtonClicked() [4]", e);
		}
	}
	
	/**
	 * Moves the article highlight to row as highlightPopulateTable does for model 2, then opens
	 * keyboard entry when alt is true and the wheel otherwise. The selected row must be stored
	 * before either dialog, because both read getArticleSelectedRow.
	 */
	private void articleAmountButtonClicked(TableRow row, boolean alt) {
		try {
			if (globalVariable.getListModel() == 2 && row != null) {
				int previousRowNumber = -1;
				int tableRowNumber = -1;
				
				tableRowNumber = listsActivity.getListsBodyTableLayout().indexOfChild(row);
				
				previousRowNumber = globalVariable.getArticleSelectedRow();
		
				for (int i = 0; i < row.getChildCount(); i++) {
					if (row.getChildAt(i) instanceof LinearLayout) {
						LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
						
						if (linearLayout.getChildCount() >= 2 && linearLayout.getChildAt(0) instanceof TextView) {
							linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_highlight_border);
							linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_highlight_border);
						} else if (linearLayout.getChildCount() >= 1 && linearLayout.getChildAt(0) instanceof Button) {
							linearLayout.setBackgroundResource(R.drawable.border_highlighted);
						}
					}
				}
				
				if (previousRowNumber > -1) {
					if (globalVariable.getListsArticlesArray().size() > (previousRowNumber + 1) && listsActivity.getListsBodyTableLayout().getChildCount() > previousRowNumber && previousRowNumber != tableRowNumber) {
						long articleId = globalVariable.getListsArticlesArray().get(previousRowNumber + 1).getRowId();
							
						row = (TableRow)listsActivity.getListsBodyTableLayout().getChildAt(previousRowNumber);
						boolean visited = false;
						
						for (int i = 0; i < globalVariable.getRacun().getListaDisplayArtikala().size(); i++) {
							if (globalVariable.getRacun().getListaDisplayArtikala().get(i).getId() != articleId) {
								continue;
							}
								
							visited = true;
	
							for (int j = 0; j < row.getChildCount(); j++) {
								if (row.getChildAt(j) instanceof LinearLayout) {
									LinearLayout linearLayout = ((LinearLayout)row.getChildAt(j));
									
									if (linearLayout.getChildCount() >= 2 && linearLayout.getChildAt(0) instanceof TextView) {
										linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
										linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
									} else if (linearLayout.getChildCount() >= 1 && linearLayout.getChildAt(0) instanceof Button) {
										linearLayout.setBackgroundResource(R.drawable.border_visited);
									}
								}
							}
							break;
						}
						
						if (!visited) {
							for (int i = 0; i < row.getChildCount(); i++) {
								if (row.getChildAt(i) instanceof LinearLayout) {
									LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
									
									if (linearLayout.getChildCount() >= 2 && linearLayout.getChildAt(0) instanceof TextView) {
										linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
										linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
									} else if (linearLayout.getChildCount() >= 1 && linearLayout.getChildAt(0) instanceof Button) {
										linearLayout.setBackgroundResource(R.drawable.border);
									}
								}
							}
						}
					}
				}
				
				globalVariable.setArticleSelectedRow(tableRowNumber);
				
				if (alt) {
					articleAmountInput();
				} else {
					articleAmountSelect();
				}
			}
		} catch (Exception e) {
			globalVariable.logException("ListsControl.articleAmountButtonClicked() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.articleAmountButtonClicked() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Looks up a customer by id into the reusable customer field; ids of 0 or below are ignored. A
	 * valid result records the tapped body row, so setOrderCustomer can find its record later.
	 */
	protected void customerCodeFieldActionPerformed(long customerId, int tableRowNumber) {
		if (customerId <= 0) {
			return;
		}
		
		try {
			customer = listsActivity.getGlobalApplication().getSqlClass().checkCustomer(customer, customerId);
			if (!customer.isValid()) {
				listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.message), listsActivity.getResources().getString(R.string.message04) + customerId + listsActivity.getResources().getString(R.string.message05));
			} else {
				customer.setTableRowNumber(tableRowNumber);
				// For firm codes 24 and 26, with customer blocking on, a getBlocked value of "D"
				// or "B" sets blockPopup and shows the blocked dialog, which stops
				// highlightPopulateTable from assigning the customer.
				if (globalVariable.isCustomerBlock() && (customer.getBlocked().equals("D") || customer.getBlocked().equals("B")) && (globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24)) {
					blockPopup = true;
					listsActivity.showCustomerBlockedDialog(customer.getCode() + " - " + customer.getName());
				}
			}
		} catch (SQLException e) {
			globalVariable.logException("ListsControl.customerCodeFieldActionPerformed() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.customerCodeFieldActionPerformed() [1]: \n" + e.getMessage());
		} catch (Exception e) {
			globalVariable.logException("ListsControl.customerCodeFieldActionPerformed() [2]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.customerCodeFieldActionPerformed() [2]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Assigns the looked-up customer to the bill, with an extra visit step for firm codes 24 and
	 * 26. Without a visit object the customer is assigned and the visit started at once. An
	 * invalid visit shows a confirmation dialog. A visit for the same code sets visitCustomerExit,
	 * and a visit for another code sets visitCustomerExitEnter.
	 * customerVisitStartEndButtonActionPerformed consumes these flags, and
	 * customerVisitCancelButtonActionPerformed clears them.
	 */
	public void setCustomer(final TableRowData rowData) {
		visitCustomerExit = false;
		if (!(globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24)) {
			setOrderCustomer(rowData);
		} else {
			// A bill that already holds items cannot take another customer: message92 is shown and
			// the pending customer is dropped.
			if (globalVariable.getRacun().getListaDisplayArtikala().size() > 0) {
				listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.message), listsActivity.getResources().getString(R.string.message92));
				customer.resetCustomer();
			} else if (globalVariable.getVisitCustomer() != null) {
				if (!globalVariable.getVisitCustomer().isValid()) {
					listsActivity.showCustomerVisitDialog(listsActivity.getResources().getString(R.string.message90) + " " + customer.getCode() + " - " + customer.getName());
				} else if (globalVariable.getVisitCustomer().getCode().equals(customer.getCode())) {
					listsActivity.showCustomerVisitDialog(listsActivity.getResources().getString(R.string.message91) + " " + globalVariable.getVisitCustomer().getCode());
					visitCustomerExit = true;
				} else {
					listsActivity.showCustomerVisitDialog(listsActivity.getResources().getString(R.string.message91) + " " + globalVariable.getVisitCustomer().getCode() + " - " + globalVariable.getVisitCustomer().getName() + "\n\n" + listsActivity.getResources().getString(R.string.message90) + " " + customer.getCode() + " - " + customer.getName());
					visitCustomerExitEnter = true;
				}
			} else {
				globalVariable.setVisitCustomer(new Customer(customer));
				setOrderCustomer(rowData);
			}
		}
	}
	
	/**
	 * Acts on the flags set by setCustomer. With visitCustomerExitEnter, the current visit is
	 * ended and the pending customer assigned from its stored row. With visitCustomerExit, the
	 * visit is ended, the bill customer's row returns to the plain border, the bill and visit
	 * customers are reset and the customer search is cleared. With neither flag, the pending
	 * customer is assigned.
	 */
	public void customerVisitStartEndButtonActionPerformed() {
		try {
			if (visitCustomerExit || visitCustomerExitEnter) {
				if (visitCustomerExitEnter) {
					listsActivity.getGlobalApplication().getSqlClass().endCustomerVisit(globalVariable.getVisitCustomer());
					setOrderCustomer(null);
					visitCustomerExitEnter = false;
				} else {
					customer.resetCustomer();
					
					listsActivity.getGlobalApplication().getSqlClass().endCustomerVisit(globalVariable.getVisitCustomer());
					
					TableRowData tableRowData = globalVariable.getListsOfCustomers().get(customer.getTableRowNumber() + 1);
					
					tableRowData.setChecked(true);
					
					if (globalVariable.getRacun().getCustomer() != null && globalVariable.getRacun().getCustomer().isValid() && globalVariable.getRacun().getCustomer().getTableRowNumber() > -1 && globalVariable.getRacun().getCustomer().getTableRowNumber() < listsActivity.getListsBodyTableLayout().getChildCount()) {
						TableRow row = (TableRow)listsActivity.getListsBodyTableLayout().getChildAt(globalVariable.getRacun().getCustomer().getTableRowNumber());
						for (int i = 0; i < row.getChildCount(); i++) {
							if (row.getChildAt(i) instanceof LinearLayout) {
								LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
								
								linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
								linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
							}
						}
					}
					
					globalVariable.getRacun().getCustomer().resetCustomer();
					globalVariable.getVisitCustomer().resetCustomer();
					resetCustomersSearch();
					
					visitCustomerExit = false;
				}
			} else {
				setOrderCustomer(null);
			}
		} catch (SQLException e) {
			globalVariable.logException("ListsControl.customerVisitStartEndButtonActionPerformed() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.customerVisitStartEndButtonActionPerformed() [1]: \n" + e.getMessage());
		} catch (Exception e) {
			globalVariable.logException("ListsControl.customerVisitStartEndButtonActionPerformed() [2]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.customerVisitStartEndButtonActionPerformed() [2]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Dismissing the visit dialog discards both flags and the pending customer, so the next tap
	 * starts without a pending choice.
	 */
	public void customerVisitCancelButtonActionPerformed() {
		visitCustomerExit = false;
		visitCustomerExitEnter = false;
		customer.resetCustomer();
	}

	/**
	 * Makes the scratch customer the bill's customer and moves the list on. Afterwards it shows
	 * bases if the customer has any and bases are enabled, otherwise brands. Nothing happens when
	 * the scratch customer is not valid.
	 */
	private void setOrderCustomer(TableRowData rowData) {
		try {
			if (customer.isValid()) {
				TableRowData tableRowData = null;
				
				if (rowData == null) {
					// Without a row argument, the record is found from the body index stored by
					// customerCodeFieldActionPerformed, + 1 for the header.
					tableRowData = globalVariable.getListsOfCustomers().get(customer.getTableRowNumber() + 1);
				} else {
					tableRowData = rowData;
				}
				
				tableRowData.setChecked(true);
				
				// The previous bill customer's row is drawn plain before the bill customer is
				// replaced, while its stored index still points at that row.
				if (globalVariable.getRacun().getCustomer() != null && globalVariable.getRacun().getCustomer().isValid() && globalVariable.getRacun().getCustomer().getTableRowNumber() > -1 && globalVariable.getRacun().getCustomer().getTableRowNumber() < listsActivity.getListsBodyTableLayout().getChildCount()) {
					TableRow row = (TableRow)listsActivity.getListsBodyTableLayout().getChildAt(globalVariable.getRacun().getCustomer().getTableRowNumber());
					for (int i = 0; i < row.getChildCount(); i++) {
						if (row.getChildAt(i) instanceof LinearLayout) {
							LinearLayout linearLayout = ((LinearLayout)row.getChildAt(i));
							
							linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
							linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
						}
					}
				}
	
				// A copy is stored because the scratch customer is reset further down and reused
				// for the next lookup.
				globalVariable.getRacun().setCustomer(new Customer(customer));
				
				if (globalVariable.getFirma() == 26) {
					// For firm code 26, getKupacIsporuke is cleared when isFiktivniKupac is true
					// for the code, and otherwise set to a copy of the customer. An already saved,
					// non-duplicate order then gets updateUnconfirmedOrderDeliveryPlace.
					if (listsActivity.getGlobalApplication().getSqlClass().isFiktivniKupac(customer.getCode())) {
						globalVariable.getRacun().getKupacIsporuke().resetCustomer();
					} else {
						globalVariable.getRacun().setKupacIsporuke(new Customer(customer));
					}
					
					if (globalVariable.getRacun().getRacunId() > 0 && !globalVariable.getRacun().isDuplikat()) {
			        	listsActivity.getGlobalApplication().getSqlClass().updateUnconfirmedOrderDeliveryPlace();
			        }
				}
				
				if (globalVariable.getFirma() == 24) {
					listsActivity.getGlobalApplication().getSqlClass().setCustomerGPSLocation(globalVariable.getRacun().getCustomer());
				}
				
				// The new bill customer's stored row is drawn as selected.
				// customerCodeFieldActionPerformed must have set a row inside the body table.
				TableRow tableRow = (TableRow)listsActivity.getListsBodyTableLayout().getChildAt(globalVariable.getRacun().getCustomer().getTableRowNumber());
				for (int i = 0; i < tableRow.getChildCount(); i++) {
					if (tableRow.getChildAt(i) instanceof LinearLayout) {
						LinearLayout linearLayout = ((LinearLayout)tableRow.getChildAt(i));
						
						linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
						linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
					}
				}
				
				
				// Only a bill already saved (id above 0) is updated in the database; a new bill
				// gets its customer when insertUnconfirmedOrderItem creates the header.
				if (globalVariable.getRacun().getRacunId() > 0) {
		        	listsActivity.getGlobalApplication().getSqlClass().updateUnconfirmedOrderCustomer();
		        }
				
				if (globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) {
					// setVisitCustomer must run before the reset below, because it copies the
					// scratch customer and passes it to startCustomerVisit.
					setVisitCustomer();
				}
	
				customer.resetCustomer();
				
				// A failure while counting bases is logged and treated as 0, so the flow continues
				// to the brand list.
				if (globalVariable.isBaseEnabled()) {
					int baseCount = 0;
					
					try {
						baseCount = listsActivity.getGlobalApplication().getSqlClass().getBaseListCount(globalVariable.getRacun().getCustomer().getCode());
					} catch (Exception e) {
						e.printStackTrace();
						globalVariable.logException("ListsControl.setCustomer() [2]", e);
					}
					
					if (baseCount > 0) {
						setAndPopulateTableList(6, "highlightPopulateTable 7", true);
					} else {
						setAndPopulateTableList(0, "highlightPopulateTable 8", true);
					}
				} else {
					setAndPopulateTableList(0, "highlightPopulateTable 9", true);
				} 
			}
		} catch (Exception e) {
			globalVariable.logException("ListsControl.setCustomer() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.setCustomer() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Records a copy of the scratch customer as the visit customer and starts the visit in the
	 * database. It then puts the customer's code and name into the search field and forces a
	 * customer search with that text.
	 */
	private void setVisitCustomer() {
		try {
			globalVariable.setVisitCustomer(new Customer(customer));
			
			listsActivity.getGlobalApplication().getSqlClass().startCustomerVisit(customer, false);
			
			listsActivity.getListSearchText().setText(globalVariable.getVisitCustomer().getCode() + " " + globalVariable.getVisitCustomer().getName());
			
			textChanged(listsActivity.getListSearchText().getText().toString(), true);
		} catch (SQLException e) {
			globalVariable.logException("ListsControl.customerVisitStartEndButtonActionPerformed() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.customerVisitStartEndButtonActionPerformed() [1]: \n" + e.getMessage());
		} catch (Exception e) {
			globalVariable.logException("ListsControl.customerVisitStartEndButtonActionPerformed() [2]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.customerVisitStartEndButtonActionPerformed() [2]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Applies a new quantity for articleId to the bill and returns an error text, or an empty
	 * string when nothing failed. customerQuantityClicked decides whether the customer quantity or
	 * the bill quantity is set.
	 */
	public String listArticleAmountChanged(long articleId, double quantity1) {
		String errorMessage = "";
		
		try {
			// Guarded like articleAmountSelect; an article id of -1 or below returns "" with no
			// change.
			if (globalVariable.isBillInserted() && !globalVariable.getRacun().isDuplikat() && articleId > -1) {
				try {
					Artikal tmpArtikal = listsActivity.getGlobalApplication().getSqlClass().selektStavkiRacuna(articleId, globalVariable.getRacun());
					
					double quantity = 0;
					
					// Articles whose getJedinicaMjereTezinski is "D" keep 3 decimals; any other
					// unit is floored, so 2.7 becomes 2.
					if (tmpArtikal.getJedinicaMjereTezinski().equals("D")) {
						quantity = GlobalVariable.round(quantity1, 3);
					} else { 
						quantity = Math.floor(quantity1);
					}
					
					// A storno bill stores the negated value, so a wheel input of 3 becomes -3 and
					// passes the storno sign check below.
					if (globalVariable.getRacun().isStorno()) {
						quantity = -quantity;
					}
					
					// Both bounds are exclusive: with a maxQuantity of 1000, 999.999 is accepted
					// but 1000 is not. Out-of-range values are skipped without any message.
					if ((quantity < globalVariable.getMaxQuantity()) && (quantity > -globalVariable.getMaxQuantity())) {
						// Sign rule: a storno bill needs a value of 0 or less and any other bill a
						// value of 0 or more. Violations return message10 for a negative value on
						// a normal bill, or message11 for a positive value on a storno bill.
						if ((globalVariable.getRacun().isStorno() && quantity <= 0) || (!globalVariable.getRacun().isStorno() && quantity >= 0)) {
							if (customerQuantityClicked ) {
								tmpArtikal.setZalihaKodKupca(quantity);
							} else {
								tmpArtikal.setKolicina(quantity);
							}
							
							// customerQuantityClicked is also passed to addArticle, next to the
							// field set just above.
							globalVariable.getRacun().addArticle(tmpArtikal, true, false, false, customerQuantityClicked, false, false);
						} else {
							if ((!globalVariable.getRacun().isStorno()) && (quantity < 0)) {
								return listsActivity.getResources().getString(R.string.message10);
							} else if ((globalVariable.getRacun().isStorno()) && (quantity > 0)) {
								return listsActivity.getResources().getString(R.string.message11);
							}
						}
					}
					
					// The total is refreshed even when the value was out of range and nothing
					// changed.
					writeTotal();
				} catch (SQLException e) {
					errorMessage = e.getMessage();
					globalVariable.logException("ListsControl.listArticleAmountChanged() [1]", e);
					listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.listArticleAmountChanged() [1]: \n" + e.getMessage());
				} catch (ArticleException e) {
					// ArticleException produces message06 + id + message05 and, unlike the other
					// catches, is not logged.
					errorMessage = listsActivity.getResources().getString(R.string.message06) + articleId + listsActivity.getResources().getString(R.string.message05);
					listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), errorMessage);
				} catch (Exception e) {		
					errorMessage = e.getMessage();
					globalVariable.logException("ListsControl.listArticleAmountChanged() [2]", e);
					listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.listArticleAmountChanged() [2]: \n" + e.getMessage());
				} 
			}
		} catch (Exception e) {
			globalVariable.logException("ListsControl.listArticleAmountChanged() [3]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.listArticleAmountChanged() [3]: \n" + e.getMessage());
		}
		return errorMessage;
	}

	/**
	 * Always scrolls to the top, but clears a search only for the customer or article list.
	 */
	public void resetSearch() {
		try {
			listsActivity.getVerticalScrollView().post(new Runnable() {
			   public void run() { 
				   listsActivity.getVerticalScrollView().scrollTo(0, 0);       
			   } 
			});
			
			if (globalVariable.getListModel() == 3) {
				resetCustomersSearch();
			} else if (globalVariable.getListModel() == 2) {
				resetArticlecSearch();
			}
		} catch (Exception e) {
			globalVariable.logException("ListsControl.resetSearch() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.resetSearch() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Empties the search field and the stored search, and drops the selection and the cached
	 * customers. Because the cache is then empty, setAndPopulateTableList queries the list without
	 * a filter.
	 */
	private void resetCustomersSearch() {
		try {
			listsActivity.getListSearchText().setText("");
			globalVariable.setCustomerSearch("");
			
			globalVariable.setCustomerSelectedRow(-1);
			globalVariable.getListsOfCustomers().clear();
			
			setAndPopulateTableList(3, "resetCustomersSearch", true);
		} catch (Exception e) {
			globalVariable.logException("ListsControl.resetCustomersSearch() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.resetCustomersSearch() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * With no search text, model 2 loads the selected category's articles again, or goes up a
	 * level when no category is set.
	 */
	private void resetArticlecSearch() {
		try {
			listsActivity.getListSearchText().setText("");
			globalVariable.setArticlesSearch("");
			
			globalVariable.getListsArticlesArray().clear();
			
			setAndPopulateTableList(2, "resetArticlecSearch", true);
		} catch (Exception e) {
			globalVariable.logException("ListsControl.resetArticlecSearch() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.resetArticlecSearch() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * The button index is used directly as the list model; setAndPopulateTableList redirects a
	 * model whose preconditions fail.
	 */
	public void listButtonClicked(int buttonId) {
		try {
			setAndPopulateTableList(buttonId, "listButtonClicked", true);
		} catch (Exception e) {
			globalVariable.logException("ListsControl.listButtonClicked() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.listButtonClicked() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Reads the wheel, applies the quantity to the selected article and, on success, saves the
	 * line through insertUnconfirmedOrderItem. If the bill is empty afterwards, the screen is
	 * reset to the customer list; otherwise the article list is redrawn without scrolling to the
	 * top.
	 */
	public void quantityDoneButtonClicked() {
		try {
			double quantity = 0;
			String message = "";
			
			// Whole units plus tenths, so wheels at 3 and 5 give 3.5. Without a tenths wheel only
			// whole units are used.
			quantity = listsActivity.getQuantityWheelView().getCurrentItem();
			if (listsActivity.getQuantityDecimalWheelView() != null) {
				// Tenths in double arithmetic are inexact; 3 * 0.1 gives 0.30000000000000004. The
				// 3-decimal rounding in listArticleAmountChanged removes this for "D" articles,
				// and flooring drops it for the others.
				quantity += listsActivity.getQuantityDecimalWheelView().getCurrentItem() * 0.1;
			}
			
			// The selected row + 1 must lie inside the article array; otherwise the list is just
			// redrawn.
			if (globalVariable.getListsArticlesArray() != null && ((globalVariable.getArticleSelectedRow() + 1) < globalVariable.getListsArticlesArray().size())) {
				long articleCode = globalVariable.getListsArticlesArray().get(globalVariable.getArticleSelectedRow() + 1).getRowId();
				
				message = listArticleAmountChanged(articleCode, quantity);
				
				if (message != null && message.length() > 0) {
					listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), message);
				} else {					
					insertUnconfirmedOrderItem();
				}
				
				if (globalVariable.getRacun().getListaDisplayArtikala().size() == 0) {
					reset();
					setAndPopulateTableList(3, "quantityDoneButtonClicked 3", true);
				} else {
					setAndPopulateTableList(2, "quantityDoneButtonClicked 4", false);
				}
			} else {
				setAndPopulateTableList(2, "quantityDoneButtonClicked 5", false);
			}
			
			writeTotal();
			listsActivity.getAlertDialog().cancel();
		} catch (Exception e) {
			globalVariable.logException("ListsControl.quantityDoneButtonClicked() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.quantityDoneButtonClicked() [1]: \n" + e.getMessage());
		}
	}
	
	public void quantityCancelButtonClicked() {
		try {
			listsActivity.getAlertDialog().cancel();
		} catch (Exception e) {
			globalVariable.logException("ListsControl.quantityCancelButtonClicked() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.quantityCancelButtonClicked() [1]: \n" + e.getMessage());
		}
	}

	public void popupOkButtonClicked() {
		try {
			listsActivity.getDialog().cancel();
		} catch (Exception e) {
			globalVariable.logException("ListsControl.popupOkButtonClicked() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.popupOkButtonClicked() [1]: \n" + e.getMessage());
		}
	}

	public void tableRowClicked(View view) {
		try {
			highlightPopulateTable(view);
		} catch (Exception e) {
			globalVariable.logException("ListsControl.tableRowClicked() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.tableRowClicked() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Appends another block of customers below the rows already shown. The query gets
	 * currentRowNumber - 1 (0 stays 0), because the array index includes the header slot. For
	 * example, with a header and 50 customers loaded, currentRowNumber 51 asks for offset 50, and
	 * rows from array index 51 to the end of the list are added. Appended rows get tap listeners
	 * only.
	 */
	public void addCustomerListRows(int currentRowNumber, int searchLimit) {
		if (globalVariable.getCustomerSearch() != null && globalVariable.getCustomerSearch().length() > 0) {
			getCustomerTableList(globalVariable.getCustomerSearch(), searchLimit, currentRowNumber == 0 ? currentRowNumber : currentRowNumber - 1);
		} else {
			getCustomerTableList("", searchLimit, currentRowNumber == 0 ? currentRowNumber : currentRowNumber - 1);
		}
		
		for(int i = currentRowNumber; i < globalVariable.getListsOfCustomers().size(); i++) {
			TableRow tableRow = getTableRow(3, i);
			
			tableRow.setOnClickListener(listsActivity);
			
			listsActivity.getListsBodyTableLayout().addView(tableRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	/**
	 * Runs a customer or article search from the typed text, and only in models 2 and 3. The
	 * search runs only when the text differs from the stored search, and only when forceSearch is
	 * set or the text is at least getCustomerSearchLengthLimit long; that limit applies to both
	 * models.
	 */
	public void textChanged(String searchField, boolean forceSearch) {
		try {
			int textLength = 0;
			
			if (searchField != null && searchField.length() > 0) {
				// Leading and trailing % are stripped in loops, so "%%ab c%" becomes "ab c" and
				// any run of % at either end is removed.
				while (searchField.indexOf("%") == 0) {
					searchField = searchField.substring(1, searchField.length());
				}
			}

			if (searchField != null && searchField.length() > 0) {
				while (searchField.lastIndexOf("%") == searchField.length() - 1) {
					searchField = searchField.substring(0, searchField.length() - 1);
				}
			}
				
			textLength = searchField.length();
				
			if ((searchField != null) && ((globalVariable.getListModel() == 3 && !(globalVariable.getCustomerSearch().equals(searchField))) || (globalVariable.getListModel() == 2 && !(globalVariable.getArticlesSearch().equals(searchField)))) && (forceSearch || (textLength >= globalVariable.getCustomerSearchLengthLimit()))) {
				if (globalVariable.getListModel() == 3) {
					
					if (searchField.trim().length() == 0) {
						globalVariable.setCustomerSearch(searchField);
						resetCustomersSearch();
					} else {
						// Spaces and both ends become wildcards, so "ab c" is stored as "%ab%c%",
						// matching the words in order with anything between them.
						String searchFieldReplaced = "%" + searchField.replace(' ', '%') + "%";

						globalVariable.setCustomerSearch(searchFieldReplaced);
						globalVariable.setCustomerSelectedRow(-1);
				
						globalVariable.getListsOfCustomers().clear();
						
						setAndPopulateTableList(3, "textChanged 1", true);
					}
				} else if (globalVariable.getListModel() == 2) {
					// The article search is stored without wildcards, and searchArticles passes it
					// to the query as typed.
					globalVariable.setArticlesSearch(searchField);
					
					if (searchField.trim().length() == 0) {
						resetArticlecSearch();
					} else {
						globalVariable.getListsArticlesArray().clear();
						
						setAndPopulateTableList(2, "textChanged 2", true);
					}
				}
			}
		} catch (Exception e) {
			globalVariable.logException("ListsControl.textChanged() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.textChanged() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Saves the bill after a quantity change, only for sale types 201 and 204–207. The steps are:
	 * tax calculation, a document number when getBroj is empty, a header when getRacunId is 0,
	 * then the item rows. Any failure stops the rest, and if izracunavanjePoreza returns false the
	 * whole screen is reset. isBillInserted is false from the number step until the items are
	 * written, and it is set back to true on every exit after that point, so the quantity edits
	 * that require it are not locked out.
	 */
	private void insertUnconfirmedOrderItem() {
		try {
	        if(globalVariable.getRacun().getSaleType() == 201 || globalVariable.getRacun().getSaleType() == 204 || globalVariable.getRacun().getSaleType() == 205 || globalVariable.getRacun().getSaleType() == 206 || globalVariable.getRacun().getSaleType() == 207)
	        {
	        	try {
	        		if(!listsActivity.getGlobalApplication().getSqlClass().izracunavanjePoreza(globalVariable.getRacun())){
	        			reset();
	        			return;
	        		}
		        } catch (SQLException e) {
		        	globalVariable.logException("ListsControl.insertUnconfirmedOrderItem() [1]", e);
		        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.insertUnconfirmedOrderItem() [1] \nMessage: " + e.getMessage());
		        	return;
		        } catch (Exception e) {
		        	globalVariable.logException("ListsControl.insertUnconfirmedOrderItem() [2]", e);
		        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.insertUnconfirmedOrderItem() [2] \nMessage: " + e.getMessage());
		        	return;
		        }
	        	
	        	globalVariable.setBillInserted(false);
	        	
	        	try {
	            	if(globalVariable.getRacun().getBroj().length() == 0) {
	            		long organizationId = -1;
	            		long documentId = -1;
	            		
	    				// The counter is chosen by sale type: 201, 204 and 207 use the wholesale
	    				// organization, each with its own document id, while 205 and 206 use the
	    				// RM organization.
	    				if(globalVariable.getRacun().getSaleType() == 201){
	    					organizationId = globalVariable.getWholesaleOrganizationId();
	    					documentId = globalVariable.getOrderDocumentId();
	    				}
	    				else if(globalVariable.getRacun().getSaleType() == 204){
	    					organizationId = globalVariable.getWholesaleOrganizationId();
	    					documentId = globalVariable.getKoDocumentId();
	    				}
	    				else if(globalVariable.getRacun().getSaleType() == 207){
	    					organizationId = globalVariable.getWholesaleOrganizationId();
	    					documentId = globalVariable.getDeadlineDocumentId();
	    				}
	    				else if(globalVariable.getRacun().getSaleType() == 205){
	    					organizationId = globalVariable.getRMOrganizationId();
	    					documentId = globalVariable.getRMDocumentId();
	    				}
	    				else if(globalVariable.getRacun().getSaleType() == 206){
	    					organizationId = globalVariable.getRMOrganizationId();
	    					documentId = globalVariable.getIRMDocumentId();
	    				}
	    				
	    				globalVariable.getRacun().setBroj(listsActivity.getGlobalApplication().getSqlClass().selektBrojacaDokumenata(organizationId, documentId));
	            	}
	            } catch (SQLException e) {
	            	globalVariable.setBillInserted(true);
	            	
	            	globalVariable.logException("ListsControl.insertUnconfirmedOrderItem() [4] Message: " + listsActivity.getResources().getString(R.string.error03), e);
	            	
	            	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.insertUnconfirmedOrderItem() [4] \nMessage: " + listsActivity.getResources().getString(R.string.error03));
	            	
	            	return;
	            } catch (Exception e) {
	            	globalVariable.setBillInserted(true);
	            	
	            	globalVariable.logException("ListsControl.insertUnconfirmedOrderItem() [5] Message: " + listsActivity.getResources().getString(R.string.error03), e);
	            	
	            	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.insertUnconfirmedOrderItem() [5] \nMessage: " + listsActivity.getResources().getString(R.string.error03));
	            	
	            	return;
	            }
	            
	            // A header is created only once per bill; later items reuse the id stored by
	            // setRacunId.
	            if(globalVariable.getRacun().getRacunId() == 0){
					try {			
						// When isFiktivniKupac is true for the customer code, the last argument is
						// null; otherwise the customer id is passed a second time.
						boolean fiktivniKupac = listsActivity.getGlobalApplication().getSqlClass().isFiktivniKupac(globalVariable.getRacun().getCustomer().getCode());
		            	long racunId = listsActivity.getGlobalApplication().getSqlClass().insertZaglavljaNepotvrdjeneNarudzbe(globalVariable.getRacun().getBroj(), globalVariable.getRacun().getCustomer().getId(), globalVariable.getRacun().getKomentar(), globalVariable.getRacun().getVozacId(), fiktivniKupac ? null : globalVariable.getRacun().getCustomer().getId());
						globalVariable.getRacun().setRacunId(racunId);
					
						// Date and time are taken from the SQL helper once the header exists.
						globalVariable.getRacun().setDatum(listsActivity.getGlobalApplication().getSqlClass().getDatum());
						globalVariable.getRacun().setVrijeme(listsActivity.getGlobalApplication().getSqlClass().getVrijeme());
					} catch (SQLException e) {
		            	globalVariable.setBillInserted(true);
						// The bill goes to the error log as an insert error with an empty
						// exception text, so only the banner and the bill body are written.
						writeBillIntoLog(globalVariable.getRacun(), true, "");
						
						globalVariable.logException("ListsControl.insertUnconfirmedOrderItem() [6] Message: " +  listsActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n", e);
						
		            	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.insertUnconfirmedOrderItem() [6] \nMessage: " + listsActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n");
						
	            		return;
		            } catch (Exception e) {
		            	globalVariable.setBillInserted(true);
		            	
		            	writeBillIntoLog(globalVariable.getRacun(), true, "");
		            	
		            	globalVariable.logException("ListsControl.insertUnconfirmedOrderItem() [7] Message: " +  listsActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n", e);
		            	
		            	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.insertUnconfirmedOrderItem() [7] \nMessage: " + listsActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n");
		            	
		        		return;
		            }
	            }

				try {
					// Item rows are written against the header id, both for a header created just
					// now and for an existing one.
					listsActivity.getGlobalApplication().getSqlClass().insertStavkeNepotvrdjeneNarudzbe(globalVariable.getRacun().getRacunId(), false);
					
					globalVariable.setBillInserted(true);
				} catch (SQLException e) {
	            	globalVariable.setBillInserted(true);
	            	
					writeBillIntoLog(globalVariable.getRacun(), true, "");
					
	            	globalVariable.logException("ListsControl.insertUnconfirmedOrderItem() [8] Message: " +  listsActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n", e);
					
	            	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.insertUnconfirmedOrderItem() [8] \nMessage: " + listsActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n");
					
		    		return;
	            } catch (Exception e) {
	            	globalVariable.setBillInserted(true);
	            	
	            	writeBillIntoLog(globalVariable.getRacun(), true, "");
	            	
	            	globalVariable.logException("ListsControl.insertUnconfirmedOrderItem() [9] Message: " +  listsActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n", e);
	            	
	            	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.insertUnconfirmedOrderItem() [9] \nMessage: " + listsActivity.getResources().getString(R.string.error04) + ": " + globalVariable.getRacun().getBroj() + ")!\n");
	            	
	        		return;
	            }
	        }
		} catch (Exception e) {
			globalVariable.logException("ListsControl.insertUnconfirmedOrderItem() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.insertUnconfirmedOrderItem() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Resets GlobalVariable first, then the list caches through resetLocalVariables, which also
	 * refreshes the title total.
	 */
	public void reset() {
		try {
			globalVariable.resetLocalVariables();
			resetLocalVariables();
		} catch (Exception e) {
			globalVariable.logException("ListsControl.reset() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.reset() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * When isResetLists is set, clears the brand, customer and base caches, the customer search,
	 * and the customer and both order selections, then lowers the flag; only in that case does it
	 * return true. Product groups and articles are not cleared here. The title total is refreshed
	 * either way.
	 */
	public boolean resetLocalVariables() {
		boolean dataChanged = false;

		try {
			if (globalVariable.isResetLists()) {						
				globalVariable.getListsBrandsArray().clear();
				
				globalVariable.setCustomerSearch("");
				globalVariable.getListsOfCustomers().clear();
				
				globalVariable.getListsBasesArray().clear();
				
				listsActivity.getListSearchText().setText("");
				
				globalVariable.setCustomerSelectedRow(-1);
				globalVariable.setConfirmedOrdersSelectedRow(-1);
				globalVariable.setUnconfirmedOrdersSelectedRow(-1);
				
				globalVariable.setResetLists(false);
				dataChanged = true;
			}

			writeTotal();
		} catch (Exception e) {
			globalVariable.logException("ListsControl.resetLocalVariables() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.resetLocalVariables() [1]: \n" + e.getMessage());
		}
		
		return dataChanged;
	}
	
	/**
	 * Writes a bill as a 79-character-wide boxed text block through writeError. insertError adds a
	 * two-line error banner, and a non-empty exceptionMessage is wrapped into bordered lines. The
	 * body has date and time, customer code and document number, one line per display article, the
	 * amount due, and each payment with a non-zero amount.
	 */
	private void writeBillIntoLog(Racun racun, boolean insertError, String exceptionMessage) {
		try {
			String firstRow = "";
			String secondRow = "";
			String quantity;
			String mpPrice;
			String vpPrice;

			if(insertError){
				String leftover = "";
				String tempString = "";
			
				tempString = listsActivity.getResources().getString(R.string.message73) + ": ";
				tempString = globalVariable.pretvaranjeNasihSlova(tempString);
				if (tempString.length() > 39) {
		            firstRow = "\n\n" + tempString.substring(0, 39) + "\n";
		            leftover = tempString.substring(39);
		        } else {
		        	firstRow = "\n\n" + tempString.substring(0);
		        }
				
				if(racun.getSaleType() == 203){
					tempString = listsActivity.getResources().getString(R.string.billNumber) + " " + racun.getBroj();
					firstRow = firstRow + "\n\n" + tempString + "\n\n";
				}
				else if(racun.getSaleType() == 200){
					tempString = listsActivity.getResources().getString(R.string.invoiceNumber) + " " + racun.getBroj();
					firstRow = firstRow + "\n\n" + tempString + "\n\n";
				}
				else if(racun.getSaleType() == 201){
					tempString = listsActivity.getResources().getString(R.string.estimateNumber) + " " + racun.getBroj();
					firstRow = firstRow + "\n\n" + tempString + "\n\n";
				}
				else if(racun.getSaleType() == 204){
					tempString = listsActivity.getResources().getString(R.string.koNumber) + " " + racun.getBroj();
					firstRow = firstRow + "\n\n" + tempString + "\n\n";
				}
				else if(racun.getSaleType() == 207){
					tempString = listsActivity.getResources().getString(R.string.rokNumber) + " " + racun.getBroj();
					firstRow = firstRow + "\n\n" + tempString + "\n\n";
				}
				else if(racun.getSaleType() == 205){
					tempString = listsActivity.getResources().getString(R.string.rmNumber) + " " + racun.getBroj();
					firstRow = firstRow + "\n\n" + tempString + "\n\n";
				}
				else if(racun.getSaleType() == 206){
					tempString = listsActivity.getResources().getString(R.string.irmNumber) + " " + racun.getBroj();
					firstRow = firstRow + "\n\n" + tempString + "\n\n";
				}
				else if(racun.getSaleType() == 202){
					tempString = listsActivity.getResources().getString(R.string.deductionNumber) + " " + racun.getBroj();
					firstRow = firstRow + "\n\n" + tempString + "\n\n";
				}
				
				tempString = listsActivity.getResources().getString(R.string.message74);
				tempString = globalVariable.pretvaranjeNasihSlova(tempString);
				if (tempString.length() > 39) {
		            secondRow = firstRow + tempString.substring(0, 39) + "\n";
		            leftover = tempString.substring(39);
		        } else {
		        	secondRow = firstRow + tempString.substring(0);
		        }
				
				secondRow = secondRow + "\n\n\n\n\n\n\n";
				
				globalVariable.writeError("|*****************************************************************************|");
				globalVariable.writeError("|********************Greska prilikom inserta racuna u bazu!*******************|");
			}
			
			// A long message is written in chunks until the rest fits within 79 characters, and
			// the last piece is padded with * up to the border. For a 10-character message, "|*"
			// plus the message is 12 long, so 66 * are added and the closing | makes 79.
			if(exceptionMessage != null && exceptionMessage.length() > 0){
				String secondParam = "|*";
				String newMessage = exceptionMessage;

				globalVariable.writeError("|*****************************************************************************|");
				
				secondParam += newMessage;
				
				while (secondParam.length() > 79) {
					String tempString = "";
					
					tempString = secondParam.substring(0, 77) + "*|";
					
					newMessage = newMessage.substring(74);
				
					globalVariable.writeError(tempString);

					secondParam = "|*";
					
					secondParam += newMessage;
				}
				
				int padding = 78 - secondParam.length();
				for (int i = 0; i < padding; i++) {
					secondParam += "*";
				}
				secondParam += "|";

				globalVariable.writeError(secondParam);
			}
			
			globalVariable.writeError("|*****************************************************************************|");
			globalVariable.writeError("|                                                                             |");
			globalVariable.writeError("| Datum: " + listsActivity.getGlobalApplication().getSqlClass().getDatum() + "           Vrijeme: " + listsActivity.getGlobalApplication().getSqlClass().getVrijeme() + "                               |");
			// Sale type 203 writes only the document number line. Other types first write a
			// customer-code line and then a number line labelled by sale type.
			if(racun.getSaleType() == 203){
				firstRow = "| Broj maloprodajnog racuna: " + racun.getBroj();
			}
			else{
				firstRow = "| Sifra kupca: " + racun.getCustomer().getCode();
				// Codes shorter than 8 characters are padded to 8; longer codes are not cut.
				for (int i = 0; i < (8 - racun.getCustomer().getCode().length()); i++) {
					firstRow += " ";
				}
				
				firstRow += "                                                       |";
				
				globalVariable.writeError(firstRow);
				
				if(racun.getSaleType() == 200){
					firstRow = "| Broj veleprodajnog racuna: " + racun.getBroj();
				}
				else if(racun.getSaleType() == 201){
					firstRow = "| Broj predracuna:           " + racun.getBroj();
				}
				else if(racun.getSaleType() == 204){
					firstRow = "| Broj knjizne obavjesti:    " + racun.getBroj();
				}
				else if(racun.getSaleType() == 207){
					firstRow = "| Broj roka:    " + racun.getBroj();
				}
				else if(racun.getSaleType() == 205){
					firstRow = "| Broj narudzbe RM:          " + racun.getBroj();
				}
				else if(racun.getSaleType() == 206){
					firstRow = "| Broj inventure RM:         " + racun.getBroj();
				}
				else if(racun.getSaleType() == 202){
					firstRow = "| Otpis robe:                " + racun.getBroj();
				}
			}
			// The loop runs 16 - length times because of <=, so the document number is padded to
			// 16 characters.
			for (int i = 0; i <= (15 - racun.getBroj().length()); i++) {
				firstRow += " ";
			}
			
			firstRow += "                                 |";
			
			globalVariable.writeError(firstRow);
			
			globalVariable.writeError("| --------------------------------------------------------------------------- |");
			globalVariable.writeError("| Naziv Artikla                Sifra Kolicina    Popust   MpCijena   VpCijena |");

			for (int i = 0; i < racun.getListaDisplayArtikala().size(); i++) {
				Artikal tmpArtikal = racun.getListaDisplayArtikala().get(i);
				
				// Each article line has fixed widths: name 24 (padded or cut), code right-aligned
				// in 10, quantity in 9, discount in 9 plus %, and getMpCijena and getVpCijena in
				// 11 each. That makes 75 characters, and with "| " and " |" fills 79.
				secondRow = tmpArtikal.getNaziv().trim();
				int secondRowLength = secondRow.length();
				if (secondRowLength < 25) {
					for (int j = 0; j <= (23 - secondRowLength); j++) {
						secondRow += " ";
					}
				} else { 
					secondRow = secondRow.substring(0, 24);
				}
				
				for (int j = 0; j <= (9 - tmpArtikal.getSifra().length()); j++) {
					secondRow += " ";
				}
				
				secondRow += tmpArtikal.getSifra();
				
				quantity = globalVariable.getFormat3DecimalPlace().format(tmpArtikal.getKolicina());
				
				for (int j = 0; j <= (8 - quantity.length()); j++) {
					secondRow += " ";
				}
				
				secondRow += quantity;
				
				String discount = globalVariable.getFormat2DecimalPlace().format(tmpArtikal.getPopust());
				
				for (int j = 0; j <= (8 - discount.length()); j++) {
					secondRow += " ";
				}
				
				secondRow += discount + "%";
				
				mpPrice = globalVariable.getFormat2DecimalPlace().format(tmpArtikal.getMpCijena());
			
				for (int j = 0; j <= (10 - mpPrice.length()); j++) {
					secondRow += " ";
				}
				
				secondRow += mpPrice;
				
				vpPrice = globalVariable.getFormat2DecimalPlace().format(tmpArtikal.getVpCijena());
				
				for (int j = 0; j <= (10 - vpPrice.length()); j++) {
					secondRow += " ";
				}
				
				secondRow += vpPrice;
				
				globalVariable.writeError("| " + secondRow + " |");
			}

			globalVariable.writeError("| --------------------------------------------------------------------------- |");

			// Double.toString is used as is, and it switches to notation such as 1.0E7 for large
			// values. Padding adds 16 - length spaces and stops adding once the text reaches 16
			// characters.
			firstRow = "| Iznos Racuna: " + Double.toString(racun.getZaPlatiti());
			for (int i = 0; i <= (15 - Double.toString(racun.getZaPlatiti()).length()); i++) {
				firstRow += " ";
			}
			
			firstRow += "                                              |";
			
			globalVariable.writeError(firstRow);
			
			globalVariable.writeError("|                                                                             |");
			
			globalVariable.writeError("| Vrse Placanja:                                                              |");
			
			for (int i = 0; i < racun.getListaVrstePlacanja().size(); i++) {
				Placanje placanje = racun.getListaVrstePlacanja().get(i);
				
				// Zero amounts are skipped; the payment code is padded to 8 characters and the
				// amount to 10.
				if (placanje.getIznos() != 0) { 
					secondRow = "| " + placanje.getSifra();
					for (int j = 0; j < (8 - placanje.getSifra().length()); j++) {						
						secondRow += " ";
					}
					
					secondRow += ">" + Double.toString(placanje.getIznos());
					
					for (int j = 0; j < (10 - Double.toString(placanje.getIznos()).length()); j++) {						
						secondRow += " ";
					}
					
					secondRow += "                                                         |";
					
					globalVariable.writeError(secondRow);
				}
			}

			globalVariable.writeError("|                                                                             |");
			globalVariable.writeError("|*****************************************************************************|");
			
			globalVariable.writeError("");
			
		} catch (Exception e) {
			globalVariable.logException("ListsControl.writeBillIntoLog() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.writeBillIntoLog() [1]: \n" + e.getMessage());
		}
	}
	
	/**
	 * Reloads unconfirmed orders from scratch each time button 4 is enabled, also dropping the
	 * selection. Errors are only logged, with no popup.
	 */
	private LinkedList<TableRowData> getUnconfirmedOrdersTableList() {
		try {
			if (listsActivity.getListButtons()[4].isEnabled()) {
				globalVariable.getListsUnconfirmedOrdersArray().clear();
				globalVariable.setUnconfirmedOrdersSelectedRow(-1);
				listsActivity.getGlobalApplication().getSqlClass().unconfirmedOrdersList(globalVariable.getListsUnconfirmedOrdersArray());
			}
		} catch (SQLException e) {
			globalVariable.logException("ListsControl.getUnconfirmedOrdersTableList() [1]", e);
		} catch (Exception e) {
			globalVariable.logException("ListsControl.getUnconfirmedOrdersTableList() [2]", e);
		}
		return globalVariable.getListsUnconfirmedOrdersArray();
	}

	/**
	 * Same as the unconfirmed loader but gated on button 5; it also resets the confirmed
	 * selection, which getTableRow may set again for a checked order.
	 */
	private LinkedList<TableRowData> getConfirmedOrdersTableList() {
		try {
			if (listsActivity.getListButtons()[5].isEnabled()) {
				globalVariable.getListsConfirmedOrdersArray().clear();
				globalVariable.setConfirmedOrdersSelectedRow(-1);
				listsActivity.getGlobalApplication().getSqlClass().confirmedOrdersList(globalVariable.getListsConfirmedOrdersArray());
			}
		} catch (SQLException e) {
			globalVariable.logException("ListsControl.getConfirmedOrdersTableList() [1]", e);
		} catch (Exception e) {
			globalVariable.logException("ListsControl.getConfirmedOrdersTableList() [2]", e);
		}
		return globalVariable.getListsConfirmedOrdersArray();
	}

	/**
	 * Opens keyboard entry for the selected article, preset with whole units and rounded tenths of
	 * the bill line (2.4 gives 2 and 4). It runs under the same guard as articleAmountSelect, and
	 * customerQuantityClicked picks the field.
	 */
	private void articleAmountInput() {
		try {
			if (globalVariable.isBillInserted() && !globalVariable.getRacun().isDuplikat()) {
				int integerPart = 0;
				int decimalPart = 0;
				
				for (int i = 0; i < globalVariable.getRacun().getListaDisplayArtikala().size(); i++) {
					Artikal artikal = globalVariable.getRacun().getListaDisplayArtikala().get(i);
					if (!(globalVariable.getListsArticlesArray().get(globalVariable.getArticleSelectedRow() + 1).getRowId() == artikal.getId())) {
						continue;
					}
					
					double quantity = 0;
					if (customerQuantityClicked) {
						quantity = Math.abs(artikal.getZalihaKodKupca());
					} else {
						quantity = Math.abs(artikal.getKolicina());
					}
					integerPart = (int)Math.abs(quantity);
					decimalPart = (int)GlobalVariable.round((quantity - integerPart) * 10, 0);
					break;
				}
				
				String jedinicaMjereTezinski = listsActivity.getGlobalApplication().getSqlClass().getTezinskiArtikal(globalVariable.getListsArticlesArray().get(globalVariable.getArticleSelectedRow() + 1).getRowId());
				
				listsActivity.showQuantityInput(integerPart, decimalPart, jedinicaMjereTezinski);
				
				writeTotal();
			}
		} catch (Exception e) {
			e.printStackTrace();
			globalVariable.logException("ListsControl.articleAmountInput() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.articleAmountInput() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Parses the typed amount with Double.parseDouble, which takes only a dot as the decimal
	 * separator, so "2,5" fails and shows message85 after hiding the keyboard. A parsed value goes
	 * through the same steps as quantityDoneButtonClicked. With no amount field, only the total is
	 * refreshed.
	 */
	protected void amountInputDoneButtonActionPerfeormed() {
		try {
			if (listsActivity.getAmountEditText() != null) {
				double quantity = 0;
				boolean numberFormatException = false;
				
				try {
					quantity = Double.parseDouble(listsActivity.getAmountEditText().getText().toString());
				} catch (NumberFormatException e) {
					numberFormatException = true;
				}
				
				if (!numberFormatException) {
					// The selected body row + 1 gives the article record whose id is changed.
					long rowId = globalVariable.getListsArticlesArray().get(globalVariable.getArticleSelectedRow() + 1).getRowId();
					
					String message = listArticleAmountChanged(rowId, quantity);
					
					if (message != null && message.length() > 0) {
						listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), message);
					} else {					
						insertUnconfirmedOrderItem();
					}
					
					if (globalVariable.getRacun().getListaDisplayArtikala().size() == 0) {
						reset();
						setAndPopulateTableList(3, "quantityDoneButtonClicked 2", false);
					} else {
						setAndPopulateTableList(2, "quantityDoneButtonClicked 1", false);
					}
					
					listsActivity.hideAmountVirturalKeyboard();
				} else {
					listsActivity.hideAmountVirturalKeyboard();
					
					listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), listsActivity.getResources().getString(R.string.message85));
				}
			}
			
			writeTotal();
		} catch (Exception e) {
			e.printStackTrace();
			globalVariable.logException("ListsControl.amountInputDoneButtonActionPerfeormed() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.amountInputDoneButtonActionPerfeormed() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Scrolls the button strip so the button of scrollId sits in the centre: button left + half
	 * its width - half the screen, clamped at 0. On a 720-pixel screen, a button at 400 that is
	 * 120 wide gives 400 + 60 - 360 = 100. Out-of-range ids fall back to button 0.
	 */
	protected void scrollListButtons(int scrollId) {
		try {
			int screenWidth = listsActivity.getResources().getDisplayMetrics().widthPixels;
			int scrollToX = 0;
			
			if (scrollId < 0 || scrollId >= listsActivity.getListButtons().length) {
				scrollId = 0;
			}
			
			scrollToX = listsActivity.getListButtons()[scrollId].getLeft() + listsActivity.getListButtons()[scrollId].getWidth() / 2 - screenWidth / 2;
			
			// Before the first layout getLeft and getWidth are 0, so the result is negative and
			// the strip stays at 0.
			if (scrollToX < 0) {
				scrollToX = 0;
			}
			
			listsActivity.getListScrollButtons().scrollTo(scrollToX, 0);
		} catch (Exception e) {
        	globalVariable.logException("ListsControl.scrollListButtons() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.scrollListButtons() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Uses measured sizes, so it is meaningful only after layout. Every cell container in the body
	 * is set to the first row's height, so cells of different text sizes line up. For the customer
	 * list it then centres the selected row.
	 */
	protected void tableDisplayed(int listModel) {
		if (listsActivity.getListsBodyTableLayout().getChildCount() > 0) {
			TableRow row = (TableRow)listsActivity.getListsBodyTableLayout().getChildAt(0);
			
			int rowHeight = row.getHeight();
			
			for (int i = 0; i < listsActivity.getListsBodyTableLayout().getChildCount(); i++) {
				row = (TableRow)listsActivity.getListsBodyTableLayout().getChildAt(i);
				for (int j = 0; j < row.getChildCount(); j++) {
					if (row.getChildAt(j) instanceof LinearLayout) {
						LinearLayout linearLayout = ((LinearLayout)row.getChildAt(j));
						
						linearLayout.getLayoutParams().height = rowHeight;
					}
				}
			}
			
			// Centre = row index * row height - half the scroll view + half a row; row 10 with
			// height 80 in a 600-pixel view gives 800 - 300 + 40 = 540.
			if (listModel == 3 && globalVariable.getCustomerSelectedRow() > -1 && listsActivity.getListsBodyTableLayout().getChildCount() > globalVariable.getCustomerSelectedRow()) {
				int heightPixels = (((TableRow)listsActivity.getListsBodyTableLayout().getChildAt(0)).getHeight());
				int currentCustomerPosition = globalVariable.getCustomerSelectedRow() * heightPixels;
				final int currentCustomerPositionFinal = currentCustomerPosition - listsActivity.getVerticalScrollView().getHeight() / 2 + heightPixels / 2;
				
				listsActivity.getVerticalScrollView().post(new Runnable() {
					 public void run() {
					     listsActivity.getVerticalScrollView().scrollTo(0, currentCustomerPositionFinal);
					 }
				});
			}
		}
	}

	/**
	 * Shows the bill total and item count in the title, or clears the title for an empty bill. The
	 * count is the number of display articles, not their quantities.
	 */
	private void writeTotal(){
    	try{
	    	if(globalVariable.getRacun().getListaDisplayArtikala().size() > 0){
	    		// For firm code 21 the shown total is getZaPlatiti plus getPorez rounded to 2
	    		// decimals, so 100.00 and 17.00 show 117.00; other firms show getZaPlatiti alone.
	    		if(globalVariable.getFirma() == 21){
	    			listsActivity.getListsTitleInformation().setText(listsActivity.getResources().getString(R.string.titleMessageTotal) + " " + globalVariable.getFormat2DecimalPlace().format(GlobalVariable.round(globalVariable.getRacun().getZaPlatiti() + globalVariable.getRacun().getPorez(), 2)) + listsActivity.getResources().getString(R.string.valute) + "  " + listsActivity.getResources().getString(R.string.titleMessageNumberOfArticles) + " " + globalVariable.getRacun().getListaDisplayArtikala().size());
	    		}
	    		else{
	    			listsActivity.getListsTitleInformation().setText(listsActivity.getResources().getString(R.string.titleMessageTotal) + " " + globalVariable.getFormat2DecimalPlace().format(globalVariable.getRacun().getZaPlatiti()) + listsActivity.getResources().getString(R.string.valute) + "  " + listsActivity.getResources().getString(R.string.titleMessageNumberOfArticles) + " " + globalVariable.getRacun().getListaDisplayArtikala().size());
	    		}
			}
			else{
				listsActivity.getListsTitleInformation().setText("");
			}
    	} catch (Exception e) {
    		globalVariable.logException("ListsControl.writeTotal() [1]", e);
        	listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.writeTotal() [1]: \n" + e.getMessage());
		}
    }

	/**
	 * Swaps the breadcrumb button for the search field, focuses it and forces the soft keyboard
	 * open. A second call does nothing, because the button is then hidden.
	 */
	public void listNavigationButtonClicked() {
		try {
			if (listsActivity.getListNavigationButton().getVisibility() == View.VISIBLE) {				
				listsActivity.getListNavigationButton().setVisibility(View.GONE);
				listsActivity.getListSearchLayout().setVisibility(View.VISIBLE);
				listsActivity.getListSearchText().requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager)listsActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		} catch (Exception e) {
			globalVariable.logException("ListsControl.listNavigationButtonClicked() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.listNavigationButtonClicked() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Article counterpart of addCustomerListRows. It fetches the next block with the current
	 * article search (offset currentRowNumber - 1, with 0 staying 0) and appends rows from
	 * currentRowNumber to the end of the shared list. Appended rows get tap listeners only.
	 */
	public void addArticlesListRows(int currentRowNumber, int searchLimit) {
		searchArticles(globalVariable.getArticlesSearch(), searchLimit, currentRowNumber == 0 ? currentRowNumber : currentRowNumber - 1);
		
		for(int i = currentRowNumber; i < globalVariable.getListsArticlesArray().size(); i++) {
			TableRow tableRow = getTableRow(2, i);
			
			tableRow.setOnClickListener(listsActivity);
			
			listsActivity.getListsBodyTableLayout().addView(tableRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		
		// The layout listener is registered again, so the appended cells are measured and
		// equalised like the first page.
		listsActivity.setTableObserver(listsActivity.getListsBodyTableLayout().getViewTreeObserver());
	    if (listsActivity.getTableObserver().isAlive()) {
	    	listsActivity.getTableObserver().addOnGlobalLayoutListener(listsActivity);
	    }
	}

	/**
	 * Loads the bill customer's bases only when button 6 is enabled and bases are turned on;
	 * either way the shared array is returned.
	 */
	private LinkedList<TableRowData> getBaseList() {
		try {
			if (listsActivity.getListButtons()[6].isEnabled() && globalVariable.isBaseEnabled()) {
				listsActivity.getGlobalApplication().getSqlClass().listOfBases(globalVariable.getListsBasesArray(), globalVariable.getRacun().getCustomer().getCode(), false);
			}
		} catch (SQLException e) {
			globalVariable.logException("ListsControl.getBaseList() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.getBaseList() [1]: \n" + e.getMessage());
		} catch (Exception e) {
			globalVariable.logException("ListsControl.getBaseList() [2]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.getBaseList() [2]: \n" + e.getMessage());
		}
		return globalVariable.getListsBasesArray();
	}	

	/**
	 * Adds one base article to the bill, only for an inserted, non-duplicate, non-storno bill and
	 * ids above 0. The quantity is passed only to selectArticleById; the line's getKolicina is set
	 * to 0 before addArticle. Any failure returns and shows message06 + id + message05.
	 */
	protected String addBaseArticle(long articleId, long quantity) {
		String errorMessage = "";

		if (globalVariable.isBillInserted() && !globalVariable.getRacun().isDuplikat() && !globalVariable.getRacun().isStorno() && articleId > 0) {
			try {
				Artikal tmpArtikal = listsActivity.getGlobalApplication().getSqlClass().selectArticleById(articleId, quantity);
				
				tmpArtikal.setKolicina(0);
				
				globalVariable.getRacun().addArticle(tmpArtikal, true, true, true, false, false, false);
			} catch (SQLException e) {
				errorMessage = listsActivity.getResources().getString(R.string.message06) + articleId + listsActivity.getResources().getString(R.string.message05);
				
				listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), errorMessage);
			} catch (Exception e) {
				errorMessage = listsActivity.getResources().getString(R.string.message06) + articleId + listsActivity.getResources().getString(R.string.message05);
				
				listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), errorMessage);
			}
		}
		
		return errorMessage;
	}

	/**
	 * Remembers the long-pressed row for reportOkButtonPressed and opens the report dialog. Only
	 * rows of models 0 to 3 get a long-press listener, and only when reports are enabled.
	 */
	protected void tableRowLongClickPerformed(View view) {
		try {
			this.tableRowView = view;
			
			listsActivity.showReportDialog();
		} catch (Exception e) {
			globalVariable.logException("ListsControl.tableRowLongClickPerformed() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.tableRowLongClickPerformed() [1]: \n" + e.getMessage());
		}
	}

	/**
	 * Opens the reports screen for the remembered row if it is still in the body table. LEVEL
	 * follows the list depth: customers 2, brands 3, groups 4, articles 5. Each level adds the
	 * codes of the bill customer and the selected levels above it, plus getItemCode of the row at
	 * its own level.
	 */
	protected void reportOkButtonPressed() {
		try {
			if (tableRowView != null && tableRowView.getParent() != null && tableRowView.getParent().equals(listsActivity.getListsBodyTableLayout())) {
				TableRowData tableRowData;
				String data = "";
				
				if (globalVariable.getListModel() == 3) {
					//od kupca
					tableRowData = globalVariable.getListsOfCustomers().get(listsActivity.getListsBodyTableLayout().indexOfChild(tableRowView) + 1);
					
					listsActivity.getReportsListIntent().putExtra("LEVEL", 2);
					
					data = listsActivity.getGlobalApplication().getSqlClass().getItemCode(tableRowData.getRowId(), 2);
					
					listsActivity.getReportsListIntent().putExtra("CUSTOMER", data);
				} else if (globalVariable.getListModel() == 0) {
					//od sve robne grupe
					tableRowData = globalVariable.getListsBrandsArray().get(listsActivity.getListsBodyTableLayout().indexOfChild(tableRowView) + 1);
				
					listsActivity.getReportsListIntent().putExtra("LEVEL", 3);
					
					listsActivity.getReportsListIntent().putExtra("CUSTOMER", globalVariable.getRacun().getCustomer().getCode());
					
					data = listsActivity.getGlobalApplication().getSqlClass().getItemCode(tableRowData.getRowId(), 3);
					
					listsActivity.getReportsListIntent().putExtra("BRAND", data);
				} else if (globalVariable.getListModel() == 1) {
					//od brenda (podgrupa)
					tableRowData = globalVariable.getListsProductGroupsArray().get(listsActivity.getListsBodyTableLayout().indexOfChild(tableRowView) + 1);
				
					listsActivity.getReportsListIntent().putExtra("LEVEL", 4);

					listsActivity.getReportsListIntent().putExtra("CUSTOMER", globalVariable.getRacun().getCustomer().getCode());
					
					listsActivity.getReportsListIntent().putExtra("BRAND", globalVariable.getSelectedBrand().getCode());
					
					data = listsActivity.getGlobalApplication().getSqlClass().getItemCode(tableRowData.getRowId(), 4);
					
					listsActivity.getReportsListIntent().putExtra("PRODUCT_GROUP", data);
				} else if (globalVariable.getListModel() == 2) {
					//od grupe (artikal)
					tableRowData = globalVariable.getListsArticlesArray().get(listsActivity.getListsBodyTableLayout().indexOfChild(tableRowView) + 1);
				
					listsActivity.getReportsListIntent().putExtra("LEVEL", 5);
					
					listsActivity.getReportsListIntent().putExtra("CUSTOMER", globalVariable.getRacun().getCustomer().getCode());
					
					listsActivity.getReportsListIntent().putExtra("BRAND", globalVariable.getSelectedBrand().getCode());
					
					listsActivity.getReportsListIntent().putExtra("PRODUCT_GROUP", globalVariable.getSelectedCategory().getCode());
					
					data = listsActivity.getGlobalApplication().getSqlClass().getItemCode(tableRowData.getRowId(), 5);
					
					listsActivity.getReportsListIntent().putExtra("ARTICLE", data);
				}
				
				// The remembered row is cleared on both paths, so a later OK cannot reuse it.
				tableRowView = null;
				
				listsActivity.getReportsListIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				listsActivity.startActivity(listsActivity.getReportsListIntent());
			} else {
				tableRowView = null;
			}
		} catch (Exception e) {
			globalVariable.logException("ListsControl.reportOkButtonPressed() [1]", e);
			listsActivity.showPopUpMessage(listsActivity.getResources().getString(R.string.error), "ListsControl.reportOkButtonPressed() [1]: \n" + e.getMessage());
		}
	}

	public boolean isBlockPopup() {
		return blockPopup;
	}

	/**
	 * Only this setter clears blockPopup; until it is called with false, a second tap on a
	 * customer does not assign that customer.
	 */
	public void setBlockPopup(boolean blockPopup) {
		this.blockPopup = blockPopup;
	}

	/**
	 * Replaces the row that reportOkButtonPressed will act on; with null, the next OK only clears
	 * it.
	 */
	public void setTableRowView(View tableRowView) {
		this.tableRowView = tableRowView;
	}
}
