package pricing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppConfig;
import dialogs.MessageDialog;
import dialogs.PickerDialog;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;
import tv.perception.android.packages.details.PackageDetails;
import tv.perception.android.player.PlayerController;
import types.Feature;

/**
 * What the buy and play buttons of a VOD title do with its pricing options.
 */
public class PricingHelper {

    private static final String TAG_OPTIONS = "pricing_options";

    /**
     * Whether the option lets the title be watched without a purchase step: bought already, free,
     * or in a package the subscriber has.
     */
    private static boolean isWatchable(VodContent content, VodPricingOption option) {
        return option.isPurchased() || option.isBypassPurchase() || option.getPriceValue() == 0
                || Boolean.TRUE.equals(option.isPackageActive()) || content.isPurchased();
    }

    /**
     * With a list and no option, lets the user pick one of the options (the host, a
     * PickerDialog.PickerListener, gets the pick). With an option: plays it when it is watchable,
     * opens its package when it is a package option, else asks for the purchase PIN or password
     * (dialog 502, which hands it to the host's VodView.onPurchaseSuccess).
     */
    public static void showPurchaseOptions(FragmentActivity activity, View view, VodContent content,
                                           VodPricingOption option, List<VodPricingOption> options) {
        if (activity == null || content == null) {
            return;
        }
        if (option == null) {
            if (options != null && !options.isEmpty()) {
                PickerDialog.newInstance(activity.getString(R.string.AvailableOptions), null, new ArrayList<>(options), -1, null)
                        .show(activity.getSupportFragmentManager(), TAG_OPTIONS);
            }
        } else if (isWatchable(content, option)) {
            if (!content.isAvailableInFuture()) {
                playPurchased(activity, content, option, 0);
            }
        } else if (!TextUtils.isEmpty(option.getPackageId())) {
            PackageDetails.start(activity, view, option.getPackageId(), AppConfig.getPackage(option.getPackageId()), null);
        } else {
            Bundle extras = new Bundle();
            extras.putSerializable("pricing_option_tag", option);
            MessageDialog.showDialogWithBundle(activity.getSupportFragmentManager(), null, 502, null, null, content, extras);
        }
    }

    /**
     * Plays a title the subscriber may watch, from position (ms).
     */
    public static void playPurchased(FragmentActivity activity, VodContent content, VodPricingOption option, long position) {
        PlayerController.playContent(activity, content, position, false, PlayerController.PlayerMode.FULLSCREEN);
    }

    /**
     * A stored position is resumable when it lies inside the title.
     */
    public static boolean canResume(VodContent content, long position) {
        return content != null && position > 0 && (content.getDuration() <= 0 || position < content.getDuration());
    }

    /**
     * Whether a button may offer the option: a bought or free one always; a package option when
     * subscriptions are on or the package is active; a rental when VOD purchase is on.
     */
    public static boolean isOptionVisible(VodContent content, VodPricingOption option) {
        if (option.isPurchased() || option.isBypassPurchase() || content.isPurchased()) {
            return true;
        }
        if (!TextUtils.isEmpty(option.getPackageId())) {
            return AppConfig.isFeatureEnabled(Feature.SUBSCRIPTIONS) || Boolean.TRUE.equals(option.isPackageActive());
        }
        return AppConfig.isFeatureEnabled(Feature.VOD_PURCHASE);
    }

    /**
     * Labels the button that stands for several options; its click opens the option picker.
     */
    public static void bindPackageOption(Context context, List<VodPricingOption> options, MaterialButton button) {
        button.setText(context.getString(R.string.MoreOptions));
        button.setIcon(null);
    }
}
