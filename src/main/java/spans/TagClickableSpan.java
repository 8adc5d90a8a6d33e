package spans;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A tappable piece of text that stands for an object (a channel, an album...): a tap hands that
 * object to the listener.
 */
public class TagClickableSpan extends ClickableSpan {

    public interface OnTagClickListener {
        void onTagClick(Object data);
    }

    private final Object data;
    private final OnTagClickListener listener;

    public TagClickableSpan(Object data, OnTagClickListener listener) {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onTagClick(data);
        }
    }
}
