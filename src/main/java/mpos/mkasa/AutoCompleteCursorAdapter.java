/*
 * Supplies autocomplete suggestions from a Cursor. Each row's VRIJEDNOST column is shown in a
 * one-TextView layout. Typed text becomes a query through globalApplication's SQL helper, scoped
 * to pollItemId. newView builds the layout that bindView refills, and convertToString sets the
 * text a picked suggestion puts in the field.
 */
package mpos.mkasa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Silences the lint warning for the locale-less toUpperCase call in runQueryOnBackgroundThread.
 */
@SuppressLint("DefaultLocale")
public class AutoCompleteCursorAdapter extends CursorAdapter implements Filterable {
	/**
	 * Overwritten by each newView call, so it holds only the last row view created.
	 */
	private TextView tv;
	private long pollItemId = -1;
	private GlobalApplication globalApplication = null;
	
	public AutoCompleteCursorAdapter(Context context, Cursor cursor, GlobalApplication globalApplication, long pollItemId) {
		super(context, cursor);
		this.globalApplication = globalApplication;
		this.pollItemId = pollItemId;
	}
	 
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// get our LinearLayout
        LinearLayout ll = (LinearLayout) view;
        // and the TextView contained within it
        TextView nameTextView = (TextView) ll.getChildAt(0);
        // finally, bind the data to the TextView
        nameTextView.setText(cursor.getString(cursor.getColumnIndex("VRIJEDNOST")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// crate a new LinearLayout
        LinearLayout ll = new LinearLayout(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // bindView reads getChildAt(0), so this TextView must stay the first child of the layout.
        tv = (TextView) inflater.inflate(R.drawable.poll_autocomplete_dropdown_textview, parent, false);
        ll.setOrientation(LinearLayout.VERTICAL);
        //setujemo textview label
        tv.setText(cursor.getString(cursor.getColumnIndex("VRIJEDNOST")));
        //dodamo ga u ll
        ll.addView(tv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return ll;
	}
	 
	@Override
	public String convertToString(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("VRIJEDNOST"));
	}
	 
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A FilterQueryProvider set on the adapter takes over entirely, and the pollItemId query
		// is skipped.
		if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        }
 
        if(constraint == null){
        	constraint = "";
        }
        
        // A null constraint gives "%%"; typed "ab" becomes "%AB%", uppercased with the default
        // locale.
        Cursor resultCursor = globalApplication.getSqlClass().getPollItemAutoCompleteCursorWhereClause(pollItemId, "%" + constraint.toString().toUpperCase() + "%");
 
        return resultCursor;
    }
}
