/*
 * Does no background work; on completion, on the UI thread, it sets column 0 of both the header
 * and body tables in the given layout to not collapsed.
 */
package mpos.mkasa;

import android.os.AsyncTask;
import android.widget.TableLayout;

public class VisitsShopAsyncTask extends AsyncTask<Void,Void,Void>{

    private VisitsShopLinearLayout visitsShoLinearLayout;

    public VisitsShopAsyncTask(VisitsShopLinearLayout visitsShoLinearLayout) {
        this.visitsShoLinearLayout = visitsShoLinearLayout;
    }

    /**
     * Not called if the task was cancelled first.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        ((TableLayout)visitsShoLinearLayout.findViewById(R.id.visitsShopHeaderTable)).setColumnCollapsed(0, false);
        ((TableLayout)visitsShoLinearLayout.findViewById(R.id.visitsShopBodyTable)).setColumnCollapsed(0, false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
