/*
 * Lays out a polls screen as a header table over a scrollable body table and keeps their columns
 * aligned after every layout pass. Each onLayout call runs syncTableWidth, which reads the current
 * widths of the first row in each table and gives both rows the same width for each column. The
 * last column is stretched to fill what is left of the scroll view's width. The same pass also
 * starts a PollsAsyncTask on one layout and cancels a newly created one on the next, using the
 * count field to alternate.
 */
package mpos.mkasa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.LinkedList;
import java.util.List;

public class PollsLinearLayout extends LinearLayout  {

    /**
     * Toggle between 0 and 1, flipped on each layout pass that finds a header row, so the task is
     * executed on every other such pass.
     */
    private int count = 0;
    private PollsAsyncTask pollAsyncTask;

    public PollsLinearLayout(Context context) {
        super(context);
    }

    public PollsLinearLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }


    /**
     * Runs after the framework has positioned the children, so the widths read in syncTableWidth
     * are the measured ones from this pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        syncTableWidth();
    }

    // Aligns the column widths of the header and body tables; the last column fills the remaining width
    private void syncTableWidth() {
        // Any failure, such as a missing view, a child whose layout params are not LinearLayout
        // params, or a body row with fewer cells than the header row, is caught and only printed,
        // leaving the widths unchanged from that point on.
        try {
            List<Integer> widthHeader = new LinkedList<>();
            List<Integer> widthBody = new LinkedList<>();
            TableLayout headerTable = (TableLayout)findViewById(R.id.pollsHeaderTable);
            TableRow headerRow = (TableRow) headerTable.getChildAt(0);
            TableLayout bodyTable = (TableLayout)findViewById(R.id.pollsBodyTable);
            TableRow bodyRow = (TableRow) bodyTable.getChildAt(0);

            // Target total width for a row: the scroll view's current width, which the last column
            // is grown to reach.
            int screenWidth;

            ScrollView sw = (ScrollView) findViewById(R.id.polls_body_verticalscrollview);
            screenWidth = sw.getWidth();

            if(headerRow != null && bodyRow != null){

                for (int i=0; i < headerRow.getChildCount(); i++){
                    Integer w = headerRow.getChildAt(i).getWidth();
                    widthHeader.add(w);
                }

                for (int i=0; i < bodyRow.getChildCount(); i++){
                    Integer w = bodyRow.getChildAt(i).getWidth();
                    widthBody.add(w);
                }

                // counter accumulates the widths given to the columns before the last one, so the
                // last column can take screenWidth minus counter.
                View v = null;
                int counter = 0;

                // Each header cell takes the larger of its own width and the body cell's width,
                // e.g. header [200,150,100] and body [180,170,90] in a 1000-wide view give 200,
                // 170 and then 1000-370 = 630 for the last column.
                for (int i=0; i<headerRow.getChildCount(); i++){
                    v = headerRow.getChildAt(i);


                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                    if (widthHeader.get(i) > widthBody.get(i)){
                        // The last column is found from the body row's cell count in this branch,
                        // and it is widened only if the space left exceeds its natural width;
                        // otherwise it keeps that width.
                        if(i == bodyRow.getChildCount()-1){
                            if((screenWidth - counter) > widthHeader.get(i)) {
                                lp.width = (screenWidth - counter);
                            } else {
                                lp.width = widthHeader.get(i);
                            }
                        } else {
                            lp.width = widthHeader.get(i);
                            counter =  counter + widthHeader.get(i);
                        }
                    } else {
                        if(i == bodyRow.getChildCount()-1){
                            if((screenWidth -  counter) > widthBody.get(i)) {
                                lp.width = (screenWidth -  counter);
                            } else {
                                lp.width = widthBody.get(i);
                            }
                        } else {
                            lp.width = widthBody.get(i);
                            counter =  counter + widthBody.get(i);
                        }
                    }

                }


                // Reset so the body row's running total is rebuilt from zero with the same
                // per-column rule, giving both rows matching widths.
                counter = 0;

                for (int i=0; i<bodyRow.getChildCount(); i++){
                    v = bodyRow.getChildAt(i);

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                    if (widthHeader.get(i) > widthBody.get(i)){
                        if(i == bodyRow.getChildCount()-1){
                            if((screenWidth - counter) > widthHeader.get(i)){
                                lp.width = (screenWidth -counter);
                            } else {
                                lp.width = widthHeader.get(i);
                            }

                        } else {
                            lp.width = widthHeader.get(i);
                            counter =  counter + widthHeader.get(i);
                        }
                    } else {
                        if(i == bodyRow.getChildCount()-1){
                            if((screenWidth -counter) > widthBody.get(i)){
                                lp.width = (screenWidth -counter);
                            } else {
                                lp.width = widthBody.get(i);
                            }
                        } else {
                            lp.width = widthBody.get(i);
                            counter =  counter + widthBody.get(i);
                        }
                    }

                }

                // A fresh task is created on every pass: when count is 0 it is executed and count
                // becomes 1; otherwise this new task is cancelled and count goes back to 0.
                pollAsyncTask = new PollsAsyncTask(this);

                if(count == 0){
                    pollAsyncTask.execute();
                    count++;
                } else {
                    pollAsyncTask.cancel(true);
                    count = 0;
                }

            } else
                if(headerRow != null && bodyRow == null) {

                    for (int i=0; i < headerRow.getChildCount(); i++){
                        Integer w = headerRow.getChildAt(i).getWidth();
                        widthHeader.add(w);
                    }

                    View v = null;
                    int counter = 0;

                    for (int i=0; i<headerRow.getChildCount(); i++){
                        v = headerRow.getChildAt(i);

                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                        if(i == headerRow.getChildCount()-1){
                            if((screenWidth - counter) > widthHeader.get(i)) {
                                lp.width = (screenWidth - counter);
                            } else {
                                lp.width = widthHeader.get(i);
                            }
                        } else {
                            lp.width = widthHeader.get(i);
                            counter =  counter + widthHeader.get(i);
                        }
                    }

                    // Same alternation as in the branch with both rows: execute when count is 0,
                    // otherwise cancel the new task and reset count.
                    pollAsyncTask = new PollsAsyncTask(this);

                    if(count == 0){
                        pollAsyncTask.execute();
                        count++;
                    } else {
                        pollAsyncTask.cancel(true);
                        count = 0;
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
