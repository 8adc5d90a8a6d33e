/*
 * Fades in the child rows of a group when that group is expanded. The nested adapter records each
 * expanded group in onGroupExpanded. getChildView wraps the subclass's createChildView and starts
 * a fade for that group's rows until its last child has been built. The view class itself only
 * passes its constructors through.
 */
package tv.perception.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * An ExpandableListView whose children fade in when their group is expanded.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Fade length in milliseconds, the unit ViewPropertyAnimator.setDuration takes.
     */
    private static final long FADE_DURATION = 250;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The adapter of an AnimatedExpandableListView: subclasses make child views in
     * createChildView and count them in getChildCount; children of a just-expanded group are
     * faded in the first time they are shown.
     */
    public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        /**
         * Positions of groups expanded whose last child has not been built yet.
         */
        private final Set<Integer> expanding = new HashSet<>();

        public abstract View createChildView(int groupPosition, int childPosition, boolean isLastChild,
                                             View convertView, ViewGroup parent);

        public abstract int getChildCount(int groupPosition);

        /**
         * Final, so the count always comes from the subclass's getChildCount.
         */
        @Override
        public final int getChildrenCount(int groupPosition) {
            return getChildCount(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            expanding.add(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View view = createChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (expanding.contains(groupPosition)) {
                // Clearing only at the last child keeps every row of the group fading: with 3
                // children, rows 0 and 1 fade while the group stays marked, and row 2 fades and
                // unmarks it.
                if (isLastChild) {
                    expanding.remove(groupPosition);
                }
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(FADE_DURATION).start();
            } else {
                // A recycled convertView may keep the alpha of an earlier fade, so other rows are
                // reset to fully opaque.
                view.setAlpha(1f);
            }
            return view;
        }
    }
}
