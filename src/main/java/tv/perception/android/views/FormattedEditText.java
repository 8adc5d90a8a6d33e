/*
 * Editable text field that switches to the app font right after construction, whichever of the
 * three view constructors is used. It keeps its bold or italic style and skips the layout editor's
 * preview.
 */
package tv.perception.android.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText in the app's font.
 */
public class FormattedEditText extends AppCompatEditText {

    public FormattedEditText(Context context) {
        super(context);
        FormattedTextView.applyAppFont(this);
    }

    public FormattedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FormattedTextView.applyAppFont(this);
    }

    public FormattedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FormattedTextView.applyAppFont(this);
    }
}
