package mpos.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import mpos.wheel.widget.adapters.WheelViewAdapter;

/**
 * Vertical picker. It draws the text of its adapter's items, the current item on a highlighted
 * middle row with two rows above and below it, and a vertical drag moves the current item by one
 * for every row height dragged.
 */
public class WheelView extends View {
    /** Rows drawn, the current item in the middle. */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    /** Reused by the adapter for every item that is drawn. */
    private View itemView;
    private float lastTouchY;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint highlightPaint = new Paint();

    public WheelView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setColor(Color.rgb(220, 220, 220));
    }

    /**
     * Sets the adapter and keeps the current item within its items.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        itemView = null;
        setCurrentItem(currentItem);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items is moved to the nearest item.
     */
    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        currentItem = Math.max(0, Math.min(index, count - 1));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null) {
            return;
        }
        float rowHeight = (float) getHeight() / VISIBLE_ITEMS;
        float middleTop = rowHeight * (VISIBLE_ITEMS / 2);
        canvas.drawRect(0, middleTop, getWidth(), middleTop + rowHeight, highlightPaint);
        textPaint.setTextSize(rowHeight * 0.6f);

        for (int row = 0; row < VISIBLE_ITEMS; row++) {
            int index = currentItem - VISIBLE_ITEMS / 2 + row;
            if (index >= 0 && index < viewAdapter.getItemsCount()) {
                itemView = viewAdapter.getItem(index, itemView, null);
                String text = itemView instanceof TextView ? ((TextView) itemView).getText().toString() : "";
                textPaint.setColor(index == currentItem ? Color.rgb(123, 19, 68) : Color.rgb(120, 120, 120));
                textPaint.setFakeBoldText(index == currentItem);
                // The text is centred on its row: ascent is negative, so this is the row's middle
                // moved down by half the text height.
                float baseline = rowHeight * row + (rowHeight - textPaint.ascent() - textPaint.descent()) / 2;
                canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
            }
        }
    }

    /**
     * Dragging up brings the following items to the middle, dragging down the previous ones.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float rowHeight = (float) getHeight() / VISIBLE_ITEMS;
                int rows = (int) ((lastTouchY - event.getY()) / rowHeight);
                if (rows != 0) {
                    setCurrentItem(currentItem + rows);
                    lastTouchY -= rows * rowHeight;
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
