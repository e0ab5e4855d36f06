/*
 * Drives a customer-picking screen. It loads customers from the SQL class into a shared array on
 * globalVariable, draws them as a header row plus tappable body rows, and treats a second tap on
 * the same row as choosing that customer for the current order. Array element 0 holds the header
 * captions and element i is drawn as body row i - 1, so every lookup from a body row back into the
 * array adds one. Most state lives on globalVariable (search pattern, selected body row, cached
 * array, visit, order and visit customer), which lets onResume redraw a cached list without
 * querying again. For firma values 26 and 24, choosing a customer opens a visit dialog whose
 * answer arrives in customerVisitStartEndButtonActionPerformed or
 * customerVisitCancelButtonActionPerformed, with two flags carrying the pending choice between
 * those calls.
 */
package mpos.mkasa;

import android.content.Intent;
import android.database.SQLException;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class VisitsShopControl {

    /**
     * Holds all list and customer state this controller reads and writes; the controller itself
     * keeps only sizes and dialog flags.
     */
    private GlobalVariable globalVariable;
    private VisitsShopActivity visitsShopActivity;

    /**
     * Recomputed as getDip() * 0.24 by the two-argument constructor and by every table rebuild,
     * and exposed through getRowHeight.
     */
    private int rowHeight = 100;
    /**
     * Header cell height. populateCustomersTable sets it to getDip() * 0.18 just before
     * getTableHeader reads it.
     */
    private int headerHeight = 100;

    /**
     * Set when the blocked-customer dialog is shown, and while true it stops a confirming second
     * tap from calling setCustomer. Only the constructors and setBlockPopup set it back to false.
     */
    private boolean blockPopup;
    /**
     * Set by setCustomer when the visit dialog asks to end the running visit.
     * customerVisitStartEndButtonActionPerformed reads it to choose between selecting, ending, or
     * ending and then switching.
     */
    private boolean visitCustomerExit;
    /**
     * Used only together with visitCustomerExit. It is true when the dialog concerned a different
     * customer, so confirming ends the old visit and then selects the new one.
     */
    private boolean visitCustomerExitEnter;

    public VisitsShopControl() {
        blockPopup = false;
        visitCustomerExit = false;
        visitCustomerExitEnter = false;
        if (visitsShopActivity != null) {
            rowHeight = (int) (visitsShopActivity.getDip() * 0.24);
        }
    }

    /**
     * Both collaborators must be non-null, because the row height is derived from the activity at
     * once; for example, getDip() returning 400 gives rowHeight (int) 96.0 = 96.
     */
    public VisitsShopControl(VisitsShopActivity activity, GlobalVariable globalVar) {
        this.visitsShopActivity = activity;
        this.globalVariable = globalVar;
        blockPopup = false;
        visitCustomerExit = false;
        visitCustomerExitEnter = false;
        rowHeight = (int) (visitsShopActivity.getDip() * 0.24);
    }

    /**
     * The order matters: the reset may empty the array, and setCustomersList queries only when the
     * array is empty. The stored search value is written back into the search field afterwards.
     */
    public void onResume() {

        try {
            resetLocalVariables();

            setCustomersList();
            visitsShopActivity.getVisitsShopSearchText().setText(globalVariable.getVisitsShopSearch());
        }
        catch (Exception ex) {
            globalVariable.logException("VisitsShopControl.onResume() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.onResume() [1]: " + "\n" + ex.getMessage());
        }
    }

    /**
     * Queries the database only when the cached array is empty, so the rows already loaded are
     * reused. A null or empty search is queried as an empty string, always from offset 0 with the
     * global row limit.
     */
    private void setCustomersList() {
        try {
            if (globalVariable.getVisitsShopCustomersArray().size() == 0) {
                if (globalVariable.getVisitsShopSearch() != null && globalVariable.getVisitsShopSearch().length() > 0) {
                    getCustomerTableList(globalVariable.getVisitsShopSearch(), globalVariable.getListRowLimit(), 0);
                }
                else {
                    getCustomerTableList("", globalVariable.getListRowLimit(), 0);
                }
            }
            // Runs whether or not a query happened, so the table is also rebuilt from the cache
            // alone.
            populateCustomersTable();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            globalVariable.logException("VisitsShopControl.setCustomersList() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.setCustomersList() [1]: " + "\n" + ex.getMessage());
        }
    }

    /**
     * Rebuilds header and body from the shared array and leaves at most one row marked as
     * selected, the one whose row data is still checked and matches the visit customer.
     */
    private void populateCustomersTable() {
        TableRow tr;

        try {
            // Cleared first, because getTableRow sets it again for the row that stays checked.
            globalVariable.setVisitsShopSelectedRow(-1);

            headerHeight = (int) (visitsShopActivity.getDip() * 0.18);
            rowHeight = (int) (visitsShopActivity.getDip() * 0.24);

            // Both layouts are emptied so that repeated calls do not append duplicate rows.
            visitsShopActivity.getVisitsShopBodyTableLayout().removeAllViews();
            visitsShopActivity.getVisitsShopHeaderTableLayout().removeAllViews();

            if (globalVariable.getVisitsShopCustomersArray() != null && globalVariable.getVisitsShopCustomersArray().size() > 0) {
                // Element 0 supplies the header captions. An array holding only that element gives
                // a header with an empty body.
                visitsShopActivity.getVisitsShopHeaderTableLayout().addView(getTableHeader((TableRowData)globalVariable.getVisitsShopCustomersArray().get(0)), new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                // Starting at 1 skips the header element. Each body row gets the activity as its
                // click listener.
                for (int i = 1; i < globalVariable.getVisitsShopCustomersArray().size(); i++) {
                    tr = getTableRow(i);
                    tr.setOnClickListener(visitsShopActivity);
                    visitsShopActivity.getVisitsShopBodyTableLayout().addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                }
            }
        }
        catch (Exception ex) {
            globalVariable.logException("VisitsShopControl.populateListTable() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.populateListTable() [1]: " + "\n" + ex.getMessage());
        }
    }

    /**
     * Fills the shared array with up to limit customers matching searchValue, starting at offset.
     */
    private void getCustomerTableList(String searchValue, int limit, int offset) {
        try {
            if (globalVariable.getVisit().getCustomer() != null) {
                // Cleared so that the next getTableRow pass can claim the current visit customer's
                // row again.
                globalVariable.getVisit().getCustomer().setTableRowNumber(-1);
            }

            long activeRow;
            // The id of a valid visit customer, or -1 when it is not valid, is passed to
            // listOfCustomers together with the search, limit and offset.
            if (globalVariable.getVisit().getCustomer().isValid()) {
                activeRow = globalVariable.getVisit().getCustomer().getId().longValue();
            }
            else {
                activeRow = -1;
            }

            // The shared array is passed in, and the return value of listOfCustomers becomes the
            // stored visits customers count.
            globalVariable.setVisitsCustomersCount(visitsShopActivity.getGlobalApplication().getSqlClass().listOfCustomers(globalVariable.getVisitsShopCustomersArray(), searchValue, limit, offset, activeRow));
        }
        catch (SQLException ex) {
            globalVariable.logException("VisitsShopControl.getCustomerTableList() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.getCustomerTableList() [1]: " + "\n" + ex.getMessage());
        }
        catch (Exception ex) {
            globalVariable.logException("VisitsShopControl.getCustomerTableList() [2]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.getCustomerTableList() [2]: " + "\n" + ex.getMessage());
        }
    }

    /**
     * One-shot reset: it acts only while isResetVisitsShop is true and clears that flag. It
     * returns true only when search, selection and cached array were actually reset.
     */
    public boolean resetLocalVariables() {
        boolean reset = false;

        try {
            if (globalVariable.isResetVisitsShop()) {
                globalVariable.setVisitsShopSearch("");
                globalVariable.setVisitsShopSelectedRow(-1);

                if (globalVariable.getVisitsShopCustomersArray() != null) {
                    globalVariable.getVisitsShopCustomersArray().clear();
                }

                globalVariable.setResetVisitsShop(false);
                reset = true;
            }
        }
        catch (Exception ex) {
            globalVariable.logException("VisitsShopControl.resetLocalVariables() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.resetLocalVariables() [1]: " + "\n" + ex.getMessage());
        }

        return reset;
    }

    /**
     * Builds the body row for array index rowNumber, which appears as body row rowNumber - 1. A
     * checked entry can also claim the selection for the visit customer.
     */
    private TableRow getTableRow(int rowNumber) {
        TableRow tableRow = null;

        try {
            LinearLayout ll;
            TextView tvBigText, tvSmallText;
            tableRow = (TableRow) visitsShopActivity.getLayoutInflater().inflate(R.drawable.partial_table_row, null);
            TableRowData trd = (TableRowData) globalVariable.getVisitsShopCustomersArray().get(rowNumber);
            // The row data must have exactly two lines: [0] holds the large texts and [1] the
            // small texts, one per column. Otherwise the inflated row is returned with no cells.
            // Line [1] is read at the same indexes as line [0].
            if (trd.getRowValues() != null && trd.getRowValues().length == 2) {
                for (int i = 0; i < trd.getRowValues()[0].length; i++) {
                    ll = new LinearLayout(visitsShopActivity);
                    tvBigText = (TextView) visitsShopActivity.getLayoutInflater().inflate(R.drawable.poll_table_big_textview, null);
                    tvSmallText = (TextView) visitsShopActivity.getLayoutInflater().inflate(R.drawable.poll_table_small_textview, null);

                    // Cell values are rendered as HTML, and a null cell becomes empty text.
                    tvBigText.setText(Html.fromHtml(trd.getRowValues()[0][i] == null ? "" : trd.getRowValues()[0][i]));
                    tvSmallText.setText(Html.fromHtml(trd.getRowValues()[1][i] == null ? "" : trd.getRowValues()[1][i]));

                    // Each column is a vertical pair with large text above small text. Every
                    // border change in this class relies on that child order, child 0 large and
                    // child 1 small.
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.addView(tvBigText);
                    ll.addView(tvSmallText);
                    tableRow.addView(ll);
                }

                // A checked entry stays checked only if the visit customer is valid and either no
                // row has been claimed yet (-1) or the claimed row is this one. Otherwise it is
                // unchecked, so the first matching row wins.
                if (trd.isChecked()) {
                    if (globalVariable.getVisit().getCustomer().isValid() && (globalVariable.getVisit().getCustomer().getTableRowNumber() == -1
                            || globalVariable.getVisit().getCustomer().getTableRowNumber() == rowNumber - 1)) {

                        for (int i = 0; i < tableRow.getChildCount(); i++) {
                            if (tableRow.getChildAt(i) instanceof LinearLayout) {
                                ll = (LinearLayout) tableRow.getChildAt(i);
                                ll.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
                                ll.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
                            }
                        }

                        // Stored as a body index: array index 5, for example, becomes row 4 both
                        // for the selection and for the customer.
                        globalVariable.setVisitsShopSelectedRow(rowNumber - 1);
                        globalVariable.getVisit().getCustomer().setTableRowNumber(rowNumber - 1);
                    }
                    else {
                        trd.setChecked(false);
                    }
                }
            }
        }
        catch (Exception ex) {
            globalVariable.logException("VisitsShopControl.getTableRow() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.getTableRow() [1]: " + "\n" + ex.getMessage());
        }

        return tableRow;
    }

    /**
     * Uses only line [0] of the row data, as plain text (body rows use HTML), with each cell set
     * to headerHeight. When the row data is null or its first line is empty, the header row has no
     * cells.
     */
    private TableRow getTableHeader(TableRowData trd) {
        TableRow tableRow = null;

        try {
            tableRow = (TableRow) visitsShopActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_row, null);
            if (trd.getRowValues() != null && trd.getRowValues()[0].length > 0) {
                TextView[] tvText = new TextView[trd.getRowValues()[0].length];
                for (int i = 0; i < trd.getRowValues()[0].length; i++) {
                    tvText[i] = (TextView) visitsShopActivity.getLayoutInflater().inflate(R.drawable.partial_table_header_textview, null);
                    tvText[i].setHeight(headerHeight);
                    tvText[i].setText(trd.getRowValues()[0][i] == null ? "" : trd.getRowValues()[0][i]);
                }

                for (TextView txt : tvText) {
                    tableRow.addView(txt);
                }
            }
        }
        catch (Exception ex) {
            globalVariable.logException("VisitsShopControl.getTableHeader() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.getTableHeader() [1]: " + "\n" + ex.getMessage());
        }

        return tableRow;
    }

    /**
     * Closes the activity's current dialog.
     */
    public void popupOkButtonClicked() {
        try {
            visitsShopActivity.getDialog().cancel();
        }
        catch (Exception ex) {
            globalVariable.logException("VisitsShopControl.popupOkButtonClicked() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.popupOkButtonClicked() [1]: " + "\n" + ex.getMessage());
        }
    }

    /**
     * Click entry point for body rows; the work is done in highlightPopulateTable.
     */
    public void tableRowClicked(View v) {

        try {
            highlightPopulateTable(v);
        }
        catch (Exception ex) {
            globalVariable.logException("VisitsShopControl.tableRowClicked() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.tableRowClicked() [1]: " + "\n" + ex.getMessage());
        }
    }

    /**
     * Two-tap selection. A first tap on a row highlights it and clears the previous highlight, and
     * a second tap on the same row confirms the customer. Example: tap body row 3 with nothing
     * selected, so the selection becomes 3; tap it again and array element 4 is loaded and
     * applied.
     */
    private void highlightPopulateTable(View v) {
        int rowNumber;
        int previousRowNumber;
        LinearLayout ll;
        TableRowData tableRowData;

        try {
            // Only children of the body layout are handled; any other view is ignored.
            if (v.getParent().equals(visitsShopActivity.getVisitsShopBodyTableLayout())) {
                rowNumber = visitsShopActivity.getVisitsShopBodyTableLayout().indexOfChild(v);
                // The selection from before this tap decides between highlight (a different row)
                // and confirm (the same row).
                previousRowNumber = globalVariable.getVisitsShopSelectedRow();

                // Re-applies the selected border to the visit customer's recorded row when that
                // row exists in the body, so the chosen customer stays marked whatever else is
                // tapped.
                if (globalVariable.getVisit().getCustomer() != null && globalVariable.getVisit().getCustomer().isValid() && globalVariable.getVisit().getCustomer().getTableRowNumber() > -1 &&
                        globalVariable.getVisit().getCustomer().getTableRowNumber() < visitsShopActivity.getVisitsShopBodyTableLayout().getChildCount()) {

                    TableRow trSel = (TableRow) visitsShopActivity.getVisitsShopBodyTableLayout().getChildAt(globalVariable.getVisit().getCustomer().getTableRowNumber());
                    for (int i = 0; i < trSel.getChildCount(); i++) {
                        if (trSel.getChildAt(i) instanceof LinearLayout) {
                            ll = (LinearLayout) trSel.getChildAt(i);
                            ll.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
                            ll.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
                        }
                    }
                }

                // Second tap on the same row. The array lookup adds one for the header, so body
                // row 3 reads element 4.
                if (previousRowNumber == rowNumber) {
                    if (globalVariable.getVisitsShopCustomersArray() != null) {
                        if (previousRowNumber + 1 < globalVariable.getVisitsShopCustomersArray().size()) {
                            tableRowData = (TableRowData) globalVariable.getVisitsShopCustomersArray().get(previousRowNumber + 1);
                            // This call may set blockPopup, in which case setCustomer below is
                            // skipped.
                            customerCodeFieldActionPerformed(tableRowData.getRowId(), rowNumber);
                            globalVariable.setVisitsShopSelectedRow(rowNumber);
                            tableRowData.setChecked(true);

                            if (!blockPopup) {
                                setCustomer(tableRowData);
                            }
                            return;
                        }
                    }

                    // When no array entry matches, the table is rebuilt instead.
                    populateCustomersTable();
                    return;
                }

                // First tap on this row: it becomes the selection and gets the highlight border.
                globalVariable.setVisitsShopSelectedRow(rowNumber);

                TableRow tr = (TableRow) v;
                for (int i = 0; i < tr.getChildCount(); i++) {
                    if (tr.getChildAt(i) instanceof LinearLayout) {
                        ll = (LinearLayout) tr.getChildAt(i);

                        ll.getChildAt(0).setBackgroundResource(R.drawable.poll_big_highlight_border);
                        ll.getChildAt(1).setBackgroundResource(R.drawable.poll_small_highlight_border);
                    }
                }

                // The previous highlight is set back to the plain border, except when that row is
                // the visit customer's recorded row (it keeps its selected border) or lies outside
                // the body.
                if (previousRowNumber >= 0 &&
                    (globalVariable.getVisit().getCustomer() == null || !globalVariable.getVisit().getCustomer().isValid() || globalVariable.getVisit().getCustomer().getTableRowNumber() != previousRowNumber) &&
                    previousRowNumber < visitsShopActivity.getVisitsShopBodyTableLayout().getChildCount()) {

                    TableRow trDeselected = (TableRow) visitsShopActivity.getVisitsShopBodyTableLayout().getChildAt(previousRowNumber);
                    for (int i = 0; i < trDeselected.getChildCount(); i++) {
                        if (trDeselected.getChildAt(i) instanceof LinearLayout) {
                            ll = (LinearLayout) trDeselected.getChildAt(i);

                            ll.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
                            ll.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            globalVariable.logException("VisitsShopControl.highlightPopulateTable() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.highlightPopulateTable() [1]: " + "\n" + ex.getMessage());
        }
    }

    /**
     * Codes of zero or less are ignored. Otherwise the visit customer is replaced by what
     * checkCustomer returns for the code, and an invalid result shows message04, the code and
     * message05. A valid one records its body row and, when customer blocking is on, its blocked
     * value is "D" or "B" and firma is 26 or 24, sets blockPopup and shows the blocked-customer
     * dialog with code and name.
     */
    protected void customerCodeFieldActionPerformed(long tableCustomerCode, int tableRowNumber) {
        if (tableCustomerCode <= 0) {
            return;
        }

        try {
            globalVariable.getVisit().setCustomer(visitsShopActivity.getGlobalApplication().getSqlClass().checkCustomer(globalVariable.getVisit().getCustomer(), tableCustomerCode));

            if (!globalVariable.getVisit().getCustomer().isValid()) {
                visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.message), visitsShopActivity.getResources().getString(R.string.message04 ) + tableCustomerCode +  visitsShopActivity.getResources().getString(R.string.message05));
            }
            else {
                globalVariable.getVisit().getCustomer().setTableRowNumber(tableRowNumber);

                if (globalVariable.isCustomerBlock() && (globalVariable.getVisit().getCustomer().getBlocked().equals("D") || globalVariable.getVisit().getCustomer().getBlocked().equals("B")) &&
                        (globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24)) {
                    blockPopup = true;
                    visitsShopActivity.showCustomerBlockedDialog(globalVariable.getVisit().getCustomer().getCode() + " - " + globalVariable.getVisit().getCustomer().getName());
                }
            }
        }
        catch (SQLException ex) {
            globalVariable.logException("VisitsShopControl.customerCodeFieldActionPerformed() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.customerCodeFieldActionPerformed() [1]: " + "\n" + ex.getMessage());
        }
        catch (Exception ex) {
            globalVariable.logException("VisitsShopControl.customerCodeFieldActionPerformed() [2]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.customerCodeFieldActionPerformed() [2]: " + "\n" + ex.getMessage());
        }
    }

    /**
     * Clears the stored and shown search, the selection and the cached array, then reloads.
     */
    public void resetCustomersSearch() {

        try {
            globalVariable.setVisitsShopSearch("");
            visitsShopActivity.getVisitsShopSearchText().setText("");
            globalVariable.setVisitsShopSelectedRow(-1);

            if (globalVariable.getVisitsShopCustomersArray() != null) {
                globalVariable.getVisitsShopCustomersArray().clear();
            }

            // Because the array was just cleared, this queries again from offset 0 with an empty
            // search.
            setCustomersList();
        }
        catch (Exception ex) {
            globalVariable.logException("VisitsShopControl.resetCustomersSearch() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.resetCustomersSearch() [1]: " + "\n" + ex.getMessage());
        }
    }

    /**
     * Pages in more customers and appends them to the body without rebuilding it. The offset is
     * rowCount - 1, which allows for the header element. With rowCount 51 (header plus 50 rows),
     * for example, the query starts at offset 50 and array entries 51 onward become new body rows.
     * With rowCount 0, both the query and the loop start at 0.
     */
    public void addCustomerListRows(final int rowCount, final int limit) {
        TableRow tableRow;

        if (globalVariable.getVisitsShopSearch() != null && globalVariable.getVisitsShopSearch().length() > 0) {
            getCustomerTableList(globalVariable.getVisitsShopSearch(), limit, rowCount == 0 ? rowCount : rowCount - 1);
        }
        else {
            getCustomerTableList("", limit, rowCount == 0 ? rowCount : rowCount - 1);
        }

        // Only entries at or after rowCount are drawn. Exceptions raised in this method are not
        // caught here and reach the caller.
        for (int i = rowCount; i < globalVariable.getVisitsShopCustomersArray().size(); i++) {
            tableRow = getTableRow(i);
            tableRow.setOnClickListener(visitsShopActivity);
            visitsShopActivity.getVisitsShopBodyTableLayout().addView(tableRow, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Turns typed text into the stored search pattern and reloads the list when the pattern
     * changes and is long enough, or when force is set.
     */
    public void textChanged(String searchValue, boolean force) {
        int s;

        try {
            if (searchValue != null && searchValue.length() > 0) {
                // Leading and then trailing % characters are stripped: "%%ab%", for example,
                // becomes "ab", and an input made only of % becomes empty.
                while (searchValue.indexOf("%") == 0) {
                    searchValue = searchValue.substring(1, searchValue.length());
                }
            }

            if (searchValue != null && searchValue.length() > 0) {
                while (searchValue.lastIndexOf("%") == searchValue.length() - 1) {
                    searchValue = searchValue.substring(0, searchValue.length() - 1);
                }
            }

            s = searchValue.length();
            // The query runs only if the cleaned text differs from the stored search and either
            // force is set or its length reaches getCustomerSearchLengthLimit.
            if (searchValue != null &&
                    !globalVariable.getVisitsShopSearch().equals(searchValue) &&
                    (force || s >= globalVariable.getCustomerSearchLengthLimit())) {
                // Whitespace-only input ends in resetCustomersSearch, which empties both the
                // stored value and the field.
                if (searchValue.trim().length() == 0) {
                    globalVariable.setVisitsShopSearch(searchValue);
                    resetCustomersSearch();
                } else {
                    // Wraps the text in % and turns each space into %: "ab cd", for example,
                    // becomes "%ab%cd%".
                    searchValue = "%" + searchValue.replace(' ', '%') + "%";
                    globalVariable.setVisitsShopSearch(searchValue);
                    globalVariable.setVisitsShopSelectedRow(-1);
                    // Clearing the cache makes setCustomersList query with the new pattern from
                    // offset 0.
                    globalVariable.getVisitsShopCustomersArray().clear();

                    setCustomersList();
                }
            }
        }
        catch (Exception ex) {
            globalVariable.logException("VisitsShopControl.textChanged() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.textChanged() [1]: " + "\n" + ex.getMessage());
        }
    }

    /**
     * Scrolls so that the selected row sits near the middle of the scroll view, using the first
     * body row's height for every row. Example: selected row 10, row height 96 and view height 800
     * give 960 - 400 + 48 = 608.
     */
    protected void scrollVisitShopTable() {
        if (globalVariable.getVisitsShopSelectedRow() > -1 && visitsShopActivity.getVisitsShopBodyTableLayout().getChildCount() > globalVariable.getVisitsShopSelectedRow()) {
            final int rh = ((TableRow) visitsShopActivity.getVisitsShopBodyTableLayout().getChildAt(0)).getHeight();
            final int currentCustomerPositionFinal = globalVariable.getVisitsShopSelectedRow() * rh - visitsShopActivity.getVerticalScrollView().getHeight() / 2 + rh / 2;
            // Posted to the scroll view, so the scroll runs later on the UI thread and not inside
            // this call.
            visitsShopActivity.getVerticalScrollView().post(new Runnable() {
                @Override
                public void run() {
                    visitsShopActivity.getVerticalScrollView().scrollTo(0, currentCustomerPositionFinal);
                }
            });
        }
    }

    /**
     * Applies a confirmed customer. For firma 26 and 24 it goes through a visit dialog that sets
     * the two exit flags, and for any other firma it goes straight to setOrderCustomer. Both flags
     * are cleared first, so each dialog starts from the same state.
     */
    public void setCustomer(TableRowData tableRowData) {
        visitCustomerExit = false;
        visitCustomerExitEnter = false;
        if (globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) {
            // Any entry in the order's display article list prevents a switch: message92 is shown
            // and the visit customer is reset.
            if (globalVariable.getRacun().getListaDisplayArtikala().size() > 0) {
                visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.message), visitsShopActivity.getResources().getString(R.string.message92));
                globalVariable.getVisit().getCustomer().resetCustomer();
            } else {
                if (globalVariable.getVisitCustomer() != null) {
                    // The stored visit customer is not valid, so the dialog offers to start a
                    // visit for the new customer. Both flags stay false, so confirming selects it.
                    if (!globalVariable.getVisitCustomer().isValid()) {
                        visitsShopActivity.showCustomerVisitDialog( visitsShopActivity.getResources().getString(R.string.message90) + " " +
                                globalVariable.getVisit().getCustomer().getCode() + " - " + globalVariable.getVisit().getCustomer().getName());
                    } else if (globalVariable.getVisitCustomer().getCode().equals(globalVariable.getVisit().getCustomer().getCode())) {
                        visitsShopActivity.showCustomerVisitDialog(visitsShopActivity.getResources().getString(R.string.message91) + " " +
                                globalVariable.getVisitCustomer().getCode());
                        visitCustomerExit = true;
                    } else {
                        visitsShopActivity.showCustomerVisitDialog( visitsShopActivity.getResources().getString(R.string.message91) + " " +
                                globalVariable.getVisitCustomer().getCode() + " - " + globalVariable.getVisitCustomer().getName() +
                                "\n\n" + visitsShopActivity.getResources().getString(R.string.message90) + " " +
                                globalVariable.getVisit().getCustomer().getCode() + " - " + globalVariable.getVisit().getCustomer().getName());
                        visitCustomerExit = true;
                        visitCustomerExitEnter = true;
                    }
                } else {
                    // With no visit customer object yet, a new Customer built from the visit
                    // customer is stored and the customer is applied without a dialog.
                    globalVariable.setVisitCustomer(new Customer(globalVariable.getVisit().getCustomer()));
                    setOrderCustomer(tableRowData);
                }
            }
        }
        else {
            setOrderCustomer(tableRowData);
        }
    }

    /**
     * Confirm handler for the visit dialog. The flags set by setCustomer decide the path: select,
     * end and switch, or only end.
     */
    public void customerVisitStartEndButtonActionPerformed() {
        try {
            if (!visitCustomerExit) {
                // No visit to end: the visit customer is applied, and its array entry is found
                // through its recorded row.
                setOrderCustomer(null);
            }
            else {
                // Ends the running visit, then applies the newly chosen customer.
                // visitCustomerExitEnter is cleared afterwards.
                if (visitCustomerExitEnter) {
                    visitsShopActivity.getGlobalApplication().getSqlClass().endCustomerVisit(globalVariable.getVisitCustomer());
                    setOrderCustomer(null);
                    visitCustomerExitEnter = false;
                } else {
                    // Ends the visit without choosing anyone. It marks the array entry one past
                    // the recorded table row as checked and sets the order customer's row back to
                    // the plain border. It then resets the order and visit customers and reloads
                    // the list through resetCustomersSearch.
                    globalVariable.getVisit().getCustomer().resetCustomer();
                    visitsShopActivity.getGlobalApplication().getSqlClass().endCustomerVisit(globalVariable.getVisitCustomer());
                    ((TableRowData) globalVariable.getVisitsShopCustomersArray().get(globalVariable.getVisit().getCustomer().getTableRowNumber() + 1)).setChecked(true);
                    if (globalVariable.getRacun().getCustomer() != null && globalVariable.getRacun().getCustomer().isValid() && globalVariable.getRacun().getCustomer().getTableRowNumber() > -1 &&
                            globalVariable.getRacun().getCustomer().getTableRowNumber() < visitsShopActivity.getVisitsShopBodyTableLayout().getChildCount()) {

                        TableRow trSel = (TableRow) visitsShopActivity.getVisitsShopBodyTableLayout().getChildAt(globalVariable.getRacun().getCustomer().getTableRowNumber());
                        LinearLayout ll;
                        for (int i = 0; i < trSel.getChildCount(); i++) {
                            if (trSel.getChildAt(i) instanceof LinearLayout) {
                                ll = (LinearLayout) trSel.getChildAt(i);
                                ll.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
                                ll.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
                            }
                        }
                    }
                    globalVariable.getRacun().getCustomer().resetCustomer();
                    globalVariable.getVisitCustomer().resetCustomer();
                    resetCustomersSearch();
                    visitCustomerExit = false;
                }
            }
        }
        catch (SQLException ex) {
            globalVariable.logException("VisitsShopControl.customerVisitStartEndButtonActionPerformed() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.customerVisitStartEndButtonActionPerformed() [1]: " + "\n" + ex.getMessage());
        }
        catch (Exception ex) {
            globalVariable.logException("VisitsShopControl.customerVisitStartEndButtonActionPerformed() [2]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.customerVisitStartEndButtonActionPerformed() [2]: " + "\n" + ex.getMessage());

        }
    }

    /**
     * Makes the valid visit customer the order's customer, updates an existing order, marks its
     * row and opens the visits screen. Nothing happens when the visit customer is not valid.
     */
    private void setOrderCustomer(TableRowData tableRowData) {
        LinearLayout ll;

        try {
            if (globalVariable.getVisit().getCustomer().isValid()) {
                if (tableRowData == null) {
                    // With no row data given, the entry is the visit customer's recorded row plus
                    // one for the header.
                    tableRowData = (TableRowData) globalVariable.getVisitsShopCustomersArray().get(globalVariable.getVisit().getCustomer().getTableRowNumber() + 1);
                }
                tableRowData.setChecked(true);

                if (globalVariable.getVisit().getCustomer() != null && globalVariable.getVisit().getCustomer().isValid() && globalVariable.getVisit().getCustomer().getTableRowNumber() > -1 &&
                        globalVariable.getVisit().getCustomer().getTableRowNumber() < visitsShopActivity.getVisitsShopBodyTableLayout().getChildCount()) {

                    // The recorded row is first set to the plain border and later, in this method,
                    // to the selected border.
                    TableRow trSel = (TableRow) visitsShopActivity.getVisitsShopBodyTableLayout().getChildAt(globalVariable.getVisit().getCustomer().getTableRowNumber());
                    for (int i = 0; i < trSel.getChildCount(); i++) {
                        if (trSel.getChildAt(i) instanceof LinearLayout) {
                            ll = (LinearLayout) trSel.getChildAt(i);
                            ll.getChildAt(0).setBackgroundResource(R.drawable.poll_big_text_border);
                            ll.getChildAt(1).setBackgroundResource(R.drawable.poll_small_text_border);
                        }
                    }
                }

                // The order receives a new Customer built from the visit customer before that one
                // is reset further down.
                globalVariable.getRacun().setCustomer(new Customer(globalVariable.getVisit().getCustomer()));

                // Only for firma 26: the delivery customer (getKupacIsporuke) is reset when
                // isFiktivniKupac reports true for the code, and otherwise set from the visit
                // customer. An existing order that is not a duplicate (isDuplikat) then gets its
                // delivery place updated.
                if (globalVariable.getFirma() == 26) {
                    if (visitsShopActivity.getGlobalApplication().getSqlClass().isFiktivniKupac(globalVariable.getVisit().getCustomer().getCode())) {
                        globalVariable.getRacun().getKupacIsporuke().resetCustomer();
                    } else {
                        globalVariable.getRacun().setKupacIsporuke(new Customer(globalVariable.getVisit().getCustomer()));
                    }

                    if (globalVariable.getRacun().getRacunId() > 0 && !globalVariable.getRacun().isDuplikat()) {
                        visitsShopActivity.getGlobalApplication().getSqlClass().updateUnconfirmedOrderDeliveryPlace();
                    }
                }

                // Unlike the earlier border reset, this lookup does not check that the recorded
                // row lies within the body.
                TableRow tr = (TableRow) visitsShopActivity.getVisitsShopBodyTableLayout().getChildAt(globalVariable.getVisit().getCustomer().getTableRowNumber());

                for (int i = 0; i < tr.getChildCount(); i++) {
                    if (tr.getChildAt(i) instanceof LinearLayout) {
                        ll = (LinearLayout) tr.getChildAt(i);
                        ll.getChildAt(0).setBackgroundResource(R.drawable.poll_big_selected_border);
                        ll.getChildAt(1).setBackgroundResource(R.drawable.poll_small_selected_border);
                    }
                }

                // An order that already has an id is updated to the new customer.
                if (globalVariable.getRacun().getRacunId() > 0) {
                    visitsShopActivity.getGlobalApplication().getSqlClass().updateUnconfirmedOrderCustomer();
                }

                // For firma 26 and 24 a visit is started for this customer.
                if ((globalVariable.getFirma() == 26 || globalVariable.getFirma() == 24) && globalVariable.getVisit().getCustomer().isValid()) {
                    setVisitCustomer();
                }

                if (!globalVariable.getVisit().getCustomer().isValid()) {
                    visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.message), visitsShopActivity.getResources().getString(R.string.message04) + globalVariable.getVisit().getCustomer().getId() + visitsShopActivity.getResources().getString(R.string.message05));
                } else {
                    // The visit customer is reset and the visits activity is started with
                    // FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an existing instance of that
                    // activity in the task to the front.
                    globalVariable.getVisit().getCustomer().resetCustomer();
                    visitsShopActivity.getVisitsIntent().addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    visitsShopActivity.startActivity(visitsShopActivity.getVisitsIntent());
                }
            }
        }
        catch (Exception ex) {
            globalVariable.logException("VisitsShopControl.setCustomer() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.setCustomer() [1]: " + "\n" + ex.getMessage());
        }
    }

    /**
     * Stores a new Customer built from the visit customer as the visit customer, and records the
     * visit start through startCustomerVisit with false as its second argument.
     */
    private void setVisitCustomer() {
        try {
            globalVariable.setVisitCustomer(new Customer(globalVariable.getVisit().getCustomer()));
            visitsShopActivity.getGlobalApplication().getSqlClass().startCustomerVisit(globalVariable.getVisit().getCustomer(), false);
        }
        catch (SQLException ex) {
            globalVariable.logException("VisitsShopControl.customerVisitStartEndButtonActionPerformed() [1]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.customerVisitStartEndButtonActionPerformed() [1]: " + "\n" + ex.getMessage());
        }
        catch (Exception ex) {
            globalVariable.logException("VisitsShopControl.customerVisitStartEndButtonActionPerformed() [2]", ex);
            visitsShopActivity.showPopUpMessage(visitsShopActivity.getResources().getString(R.string.error), "VisitsShopControl.customerVisitStartEndButtonActionPerformed() [2]: " + "\n" + ex.getMessage());
        }
    }

    /**
     * Cancel handler for the visit dialog: it drops the pending end-visit choice and resets the
     * visit customer, so nothing is applied.
     */
    public void customerVisitCancelButtonActionPerformed() {
        visitCustomerExit = false;
        globalVariable.getVisit().getCustomer().resetCustomer();
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public boolean isBlockPopup() {
        return blockPopup;
    }

    /**
     * The only place outside the constructors that can set blockPopup back to false.
     */
    public void setBlockPopup(boolean blockPopup) {
        this.blockPopup = blockPopup;
    }
}
