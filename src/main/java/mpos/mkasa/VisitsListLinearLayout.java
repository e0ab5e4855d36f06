/*
 * Lays out the visits list and, after each layout pass, gives the header row's columns and the
 * first body row's columns the same widths, stretching the last column to fill the width of the
 * body scroll view. The header table, body table and scroll view are looked up by id among this
 * layout's own descendants, so they must live inside it. The int field alternates between 0 and 1
 * across passes, and a VisitsListAsyncTask is executed only on passes where it is 0.
 */
package mpos.mkasa;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.LinkedList;
import java.util.List;

public class VisitsListLinearLayout extends LinearLayout {

	// ******************************************************************************************
	// Declare local variables

	private VisitsListAsyncTask visitsListAsyncTask;
	/**
	 * Pass toggle read after the width loops; the loop variables named count inside syncTableWidth
	 * shadow it only within their loops.
	 */
	private int count = 0;

	// ******************************************************************************************

	public VisitsListLinearLayout(Context context) {
		super(context);
	}
	
	public VisitsListLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The superclass lays out the children first, so the widths read below come from this
		// pass.
		super.onLayout(changed, l, t, r, b);
		
		syncTableWidth();
	}
	
	private void syncTableWidth() {
		// ******************************************************************************************
		// This method syncs the column widths of the header table and the body table; the last column fills the remaining width

		TableLayout headerTableLayout;
		TableLayout bodyTableLayout;

		TableRow headerTableRowLayout;
		TableRow bodyTableRowLayout;

		ScrollView bodyVerticalScrollView;

		LinearLayout.LayoutParams linearLayoutParams;

		List<Integer> headerTableWidth = new LinkedList<Integer>();
		List<Integer> bodyTableWidth = new LinkedList<Integer>();

		int totalColumnWidth = 0;
		int screenWidth = 0;
		
		try {
			headerTableLayout = (TableLayout) findViewById(R.id.visitsListHeaderTable);
			bodyTableLayout = (TableLayout) findViewById(R.id.visitsListBodyTable);

			// The first row of each table, or null when that table has no rows.
			headerTableRowLayout = (TableRow) headerTableLayout.getChildAt(0);
			bodyTableRowLayout = (TableRow) bodyTableLayout.getChildAt(0);

			bodyVerticalScrollView = (ScrollView) findViewById(R.id.visitsListBodyVerticalScrollView);

			// The scroll view's width is the space that the last column may fill.
			screenWidth = bodyVerticalScrollView.getWidth();

			if (headerTableRowLayout != null && bodyTableRowLayout != null) {
				for (int count = 0; count < headerTableRowLayout.getChildCount(); count++) {
					headerTableWidth.add(headerTableRowLayout.getChildAt(count).getWidth());
				}

				for (int count = 0; count < bodyTableRowLayout.getChildCount(); count++) {
					bodyTableWidth.add(bodyTableRowLayout.getChildAt(count).getWidth());
				}

				// Each column takes the wider of its header and body widths, and all but the last
				// add to a running total. The last column takes whatever width remains, if that is
				// larger than its own. For example, with a screen width of 1000, a column 0 of 200
				// (header) and 300 (body), and a column 1 of 300 and 350, column 0 becomes 300 and
				// column 1 becomes 1000 - 300 = 700.
				for (int count = 0; count < headerTableRowLayout.getChildCount(); count++) {
					linearLayoutParams = (LinearLayout.LayoutParams) headerTableRowLayout.getChildAt(count).getLayoutParams();

					if (headerTableWidth.get(count) > bodyTableWidth.get(count)) {
						// The last column is found from the body row's child count, so the two
						// rows must have equal column counts; otherwise the list lookups throw,
						// and the exception is caught and printed.
						if (count == bodyTableRowLayout.getChildCount() - 1) {
							if ((screenWidth - totalColumnWidth) > headerTableWidth.get(count)) {
								linearLayoutParams.width = (screenWidth - totalColumnWidth);
							} else {
								linearLayoutParams.width = headerTableWidth.get(count);
							}
						} else {
							linearLayoutParams.width = headerTableWidth.get(count);
							totalColumnWidth += headerTableWidth.get(count);
						}
					} else {
						if (count == bodyTableRowLayout.getChildCount() - 1) {
							if ((screenWidth - totalColumnWidth) > bodyTableWidth.get(count)) {
								linearLayoutParams.width = (screenWidth - totalColumnWidth);
							} else {
								linearLayoutParams.width = bodyTableWidth.get(count);
							}
						} else {
							linearLayoutParams.width = bodyTableWidth.get(count);
							totalColumnWidth += bodyTableWidth.get(count);
						}
					}
				}

				// The running total restarts so the body row gets the same widths as the header
				// row.
				totalColumnWidth = 0;
				for (int count = 0; count < bodyTableRowLayout.getChildCount(); count++) {
					linearLayoutParams = (LinearLayout.LayoutParams) bodyTableRowLayout.getChildAt(count).getLayoutParams();

					if (headerTableWidth.get(count) > bodyTableWidth.get(count)) {
						if (count == bodyTableRowLayout.getChildCount() - 1) {
							if ((screenWidth - totalColumnWidth) > headerTableWidth.get(count)) {
								linearLayoutParams.width = (screenWidth - totalColumnWidth);
							} else {
								linearLayoutParams.width = headerTableWidth.get(count);
							}
						} else {
							linearLayoutParams.width = headerTableWidth.get(count);
							totalColumnWidth += headerTableWidth.get(count);
						}
					} else {
						if (count == bodyTableRowLayout.getChildCount() - 1) {
							if ((screenWidth - totalColumnWidth) > bodyTableWidth.get(count)) {
								linearLayoutParams.width = (screenWidth - totalColumnWidth);
							} else {
								linearLayoutParams.width = bodyTableWidth.get(count);
							}
						} else {
							linearLayoutParams.width = bodyTableWidth.get(count);
							totalColumnWidth += bodyTableWidth.get(count);
						}
					}
				}

				visitsListAsyncTask = new VisitsListAsyncTask(VisitsListLinearLayout.this);
				
				// The task is executed when the toggle is 0. Otherwise the freshly created task is
				// cancelled and the toggle goes back to 0, so the task runs on every other pass.
				if (count == 0) {
					visitsListAsyncTask.execute();
					count++;
				} else {
					visitsListAsyncTask.cancel(true);
					count = 0;
				}
			} else {
				// With no body rows, only the header is sized: its columns keep their own widths,
				// and the last column stretches to the remaining screen width.
				if (headerTableRowLayout != null) {
					for (int count = 0; count < headerTableRowLayout.getChildCount(); count++) {
						headerTableWidth.add(headerTableRowLayout.getChildAt(count).getWidth());
					}

					for (int count = 0; count < headerTableRowLayout.getChildCount(); count++) {
						linearLayoutParams = (LinearLayout.LayoutParams) headerTableRowLayout.getChildAt(count).getLayoutParams();

						if (count == headerTableRowLayout.getChildCount() - 1) {
							if ((screenWidth - totalColumnWidth) > headerTableWidth.get(count)) {
								linearLayoutParams.width = (screenWidth - totalColumnWidth);
							} else {
								linearLayoutParams.width = headerTableWidth.get(count);
							}
						} else {
							linearLayoutParams.width = headerTableWidth.get(count);
							totalColumnWidth += headerTableWidth.get(count);
						}
					}

					visitsListAsyncTask = new VisitsListAsyncTask(VisitsListLinearLayout.this);
					
					if (count == 0) {
						visitsListAsyncTask.execute();
						count++;
					} else {
						visitsListAsyncTask.cancel(true);
						count = 0;
					}
				}
			}
		} catch (Exception E) {
			E.printStackTrace();
		}
	}
}
