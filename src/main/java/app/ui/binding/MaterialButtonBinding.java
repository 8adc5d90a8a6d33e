/*
 * Wraps a view that is itself a MaterialButton: bind rejects null, casts the view, and stores that
 * same object as both the private root and the public button field.
 */
package app.ui.binding;

import android.view.View;

import com.google.android.material.button.MaterialButton;

public final class MaterialButtonBinding {
    private final MaterialButton rootView;

    public final MaterialButton button;

    private MaterialButtonBinding(MaterialButton rootView, MaterialButton button) {
        this.rootView = rootView;
        this.button = button;
    }

    public static MaterialButtonBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        MaterialButton button = (MaterialButton) rootView;
        return new MaterialButtonBinding(button, button);
    }
}
