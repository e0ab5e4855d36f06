/*
 * Keeps the columns of a header table and a body table lined up after each layout pass. It reads
 * the width of every cell in the first row of each table and gives each column the larger of its
 * two widths. It stretches the last column to fill what is left of the body scroll view's width.
 * With no body row, only the header row is sized. After sizing, a VisitsShopAsyncTask is started
 * on alternate passes.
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

public class VisitsShopLinearLayout extends LinearLayout{

    private VisitsShopAsyncTask visitsShopAsyncTask;

    /**
     * Toggles between 0 and 1, so the task is executed on every other pass that reaches the sizing
     * code.
     */
    private int count = 0;

    public VisitsShopLinearLayout(Context context) {
        super(context);
    }

    public VisitsShopLinearLayout(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        syncTableWidth();
    }


    /**
     * Any failure, such as a missing view, a failed cast or a row with fewer cells than the other,
     * is caught and logged, possibly leaving widths partly set.
     */
    private void syncTableWidth() {
        try {
            List<Integer> headerWidthList = new LinkedList<Integer>();
            List<Integer> bodyWidthList = new LinkedList<Integer>();

            TableRow tr1 = (TableRow)((TableLayout)this.findViewById(R.id.visitsShopHeaderTable)).getChildAt(0);
            TableRow tr2 = (TableRow)((TableLayout)this.findViewById(R.id.visitsShopBodyTable)).getChildAt(0);

            // If the scroll view has not been laid out yet, this is 0 and the last column just
            // keeps its measured width.
            int targetWidth = ((ScrollView)this.findViewById(R.id.visitsShop_body_verticalscrollview)).getWidth();

            // Both loops index headerWidthList and bodyWidthList with the same i, so the two rows
            // are expected to have the same number of cells.
            if(tr1!=null && tr2!=null) {
                for(int i=0;i<tr1.getChildCount();i++) {
                    headerWidthList.add(tr1.getChildAt(i).getWidth());
                }
                for(int i=0;i<tr2.getChildCount();i++) {
                    bodyWidthList.add(tr2.getChildAt(i).getWidth());
                }

                int tmpWidth = 0;

                // Example: scroll width 600, header widths 100, 150, 80 and body widths 120, 140,
                // 90 give 120 and 150, so tmpWidth is 270; the last column takes 600 - 270 = 330
                // because that exceeds its larger width 90.
                for(int i=0;i<tr1.getChildCount();i++) {
                    LinearLayout.LayoutParams lp = (LayoutParams) tr1.getChildAt(i).getLayoutParams();
                    if(headerWidthList.get(i) > bodyWidthList.get(i)) {
                        // The last column is found by the body row's cell count and is not added
                        // to tmpWidth, since nothing follows it.
                        if(i==tr2.getChildCount()-1) {
                            if((targetWidth - tmpWidth) > headerWidthList.get(i)) {
                                lp.width = targetWidth - tmpWidth;
                            } else {
                                lp.width = headerWidthList.get(i);
                            }
                        } else {
                            lp.width = headerWidthList.get(i);
                            tmpWidth += headerWidthList.get(i);
                        }
                    } else {
                        if(i==tr2.getChildCount()-1) {
                            if((targetWidth - tmpWidth) > bodyWidthList.get(i)) {
                                lp.width = targetWidth - tmpWidth;
                            } else {
                                lp.width = bodyWidthList.get(i);
                            }
                        } else {
                            lp.width = bodyWidthList.get(i);
                            tmpWidth += bodyWidthList.get(i);
                        }
                    }
                }

                tmpWidth = 0;

                // Applies the same rule to the body row, so each body cell gets the width set on
                // the matching header cell.
                for(int i=0;i<tr2.getChildCount();i++) {
                    LinearLayout.LayoutParams lp = (LayoutParams) tr2.getChildAt(i).getLayoutParams();
                    if(headerWidthList.get(i) > bodyWidthList.get(i)) {
                        if(i==tr2.getChildCount()-1) {
                            if((targetWidth - tmpWidth) > headerWidthList.get(i)) {
                                lp.width = targetWidth - tmpWidth;
                            } else {
                                lp.width = headerWidthList.get(i);
                            }
                        } else {
                            lp.width = headerWidthList.get(i);
                            tmpWidth += headerWidthList.get(i);
                        }
                    } else {
                        if(i==tr2.getChildCount()-1) {
                            if((targetWidth - tmpWidth) > bodyWidthList.get(i)) {
                                lp.width = targetWidth - tmpWidth;
                            } else {
                                lp.width = bodyWidthList.get(i);
                            }
                        } else {
                            lp.width = bodyWidthList.get(i);
                            tmpWidth += bodyWidthList.get(i);
                        }
                    }
                }

                visitsShopAsyncTask = new VisitsShopAsyncTask(this);
                // With count 0 the new task is executed and count becomes 1; on the next pass the
                // new task is cancelled before it ever runs and count returns to 0.
                if(count==0) {
                    visitsShopAsyncTask.execute();
                    count++;
                } else {
                    visitsShopAsyncTask.cancel(true);
                    count = 0;
                }
            } else if(tr1!=null) {
                for(int i=0;i<tr1.getChildCount();i++) {
                    headerWidthList.add(tr1.getChildAt(i).getWidth());
                }

                int tmpWidth = 0;

                for(int i=0;i<tr1.getChildCount();i++) {
                    LinearLayout.LayoutParams lp = (LayoutParams) tr1.getChildAt(i).getLayoutParams();
                    if(i==tr1.getChildCount()-1) {
                        if((targetWidth - tmpWidth) > headerWidthList.get(i)) {
                            lp.width = targetWidth - tmpWidth;
                        } else {
                            lp.width = headerWidthList.get(i);
                        }
                    } else {
                        lp.width = headerWidthList.get(i);
                        tmpWidth += headerWidthList.get(i);
                    }
                }

                visitsShopAsyncTask = new VisitsShopAsyncTask(this);
                if(count==0) {
                    visitsShopAsyncTask.execute();
                    count++;
                } else {
                    visitsShopAsyncTask.cancel(true);
                    count = 0;
                }

            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
