/*
 * Binds the favorites_fragment layout. bind looks up three required children of a RelativeLayout
 * root by ID and keeps them in public final fields, or throws a NullPointerException naming the
 * first ID it could not find. inflate builds the view tree from the layout, adds it to a parent if
 * asked, then hands it to bind, so an instance exists only once every child has been found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;
import tv.perception.android.elshasha.R;

public final class FavoritesFragmentBinding {
    /**
     * The view given to bind; it is cast to RelativeLayout only in the final return, after all
     * three children are found.
     */
    private final RelativeLayout rootView;

    public final ViewPager2 favoritesPager;

    public final FloatingActionButton newFavoriteFab;

    public final TabLayout tabLayout;

    private FavoritesFragmentBinding(RelativeLayout rootView, ViewPager2 favoritesPager,
            FloatingActionButton newFavoriteFab, TabLayout tabLayout) {
        this.rootView = rootView;
        this.favoritesPager = favoritesPager;
        this.newFavoriteFab = newFavoriteFab;
        this.tabLayout = tabLayout;
    }

    public static FavoritesFragmentBinding bind(View rootView) {
        int id;
        // The labelled block lets each failing branch record its ID and fall through to one shared
        // throw. Lookups run pager, button, tab layout, so if both the pager and the tab layout
        // are missing only favoritesPager is reported.
        missingId: {
            ViewPager2 favoritesPager = ViewBindings.findChildViewById(rootView, R.id.favoritesPager);
            if (favoritesPager != null) {
                FloatingActionButton newFavoriteFab = ViewBindings.findChildViewById(rootView, R.id.new_favorite_fab);
                if (newFavoriteFab != null) {
                    TabLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tabLayout);
                    if (tabLayout != null) {
                        return new FavoritesFragmentBinding((RelativeLayout) rootView, favoritesPager, newFavoriteFab, tabLayout);
                    }
                    id = R.id.tabLayout;
                } else {
                    id = R.id.new_favorite_fab;
                }
            } else {
                id = R.id.favoritesPager;
            }
            break missingId;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FavoritesFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater apply the parent's layout
        // parameters without adding the view; adding is done explicitly below, so a true
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.favorites_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRootView() {
        return rootView;
    }
}
