/*
 * An AsyncTask whose background step does nothing. When it finishes, it runs on the UI thread,
 * finds the header and body tables inside the given layout, and un-collapses column 0 in both so
 * that column shows again.
 */
package mpos.mkasa;

import android.os.AsyncTask;
import android.widget.TableLayout;

public class VisitsListAsyncTask extends AsyncTask<Void, Void, Void>{

	private VisitsListLinearLayout visitsListLinearLayout;

	public VisitsListAsyncTask(VisitsListLinearLayout visitsListLinearLayout){
		super();
		this.visitsListLinearLayout = visitsListLinearLayout;
	}

	@Override
	protected void onPostExecute(Void result) {
		TableLayout visitsListHeaderTable = (TableLayout) visitsListLinearLayout.findViewById(R.id.visitsListHeaderTable);
		TableLayout visitsListBodyTable = (TableLayout) visitsListLinearLayout.findViewById(R.id.visitsListBodyTable);
		visitsListHeaderTable.setColumnCollapsed(0,false);
		visitsListBodyTable.setColumnCollapsed(0, false);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		return null;
	}

}
