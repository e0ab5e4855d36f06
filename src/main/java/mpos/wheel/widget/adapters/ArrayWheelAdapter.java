package mpos.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter for an array; each item is a TextView showing String.valueOf of its element.
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    
    private Context context;
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setText(String.valueOf(items[index]));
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
     * The items never change, so no observer is ever told of a change.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
