package listeners;

import android.view.View;

/**
 * Told when a card or row of a list is clicked: its adapter position, the item it shows and the
 * view to animate from.
 */
public interface BookmarkClickListener {
    void onItemClick(int position, Object item, View view);
}
