/*
 * Auto-complete text field that gives itself the app font after each standard view constructor
 * runs, through FormattedTextView.applyAppFont. That call keeps the bold or italic style and does
 * nothing in the layout editor's preview.
 */
package tv.perception.android.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An AutoCompleteTextView in the app's font.
 */
public class FormattedAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public FormattedAutoCompleteTextView(Context context) {
        super(context);
        FormattedTextView.applyAppFont(this);
    }

    public FormattedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FormattedTextView.applyAppFont(this);
    }

    public FormattedAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FormattedTextView.applyAppFont(this);
    }
}
