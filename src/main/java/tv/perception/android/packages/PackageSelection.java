/*
 * A popup activity that lists the purchasable packages passed in its launching intent. start packs
 * the packages, a click action and any extras into an intent and launches it for a result with
 * request code 110. onCreate reads the channel id, error id and packages back and fills the
 * RecyclerView. Tapping a package records an event and opens purchase options for that channel,
 * passing along the intent's action. When a nested activity with code 110 returns OK with a
 * non-empty action, this popup forwards that action as its own result and closes.
 */
package tv.perception.android.packages;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.cards.ItemAdapter;

import app.settings.ChannelRepository;

import app.PopupActivity;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;

import listeners.BookmarkClickListener;

import packagelist.MorePackagesDelegate;
import packagelist.PackageItemDelegate;

import purchase.PackageActions;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Package;

@Deprecated
public class PackageSelection extends PopupActivity {

    private RecyclerView recyclerView;

    private int channelId;
    private int errorId;

    /**
     * Tapped items that are not a Package, such as the more-packages row, are only tracked and do
     * nothing else here.
     */
    private final BookmarkClickListener itemListener = new BookmarkClickListener() {

        @Override
        public void onItemClick(int position, Object item, View view) {
            App.trackEvent(R.string.GaSubscribePackage);

            if (item instanceof Package) {
                Package pack = (Package) item;

                // channelId comes from the extras and is 0 when the key is absent, because
                // Bundle.getInt defaults to 0.
                String channelName = ChannelRepository.getChannel(channelId).getName(true);
                String purchaseText = PackageActions.getPurchaseText(PackageSelection.this, pack, errorId);

                PackageActions.showPurchaseOptions(PackageSelection.this, view, pack, channelName,
                        purchaseText, PackageSelection.this.getIntent().getAction());
            }
        }

    };

    /**
     * Builds a vertical list with one delegate for package rows and one for the more-packages row.
     * The list is copied before it goes to the adapter.
     */
    private void populateAdapter(List<Package> packages) {
        AdapterDelegatesManager delegates = new AdapterDelegatesManager<>();
        delegates.addDelegate(new PackageItemDelegate(itemListener, false));
        delegates.addDelegate(new MorePackagesDelegate(itemListener));

        // Init RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ItemAdapter<>(new ArrayList<>(packages), delegates));
    }

    public static void start(FragmentActivity activity, ArrayList<Package> packages,
                             String alternativeClickAction, Bundle extras) {
        Intent intent = new Intent(activity, PackageSelection.class);
        // Stores whether a popup is already showing, so the new activity can read it from the
        // intent.
        intent.putExtra("popup_opened_from_popupable_tag", isPopupShowing(activity));
        intent.setAction(alternativeClickAction);

        // A null bundle is replaced so the packages can still be attached. When the caller passes
        // a bundle, that bundle itself gets the packages added.
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putSerializable("extra_packages", packages);
        intent.putExtras(extras);

        // Request code 110 matches the check in onActivityResult, so a result from a nested
        // selection can be passed back up.
        activity.startActivityForResult(intent, 110);
    }

    @Override
    public boolean usesCustomTitle() {
        return true;
    }

    @Override
    protected boolean isPopup() {
        return true;
    }

    @Override
    public void onPopupResult(int requestCode, Bundle data) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 110
                && resultCode == RESULT_OK) {
            // Only a non-empty action is forwarded. Otherwise this popup stays open.
            if (data != null && !TextUtils.isEmpty(data.getAction())) {
                setResult(RESULT_OK, new Intent(data.getAction()));
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is inflated with no parent and handed to setPopupContent at the end of
        // onCreate.
        View content = getLayoutInflater().inflate(R.layout.package_selection,
                null);

        // Init views
        recyclerView = (RecyclerView) content.findViewById(R.id.packages);

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle args = getIntent().getExtras();
            channelId = args.getInt("extra_channel_id");
            errorId = args.getInt("extra_error_id");

            // This is an unchecked cast. The list is expected to be the ArrayList that start put
            // under the same key.
            if (args.getSerializable("extra_packages") != null) {
                ArrayList<Package> packages =
                        (ArrayList<Package>) args.getSerializable("extra_packages");
                if (packages != null) {
                    populateAdapter(packages);
                }
            }
        }

        // The content is set even when no packages arrived, in which case the list has no adapter
        // and shows nothing.
        setPopupContent(content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.trackScreenName(getString(R.string.GaSubscribePackagesList));
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleRes(R.string.Packages, 0);
    }

}
