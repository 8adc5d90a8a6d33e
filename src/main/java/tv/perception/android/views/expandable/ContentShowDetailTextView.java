package tv.perception.android.views.expandable;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One row of a content's details (cast, directors...), shown on one line until tapped; the first
 * tap expands it and tells the ExpandListener which section it was, so the state can be kept.
 */
public class ContentShowDetailTextView extends AppCompatTextView {

    /** The detail rows a content can have. */
    public enum Section {
        ACTORS, DIRECTORS, GENRES, COUNTRIES, LANGUAGES, TAGS
    }

    public interface ExpandListener {
        void onSectionExpanded(Section section);
    }

    private Section section;
    private boolean expanded;
    private ExpandListener listener;

    public ContentShowDetailTextView(Context context) {
        super(context);
        setOnClickListener(v -> expand());
    }

    public ContentShowDetailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> expand());
    }

    /**
     * @param expanded as kept from an earlier expand, e.g. in the listener's map
     */
    public void setSection(Section section, CharSequence text, boolean expanded, ExpandListener listener) {
        this.section = section;
        this.listener = listener;
        this.expanded = expanded;
        setText(text);
        setMaxLines(expanded ? Integer.MAX_VALUE : 1);
        setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
    }

    private void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        setMaxLines(Integer.MAX_VALUE);
        setEllipsize(null);
        if (listener != null && section != null) {
            listener.onSectionExpanded(section);
        }
    }
}
