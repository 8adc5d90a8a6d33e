/*
 * Top-level settings screen for phones: it builds a list of settings rows from feature flags and
 * login and profile state, and opens each row's detail screen as a child fragment in
 * R.id.fragment_container. buildListItems decides which rows exist and records where each one
 * sits, and onItemClick maps a tapped row's view type back to a destination. Two back-stack
 * listeners on the child fragment manager watch that container: this fragment resets the title and
 * navigation when the stack empties, and trackScreenListener reports the visible screen name.
 * setupContent and showHome are passed down to the child screen currently shown, and applyMaxWidth
 * caps the list width after the first layout and after each configuration change.
 */
package app.settings2;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;

import app.profile.dialogs.ProfileSettingsFragment;

import reminders.RemindersTimeFragment;

import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.settings.UserSession;

import dialogs.MessageDialog;

import app.ui.settings.AboutFragment;
import app.ui.settings.LanguageFragment;
import app.ui.settings.ThemeFragment;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.views.SectionViews;

import playback.PlaybackQualityFragment;
import playback.PlaybackSettingsFragment;

import app.ui.favorites.ChannelType;
import types.Feature;

import app.channels2.ChannelEditFragment;
import app.channels2.ContentLanguageFragment;

import app.devices.DevicesFragment;

import app.BaseFragment;

import app.util.DeviceFlags;
import app.util.ListLayoutHelper;
import app.util.ScreenUtils2;

import profilemanagement.ProfileManagementFragment;

