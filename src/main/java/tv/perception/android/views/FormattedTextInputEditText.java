/*
 * Material text input field that is given the app font once any of its three constructors has
 * finished. The shared helper keeps the field's bold or italic style and leaves the layout
 * editor's preview alone.
 */
package tv.perception.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * A TextInputEditText in the app's font.
 */
public class FormattedTextInputEditText extends TextInputEditText {

    public FormattedTextInputEditText(Context context) {
        super(context);
        FormattedTextView.applyAppFont(this);
    }

    public FormattedTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FormattedTextView.applyAppFont(this);
    }

    public FormattedTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FormattedTextView.applyAppFont(this);
    }
}
