/*
 * Defers filling the end screen's category group until the next pre-draw pass, when the group has
 * a measured height. It unregisters itself first, so it runs only once.
 */
package app.playerend;

import android.view.ViewTreeObserver;

import java.util.Collection;

class CategoryPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final PlayerEndFragment fragment;
    final ViewTreeObserver observer;
    final Collection categories;

    CategoryPreDrawListener(PlayerEndFragment fragment, ViewTreeObserver observer, Collection categories) {
        this.fragment = fragment;
        this.observer = observer;
        this.categories = categories;
    }

    @Override
    public boolean onPreDraw() {
        if (observer.isAlive()) {
            observer.removeOnPreDrawListener(this);
        }
        if (PlayerEndFragment.getCategoryGroup(fragment) != null) {
            PlayerEndFragment.populateCategoriesStatic(fragment,
                    PlayerEndFragment.getCategoryGroup(fragment),
                    categories);
        }
        // Returning true lets the pending draw go ahead.
        return true;
    }
}
