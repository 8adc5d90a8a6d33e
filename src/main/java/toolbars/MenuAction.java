package toolbars;

import tv.perception.android.elshasha.R;

/**
 * The actions a screen can put on the toolbar, with their title and icon.
 */
public enum MenuAction {
    SEARCH(R.string.Search, R.drawable.ic_drawer_search);

    private final int titleRes;
    private final int iconRes;

    MenuAction(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
