/*
 * Keeps the columns of a two-part table lined up: a header table and a body table inside a
 * vertical scroll view, found by id among this layout's descendants. Every layout pass calls
 * syncTableWidth. It reads the measured widths of the cells in the first row of each table, gives
 * each column the wider of its two cells, and stretches the last column to fill the scroll view
 * width the earlier columns leave. After each adjustment it creates a VisitsArticlesAsyncTask for
 * this layout and, through the count field, alternates between executing it and cancelling it
 * unrun.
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

public class VisitsArticlesLinearLayout extends LinearLayout
{
    /**
     * Holds the task made by the latest pass that reached the task step; each such pass replaces
     * it with a new instance.
     */
    private VisitsArticlesAsyncTask visitsArticlesAsyncTask;
    /**
     * Toggles between 0 and 1 across those passes: 0 means the next task is executed, 1 means the
     * next one is cancelled instead.
     */
    private int count = 0;

    /**
     * Konstruktor layout-a. 
     * 
     * @param context kontekst
     */
    public VisitsArticlesLinearLayout(
        Context context)
    {
        super(context);
    }
    
    /**
     * Konstruktor layout-a. 
     * 
     * @param context kontekst
     * @param attrs parametri
     */
    public VisitsArticlesLinearLayout(
        Context context, 
        AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Uskladjuje sirine cedjela tabele. 
     * 
     */
    protected void syncTableWidth()
    {
        // The whole body sits in one try, so a missing view, a failed cast or a column index past
        // the end of the body row ends the pass and only prints the stack trace; widths already
        // written before the failure stay in place.
        try
        {
            List<Integer> headerTableWidths = new LinkedList<Integer>();
            List<Integer> bodyTableWidths = new LinkedList<Integer>();
            TableLayout headerTableLayout = (TableLayout)findViewById(R.id.visitsArticlesHeaderTable);
            TableRow headerTableRow = (TableRow)headerTableLayout.getChildAt(0);
            TableLayout bodyTableLayout = (TableLayout)findViewById(R.id.visitsArticlesBodyTable);
            TableRow bodyTableRow = (TableRow)bodyTableLayout.getChildAt(0);
            ScrollView verticalScrollView = (ScrollView)findViewById(R.id.visitsArticles_body_verticalscrollview);
            // Target total width for a row, taken from the scroll view's last layout; it is 0
            // before the scroll view has been laid out.
            int verticalScrollViewWidth = verticalScrollView.getWidth();
            // Running sum of the widths given to the columns before the last one; the last column
            // gets the remainder.
            int sumInitWidth = 0;
            
            // When both first rows exist, header and body cells are sized to match; when the body
            // has no row yet, the else branch stretches only the header.
            if (headerTableRow != null && bodyTableRow != null)
            {
                for (int columnCount = 0; columnCount < headerTableRow.getChildCount(); columnCount++)
                {
                    headerTableWidths.add(headerTableRow.getChildAt(columnCount).getWidth());                    
                }
                
                for (int columnCount = 0; columnCount < bodyTableRow.getChildCount(); columnCount++)
                {
                    bodyTableWidths.add(bodyTableRow.getChildAt(columnCount).getWidth());
                }
                
                // Header pass; indexing bodyTableWidths by header position needs the body row to
                // have at least as many cells as the header row. Example with header widths 80,
                // 120, 50, body widths 100, 90, 60 and a 400 px scroll view: column 0 takes 100
                // (sum 100), column 1 takes 120 (sum 220), and the last gets 400 − 220 = 180,
                // since that beats 60.
                for (int columnCount = 0; columnCount < headerTableRow.getChildCount(); columnCount++)
                {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)headerTableRow.getChildAt(columnCount).getLayoutParams();

                    if (headerTableWidths.get(columnCount).intValue() > bodyTableWidths.get(columnCount).intValue())
                    {
                        // The last column is found by the body row's cell count, in this header
                        // loop too; it never adds to sumInitWidth and takes the leftover space,
                        // but not less than its own wider cell.
                        if (columnCount == bodyTableRow.getChildCount() -1)
                        {
                            int sumLast = verticalScrollViewWidth - sumInitWidth;
                            
                            if (sumLast > headerTableWidths.get(columnCount))
                            {
                                layoutParams.width = sumLast;
                            }
                            else
                            {
                                layoutParams.width = headerTableWidths.get(columnCount);
                            }
                        }
                        else
                        {                        
                            layoutParams.width = headerTableWidths.get(columnCount);
                            sumInitWidth += headerTableWidths.get(columnCount);
                        }
                    }
                    else
                    {
                        if (columnCount == bodyTableRow.getChildCount() -1)
                        {
                            int sumLast = verticalScrollViewWidth - sumInitWidth;
                            
                            if (sumLast > bodyTableWidths.get(columnCount))
                            {
                                layoutParams.width = sumLast;
                            }
                            else
                            {
                                layoutParams.width = bodyTableWidths.get(columnCount);
                            }
                        }
                        else
                        {
                            layoutParams.width = bodyTableWidths.get(columnCount);
                            sumInitWidth += bodyTableWidths.get(columnCount);
                        }
                    }
                }                                       
                
                // Reset so the body pass computes its own leftover; with the same inputs it
                // reaches the same widths as the header pass, so both rows line up.
                sumInitWidth = 0;
                
                // Body pass, the mirror of the header pass, writing into the body cells' layout
                // params.
                for (int columnCount = 0; columnCount < bodyTableRow.getChildCount(); columnCount++)
                {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)bodyTableRow.getChildAt(columnCount).getLayoutParams();

                    if (headerTableWidths.get(columnCount).intValue() > bodyTableWidths.get(columnCount).intValue())
                    {
                        if (columnCount == bodyTableRow.getChildCount() -1)
                        {
                            int sumLast = verticalScrollViewWidth - sumInitWidth;
                            
                            if (sumLast > headerTableWidths.get(columnCount))
                            {
                                layoutParams.width = sumLast;
                            }
                            else
                            {                        
                                layoutParams.width = headerTableWidths.get(columnCount);
                            }
                        }
                        else
                        {
                            layoutParams.width = headerTableWidths.get(columnCount);
                            sumInitWidth += headerTableWidths.get(columnCount);
                        }
                    }
                    else
                    {
                        if (columnCount == bodyTableRow.getChildCount() -1)
                        {
                            int sumLast = verticalScrollViewWidth - sumInitWidth;
                            
                            if (sumLast > bodyTableWidths.get(columnCount))
                            {
                                layoutParams.width = sumLast;
                            }
                            else
                            {                        
                                layoutParams.width = bodyTableWidths.get(columnCount);
                            }
                        }
                        else
                        {
                            layoutParams.width = bodyTableWidths.get(columnCount);
                            sumInitWidth += bodyTableWidths.get(columnCount);
                        }
                    }
                }  
                
                // A fresh task is built on every pass; when count is 1 the new task is cancelled
                // without ever having been executed, so execution happens only on every second
                // pass.
                visitsArticlesAsyncTask = new VisitsArticlesAsyncTask(this);

                if (count == 0)
                {
                    visitsArticlesAsyncTask.execute(new Void[0]);
                    
                    count++;
                }
                else
                {
                    visitsArticlesAsyncTask.cancel(true);
                    
                    count = 0;
                }                
            }
            else
            {
                // No body row: header cells keep their own measured widths, and the last header
                // cell is stretched to the leftover scroll view width without comparing against
                // any body cell.
                if (headerTableRow != null)
                {
                    for (int columnCount = 0; columnCount < headerTableRow.getChildCount(); columnCount++)
                    {
                        headerTableWidths.add(headerTableRow.getChildAt(columnCount).getWidth());
                    }                    
                    
                    for (int columnCount = 0; columnCount < headerTableRow.getChildCount(); columnCount++)
                    {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)headerTableRow.getChildAt(columnCount).getLayoutParams();

                        if (columnCount == headerTableRow.getChildCount() -1)
                        {
                            int sumLast = verticalScrollViewWidth - sumInitWidth;
                            
                            if (sumLast > headerTableWidths.get(columnCount))
                            {
                                layoutParams.width = sumLast;
                            }
                            else
                            {                        
                                layoutParams.width = headerTableWidths.get(columnCount);
                            }
                        }
                        else
                        {
                            layoutParams.width = headerTableWidths.get(columnCount);
                            sumInitWidth += headerTableWidths.get(columnCount);
                        }
                    }                            
                    
                    // Same alternating execute/cancel step as in the two-row case, sharing the
                    // count field with it.
                    visitsArticlesAsyncTask = new VisitsArticlesAsyncTask(this);
    
                    if (count == 0)
                    {
                        visitsArticlesAsyncTask.execute(new Void[0]);
                        
                        count++;
                    }
                    else
                    {
                        visitsArticlesAsyncTask.cancel(true);
                        
                        count = 0;
                    }                    
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }
    
    @Override
    protected void onLayout(
        boolean changed, 
        int left, 
        int top, 
        int right,
        int bottom)
    {
        // super runs first so the children have their positions and widths for this pass before
        // syncTableWidth reads getWidth() from them.
        super.onLayout(changed, left, top, right, bottom);
        
        // Widths written into layout params here take effect at the next measure, because this
        // pass's measuring is already done.
        syncTableWidth();
    }
}
