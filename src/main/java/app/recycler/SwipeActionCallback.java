/*
 * Drives a left-only swipe with no drag. While an item slides, it paints a colored strip over the
 * uncovered area and an icon near the right edge, then lets the base class move the item;
 * subclasses supply the swipe handling.
 */
package app.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SwipeActionCallback extends ItemTouchHelper.SimpleCallback {
    private final Drawable icon;
    private final Drawable background;
    private final int iconMargin;
    private final int iconSize;
    private final int iconWidth;

    public SwipeActionCallback(final Context context, final int backgroundColor, final int iconId, final int iconMargin) {
        // No drag directions and only the left swipe direction are enabled.
        super(0, ItemTouchHelper.LEFT);
        icon = ContextCompat.getDrawable(context, iconId);
        // The iconMargin argument is a dimension resource id; it is resolved to pixels with the
        // fraction dropped.
        this.iconMargin = (int) context.getResources().getDimension(iconMargin);

        iconWidth = icon.getIntrinsicWidth();
        iconSize = icon.getIntrinsicHeight();
        background = new ColorDrawable(backgroundColor);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final View itemView = viewHolder.itemView;
        final int itemHeight = itemView.getBottom() - itemView.getTop();

        // skip view holders that no longer have an adapter position
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }

        // draw background
        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        background.draw(c);

        // draw icon
        final int left = itemView.getRight() - iconMargin - iconWidth;
        final int right = itemView.getRight() - iconMargin;
        // Centers the icon vertically: an item 120 tall with a 48-pixel icon puts its top 36 below
        // the item's top.
        final int top = itemView.getTop() + (itemHeight - iconSize) / 2;
        final int bottom = top + iconSize;
        icon.setBounds(left, top, right, bottom);
        icon.draw(c);

        // Runs only after painting; holders without an adapter position returned earlier and skip
        // this call too.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final RecyclerView.ViewHolder target) {
        return false;
    }
}
