package app.util;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hands the links a text view shows to a listener instead of opening them itself.
 */
public class LinkHandler extends LinkMovementMethod {

    /**
     * Told the address of a tapped link.
     */
    public interface Listener {
        void onLinkClick(String url);
    }

    private final Listener listener;

    private LinkHandler(Listener listener) {
        this.listener = listener;
    }

    /**
     * Makes the links in view's text tappable, telling listener; a null listener leaves the view
     * as it is.
     */
    public static void attach(TextView view, Listener listener) {
        if (listener != null) {
            view.setMovementMethod(new LinkHandler(listener));
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = widget.getLayout().getLineForVertical(y);
            int offset = widget.getLayout().getOffsetForHorizontal(line, x);
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                listener.onLinkClick(links[0].getURL());
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
