package mpos.mkasa;

import android.view.View;

/**
 * Told by ListScrollView and ListHorizontalScrollView when they scroll, so a screen can keep its
 * header and body lists together and load more rows.
 */
public interface ScrollListener {
	
	void scrollChanged(View scrollView, int x, int y, int oldx, int oldy);
}
