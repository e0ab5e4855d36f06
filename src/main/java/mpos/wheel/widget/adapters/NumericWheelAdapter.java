package mpos.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter for the whole numbers min to max; item index i is a TextView showing min + i.
 */
public class NumericWheelAdapter implements WheelViewAdapter {
    
    private Context context;
    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setText(Integer.toString(minValue + index));
        return textView;
    }

    /**
     * There is no empty item; the wheel draws nothing when there are no items.
     */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * The numbers never change, so no observer is ever told of a change.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
