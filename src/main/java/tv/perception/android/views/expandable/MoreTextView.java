package tv.perception.android.views.expandable;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text collapsed to a number of lines, ending in an ellipsis, that toggle() expands to its full
 * length and back. "More" is visible while the collapsed text hides lines (or when forced).
 */
public class MoreTextView extends AppCompatTextView {

    public interface MoreListener {
        /** The text was expanded by the user; the height is that of the hidden "more" line. */
        void onMoreClicked(int moreButtonHeight);

        void onMoreVisibilityChanged(boolean visible);
    }

    private CharSequence expandedText;
    private int collapsedLines = Integer.MAX_VALUE;
    private boolean expanded;
    private boolean forceMoreButton;
    private boolean moreVisible;
    private MoreListener listener;

    public MoreTextView(Context context) {
        super(context);
    }

    public MoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoreTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMoreClickListener(MoreListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the full text, shown collapsed to lines lines (Integer.MAX_VALUE shows it all).
     */
    public void setCollapsedText(CharSequence text, int lines) {
        expandedText = text;
        collapsedLines = lines;
        expanded = lines == Integer.MAX_VALUE;
        refreshText();
    }

    public CharSequence getExpandedText() {
        return expandedText;
    }

    /**
     * Shows the text again in its current expand state.
     */
    public void refreshText() {
        setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
        setMaxLines(expanded ? Integer.MAX_VALUE : collapsedLines);
        setText(expandedText);
        post(this::updateMoreVisible);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        refreshText();
    }

    public void toggle() {
        boolean expanding = !expanded && moreVisible;
        setExpanded(!expanded);
        if (expanding && listener != null) {
            listener.onMoreClicked(getLineHeight());
        }
    }

    /**
     * Keeps "more" visible even when the text fits, e.g. when more details follow the text.
     */
    public void setForceMoreButton(boolean force) {
        forceMoreButton = force;
        updateMoreVisible();
    }

    public boolean isMoreVisible() {
        return moreVisible;
    }

    private void updateMoreVisible() {
        boolean visible = forceMoreButton || (!expanded && hidesLines());
        if (visible != moreVisible) {
            moreVisible = visible;
            if (listener != null) {
                listener.onMoreVisibilityChanged(visible);
            }
        }
    }

    private boolean hidesLines() {
        Layout layout = getLayout();
        if (layout == null || layout.getLineCount() == 0) {
            return false;
        }
        int last = layout.getLineCount() - 1;
        return layout.getLineCount() > collapsedLines || layout.getEllipsisCount(last) > 0;
    }
}
