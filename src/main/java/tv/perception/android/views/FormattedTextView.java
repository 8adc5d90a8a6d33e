package tv.perception.android.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.DurationFormatter;
import app.util.FontManager;

/**
 * A TextView in the app's font, whose digits applyFormatting() turns into those of the app's
 * language.
 */
public class FormattedTextView extends AppCompatTextView {

    public FormattedTextView(Context context) {
        super(context);
        applyAppFont(this);
    }

    public FormattedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAppFont(this);
    }

    public FormattedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAppFont(this);
    }

    /**
     * Rewrites the current text with the app language's digits.
     */
    public void applyFormatting() {
        CharSequence text = getText();
        if (text != null && text.length() > 0) {
            setText(DurationFormatter.format(text.toString()));
        }
    }

    /**
     * Gives view the app's font, keeping its bold or italic style; keeps the current font when
     * the app font can't be loaded.
     */
    static void applyAppFont(TextView view) {
        if (view.isInEditMode()) {
            return;
        }
        Typeface font = FontManager.getAppFont(view.getContext());
        if (font != null) {
            Typeface current = view.getTypeface();
            view.setTypeface(font, current != null ? current.getStyle() : Typeface.NORMAL);
        }
    }
}
