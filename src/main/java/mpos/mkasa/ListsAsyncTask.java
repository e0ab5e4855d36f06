/*
 * Task with no background work; its only effect is to make column 0 of the header and body tables
 * visible again on the UI thread.
 */
package mpos.mkasa;

import android.os.AsyncTask;
import android.widget.TableLayout;

public class ListsAsyncTask extends AsyncTask<Void, Void, Void> {

    private ListLinearLayout listLinearLayout;

    public ListsAsyncTask(ListLinearLayout listLinearLayout){
        this.listLinearLayout = listLinearLayout;
    }
    /**
     * AsyncTask calls onCancelled instead of this method for a cancelled task, so the columns stay
     * as they are in that case.
     */
    @Override
    protected void onPostExecute(Void result){
        ((TableLayout)listLinearLayout.findViewById(R.id.listsHeaderTable)).setColumnCollapsed(0,false);
        ((TableLayout)listLinearLayout.findViewById(R.id.listsBodyTable)).setColumnCollapsed(0, false);
    }
    @Override
    protected Void doInBackground(Void... params){
        return null;
    }
}
