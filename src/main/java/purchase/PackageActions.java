package purchase;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.settings.AppConfig;
import app.util.ScreenUtils2;
import dialogs.MessageDialog;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Package;
import tv.perception.android.packages.details.PackageDetails;
import types.Feature;

/**
 * What choosing a package for a channel that needs one does.
 */
public class PackageActions {

    /**
     * The text that tells why the package is offered for the playback error errorId: that the
     * channel is included in it, or that subscriptions can't be made on this device.
     */
    public static String getPurchaseText(Context context, Package pkg, int errorId) {
        if (!AppConfig.isFeatureEnabled(Feature.SUBSCRIPTIONS)) {
            return context.getString(R.string.SubscriptionsNotAvailableOnDevice);
        }
        String name = pkg.getName() != null ? pkg.getName() : "";
        return context.getString(R.string.IncludedInPackage).replace("${package}", name);
    }

    /**
     * Opens the package page when package pages are on (action goes with it to
     * the confirmation); else the package's subscribe page, if it has one; else a dialog titled
     * with the channel that shows purchaseText.
     */
    public static void showPurchaseOptions(FragmentActivity activity, View view, Package pkg, String channelName,
                                           String purchaseText, String action) {
        if (activity == null || pkg == null) {
            return;
        }
        if (AppConfig.isFeatureEnabled(Feature.DISPLAY_PACKAGE_DESCRIPTIONS)) {
            PackageDetails.start(activity, view, pkg.getId(), pkg, action);
        } else if (pkg.getSubscribeButton() != null && !TextUtils.isEmpty(pkg.getSubscribeButton().getUrl())) {
            ScreenUtils2.openUrl(activity, pkg.getSubscribeButton().getUrl(), true);
        } else {
            MessageDialog.showDialogWithData(activity.getSupportFragmentManager(), null, 504, channelName, purchaseText, pkg);
        }
    }
}
