/*
 * HorizontalScrollView that reports each scroll change, with itself as source, to every listener
 * in a growable ScrollListener array, so listeners can move other views to match. Listeners are
 * called after the superclass has handled the change.
 */
package mpos.mkasa;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Class with overridden onScrollChanged method in order to be able to synchronize horizontal scrolling with two different lists
 */
public class ListHorizontalScrollView extends HorizontalScrollView {
	
	private ScrollListener[] scrollListener = new ScrollListener[0];
	
	public ListHorizontalScrollView(Context context) {
		super(context);
	}
	
	//this is used so things draw in XML
	public ListHorizontalScrollView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListHorizontalScrollView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Appends by copying into an array one slot larger; a listener added twice is notified twice,
	 * and none can be removed.
	 */
	public void addScrollListener(ScrollListener scrollListener) {
        ScrollListener[] temp = new ScrollListener[this.scrollListener.length + 1];
        for(int i = 0; i < (this.scrollListener.length); i++) {
                temp[i] = this.scrollListener[i];
        }
        temp[this.scrollListener.length] = scrollListener;
        this.scrollListener = temp;
    }

    private void notifyScrollListeners(int x, int y, int oldx, int oldy) {
        for(int i = 0; i < scrollListener.length; i++) {
                // Passing this lets one listener serve several views and tell which one scrolled.
                scrollListener[i].scrollChanged(this, x, y, oldx, oldy);
        }
    }
	
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy){
		super.onScrollChanged(x, y, oldx, oldy);
		notifyScrollListeners(x, y, oldx, oldy);
	}

}
