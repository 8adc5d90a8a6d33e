package toolbars;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

/**
 * Puts a screen's actions on the toolbar as menu items and hands their clicks to the screen's
 * callbacks.
 *
 * @param <T> the kind of actions
 */
public class ToolbarHelper<T extends Enum<T>> {

    /**
     * The screen's side: which actions it offers and what they do.
     */
    public interface Callbacks<T> {
        List<T> getActions();

        int getTitleRes(T action);

        int getIconRes(T action);

        void onAction(T action);
    }

    private Callbacks<T> callbacks;
    private Toolbar toolbar;

    public void setCallbacks(Callbacks<T> callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Adds the actions missing from the toolbar's menu; item ids are Menu.FIRST plus the action's
     * ordinal.
     */
    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        if (toolbar == null || callbacks == null) {
            return;
        }
        Menu menu = toolbar.getMenu();
        for (T action : callbacks.getActions()) {
            int id = Menu.FIRST + action.ordinal();
            if (menu.findItem(id) == null) {
                menu.add(Menu.NONE, id, Menu.NONE, callbacks.getTitleRes(action))
                        .setIcon(callbacks.getIconRes(action))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
    }

    /**
     * @return true if the item was one of the actions
     */
    public boolean onMenuItemSelected(MenuItem item) {
        if (item == null || callbacks == null) {
            return false;
        }
        for (T action : callbacks.getActions()) {
            if (item.getItemId() == Menu.FIRST + action.ordinal()) {
                callbacks.onAction(action);
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the actions off the toolbar and forgets the screen.
     */
    public void destroy() {
        if (toolbar != null && callbacks != null) {
            for (T action : callbacks.getActions()) {
                toolbar.getMenu().removeItem(Menu.FIRST + action.ordinal());
            }
        }
        toolbar = null;
        callbacks = null;
    }
}