public class SettingsPhoneFragment extends ProfileListFragment
        implements FragmentManager.OnBackStackChangedListener {
    /**
     * Kept in a field so that onViewCreated can remove and re-add the same instance; a new method
     * reference would not match the one already registered.
     */
    private final FragmentManager.OnBackStackChangedListener trackScreenListener =
            this::trackCurrentScreen;
    /**
     * An empty container means the settings list itself is showing, so it is reported under the
     * general settings name; a child that is not a BaseMaxWidthFragment reports nothing.
     */
    private void trackCurrentScreen() {
        final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof BaseMaxWidthFragment) {
            String title = ((BaseMaxWidthFragment) fragment).getTitle();
            App.trackScreenName(title);
        } else if (fragment == null) {
            App.trackScreenName(getString(R.string.GaSettings));
        }
    }

    public static SettingsPhoneFragment newInstance() {
        return new SettingsPhoneFragment();
    }

    /**
     * Only a result of -1 (Activity.RESULT_OK) for request code 100 returns to the home state; any
     * other code or result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((100 == requestCode) && (-1 == resultCode)) {
            showHome();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        final View root;
        root = inflater
                .inflate(R.layout.settings_phone, container, false);
        // listView and refreshLayout are inherited fields; applyMaxWidth reads listView, so it
        // must be set here before the pre-draw callback runs.
        listView = root.findViewById(R.id.absListView);
        listView.setDividerHeight(0);
        listView.setClipToPadding(false);
        refreshLayout = root.findViewById(R.id.SwipeRefresh);

        // limit the list width once the layout has been measured
        root.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removing the listener makes this a one-shot callback, and
                        // removeOnPreDrawListener throws on an observer that is no longer alive,
                        // hence the check.
                        if (root.getViewTreeObserver().isAlive()) {
                            root.getViewTreeObserver().removeOnPreDrawListener(this);
                        }

                        applyMaxWidth();

                        // Returning false cancels this draw pass, so the list is not drawn once at
                        // full width before the limit takes effect.
                        return false;
                    }
                });

        return root;
    }

    @Override
    public void setupContent(final int which, final Bundle bundle) {
        super.setupContent(which, bundle);
        final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);

        // For request 301 while the profile list child is open, that child is closed by popping
        // the back stack instead of being handed the content; otherwise a BaseFragment child gets
        // the same call after the base class.
        if ((which == 301) && (fragment instanceof app.profiles.ProfileListFragment)) {
            getChildFragmentManager().popBackStack();
        } else if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).setupContent(which, bundle);
        }
    }

    @Override
    public void showHome() {
        super.showHome();
        final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);

        // Home is applied to this screen first, then to whatever child screen is open.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).showHome();
        }
    }

    @Override
    protected SettingsListAdapter createListAdapter() {
        return new SettingsListAdapter(requireActivity(), 2);
    }

    @Override
    protected ArrayList<Object> buildListItems() {
        ArrayList<Object> list = new ArrayList<>();
        // Account rows appear only when login is enabled and the user is logged in; with profiles
        // on, a restricted profile sees only the switch-profile row, and with profiles off only
        // the devices row can appear.
        if (AppConfig.isFeatureEnabled(Feature.LOGIN) && AccountUtils.isLoggedIn()) {
            list.add(ItemType.USER);
            list.add(ItemType.DIVIDER_NAV);
            if (AppConfig.isFeatureEnabled(Feature.PROFILES)) {
                list.add(ItemType.SWITCH_PROFILE_MOBILE);
                if (!UserSession.isRestrictedProfile()) {
                    list.add(ItemType.PROFILE_SETTINGS);
                    if (AppConfig.isFeatureEnabled(Feature.PROFILES)) {
                        list.add(ItemType.PROFILE_MANAGEMENT);
                    }
                    if (AppConfig.isFeatureEnabled(Feature.MANAGE_DEVICES)) {
                        list.add(ItemType.MY_DEVICES);
                    }
                    list.add(ItemType.DIVIDER_SPACE);

                    list.add(ItemType.MANAGE_TV_CHANNELS);

                    if (AppConfig.isFeatureEnabled(Feature.RADIO)) {
                        list.add(ItemType.MANAGE_RADIO_CHANNELS);
                    }

                    // Here the content language row needs
                    // ContentLanguageFragment.isAuthenticated() to be false; the player-section
                    // check below takes the opposite case, so the row is added at most once.
                    if ((AppConfig.isFeatureEnabled(Feature.SUBTITLES_SELECTION)
                            || AppConfig.isFeatureEnabled(Feature.AUDIO_TRACK_SELECTION)
                            || AppConfig.isFeatureEnabled(Feature.TITLE_LANGUAGE_SELECTION))
                            && !ContentLanguageFragment.isAuthenticated()) {
                        list.add(ItemType.CONTENT_LANGUAGE_SETTINGS);
                    }

                    list.add(ItemType.DIVIDER_SPACE);
                }
            } else {
                if (AppConfig.isFeatureEnabled(Feature.MANAGE_DEVICES)) {
                    list.add(ItemType.MY_DEVICES);
                }
            }
            list.add(ItemType.DIVIDER_NAV);
        }

        // The Application section is always present; ABOUT is its only row that is never skipped.
        list.add(new SectionViews.HeaderItem(getString(R.string.Application)));

        if (DeviceFlags.isLanguageSelectionEnabled()) {
            list.add(ItemType.LANGUAGE);
        }

        // The theme row exists only on Android 10 (API level 29) and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            list.add(ItemType.THEME);
        }

        list.add(ItemType.ABOUT);
        list.add(ItemType.DIVIDER_SPACE);
        list.add(ItemType.DIVIDER_NAV);
        list.add(new SectionViews.HeaderItem(getString(R.string.Player)));

        list.add(ItemType.PLAYBACK_QUALITY);
        list.add(ItemType.PLAYBACK_SETTINGS);
        // Added in the player section when profiles are off or the content language check is
        // authenticated; with profiles on and not authenticated, but logged out or on a restricted
        // profile, the row appears in neither place.
        if ((!AppConfig.isFeatureEnabled(Feature.PROFILES) || ContentLanguageFragment.isAuthenticated())
                && (AppConfig.isFeatureEnabled(Feature.SUBTITLES_SELECTION)
                || AppConfig.isFeatureEnabled(Feature.AUDIO_TRACK_SELECTION)
                || AppConfig.isFeatureEnabled(Feature.TITLE_LANGUAGE_SELECTION))) {
            list.add(ItemType.CONTENT_LANGUAGE_SETTINGS);
        }
        list.add(ItemType.DIVIDER_SPACE);
        list.add(ItemType.DIVIDER_NAV);

        if (AppConfig.isFeatureEnabled(Feature.MY_CONTENT)) {
            list.add(new SectionViews.HeaderItem(getString(R.string.Reminders)));

            if (ScreenUtils2.isReminderSoundSupported(getContext())) {
                list.add(ItemType.REMINDER_SOUND);
            }

            list.add(ItemType.REMINDER_TIME);

            list.add(ItemType.DIVIDER_SPACE);
        }

        // remember the list position of each item type, navigation dividers excluded
        itemCounts = new HashMap<>();
        // i counts every entry, headers and dividers included, and put overwrites, so a repeated
        // type keeps its last index. Example, logged out with language selection on and API 29+:
        // header 0, LANGUAGE 1, THEME 2, ABOUT 3, DIVIDER_SPACE 4, DIVIDER_NAV 5 (not stored),
        // header 6, PLAYBACK_QUALITY 7.
        int i = 0;
        for (Object item : list) {
            if (item instanceof ItemType) {
                ItemType itemType = (ItemType) item;
                if (itemType != ItemType.DIVIDER_NAV) {
                    itemCounts.put(itemType, i);
                }
            }

            ++i;
        }

        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume returns to the home state, which through showHome also resets any open
        // child screen.
        showHome();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the top-level title each time the fragment starts, matching what onBackStackChanged
        // restores when the stack empties.
        setTitleText(getString(R.string.Settings), null);
        // This registration is paired with the removal in onStop(). Keep both in step, or
        // onBackStackChanged fires more than once per change.
        getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        getChildFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle bundle = getArguments();

        // An "open_settings" value of 2 opens playback quality straight away; removing the key
        // stops a later view recreation from pushing it a second time.
        if (bundle != null && bundle.containsKey("open_settings")
                && bundle.getInt("open_settings") == 2) {
            showFragmentWithAnimation(PlaybackQualityFragment.Companion.newInstance());
            bundle.remove("open_settings");
        }

        // Removing before adding keeps a single registration of trackScreenListener when
        // onViewCreated runs again for the same fragment instance.
        getChildFragmentManager().removeOnBackStackChangedListener(trackScreenListener);
        getChildFragmentManager().addOnBackStackChangedListener(trackScreenListener);
    }

    @Override
    protected void submitPendingProfile() {
        // pendingProfileName is inherited; the management screen is opened for that name with the
        // usual transition.
        showFragmentWithAnimation(ProfileManagementFragment.newInstance(pendingProfileName));
    }

    @Override
    public void onBackStackChanged() {
        // Only when getBackStackEntryCount() returns 0 are the title and navigation reset to the top-level settings
        // state.
        if (getChildFragmentManager().getBackStackEntryCount() == 0) {
            // With no child screen left, the header goes back to "Settings" and the navigation
            // state is reset.
            setTitleText(getString(R.string.Settings), null);
            resetNavigation();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The new size is known only after layout, so a one-shot layout listener reapplies the
        // width limit then and removes itself on its first call.
        requireView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
                    oldRight, int oldBottom) {
                requireView().removeOnLayoutChangeListener(this);
                applyMaxWidth();
            }
        });
    }

    @Override
    public void onItemClick(
            AdapterView<?> parent, View view, int position, long id) {
        // Rows are told apart by view type compared with ItemType ordinals, so the adapter must
        // report a row's ItemType ordinal as its view type; any view type not listed here is
        // ignored.
        int viewType = listAdapter.getItemViewType(position);
        if (viewType == ItemType.PROFILE_SETTINGS.ordinal()) {
            showFragmentWithAnimation(ProfileSettingsFragment.newInstance());
        } else if (viewType == ItemType.PROFILE_MANAGEMENT.ordinal()) {
            // Profile management is not opened directly: it shows MessageDialog's retry dialog
            // with this fragment as target and 313 passed in both code arguments.
            MessageDialog.showRetryDialog(getParentFragmentManager(), this,
                    313, getString(R.string.ProfileManagement),
                    313);
        } else if (viewType == ItemType.SWITCH_PROFILE_MOBILE.ordinal()) {
            showFragmentWithAnimation(app.profiles.ProfileListFragment.newInstance(16));
        } else if (viewType == ItemType.MY_DEVICES.ordinal()) {
            showFragmentWithAnimation(DevicesFragment.Companion.newInstance());
        } else if (viewType == ItemType.MANAGE_TV_CHANNELS.ordinal()) {
            showFragmentWithAnimation(ChannelEditFragment.newInstance(ChannelType.TV));
        } else if (viewType == ItemType.MANAGE_RADIO_CHANNELS.ordinal()) {
            showFragmentWithAnimation(ChannelEditFragment.newInstance(ChannelType.RADIO));
        } else if (viewType == ItemType.CONTENT_LANGUAGE_SETTINGS.ordinal()) {
            showFragmentWithAnimation(ContentLanguageFragment.newInstance());
        } else if (viewType == ItemType.LANGUAGE.ordinal()) {
            showFragmentWithAnimation(LanguageFragment.newInstance());
        } else if (viewType == ItemType.THEME.ordinal()) {
            showFragmentWithAnimation(ThemeFragment.Companion.newInstance());
        } else if (viewType == ItemType.ABOUT.ordinal()) {
            showFragmentWithAnimation(AboutFragment.newInstance());
        } else if (viewType == ItemType.PLAYBACK_QUALITY.ordinal()) {
            showFragmentWithAnimation(PlaybackQualityFragment.Companion.newInstance());
        } else if (viewType == ItemType.PLAYBACK_SETTINGS.ordinal()) {
            showFragmentWithAnimation(PlaybackSettingsFragment.newInstance());
        } else if (viewType == ItemType.REMINDER_SOUND.ordinal()) {
            // Reminder sound opens a picker from the activity instead of pushing a child screen.
            ScreenUtils2.showReminderSoundPicker(getActivity());
        } else if (viewType == ItemType.REMINDER_TIME.ordinal()) {
            showFragmentWithAnimation(RemindersTimeFragment.Companion.newInstance());
        }
    }

    protected void applyMaxWidth() {
        // Caps the list width at R.dimen.max_width_settings; called from the first pre-draw and
        // after each post-configuration layout.
        ListLayoutHelper.limitWidth(
                listView, R.dimen.max_width_settings, 0);
    }
}
