/*
 * Lines up the columns of a header table and a body table after each layout pass, giving every
 * column in both tables the wider of its header and body cell. onLayout calls syncTableWidth,
 * which reads cell widths from row 0 of each table and writes the same widths into both rows'
 * layout params. It then starts or cancels a ListsAsyncTask that uncollapses column 0 of both
 * tables. The count field persists across layout passes and decides which of the two happens.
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

public class ListLinearLayout extends LinearLayout{

    /**
     * Alternates between 0 and 1 across calls that find a header row. At 0 a task is executed and
     * count becomes 1; at 1 a fresh task is cancelled without being executed and count returns to
     * 0.
     */
    private int count = 0;
    private ListsAsyncTask listsAsyncTask;

    public ListLinearLayout(Context context){
        super(context);
    }

    public ListLinearLayout(Context context, AttributeSet attributeSet){
        super(context,attributeSet);
    }

    /**
     * Widths are read after the superclass has positioned the children, so getWidth returns the
     * sizes from this pass.
     */
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed,left,top,right,bottom);
        syncTableWidth();
    }

    // Aligns the column widths of the header table and the body table; the last column fills the remaining width.
    private void syncTableWidth(){
        try{
            List<Integer> headerWidth = new LinkedList<Integer>();
            List<Integer> bodyWidth = new LinkedList<Integer>();


            TableRow headerRow = (TableRow) ((TableLayout) findViewById(R.id.listsHeaderTable)).getChildAt(0);
            TableRow bodyRow = (TableRow) ((TableLayout) findViewById(R.id.listsBodyTable)).getChildAt(0);
            // Total width available for a row; the last column is stretched to fill whatever the
            // earlier columns leave of it.
            int width = ((ScrollView) findViewById(R.id.lists_body_verticalscrollview)).getWidth();
            // Both rows must have the same number of cells, because header and body widths are
            // read at the same index. Otherwise get throws, the catch below prints it, and any
            // params already set stay changed.
            if (headerRow != null && bodyRow != null) {
                for (int i = 0; i < headerRow.getChildCount(); i++) {
                    headerWidth.add(headerRow.getChildAt(i).getWidth());
                }
                for (int i = 0; i < bodyRow.getChildCount(); i++) {
                    bodyWidth.add(bodyRow.getChildAt(i).getWidth());
                }
                // Running sum of the widths given to the columns before the last. Example: header
                // 100,80,60, body 90,120,50 and width 400 give 100, then 120, then 400-220=180 for
                // the last column, which exceeds both 60 and 50.
                int headerSize = 0;
                for (int i = 0; i < headerRow.getChildCount(); i++) {

                    LinearLayout.LayoutParams p = (LayoutParams) headerRow.getChildAt(i).getLayoutParams();
                    if (headerWidth.get(i) > bodyWidth.get(i)) {
                        // Even in this header loop, the last column is identified by the body
                        // row's child count.
                        if (i == bodyRow.getChildCount() - 1) {
                            int resizeof = width - headerSize;
                            if (resizeof > headerWidth.get(i)) {
                                p.width = resizeof;
                            } else {
                                p.width = headerWidth.get(i);
                            }
                        } else {
                            p.width = headerWidth.get(i);
                            headerSize += headerWidth.get(i);
                        }
                    } else {
                        if (i == bodyRow.getChildCount() - 1) {
                            int resizeof = width - headerSize;
                            if (resizeof > bodyWidth.get(i)) {
                                p.width = resizeof;
                            } else {
                                p.width = bodyWidth.get(i);
                            }
                        } else {
                            p.width = bodyWidth.get(i);
                            headerSize += bodyWidth.get(i);
                        }
                    }
                }
                // Repeats the same choice for the body row, so both rows end with identical
                // widths.
                int headerSize2 = 0;
                for (int i = 0; i < bodyRow.getChildCount(); i++) {
                    LinearLayout.LayoutParams p2 = (LayoutParams) bodyRow.getChildAt(i).getLayoutParams();
                    if (headerWidth.get(i) > bodyWidth.get(i)) {
                        if (i == bodyRow.getChildCount() - 1) {
                            int resizeof2 = width - headerSize2;
                            if (resizeof2 > headerWidth.get(i)) {
                                p2.width = resizeof2;
                            } else {
                                p2.width = headerWidth.get(i);
                            }
                        } else {
                            p2.width = headerWidth.get(i);
                            headerSize2 += headerWidth.get(i);
                        }
                    } else {
                        if (i == bodyRow.getChildCount() - 1) {
                            int resizeof2 = width - headerSize2;
                            if (resizeof2 > bodyWidth.get(i)) {
                                p2.width = resizeof2;
                            } else {
                                p2.width = bodyWidth.get(i);

                            }
                        } else {
                            p2.width = bodyWidth.get(i);
                            headerSize2 += bodyWidth.get(i);
                        }
                    }
                }
                listsAsyncTask = new ListsAsyncTask(this);
                // count is shared with the header-only branch, so across both branches the task
                // runs only on alternate passes.
                if (count == 0) {
                    listsAsyncTask.execute();
                    count++;
                } else {
                    listsAsyncTask.cancel(true);
                    count = 0;
                }
            } else if (headerRow != null) {
                for (int i = 0; i < headerRow.getChildCount(); i++) {
                    headerWidth.add(headerRow.getChildAt(i).getWidth());
                }
                int headerSize = 0;
                for (int i = 0; i < headerRow.getChildCount(); i++) {
                    LinearLayout.LayoutParams p = (LayoutParams) headerRow.getChildAt(i).getLayoutParams();
                    if (i == headerRow.getChildCount() - 1) {
                        int resizeof = width - headerSize;
                        if (resizeof > headerWidth.get(i)) {
                            p.width = resizeof;
                        } else {
                            p.width = headerWidth.get(i);
                        }
                    } else {
                        p.width = headerWidth.get(i);
                        headerSize += headerWidth.get(i);
                    }
                }

                listsAsyncTask = new ListsAsyncTask(this);
                if (count == 0) {
                    listsAsyncTask.execute();
                    count++;
                } else {
                    listsAsyncTask.cancel(true);
                    count = 0;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
