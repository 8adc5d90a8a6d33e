package tv.perception.android.model;

import types.BottomTab;

/**
 * An entry of the bottom navigation: its label and icon resources, the tab it opens, and its
 * place in the bar.
 */
public class MenuElement {

    private final int resourceName;
    private final int resourceIcon;
    private final BottomTab resourceAction;
    private final int position;

    public MenuElement(int resourceName, int resourceIcon, BottomTab resourceAction, int position) {
        this.resourceName = resourceName;
        this.resourceIcon = resourceIcon;
        this.resourceAction = resourceAction;
        this.position = position;
    }

    public int getResourceName() {
        return resourceName;
    }

    public int getResourceIcon() {
        return resourceIcon;
    }

    public BottomTab getResourceAction() {
        return resourceAction;
    }

    public int getPosition() {
        return position;
    }
}
