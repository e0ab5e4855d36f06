package mpos.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel adapter for the whole numbers min to max; item index i shows min + i.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<Integer> {

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, range(minValue, maxValue));
    }

    private static Integer[] range(int minValue, int maxValue) {
        Integer[] items = new Integer[maxValue - minValue + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = minValue + i;
        }
        return items;
    }
}
