/*
 * Does no background work: doInBackground returns at once, and onPostExecute then runs on the UI
 * thread. There it un-collapses column 0 of both the header and body tables, which it finds inside
 * the layout given to the constructor.
 */
package mpos.mkasa;

import android.os.AsyncTask;
import android.widget.TableLayout;

public class PaymentDeliveryPlaceAsyncTask extends AsyncTask<Void, Void, Void>{
	
	private PaymentDeliveryPlaceLinearLayout paymentDeliveryPlaceLinearLayout;
	
	public PaymentDeliveryPlaceAsyncTask( PaymentDeliveryPlaceLinearLayout paymentDeliveryPlaceLinearLayout) {
	   super();
	   this.paymentDeliveryPlaceLinearLayout = paymentDeliveryPlaceLinearLayout;
	}
	
	@Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    protected void onPostExecute(Void result) {
        //this method will be running on UI thread
    	((TableLayout)paymentDeliveryPlaceLinearLayout.findViewById(R.id.paymentDeliveryPlaceHeaderTable)).setColumnCollapsed(0, false);
		((TableLayout)paymentDeliveryPlaceLinearLayout.findViewById(R.id.paymentDeliveryPlaceBodyTable)).setColumnCollapsed(0, false);
    }
}
