/*
 * Does no background work: it only defers the step in onPostExecute to the main thread, where
 * column 0 of both the header and body tables inside the given layout is un-collapsed.
 */
package mpos.mkasa;

import android.os.AsyncTask;
import android.widget.TableLayout;

public class VisitsArticleItemAsyncTask extends AsyncTask<Void,Void,Void> {
    private VisitsArticleItemLinearLayout visitsArticleItemLinearLayout;

    public VisitsArticleItemAsyncTask(VisitsArticleItemLinearLayout visitsArticleItemLinearLayout) {
        super();

        this.visitsArticleItemLinearLayout = visitsArticleItemLinearLayout;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        TableLayout visitsArticleItemHeaderTableLayout = (TableLayout) visitsArticleItemLinearLayout.findViewById(R.id.visitsArticleItemHeaderTable);
        TableLayout visitsArticleItemBodyTableLayout = (TableLayout) visitsArticleItemLinearLayout.findViewById(R.id.visitsArticleItemBodyTable);
        // TableLayout.setColumnCollapsed requests a new layout, which calls back into
        // VisitsArticleItemLinearLayout.onLayout.
        visitsArticleItemHeaderTableLayout.setColumnCollapsed(0,false);
        visitsArticleItemBodyTableLayout.setColumnCollapsed(0,false);
    }
}
