/*
 * Settings screen that lists user profiles and starts switching to, unlocking or creating one.
 * onCreate reads the list type from the arguments, onCreateView binds the list and refresh views,
 * and onActivityCreated attaches the adapter. onStart then fills it through showHome, so the
 * content is rebuilt each time the screen becomes visible. Clicks go to the parent fragment:
 * directly for unlocked profiles, or through LockedProfileDialog and NewProfileDialog. The parent
 * receives action 301 with a "profileGuid" bundle either way.
 */
package app.profiles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cast.CastSession;

import java.util.ArrayList;

import databinding.FragmentListBinding;

import app.settings.AppConfig;
import app.settings.UserSession;
import app.settings2.BaseMaxWidthFragment;
import app.settings2.SettingsFragment;
import app.settings2.SettingsListAdapter;

import dialogs.MessageDialog;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Profile;
import tv.perception.android.views.SectionViews;

import types.Feature;

import app.util.ScreenUtils2;
import app.util.ViewUtils;

public class ProfileListFragment extends BaseMaxWidthFragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "h";

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Read from the arguments in onCreate, and stays 0 without them. showHome handles only 16 and
     * 8; any other value gives an empty list.
     */
    private int type;

    /**
     * Created only when still null, so the same adapter and its items are reused when the view is
     * re-created for this fragment instance.
     */
    private SettingsListAdapter adapter = null;

    public static ProfileListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);

        ProfileListFragment fragment = new ProfileListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // refreshLayout and listView are assigned in onCreateView, which runs before this
        // callback.
        ViewUtils.styleRefreshLayout(refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        if (adapter == null) {
            adapter = new SettingsListAdapter(requireActivity(), 8);
        }

        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentListBinding binding = FragmentListBinding.inflate(inflater, container, false);
        RelativeLayout layout = binding.getRoot();
        refreshLayout = binding.refreshLayout;
        listView = binding.listView;

        // When the max width is applied, the applyMaxWidth override re-sets the adapter.
        applyMaxWidthOnPreDraw(layout);
        return layout;
    }

    @Override
    public void setupMenu(Menu menu) {
        super.setupMenu(menu);

        CastSession.setupMenu(menu);
    }

    @Override
    public void setupContent(int state, Bundle settings) {
    }

    @Override
    public void onRefresh() {
        // getParentFragment() must be a SettingsFragment whenever it is non-null, or this cast throws.
        if (getParentFragment() != null) {
            ((SettingsFragment) getParentFragment()).onRefresh();
        }
    }

    @Override
    public void showHome() {
        setTitleText(getString(R.string.UserProfile), null);

        if (adapter != null) {
            ArrayList<Object> items = new ArrayList<>();

            // Type 16 lists the other profiles and then a create entry. Example: profiles A
            // (current), B and C give B, C, Create. When getProfiles is null, even the create
            // entry is left out.
            if (type == 16) {
                if (UserSession.getProfiles() != null) {

                    for (Profile profile : UserSession.getProfiles()) {
                        if (profile.getGuid() != UserSession.getCurrentProfileGuid()) {
                            items.add(profile);
                        }
                    }

                    Profile newProfile = new Profile();
                    newProfile.setName(getString(R.string.CreateProfile));
                    items.add(newProfile);
                }

            } else if (type == 8) {

                items.add(SettingsFragment.ItemType.DIVIDER_SPACE);
                items.add(SettingsFragment.ItemType.USER);
                items.add(SettingsFragment.ItemType.DIVIDER_SPACE);

                items.add(SettingsFragment.ItemType.DIVIDER_NAV);

                if (AppConfig.isFeatureEnabled(Feature.PROFILES)) {
                    items.add(new SectionViews.HeaderItem(getString(R.string.SelectedProfile)));
                    items.add(UserSession.getCurrentProfile());

                    if (AppConfig.isFeatureEnabled(Feature.PROFILES)) {
                        if (UserSession.getProfiles() != null) {
                            items.add(SettingsFragment.ItemType.DIVIDER_SPACE);
                            items.add(SettingsFragment.ItemType.DIVIDER_NAV);
                            items.add(new SectionViews.HeaderItem(getString(R.string.ChangeProfile)));

                            for (Profile profile : UserSession.getProfiles()) {
                                if (profile.getGuid() != UserSession.getCurrentProfileGuid()) {
                                    items.add(profile);
                                }
                            }
                        }

                        Profile newProfile = new Profile();
                        newProfile.setName(getString(R.string.CreateProfile));
                        items.add(newProfile);
                    }
                }
            }

            // Replaces the whole item list on each call.
            adapter.setItems(items);
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.GaProfileSelection);
    }

    @Override
    protected View getMaxWidthView() {
        return listView;
    }

    @Override
    protected void applyMaxWidth(View view) {
        super.applyMaxWidth(view);

        // Re-apply the current adapter to the list
        // Setting the same adapter again makes the list rebuild its rows at the new width.
        listView.setAdapter(listView.getAdapter());
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(refreshing);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on every start, so returning to the screen shows current session profiles and
        // selection.
        showHome();

        if (ScreenUtils2.shouldTrackScreen(requireContext())) {
            App.trackScreenName(getTitle());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Get callback fragment
        Fragment target = getParentFragment();
        Profile profile = (Profile) adapter.getItem(position);
        if (profile != null) {
            // A profile with guid 0 is treated as the create entry. If creation is restricted, a
            // message dialog is shown; otherwise NewProfileDialog sends result 303 with "new_name"
            // to the parent fragment.
            if (profile.getGuid() == 0) {
                if (AppConfig.isProfileCreationRestricted()) {
                    MessageDialog.showRetryDialog(getParentFragmentManager(), null,
                            314, getString(R.string.NewProfile), 303);
                } else {
                    NewProfileDialog.showDialog(requireActivity().getSupportFragmentManager(), target);
                }

            } else {
                if (profile.isLocked()) {
                    // Locked profiles go through the password dialog with action 301. Since no
                    // listener is set, a correct password reaches the parent as
                    // ProfileUnlockListener or as a 301 result carrying "profileGuid".
                    LockedProfileDialog.showDialog(requireActivity().getSupportFragmentManager(), target, 301, profile.getGuid());

                } else if (target instanceof SettingsFragment) {
                    // Unlocked profiles skip the dialog and call the parent directly with the same
                    // 301 code and "profileGuid" key the dialog path uses, so the parent handles
                    // both alike.
                    Bundle args = new Bundle();
                    args.putLong("profileGuid", profile.getGuid());
                    ((SettingsFragment) target).setupContent(301, args);
                }
            }
        }
    }

}
