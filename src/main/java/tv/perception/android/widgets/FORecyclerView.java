/*
 * Adds nothing to RecyclerView. The three constructors pass the context, attributes and default
 * style attribute straight through, so layouts can name this class wherever a RecyclerView works.
 */
package tv.perception.android.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView of card rows and dialogs' lists.
 */
public class FORecyclerView extends RecyclerView {

    public FORecyclerView(Context context) {
        super(context);
    }

    public FORecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FORecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
