/*
 * Horizontal scroller that forwards each scroll change to a single listener, passing itself along
 * with the new and old offsets. With no listener set, it scrolls like a plain
 * HorizontalScrollView.
 */
package tv.perception.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports every scroll change to its listener.
 */
public class HorizontalScrollViewEvent extends HorizontalScrollView {

    public interface ScrollListener {
        void onScrollChanged(HorizontalScrollViewEvent view, int x, int y, int oldX, int oldY);
    }

    private ScrollListener listener;

    public HorizontalScrollViewEvent(Context context) {
        super(context);
    }

    public HorizontalScrollViewEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds one listener: a new call replaces the old one, and null stops the reports.
     */
    public void setOnScrollViewListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The framework's own handling of the change runs before the listener is told.
        super.onScrollChanged(x, y, oldX, oldY);
        if (listener != null) {
            listener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
