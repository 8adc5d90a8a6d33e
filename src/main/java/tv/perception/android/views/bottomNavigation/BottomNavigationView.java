package tv.perception.android.views.bottomNavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

/**
 * The bottom bar: its item views side by side in equal shares, one of them selected; a tap on an
 * item selects it and tells the listener its position.
 */
public class BottomNavigationView extends ConstraintLayout {

    public interface OnNavigationChangeListener {
        void onNavigationChanged(View view, int position);
    }

    private OnNavigationChangeListener listener;
    private int selectedPosition = -1;

    public BottomNavigationView(Context context) {
        super(context);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnNavigationChangeListener(OnNavigationChangeListener listener) {
        this.listener = listener;
    }

    public int getNumberOfItems() {
        return getChildCount();
    }

    /**
     * @param notify whether the listener is told, as for a tap
     */
    public void setSelectedPosition(int position, boolean notify) {
        selectedPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (notify && listener != null && position >= 0 && position < getChildCount()) {
            listener.onNavigationChanged(getChildAt(position), position);
        }
    }

    /**
     * Chains the item views from start to end in equal widths and wires their taps; called after
     * the items were added.
     */
    public void updateLayout() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ids[i] = child.getId();
            set.connect(ids[i], ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            set.connect(ids[i], ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            final int position = i;
            child.setOnClickListener(v -> {
                if (isEnabled()) {
                    setSelectedPosition(position, true);
                }
            });
        }
        if (count == 1) {
            set.connect(ids[0], ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            set.connect(ids[0], ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        } else {
            set.createHorizontalChainRtl(ConstraintSet.PARENT_ID, ConstraintSet.START, ConstraintSet.PARENT_ID,
                    ConstraintSet.END, ids, null, ConstraintSet.CHAIN_SPREAD);
        }
        set.applyTo(this);
        setSelectedPosition(selectedPosition, false);
    }
}
