package tv.perception.android.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * The field for a one-time code received by SMS: digits only, in the app's font.
 */
public class OtpInputView extends FrameLayout {

    private final FormattedEditText input;

    public OtpInputView(Context context) {
        this(context, null);
    }

    public OtpInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new FormattedEditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setGravity(Gravity.CENTER);
        input.setSingleLine(true);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @return the code typed so far, "" when empty
     */
    public String getText() {
        return input.getText() != null ? input.getText().toString() : "";
    }

    /**
     * Fills in a code (e.g. read from the SMS), or clears the field with null.
     */
    public void setText(CharSequence code) {
        input.setText(code);
        if (code != null) {
            input.setSelection(code.length());
        }
    }
}
