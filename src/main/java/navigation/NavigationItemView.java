package navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import tv.perception.android.views.FormattedTextView;

/**
 * One tab of the bottom navigation: an icon above its label, drawn selected or not.
 */
public class NavigationItemView extends LinearLayout {

    private final ImageView icon;
    private final FormattedTextView label;

    public NavigationItemView(Context context) {
        this(context, null);
    }

    public NavigationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        icon = new ImageView(context);
        label = new FormattedTextView(context);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setSelected(false);
    }

    public void setText(CharSequence text) {
        label.setText(text);
        setContentDescription(text);
    }

    /**
     * @param iconRes a drawable resource, 0 for none
     */
    public void setIcon(int iconRes) {
        icon.setImageDrawable(iconRes != 0 ? ContextCompat.getDrawable(getContext(), iconRes) : null);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Unselected tabs are dimmed; a selector drawable or colour list reacts to the state too.
        icon.setAlpha(selected ? 1f : 0.6f);
        label.setAlpha(selected ? 1f : 0.6f);
    }
}
