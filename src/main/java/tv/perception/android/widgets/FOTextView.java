/*
 * Each constructor forwards unchanged to the FormattedTextView constructor with the same
 * arguments. Any formatting or font handling comes from that class, not from this one.
 */
package tv.perception.android.widgets;

import android.content.Context;
import android.util.AttributeSet;

import tv.perception.android.views.FormattedTextView;

/**
 * A text of the layouts, in the app's font.
 */
public class FOTextView extends FormattedTextView {

    public FOTextView(Context context) {
        super(context);
    }

    public FOTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FOTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
