/*
 * Aligns the header table's columns with the body table's first row after every layout pass. It
 * reads the current cell widths, gives each column pair the wider of the two, and lets the last
 * column grow to fill the vertical scroll view. New widths are set only as layout params, so they
 * take effect on a later pass. It then alternately starts or cancels a VisitsArticleItemAsyncTask
 * that un-collapses column 0.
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

public class VisitsArticleItemLinearLayout extends LinearLayout {
    private VisitsArticleItemAsyncTask visitsArticleItemAsyncTask;
    /**
     * A toggle between 0 and 1 that decides whether the current layout pass starts the task or
     * cancels it.
     */
    private int count=0;
    public VisitsArticleItemLinearLayout(Context context) {
        super(context);
    }

    public VisitsArticleItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Alignment must run after super.onLayout, because it reads the widths the children
        // received in this pass.
        syncTableWidth();
    }

    // Gives header and body columns the wider of both widths; the last column fills the rest of the scroll view width.
    private void syncTableWidth() {
        try {
            // Both lists are indexed by column position and hold measured pixel widths.
            List<Integer> totalHeaderWidth = new LinkedList<Integer>();
            List<Integer> totalBodyWidth = new LinkedList<Integer>();
            TableLayout headerTable = (TableLayout) this.findViewById(R.id.visitsArticleItemHeaderTable);
            TableRow headerTableRow = (TableRow) headerTable.getChildAt(0);
            TableLayout bodyTable = (TableLayout) this.findViewById(R.id.visitsArticleItemBodyTable);
            TableRow bodyTableRow = (TableRow) bodyTable.getChildAt(0);

            ScrollView scrollView= (ScrollView) this.findViewById(R.id.visitsArticleItem_body_verticalscrollview);
            // The target width for the whole row; the last column takes whatever this leaves after
            // the earlier columns.
            int extra=scrollView.getWidth();

            // Loops run over the header's cells but look up body widths by the same index, so both
            // rows need the same number of cells; otherwise the exception ends in the catch at the
            // bottom.
            if(headerTableRow != null && bodyTableRow !=null){
                for (int i = 0; i <headerTableRow.getChildCount(); i++) {
                    int k=headerTableRow.getChildAt(i).getWidth();
                    totalHeaderWidth.add(k);
                }
                for (int i = 0; i <bodyTableRow.getChildCount(); i++) {
                    int k=bodyTableRow.getChildAt(i).getWidth();
                    totalBodyWidth.add(k);
                }

                int total=0;

                for (int i = 0; i < headerTableRow.getChildCount(); i++) {
                    // TableRow.LayoutParams extends LinearLayout.LayoutParams, so this cast works
                    // for cells inside a TableRow.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerTableRow.getChildAt(i).getLayoutParams();
                    if(totalHeaderWidth.get(i)>totalBodyWidth.get(i)){
                        if(i==bodyTableRow.getChildCount()-1){
                            // Example: a scroll width of 600 and earlier columns of 150 and 200
                            // give k=250. A wider width of 180 becomes 250, while a wider width of
                            // 300 stays 300 and the row overflows.
                            int k=extra-total;
                            if(k>totalHeaderWidth.get(i)){
                                layoutParams.width=k;
                            }else{
                                layoutParams.width=totalHeaderWidth.get(i);
                            }
                        }else{
                            layoutParams.width = totalHeaderWidth.get(i);
                            total+=totalHeaderWidth.get(i);
                        }
                    }else{
                        if(i==bodyTableRow.getChildCount()-1){
                            int k=extra-total;
                            if(k>totalBodyWidth.get(i)){
                                layoutParams.width=k;
                            }else{
                                layoutParams.width=totalBodyWidth.get(i);
                            }
                        }else{
                            layoutParams.width = totalBodyWidth.get(i);
                            total+=totalBodyWidth.get(i);
                        }
                    }
                }
                // Reset so the body pass rebuilds the same running totals; both passes give each
                // column index the same width.
                total=0;

                for (int i = 0; i < bodyTableRow.getChildCount(); i++) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bodyTableRow.getChildAt(i).getLayoutParams();
                    if(totalHeaderWidth.get(i)>totalBodyWidth.get(i)){
                        if(i==bodyTableRow.getChildCount()-1){
                            int k=extra-total;
                            if(k>totalHeaderWidth.get(i)){
                                layoutParams.width=k;
                            }else{
                                layoutParams.width=totalHeaderWidth.get(i);
                            }
                        }else{
                            layoutParams.width = totalHeaderWidth.get(i);
                            total+=totalHeaderWidth.get(i);
                        }
                    }else{
                        if(i==bodyTableRow.getChildCount()-1){
                            int k=extra-total;
                            if(k>totalBodyWidth.get(i)){
                                layoutParams.width=k;
                            }else{
                                layoutParams.width=totalBodyWidth.get(i);
                            }
                        }else{
                            layoutParams.width = totalBodyWidth.get(i);
                            total+=totalBodyWidth.get(i);
                        }
                    }
                }

                visitsArticleItemAsyncTask = new VisitsArticleItemAsyncTask(this);

                // Run the task only on every other layout pass
                if(count==0){
                    visitsArticleItemAsyncTask.execute();
                    count++;
                }else{
                    // The re-layout requested by onPostExecute comes back here. Cancelling a task
                    // that never ran on that pass prevents an endless layout, task and layout
                    // cycle.
                    visitsArticleItemAsyncTask.cancel(true);
                    count=0;
                }

            }else if(headerTableRow != null){
                for (int i = 0; i <headerTableRow.getChildCount(); i++) {
                    int k=headerTableRow.getChildAt(i).getWidth();
                    totalHeaderWidth.add(k);
                }

                int total=0;

                for (int i = 0; i < headerTableRow.getChildCount(); i++) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerTableRow.getChildAt(i).getLayoutParams();
                    if(i==headerTableRow.getChildCount()-1){
                        int k=extra-total;
                        if(k>totalHeaderWidth.get(i)){
                            layoutParams.width=k;
                        }else{
                            layoutParams.width=totalHeaderWidth.get(i);
                        }
                    }else{
                        layoutParams.width = totalHeaderWidth.get(i);
                        total+=totalHeaderWidth.get(i);
                    }
                }

                visitsArticleItemAsyncTask = new VisitsArticleItemAsyncTask(this);

                if(count==0){
                    visitsArticleItemAsyncTask.execute();
                    count++;
                }else{
                    visitsArticleItemAsyncTask.cancel(true);
                    count=0;
                }

            }
        } catch (Exception e) {
            // Any failure, such as a missing view or a cell count mismatch, is only printed, and
            // the tables stay unaligned for this pass.
            e.printStackTrace();
        }
    }


}
