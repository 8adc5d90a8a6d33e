/*
 * Adds no behaviour of its own. Each constructor hands its arguments to the matching CardView
 * constructor, so the card is a CardView styled by its XML attributes.
 */
package tv.perception.android.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * The card of list items (e.g. bookmarks).
 */
public class FOCardView extends CardView {

    public FOCardView(Context context) {
        super(context);
    }

    public FOCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FOCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
