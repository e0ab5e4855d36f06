/*
 * Shows a pageable customer table for choosing a delivery place, and writes the chosen customer
 * into the current receipt held in GlobalVariable. Search text, selected row index, customer rows
 * and the reset flag all live in GlobalVariable, so they outlive this controller and survive a
 * return to the screen. Element 0 of the shared customer array is the header row and body row n
 * shows array element n + 1. onResume resets the shared state if flagged, then loads rows and
 * builds the header and body tables. Row clicks go to highlightPopulateTable: a first click
 * highlights a row and a second click on that row confirms it through
 * customerCodeFieldActionPerformed.
 */
package mpos.mkasa;

import android.content.Intent;
import android.database.SQLException;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Controller for PaymentDeliveryPlaceActivity that owns no list data itself; every read and write
 * of rows, search and selection goes through globalVariable, and every failure is logged and shown
 * as a popup rather than thrown, except in addCustomerListRows and
 * scrollPaymentDeliveryPlaceTable.
 */
public class PaymentDeliveryPlaceControl {
    /**
     * Shared holder of the receipt (getRacun), search text, selected row, customer rows and limits
     * used by every method here.
     */
    private GlobalVariable globalVariable;
    /**
     * Screen whose table layouts, search field, scroll view, dialog and payment intent this
     * controller drives; it is also set as every body row's click listener.
     */
    private PaymentDeliveryPlaceActivity paymentDeliveryPlaceActivity;
    /**
     * Pixel height of a body row, 100 until computed as getDip() * 0.24; for example a getDip() of
     * 400 gives 96.
     */
    private int rowHeight;
    /**
     * Pixel height of header cells, 100 until populateCustomersTable sets it to getDip() * 0.18,
     * for example 72 when getDip() is 400.
     */
    private int headerHeight;
    public PaymentDeliveryPlaceControl() {
        super();
        this.rowHeight = 100;
        this.headerHeight = 100;
        if (paymentDeliveryPlaceActivity != null)
            rowHeight = (int)(paymentDeliveryPlaceActivity.getDip() * 0.24);
    }
    /**
     * Both references are needed before any other method runs, since every method dereferences
     * them without a null check.
     */
    public PaymentDeliveryPlaceControl(PaymentDeliveryPlaceActivity paymentDeliveryPlaceActivity, GlobalVariable globalVariable) {
        this.rowHeight = 100;
        this.headerHeight = 100;
        this.paymentDeliveryPlaceActivity = paymentDeliveryPlaceActivity;
        this.globalVariable = globalVariable;
        // Called on the activity passed in, so a null activity fails here with a
        // NullPointerException.
        rowHeight = (int)(paymentDeliveryPlaceActivity.getDip() * 0.24);
    }
    /**
     * Ordering matters: resetLocalVariables may clear the customer array, and setCustomersList
     * only queries the database when that array is empty.
     */
    public void onResume() {
        try {
            this.resetLocalVariables();
            this.setCustomersList();
            // Puts the stored search back into the search field; after a search this is the stored
            // pattern with its added '%' signs, not the raw text typed.
            paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceSearchText().setText(globalVariable.getPaymentDeliveryPlaceSearch());
        }
        catch (Exception e) {
            globalVariable.logException("PaymentDeliveryPlaceControl.onResume() [1]", e);
            paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.error), "PaymentDeliveryPlaceControl.onResume() [1]: \n" + e.getMessage());
        }
    }
    /**
     * Reuses rows already in the shared array, so returning to the screen rebuilds the tables
     * without a new query; only an empty array triggers a load of the first getListRowLimit() rows
     * from offset 0.
     */
    private void setCustomersList() {
        try {
            // An empty array is the signal for a fresh query, which is why every search change and
            // reset clears it before calling here.
            if (this.globalVariable.getPaymentDeliveryPlaceCustomersArray().size() == 0) {
                if (this.globalVariable.getPaymentDeliveryPlaceSearch() != null && this.globalVariable.getPaymentDeliveryPlaceSearch().length() > 0)
                    this.getCustomerTableList(this.globalVariable.getPaymentDeliveryPlaceSearch(), this.globalVariable.getListRowLimit(), 0);
                else
                    this.getCustomerTableList("", this.globalVariable.getListRowLimit(), 0);
            }
            // Runs whether or not a query happened, so the tables always reflect the current
            // array.
            this.populateCustomersTable();
        }
        catch (Exception e) {
            e.printStackTrace();
            globalVariable.logException("PaymentDeliveryPlaceControl.setCustomersList() [1]", e);
            paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.error), "PaymentDeliveryPlaceControl.setCustomersList() [1]: \n" + e.getMessage());
        }
    }
    /**
     * Rebuilds both tables from scratch from the shared array; array element 0 becomes the header
     * and each later element a body row.
     */
    private void populateCustomersTable() {
        try {
            // The selection is cleared first because getTableRow sets it again when it meets the
            // row of the confirmed customer.
            this.globalVariable.setPaymentDeliveryPlaceSelectedRow(-1);
            // Heights are recomputed on each rebuild so they follow the activity's current
            // getDip() value.
            this.headerHeight = (int)(paymentDeliveryPlaceActivity.getDip() * 0.18);
            this.rowHeight = (int)(paymentDeliveryPlaceActivity.getDip() * 0.24);
            // Both tables are emptied before adding, or a rebuild would append duplicate rows.
            paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceBodyTableLayout().removeAllViews();
            paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceHeaderTableLayout().removeAllViews();
            // With a null or empty array both tables stay empty.
            if (this.globalVariable.getPaymentDeliveryPlaceCustomersArray() != null && this.globalVariable.getPaymentDeliveryPlaceCustomersArray().size() > 0) {
                // Layout params of -2 are WRAP_CONTENT for width and height.
                paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceHeaderTableLayout().addView(this.getTableHeader(this.globalVariable.getPaymentDeliveryPlaceCustomersArray().get(0)), new TableLayout.LayoutParams(-2, -2));
                // Starts at 1 because element 0 is the header, so body child index i - 1 holds
                // array element i.
                for (int i = 1; i < this.globalVariable.getPaymentDeliveryPlaceCustomersArray().size(); ++i) {
                    final TableRow tableRow = this.getTableRow(i);
                    // The cast requires the activity to implement View.OnClickListener, otherwise
                    // it throws ClassCastException and the rebuild stops at this row.
                    tableRow.setOnClickListener((View.OnClickListener)paymentDeliveryPlaceActivity);
                    paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceBodyTableLayout().addView(tableRow, new TableLayout.LayoutParams(-2, -2));
                }
            }
        }
        catch (Exception e) {
            globalVariable.logException("PaymentDeliveryPlaceControl.populateListTable() [1]", e);
            paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.error), "PaymentDeliveryPlaceControl.populateListTable() [1]: \n" + e.getMessage());
        }
    }
    /**
     * Runs one customer query for the given search pattern, row limit and offset, passing the
     * shared array and the current delivery customer's id, and stores the returned value as the
     * customer count.
     */
    private void getCustomerTableList(final String search, final int limit, final int offset) {
        try {
            // Forgetting the old row number lets getTableRow claim the first checked row of the
            // new result as the confirmed one.
            if (this.globalVariable.getRacun().getKupacIsporuke() != null)
                this.globalVariable.getRacun().getKupacIsporuke().setTableRowNumber(-1);
            // The id of the delivery customer is passed only when that customer is valid; -1 is
            // passed otherwise.
            final long currentCustomerId = this.globalVariable.getRacun().getKupacIsporuke().isValid() ? this.globalVariable.getRacun().getKupacIsporuke().getId() : -1L;
            // SQLException is caught apart from other exceptions only so the popup says which of
            // the two failed, [1] or [2].
            this.globalVariable.setPaymentDeliveryPlaceCustomersCount(this.paymentDeliveryPlaceActivity.getGlobalApplication().getSqlClass().listOfCustomers(this.globalVariable.getPaymentDeliveryPlaceCustomersArray(), search, limit, offset, currentCustomerId));
        }
        catch (SQLException e) {
            globalVariable.logException("PaymentDeliveryPlaceControl.getCustomerTableList() [1]", e);
            paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.error), "PaymentDeliveryPlaceControl.getCustomerTableList() [1]: \n" + e.getMessage());
        }
        catch (Exception e2) {
            globalVariable.logException("PaymentDeliveryPlaceControl.getCustomerTableList() [2]", e2);
            paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.error), "PaymentDeliveryPlaceControl.getCustomerTableList() [2]: \n" + e2.getMessage());
        }
    }
    /**
     * Clears the search text, selection and customer rows only when the reset flag is set, then
     * drops the flag so it happens once; returns true only when that reset took place.
     */
    public boolean resetLocalVariables() {
        boolean resetVariables = false;
        try {
            // While the flag is unset, the previous search and rows are kept for the next visit.
            if (this.globalVariable.isResetPaymentDeliveryPlace()) {
                this.globalVariable.setPaymentDeliveryPlaceSearch("");
                this.globalVariable.setPaymentDeliveryPlaceSelectedRow(-1);
                if (this.globalVariable.getPaymentDeliveryPlaceCustomersArray() != null)
                    this.globalVariable.getPaymentDeliveryPlaceCustomersArray().clear();
                this.globalVariable.setResetPaymentDeliveryPlace(false);
                resetVariables = true;
            }
        }
        catch (Exception e) {
            this.globalVariable.logException("PaymentDeliveryPlaceControl.resetLocalVariables() [1]", e);
            paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.error), "PaymentDeliveryPlaceControl.resetLocalVariables() [1]: \n" + e.getMessage());
        }
        // False is returned both when no reset was flagged and when the reset threw.
        return resetVariables;
    }
    /**
     * Builds the body row for array element count; its row index in the body table is count - 1,
     * and it may also record that row as the confirmed selection.
     */
    private TableRow getTableRow(final int count) {
        TableRow tableRow = null;
        try {
            tableRow = (TableRow)paymentDeliveryPlaceActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);
            final TableRowData tableRowData = this.globalVariable.getPaymentDeliveryPlaceCustomersArray().get(count);
            // Values are a two-row grid, row 0 for the large line and row 1 for the small line of
            // each column; any other shape yields an empty row with no cells.
            if (tableRowData.getRowValues() != null && tableRowData.getRowValues().length == 2) {
                // The column count comes from row 0; a shorter row 1 throws out of bounds, which
                // the catch turns into a popup.
                for (int i = 0; i < tableRowData.getRowValues()[0].length; ++i) {
                    final LinearLayout layout = new LinearLayout(paymentDeliveryPlaceActivity);
                    final TextView big = (TextView)paymentDeliveryPlaceActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
                    final TextView small = (TextView)paymentDeliveryPlaceActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);
                    big.setText((tableRowData.getRowValues()[0][i] == null) ? "" : tableRowData.getRowValues()[0][i]);
                    small.setText((tableRowData.getRowValues()[1][i] == null) ? "" : tableRowData.getRowValues()[1][i]);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.addView((View)big);
                    layout.addView((View)small);
                    tableRow.addView((View)layout);
                }
                // A checked row is one the data marks as chosen; only one such row may stay
                // checked per build.
                if (tableRowData.isChecked()) {
                    // The first checked row after a fresh query (row number -1), or the row
                    // already recorded, gets the selected border; any other checked row is
                    // unchecked, so with checked elements 3 and 7 only body row 2 stays marked.
                    if (this.globalVariable.getRacun().getKupacIsporuke().isValid() && (this.globalVariable.getRacun().getKupacIsporuke().getTableRowNumber() == -1 || this.globalVariable.getRacun().getKupacIsporuke().getTableRowNumber() == count - 1)) {
                        for (int i = 0; i < tableRow.getChildCount(); ++i) {
                            if (tableRow.getChildAt(i) instanceof LinearLayout) {
                                final LinearLayout linearLayout = (LinearLayout)tableRow.getChildAt(i);
                                linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
                                linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
                            }
                        }
                        // Both the screen selection and the customer's own row number point to
                        // body index count - 1, so a later click on this row counts as a second
                        // click.
                        this.globalVariable.setPaymentDeliveryPlaceSelectedRow(count - 1);
                        this.globalVariable.getRacun().getKupacIsporuke().setTableRowNumber(count - 1);
                    }
                    else
                        tableRowData.setChecked(false);
                }
            }
        }
        catch (Exception e) {
            this.globalVariable.logException("PaymentDeliveryPlaceControl.getTableRow() [1]", e);
            paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.error), "PaymentDeliveryPlaceControl.getTableRow() [1]: \n" + e.getMessage());
        }
        return tableRow;
    }
    /**
     * Builds the header row from the large-line values of the given element only, one cell per
     * column, each headerHeight pixels tall.
     */
    private TableRow getTableHeader(final TableRowData tableRowData) {
        TableRow tableHeader = null;
        try {
            tableHeader = (TableRow)paymentDeliveryPlaceActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
            // Reads row 0 before testing its length, so a null row 0 throws and is reported by the
            // catch.
            if (tableRowData.getRowValues() != null && tableRowData.getRowValues()[0].length > 0) {
                final TextView[] tableTextView = new TextView[tableRowData.getRowValues()[0].length];
                for (int i = 0; i < tableRowData.getRowValues()[0].length; ++i) {
                    tableTextView[i] = (TextView)paymentDeliveryPlaceActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
                    // headerHeight must be set before this runs; populateCustomersTable sets it
                    // just before calling here.
                    tableTextView[i].setHeight(this.headerHeight);
                    tableTextView[i].setText((tableRowData.getRowValues()[0][i] == null) ? "" : tableRowData.getRowValues()[0][i]);
                }
                for (int i = 0; i < tableTextView.length; ++i) {
                    tableHeader.addView((View)tableTextView[i]);
                }
            }
        }
        catch (Exception e) {
            globalVariable.logException("PaymentDeliveryPlaceControl.getTableHeader() [1]", e);
            paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.error), "PaymentDeliveryPlaceControl.getTableHeader() [1]: \n" + e.getMessage());
        }
        return tableHeader;
    }
    /**
     * Closes the popup opened by showPopUpMessage; cancel runs any cancel listener set on that
     * dialog.
     */
    public void popupOkButtonClicked() {
        try {
            paymentDeliveryPlaceActivity.getDialog().cancel();
        }
        catch (Exception e) {
            globalVariable.logException("PaymentDeliveryPlaceControl.popupOkButtonClicked() [1]", e);
            paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.error), "PaymentDeliveryPlaceControl.popupOkButtonClicked() [1]: \n" + e.getMessage());
        }
    }
    /**
     * Entry point for a click on a table row; all the selection work is in highlightPopulateTable.
     */
    public void tableRowClicked(final View view) {
        try {
            this.highlightPopulateTable(view);
        }
        catch (Exception e) {
            globalVariable.logException("PaymentDeliveryPlaceControl.tableRowClicked() [1]", e);
            paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.error), "PaymentDeliveryPlaceControl.tableRowClicked() [1]: \n" + e.getMessage());
        }
    }
    /**
     * Two-step selection: a first click gives a row the highlight border, and a second click on
     * the same row confirms it, loads that customer and opens the payment screen. The confirmed
     * row keeps the selected border throughout, and a plain border marks every other row.
     */
    private void highlightPopulateTable(final View view) {
        try {
            // Clicks on views outside the body table, such as header rows, are ignored.
            if (view.getParent().equals(paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceBodyTableLayout())) {
                // Body index of the clicked row; array element rowNumber + 1 holds its data.
                final int rowNumber = paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceBodyTableLayout().indexOfChild(view);
                // Read before any change so the code can tell a first click from a second click on
                // the same row.
                final int oldSelectedRow = this.globalVariable.getPaymentDeliveryPlaceSelectedRow();
                // Repaints the confirmed customer's row with the selected border, but only when
                // its stored index still falls inside the body table.
                if (this.globalVariable.getRacun().getKupacIsporuke() != null && this.globalVariable.getRacun().getKupacIsporuke().isValid() && this.globalVariable.getRacun().getKupacIsporuke().getTableRowNumber() > -1 && this.globalVariable.getRacun().getKupacIsporuke().getTableRowNumber() < paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceBodyTableLayout().getChildCount()) {
                    final TableRow oldTableRow = (TableRow)paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceBodyTableLayout().getChildAt(this.globalVariable.getRacun().getKupacIsporuke().getTableRowNumber());
                    for (int i = 0; i < oldTableRow.getChildCount(); ++i) {
                        if (oldTableRow.getChildAt(i) instanceof LinearLayout) {
                            final LinearLayout linearLayout = (LinearLayout)oldTableRow.getChildAt(i);
                            linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
                            linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
                        }
                    }
                }
                // A second click on the highlighted row confirms it as the delivery place
                if (oldSelectedRow == rowNumber) {
                    // On confirmation the old confirmed row goes back to the plain border before
                    // the clicked row takes the selected one.
                    if (this.globalVariable.getRacun().getKupacIsporuke() != null && this.globalVariable.getRacun().getKupacIsporuke().isValid() && this.globalVariable.getRacun().getKupacIsporuke().getTableRowNumber() > -1 && this.globalVariable.getRacun().getKupacIsporuke().getTableRowNumber() < paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceBodyTableLayout().getChildCount()) {
                        final TableRow previousSelection = (TableRow)paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceBodyTableLayout().getChildAt(this.globalVariable.getRacun().getKupacIsporuke().getTableRowNumber());
                        for (int j = 0; j < previousSelection.getChildCount(); ++j) {
                            if (previousSelection.getChildAt(j) instanceof LinearLayout) {
                                final LinearLayout linearLayout2 = (LinearLayout)previousSelection.getChildAt(j);
                                linearLayout2.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
                                linearLayout2.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
                            }
                        }
                    }
                    // The clicked view is cast to TableRow and its cells are repainted as the new
                    // confirmed row.
                    final TableRow tableRow = (TableRow)view;
                    for (int j = 0; j < tableRow.getChildCount(); ++j) {
                        if (tableRow.getChildAt(j) instanceof LinearLayout) {
                            final LinearLayout linearLayout = (LinearLayout)tableRow.getChildAt(j);
                            linearLayout.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
                            linearLayout.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
                        }
                    }
                    // Guards the oldSelectedRow + 1 lookup; when it would fall past the array end,
                    // the whole table is rebuilt instead.
                    if (this.globalVariable.getPaymentDeliveryPlaceCustomersArray() != null && oldSelectedRow + 1 < this.globalVariable.getPaymentDeliveryPlaceCustomersArray().size()) {
                        // oldSelectedRow equals rowNumber here, so the + 1 skips the header;
                        // clicking body row 4 twice reads array element 5.
                        final TableRowData tableRowData = this.globalVariable.getPaymentDeliveryPlaceCustomersArray().get(oldSelectedRow + 1);
                        this.customerCodeFieldActionPerformed(tableRowData.getRowId());
                        // The row number and the checked flag are stored after the customer
                        // lookup, which may have replaced the delivery customer object.
                        this.globalVariable.getRacun().getKupacIsporuke().setTableRowNumber(rowNumber);
                        this.globalVariable.setPaymentDeliveryPlaceSelectedRow(rowNumber);
                        tableRowData.setChecked(true);
                    }
                    else
                        this.populateCustomersTable();
                }
                else {
                    // A first click on a new row only moves the highlight; no customer is loaded
                    // yet.
                    this.globalVariable.setPaymentDeliveryPlaceSelectedRow(rowNumber);
                    final TableRow tableRow2 = (TableRow)view;
                    for (int j = 0; j < tableRow2.getChildCount(); ++j) {
                        if (tableRow2.getChildAt(j) instanceof LinearLayout) {
                            final LinearLayout linearLayout3 = (LinearLayout)tableRow2.getChildAt(j);
                            linearLayout3.getChildAt(0).setBackgroundResource(R.drawable.poll_big_highlight_border);
                            linearLayout3.getChildAt(1).setBackgroundResource(R.drawable.poll_small_highlight_border);
                        }
                    }
                    // The previous highlight loses its border unless it is the confirmed
                    // customer's row, which keeps its selected border; an old value of -1 or one
                    // beyond the table is skipped.
                    if (oldSelectedRow >= 0 && (this.globalVariable.getRacun().getKupacIsporuke() == null || !this.globalVariable.getRacun().getKupacIsporuke().isValid() || this.globalVariable.getRacun().getKupacIsporuke().getTableRowNumber() != oldSelectedRow) && oldSelectedRow < paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceBodyTableLayout().getChildCount()) {
                        final TableRow previousSelection = (TableRow)paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceBodyTableLayout().getChildAt(oldSelectedRow);
                        for (int k = 0; k < previousSelection.getChildCount(); ++k) {
                            if (previousSelection.getChildAt(k) instanceof LinearLayout) {
                                final LinearLayout linearLayout4 = (LinearLayout)previousSelection.getChildAt(k);
                                linearLayout4.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
                                linearLayout4.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            globalVariable.logException("PaymentDeliveryPlaceControl.highlightPopulateTable() [1]", e);
            paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.error), "PaymentDeliveryPlaceControl.highlightPopulateTable() [1]: \n" + e.getMessage());
        }
    }
    /**
     * Looks up the customer for the given row id and sets it as the receipt's delivery customer.
     * If the result is valid and isFiktivniKupac is false for its code, the unconfirmed order is
     * updated and the payment screen opens; otherwise the customer is reset and a message quoting
     * the id is shown.
     */
    protected void customerCodeFieldActionPerformed(final long code) {
        // Ids of zero or below are ignored with no message.
        if (code <= 0) return;
        try {
            // The current delivery customer object is passed to checkCustomer and its result
            // replaces the one on the receipt.
            this.globalVariable.getRacun().setKupacIsporuke(paymentDeliveryPlaceActivity.getGlobalApplication().getSqlClass().checkCustomer(this.globalVariable.getRacun().getKupacIsporuke(), code));
            // Checked after the lookup, on the code of the customer it returned.
            final boolean ifPjSelected = paymentDeliveryPlaceActivity.getGlobalApplication().getSqlClass().isFiktivniKupac(this.globalVariable.getRacun().getKupacIsporuke().getCode());
            if (this.globalVariable.getRacun().getKupacIsporuke().isValid() && !ifPjSelected) {
                paymentDeliveryPlaceActivity.getGlobalApplication().getSqlClass().updateUnconfirmedOrderDeliveryPlace();
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing payment activity to the front
                // instead of starting a new copy on top of the stack.
                this.paymentDeliveryPlaceActivity.getPaymentIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                this.paymentDeliveryPlaceActivity.startActivity(paymentDeliveryPlaceActivity.getPaymentIntent());
            }
            else {
                // Resetting leaves the receipt without a delivery customer, so a later row build
                // marks nothing as selected.
                this.globalVariable.getRacun().getKupacIsporuke().resetCustomer();
                paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.message), paymentDeliveryPlaceActivity.getResources().getString(R.string.message04) + code + paymentDeliveryPlaceActivity.getResources().getString(R.string.message05));
            }
        }
        catch (SQLException e) {
            globalVariable.logException("PaymentDeliveryPlaceControl.customerCodeFieldActionPerformed() [1]", e);
            paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.error), "PaymentDeliveryPlaceControl.customerCodeFieldActionPerformed() [1]: \n" + e.getMessage());
        }
        catch (Exception e2) {
            globalVariable.logException("PaymentDeliveryPlaceControl.customerCodeFieldActionPerformed() [2]", e2);
            paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.error), "PaymentDeliveryPlaceControl.customerCodeFieldActionPerformed() [2]: \n" + e2.getMessage());
        }
    }
    /**
     * Empties the search in both the shared state and the field, clears rows and selection, then
     * reloads the first page without a filter.
     */
    public void resetCustomersSearch() {
        try {
            this.globalVariable.setPaymentDeliveryPlaceSearch("");
            paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceSearchText().setText("");
            this.globalVariable.setPaymentDeliveryPlaceSelectedRow(-1);
            if (this.globalVariable.getPaymentDeliveryPlaceCustomersArray() != null)
                this.globalVariable.getPaymentDeliveryPlaceCustomersArray().clear();
            // The array was just cleared and the search is empty, so setCustomersList queries with
            // an empty pattern.
            this.setCustomersList();
        }
        catch (Exception e) {
            globalVariable.logException("PaymentDeliveryPlaceControl.resetCustomersSearch() [1]", e);
            paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.error), "PaymentDeliveryPlaceControl.resetCustomersSearch() [1]: \n" + e.getMessage());
        }
    }

    /**
     * Loads the next page of count rows and appends body rows for array elements from offset to
     * the end; exceptions from the row loop are not caught here.
     */
    public void addCustomerListRows(final int offset, final int count) {
        // The database offset is offset - 1 because the array's element 0 is the header; for
        // offset 51 the query skips 50 customers, and offset 0 stays 0.
        if (this.globalVariable.getPaymentDeliveryPlaceSearch() != null && this.globalVariable.getPaymentDeliveryPlaceSearch().length() > 0)
            this.getCustomerTableList(this.globalVariable.getPaymentDeliveryPlaceSearch(), count, (offset == 0) ? offset : (offset - 1));
        else
            this.getCustomerTableList("", count, (offset == 0) ? offset : (offset - 1));
        // Rows are built from array element offset onward, so any elements added by the query past
        // that point become new body rows.
        for (int i = offset; i < this.globalVariable.getPaymentDeliveryPlaceCustomersArray().size(); ++i) {
            final TableRow tableRow = this.getTableRow(i);
            tableRow.setOnClickListener((View.OnClickListener)paymentDeliveryPlaceActivity);
            paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceBodyTableLayout().addView(tableRow, new TableLayout.LayoutParams(-2, -2));
        }
    }
    /**
     * Turns typed text into a stored search pattern and reloads the list, but only when the text
     * differs from the stored search and either overrideReset is true or it reaches
     * getCustomerSearchLengthLimit() characters.
     */
    public void textChanged(String searchParameter, final boolean overrideReset) {
        try {
            // Strip leading and trailing '%' wildcards typed by the user
            if (searchParameter != null && searchParameter.length() > 0) {
                while (searchParameter.indexOf(37) == 0) {
                    searchParameter = searchParameter.substring(1, searchParameter.length());
                }
            }
            if (searchParameter != null && searchParameter.length() > 0) {
                while (searchParameter.lastIndexOf(37) == searchParameter.length() - 1) {
                    searchParameter = searchParameter.substring(0, searchParameter.length() - 1);
                }
            }
            final int searchLength = searchParameter.length();
            // Short text such as one letter under a limit of 3 is ignored unless overrideReset is
            // set, which keeps each keystroke from running a query.
            if (searchParameter != null && !this.globalVariable.getPaymentDeliveryPlaceSearch().equals(searchParameter) && (overrideReset || searchLength >= this.globalVariable.getCustomerSearchLengthLimit())) {
                // Text made only of spaces acts as clearing the search.
                if (searchParameter.trim().length() == 0) {
                    this.globalVariable.setPaymentDeliveryPlaceSearch(searchParameter);
                    this.resetCustomersSearch();
                }
                else {
                    // Each space becomes '%' and the text is wrapped in '%', so "ana kov" is
                    // stored as "%ana%kov%".
                    final String changedSearch = "%" + searchParameter.replace(' ', '%') + "%";
                    this.globalVariable.setPaymentDeliveryPlaceSearch(changedSearch);
                    this.globalVariable.setPaymentDeliveryPlaceSelectedRow(-1);
                    this.globalVariable.getPaymentDeliveryPlaceCustomersArray().clear();
                    this.setCustomersList();
                }
            }
        }
        catch (Exception e) {
            globalVariable.logException("PaymentDeliveryPlaceControl.textChanged() [1]", e);
            paymentDeliveryPlaceActivity.showPopUpMessage(paymentDeliveryPlaceActivity.getResources().getString(R.string.error), "PaymentDeliveryPlaceControl.textChanged() [1]: \n" + e.getMessage());
        }
    }
    /**
     * Scrolls so the selected body row sits in the middle of the scroll view, doing nothing when
     * no row is selected or the index is past the table end.
     */
    protected void scrollPaymentDeliveryPlaceTable() {
        if (this.globalVariable.getPaymentDeliveryPlaceSelectedRow() > -1 && paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceBodyTableLayout().getChildCount() > this.globalVariable.getPaymentDeliveryPlaceSelectedRow()) {
            // The real height of the first rendered row is used, not the rowHeight field, and
            // every row is assumed to have that height.
            final int rowHeight = ((TableRow)paymentDeliveryPlaceActivity.getPaymentDeliveryPlaceBodyTableLayout().getChildAt(0)).getHeight();
            // Centering offset: row 10 of 120 px in an 800 px view gives 10 * 120 - 400 + 60 =
            // 860; top rows give negative values.
            final int currentCustomerPositionFinal = this.globalVariable.getPaymentDeliveryPlaceSelectedRow() * rowHeight - paymentDeliveryPlaceActivity.getVerticalScrollView().getHeight() / 2 + rowHeight / 2;
            // Posting defers the scroll until the view's queued work, such as a pending layout,
            // has run on the UI thread.
            paymentDeliveryPlaceActivity.getVerticalScrollView().post((Runnable)new Runnable() {
                @Override
                public void run() {
                    paymentDeliveryPlaceActivity.getVerticalScrollView().scrollTo(0, currentCustomerPositionFinal);
                }
            });
        }
    }
    /**
     * Returns the last computed body row height, which is the 100 default until the constructor or
     * a rebuild has run.
     */
    public int getRowHeight() {
        return this.rowHeight;
    }
}
