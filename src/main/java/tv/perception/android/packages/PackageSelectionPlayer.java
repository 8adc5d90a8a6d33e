/*
 * An inline LinearLayout shown in the player that offers packages to buy. onFinishInflate binds
 * the child views. The host should set the channel id, error id and activity before a row is
 * tapped, and showPackages then fills the list. When there are more packages than fit (two in
 * landscape, three in portrait), the list shows the first ones plus a more row, which opens
 * PackageSelection with the full list. Tapping a package opens purchase options instead, and both
 * paths pass the start-playback action. The action button forwards to the player's playback
 * callback, and onLayout hides the title when it sits too high.
 */
package tv.perception.android.packages;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.cards.ItemAdapter;

import app.settings.ChannelRepository;

import util.DeviceUtils;
import app.util.ScreenUtils;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;

import purchase.PackageActions;

import listeners.BookmarkClickListener;

import packagelist.MorePackagesDelegate;
import packagelist.PackageItemDecoration;
import packagelist.PackageItemDelegate;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Package;
import tv.perception.android.player.PlayerController;

import playback.PlaybackCallback;

public class PackageSelectionPlayer extends LinearLayout {

    private TextView titleView;
    private TextView subtitleView;

    private Button button;
    private RecyclerView recyclerView;
    private PackageItemDecoration itemDecoration;

    private int channelId;
    private int errorId;

    private ArrayList<Package> packages;
    private FragmentActivity fragmentActivity;

    /**
     * This array is reused on every layout pass so nothing is allocated there. Index 1 receives
     * the title's y position in the window.
     */
    final int[] locationInWindow = new int[2];

    public PackageSelectionPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final BookmarkClickListener itemListener = new BookmarkClickListener() {
        @Override
        public void onItemClick(int position, Object item, View view) {
            App.trackEvent(R.string.GaSubscribePackage);

            // The more row passes the channel and error ids as extras, so the full list can still
            // build purchase text.
            if (item instanceof MorePackagesDelegate.MorePackagesItem) {
                Bundle arguments = new Bundle();
                arguments.putInt("extra_channel_id", channelId);
                arguments.putInt("extra_error_id", errorId);

                PackageSelection.start(fragmentActivity, packages,
                        "tv.perception.android.player.ACTION_START_PLAYBACK", arguments);

            } else if (item instanceof Package) {
                Package pack = (Package) item;

                // channelId is 0 unless setChannelId was called before the tap.
                String channelName = ChannelRepository.getChannel(channelId).getName(true);
                String purchaseText = PackageActions.getPurchaseText(getContext(), pack, errorId);

                PackageActions.showPurchaseOptions(fragmentActivity, view, pack, channelName,
                        purchaseText, "tv.perception.android.player.ACTION_START_PLAYBACK");
            }
        }
    };

    private void bindViews() {
        titleView = findViewById(R.id.title);
        subtitleView = findViewById(R.id.subtitle);

        button = findViewById(R.id.button);
        recyclerView = findViewById(R.id.packages);
        // The decoration is created once so showPackages can remove it before adding it again,
        // which keeps repeated calls from stacking margins.
        itemDecoration = new PackageItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.package_item_margin));
    }

    /**
     * When the player has no playback callback, the click is ignored.
     */
    private static void onButtonClick(View button) {
        PlaybackCallback playbackCallback = PlayerController.getInstance().getPlaybackCallback();
        if (playbackCallback != null) playbackCallback.onActionButtonClick();
    }

    public void showPackages(List<Package> packages) {
        // A copy is kept so the more row can open the full list, not only the preview.
        this.packages = new ArrayList<>(packages);

        AdapterDelegatesManager delegates = new AdapterDelegatesManager<>();
        delegates.addDelegate(new PackageItemDelegate(itemListener, true));
        delegates.addDelegate(new MorePackagesDelegate(itemListener));

        // Init RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecoration);

        // Too many packages: show the first ones and collapse the rest into a "more" item
        int defaultItemsCount = DeviceUtils.isLandscape(getContext()) ? 2 : 3;
        // For example, in portrait with 5 packages, subList(0, 2) takes the first 2 and the more
        // item counts 5 - 3 + 1 = 3 hidden packages, giving three rows. With exactly 3 packages,
        // all three are shown directly.
        if (packages.size() > defaultItemsCount) {
            List<Object> previewList = new ArrayList<>(packages.subList(0, defaultItemsCount - 1));
            previewList.add(new MorePackagesDelegate
                    .MorePackagesItem(packages.size() - defaultItemsCount + 1));
            recyclerView.setAdapter(new ItemAdapter<>(previewList, delegates));
        } else {
            recyclerView.setAdapter(new ItemAdapter<>(new ArrayList<>(packages), delegates));
        }

        // Each call replaces the previous click listener, so calling this again adds no extra
        // handlers.
        button.setOnClickListener(v -> onButtonClick(v));
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (titleView != null) {
            // The threshold is the theme's action bar height plus the status bar height.
            final int actionBarHeight;
            TypedValue tv = new TypedValue();
            // When the theme defines no actionBarSize, only the status bar height is used.
            if (getContext().getTheme().
                    resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                        getResources().getDisplayMetrics())
                        + ScreenUtils.getStatusBarHeight(getContext());
            } else {
                actionBarHeight = ScreenUtils.getStatusBarHeight(getContext());
            }

            // The title's position is read after super.onLayout, so it reflects the layout that
            // just finished.
            titleView.getLocationInWindow(locationInWindow);
            // The title is hidden while its top sits above that threshold.
            // Every other case sets it VISIBLE.
            if (locationInWindow[1] < actionBarHeight) {
                titleView.setVisibility(GONE);
            } else {
                titleView.setVisibility(VISIBLE);
            }
        }
    }
    /**
     * The view fields stay null until onFinishInflate, so setters called earlier do nothing.
     */
    public void setButtonText(String text) {
        if (button != null) {
            button.setText(text);
        }
    }

    public void setButtonVisibility(int visibility) {
        if (button != null) {
            button.setVisibility(visibility);
        }
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public void setSubtitle(String text) {
        // Null or empty text is ignored and the previous subtitle stays.
        if (subtitleView != null && !TextUtils.isEmpty(text)) {
            subtitleView.setText(text);
        }
    }

    public void setSubtitleVisibility(int visibility) {
        if (subtitleView != null) {
            subtitleView.setVisibility(visibility);
        }
    }

    public void setTitle(String text) {
        // Null or empty text is ignored and the previous title stays.
        if (titleView != null && !TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
    }

}
