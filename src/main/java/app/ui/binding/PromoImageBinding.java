/*
 * Binds a view holding one required ImageView with ID image_promo, and throws a
 * NullPointerException with that ID's resource name when the image is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.viewbinding.ViewBindings;
import tv.perception.android.elshasha.R;

public final class PromoImageBinding {
    /**
     * Kept as a plain View, so bind casts nothing and accepts any root type.
     */
    private final View rootView;

    public final ImageView imagePromo;

    private PromoImageBinding(View rootView, ImageView imagePromo) {
        this.rootView = rootView;
        this.imagePromo = imagePromo;
    }

    public static PromoImageBinding bind(View rootView) {
        ImageView imagePromo = ViewBindings.findChildViewById(rootView, R.id.image_promo);
        if (imagePromo == null) {
            String missingId = rootView.getResources().getResourceName(R.id.image_promo);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new PromoImageBinding(rootView, imagePromo);
    }
}
