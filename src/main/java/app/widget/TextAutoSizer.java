package app.widget;

import android.util.TypedValue;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * Shrinks the text of a text view, in steps, until it fits its lines, down to a minimum size.
 * The text view's own size is the largest size used.
 */
public class TextAutoSizer {

    private final TextView textView;
    private int maxLines = 1;
    private float minTextSize;
    private float stepGranularity = 1f;

    private TextAutoSizer(TextView textView) {
        this.textView = textView;
        this.minTextSize = textView.getTextSize();
    }

    public static TextAutoSizer create(TextView textView) {
        return new TextAutoSizer(textView);
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * @param size in pixels
     */
    public void setMinTextSize(float size) {
        this.minTextSize = size;
    }

    /**
     * @param step in pixels
     */
    public void setStepGranularity(float step) {
        this.stepGranularity = step;
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            int max = (int) Math.max(textView.getTextSize(), minTextSize + stepGranularity);
            textView.setMaxLines(maxLines);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, (int) minTextSize, max,
                    Math.max(1, (int) stepGranularity), TypedValue.COMPLEX_UNIT_PX);
        } else {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
        }
    }

    /**
     * Fits the text again after it changed.
     */
    public void refresh() {
        textView.requestLayout();
    }
}
