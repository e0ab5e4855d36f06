/*
 * Does no background work; when finished, on the UI thread, it un-collapses column 0 of the header
 * and body tables found inside the given PollsLinearLayout.
 */
package mpos.mkasa;

import android.os.AsyncTask;
import android.widget.TableLayout;

public class PollsAsyncTask extends AsyncTask<Void, Void, Void>
{
	private PollsLinearLayout pollLinearLayout;
	
	public PollsAsyncTask(PollsLinearLayout pollLinearLayout)
	{
		this.pollLinearLayout = pollLinearLayout;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		((TableLayout)pollLinearLayout.findViewById(R.id.pollsHeaderTable)).setColumnCollapsed(0, false);
		((TableLayout)pollLinearLayout.findViewById(R.id.pollsBodyTable)).setColumnCollapsed(0, false);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		return null;
	}
	
	
}
