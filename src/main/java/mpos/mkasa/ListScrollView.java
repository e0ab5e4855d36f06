/*
 * Scroll view that forwards each scroll position change to at most one registered ScrollListener,
 * passing itself along with the new and previous offsets.
 */
package mpos.mkasa;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ListScrollView extends ScrollView {

    /**
     * Null until setScrollViewListener is called; setting it again replaces the previous listener,
     * and setting null stops forwarding.
     */
    private ScrollListener scrollViewListener = null;
    public ListScrollView(Context context){
        super(context);
    }
    public ListScrollView(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    public ListScrollView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
    }

    public void setScrollViewListener(ScrollListener scrollViewListener){
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY){
        super.onScrollChanged(x,y,oldX,oldY);
        if(scrollViewListener!=null){
            scrollViewListener.scrollChanged(this,x,y,oldX,oldY);
        }
    }
}
