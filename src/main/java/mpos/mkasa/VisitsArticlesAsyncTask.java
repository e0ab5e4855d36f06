/*
 * Shows column 0 of the header and body tables again, on the UI thread, after an empty background
 * step.
 */
package mpos.mkasa;

import android.os.AsyncTask;
import android.widget.TableLayout;

public class VisitsArticlesAsyncTask extends AsyncTask<Void, Void, Void> {

	private VisitsArticlesLinearLayout visitsArticlesLinearLayout;
	
	public VisitsArticlesAsyncTask(VisitsArticlesLinearLayout visitsArticlesLinearLayout) {
		this.visitsArticlesLinearLayout = visitsArticlesLinearLayout;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		((TableLayout) visitsArticlesLinearLayout.findViewById(R.id.visitsArticlesHeaderTable)).setColumnCollapsed(0, false);
		((TableLayout) visitsArticlesLinearLayout.findViewById(R.id.visitsArticlesBodyTable)).setColumnCollapsed(0, false);
	}

}
