/*
 * After each layout pass, sets matching column widths on the first row of the header table and the
 * first row of the body table. Each column except the last takes the wider of the two widths that
 * were measured. The last column takes its own wider width or, if larger, the width of the
 * vertical scroll view left after the earlier columns. Every other pass that finds a header row
 * also starts a PaymentDeliveryPlaceAsyncTask to show column 0 of both tables. With no body row,
 * the header row alone goes through the same width rule.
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

public class PaymentDeliveryPlaceLinearLayout extends LinearLayout{
	
	private PaymentDeliveryPlaceAsyncTask paymentDeliveryPlaceAsyncTask;
	/**
	 * Switches between 0 and 1 on each pass that finds a header row; a task is executed only when
	 * it is 0.
	 */
	private int count = 0;
	
	public PaymentDeliveryPlaceLinearLayout(Context context){
        super(context);
    }
	
	public PaymentDeliveryPlaceLinearLayout(Context context, AttributeSet attrs){
        super(context, attrs);
    }
	
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
        // Runs after the children are positioned, so the widths read in syncTableWidth are the
        // ones just laid out.
        syncTableWidth();
    }
	
	private void syncTableWidth(){
		try{
		    List<Integer> headerColumnWidth  = new LinkedList<Integer>();
		    List<Integer> bodyColumnWidth  = new LinkedList<Integer>();
		    // Only row 0 of each table is measured; getChildAt gives null for an empty table, and
		    // that decides which branch below runs.
		    TableRow header_tr = (TableRow)((TableLayout)findViewById(R.id.paymentDeliveryPlaceHeaderTable)).getChildAt(0);
		    TableRow body_tr = (TableRow)((TableLayout)findViewById(R.id.paymentDeliveryPlaceBodyTable)).getChildAt(0);
		    // Width of the vertical scroll view, which the last column is stretched to fill.
		    int viewWidth = ((ScrollView)findViewById(R.id.paymentDeliveryPlace_body_verticalscrollview)).getWidth();
		    if(header_tr != null && body_tr != null){
			    for(int i = 0 ; i < header_tr.getChildCount() ; i++ ){
			        View view = header_tr.getChildAt(i);
			        headerColumnWidth.add(view.getWidth());
			    }
			    for(int i = 0 ; i < body_tr.getChildCount() ; i++ ){
			        View view = body_tr.getChildAt(i);
			        bodyColumnWidth.add(view.getWidth());
			    }
			    int headerSpace = 0;
			    
			    // Example: header widths [80,120,60], body widths [100,90,70] and view width 400.
			    // Column 0 takes 100 and column 1 takes 120, so headerSpace becomes 220; the last
			    // column gets 400-220=180 because that beats 70.
			    for(int i = 0; i < header_tr.getChildCount(); i++){
			        LayoutParams params = (LayoutParams)header_tr.getChildAt(i).getLayoutParams();
			        if(headerColumnWidth.get(i) > bodyColumnWidth.get(i)){
			        	// The last column is found by the body row's child count, and its width is
			        	// left out of the running total.
			        	if(i == (body_tr.getChildCount() - 1)){ //Last Column
				        	int tempWidth = viewWidth - headerSpace;
				        	if(tempWidth > headerColumnWidth.get(i))
				        		params.width = tempWidth;
				        	else
				        		params.width = headerColumnWidth.get(i);
				        }else{
				        	params.width = headerColumnWidth.get(i);
				        	headerSpace += headerColumnWidth.get(i);
				        }
			        }else{
			        	if(i == (body_tr.getChildCount() - 1)){
				        	int tempWidth = viewWidth - headerSpace;
				        	if(tempWidth > bodyColumnWidth.get(i))
				        		params.width = tempWidth;
				        	else
				        		params.width = bodyColumnWidth.get(i);
				        }else{
				        	params.width = bodyColumnWidth.get(i);
				        	headerSpace += bodyColumnWidth.get(i);
				        }
			        }
			    }
			    int bodySpace = 0;
			    // The same rule applied to the body row with its own running total, so both rows
			    // end up with equal widths column by column.
			    for(int i = 0; i < body_tr.getChildCount(); i++){
			        LayoutParams params = (LayoutParams)body_tr.getChildAt(i).getLayoutParams();
			        if(headerColumnWidth.get(i) > bodyColumnWidth.get(i)){
				        if(i == (body_tr.getChildCount() - 1)){
				        	int tempWidth = viewWidth - bodySpace;
				        	if(tempWidth > headerColumnWidth.get(i))
				        		params.width = tempWidth;
				        	else
				        		params.width = headerColumnWidth.get(i);
				        }else{
				        	params.width = headerColumnWidth.get(i);
				        	bodySpace += headerColumnWidth.get(i);
				        }
			        }else{
				        if(i == (body_tr.getChildCount() - 1)){
				        	int tempWidth = viewWidth - bodySpace;
				        	if(tempWidth > bodyColumnWidth.get(i))
				        		params.width = tempWidth;
				        	else
				        		params.width = bodyColumnWidth.get(i);
				        }else{
				        	params.width = bodyColumnWidth.get(i);
				        	bodySpace += bodyColumnWidth.get(i);
				        }
			        }
			    }
			    // A new task is created each time. When count is 0 it is executed and count
			    // becomes 1; otherwise the unstarted task is cancelled and count goes back to 0,
			    // so a task runs on every other pass.
			    paymentDeliveryPlaceAsyncTask = new PaymentDeliveryPlaceAsyncTask(PaymentDeliveryPlaceLinearLayout.this);
			    if(count == 0){
			    	paymentDeliveryPlaceAsyncTask.execute();
			        count = count + 1 ;
			    }else{
			    	paymentDeliveryPlaceAsyncTask.cancel(true);
			        count = 0 ;
			    }
		    }else if(header_tr != null){
		    	for(int i = 0 ; i < header_tr.getChildCount() ; i++ ){
			        View view = header_tr.getChildAt(i);
			        headerColumnWidth.add(view.getWidth());
			    }
		    	int headerSpace = 0;
		    	for(int i = 0; i < header_tr.getChildCount(); i++){
			        LayoutParams params = (LayoutParams)header_tr.getChildAt(i).getLayoutParams();
			        if(i == (header_tr.getChildCount() - 1)){
			        	int tempWidth = viewWidth - headerSpace;
			        	if(tempWidth > headerColumnWidth.get(i))
			        		params.width = tempWidth;
			        	else
			        		params.width = headerColumnWidth.get(i);
			        }else{
			        	params.width = headerColumnWidth.get(i);
			        	headerSpace += headerColumnWidth.get(i);
			        }
			    }
		    	paymentDeliveryPlaceAsyncTask = new PaymentDeliveryPlaceAsyncTask(PaymentDeliveryPlaceLinearLayout.this);
			    if(count == 0){
			    	paymentDeliveryPlaceAsyncTask.execute();
			        count = count + 1 ;
			    }else{
			    	paymentDeliveryPlaceAsyncTask.cancel(true);
			        count = 0 ;
			    }
		    }
		}catch(Exception ex){
			// A failure only prints a stack trace; any widths already set before it stay as they
			// are.
			ex.printStackTrace();
		}
	}
}
