/*
 * Builds and drives a settings menu made of a list view and a child fragment container,
 * R.id.fragment_container_right. buildListItems chooses the rows from feature flags, login and
 * profile state, and the SDK level, and records each item type's row index in itemCounts. Clicks,
 * openFirstItem, showHome and submitPendingProfile use that map to mark the checked row and put
 * the matching fragment in the container. checkedPosition holds the chosen row across dialog
 * callbacks and saved state, so buildListItems must run before any itemCounts lookup.
 */
package app.settings2;

import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.ui.settings.AboutFragment;
import app.ui.settings.LanguageFragment;
import app.ui.settings.ThemeFragment;
import app.BaseFragment;
import app.channels2.ChannelEditFragment;
import app.channels2.ContentLanguageFragment;
import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.settings.UserSession;
import app.devices.DevicesFragment;
import dialogs.MessageDialog;
import app.ui.favorites.ChannelType;
import types.Feature;
import playback.PlaybackQualityFragment;
import playback.PlaybackSettingsFragment;
import profilemanagement.ProfileManagementFragment;
import app.profiles.LockedProfileDialog;
import app.profile.dialogs.ProfileSettingsFragment;
import reminders.RemindersTimeFragment;
import tv.perception.android.elshasha.R;
import tv.perception.android.views.SectionViews;
import app.util.DeviceFlags;
import app.util.ScreenUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * listAdapter, listView, itemCounts, checkedPosition and pendingProfileName are used here but
 * declared in the superclass, so that class owns their lifetime and initial values.
 */
public class SettingsFragment
        extends ProfileListFragment
        implements LockedProfileDialog.ValueCallback {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Opens the pane for a given item type; openFirstItem is its only caller here. Each branch
     * that marks a row looks its type up in itemCounts, so the type must be present in the list
     * last built by buildListItems. A null selectedItem matches no branch and does nothing.
     * PROFILE_MANAGEMENT opens no pane directly: it shows a retry dialog aimed back at this
     * fragment, unless ScreenUtils2.isRestricted holds or a ProfileManagementFragment already
     * fills the right container. REMINDER_SOUND does not change the checked row here.
     */
    @SuppressWarnings("ConstantConditions")
    private void openSettingsTab(ItemType selectedItem) {
        if (selectedItem == ItemType.SWITCH_PROFILE_TAB) {
            showProfileTab();
        } else if (selectedItem == ItemType.PROFILE_MANAGEMENT) {
            if (!ScreenUtils2.isRestricted(requireContext()) && !(getChildFragmentManager().findFragmentById(R.id.fragment_container_right) instanceof ProfileManagementFragment)) {
                MessageDialog.showRetryDialog(getParentFragmentManager(), this, 313, getString(R.string.ProfileManagement), 313);
            }
        } else if (selectedItem == ItemType.PROFILE_SETTINGS) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.PROFILE_SETTINGS));
            showRightFragment(ProfileSettingsFragment.newInstance());
        } else if (selectedItem == ItemType.MY_DEVICES) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.MY_DEVICES));
            showRightFragment(DevicesFragment.Companion.newInstance());
        } else if (selectedItem == ItemType.ABOUT) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.ABOUT));
            showRightFragment(AboutFragment.newInstance());
        } else if (selectedItem == ItemType.LANGUAGE) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.LANGUAGE));
            showRightFragment(LanguageFragment.newInstance());
        } else if (selectedItem == ItemType.THEME) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.THEME));
            showRightFragment(ThemeFragment.Companion.newInstance());
        } else if (selectedItem == ItemType.MANAGE_TV_CHANNELS) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.MANAGE_TV_CHANNELS));
            showRightFragment(ChannelEditFragment.newInstance(ChannelType.TV));
        } else if (selectedItem == ItemType.MANAGE_RADIO_CHANNELS) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.MANAGE_RADIO_CHANNELS));
            showRightFragment(ChannelEditFragment.newInstance(ChannelType.RADIO));
        } else if (selectedItem == ItemType.CONTENT_LANGUAGE_SETTINGS) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.CONTENT_LANGUAGE_SETTINGS));
            showRightFragment(ContentLanguageFragment.newInstance());
        } else if (selectedItem == ItemType.PLAYBACK_SETTINGS) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.PLAYBACK_SETTINGS));
            showRightFragment(PlaybackSettingsFragment.newInstance());
        } else if (selectedItem == ItemType.PLAYBACK_QUALITY) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.PLAYBACK_QUALITY));
            showRightFragment(PlaybackQualityFragment.Companion.newInstance());
        } else if (selectedItem == ItemType.REMINDER_SOUND) {
            ScreenUtils2.openReminderSoundSettings(getActivity());
        } else if (selectedItem == ItemType.REMINDER_TIME) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.REMINDER_TIME));
            showRightFragment(RemindersTimeFragment.Companion.newInstance());
        }
    }

    /**
     * Shared by openSettingsTab and onItemClick. The class is written in full because the simple
     * name ProfileListFragment in this file resolves to the superclass.
     */
    private void showProfileTab() {
        listAdapter.setCheckedPosition(itemCounts.get(ItemType.SWITCH_PROFILE_TAB));
        showRightFragmentWithTag(app.profiles.ProfileListFragment.newInstance(8), app.profiles.ProfileListFragment.TAG);
    }

    /**
     * Only stores the position. The adapter picks it up later, in openFirstItem or onViewCreated.
     */
    @Override
    public void onResult(int t) {
        checkedPosition = t;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layoutView = inflater.inflate(R.layout.portal_tablet, container, false);

        // Kept so onItemClick can subtract the list's header view count from clicked positions.
        listView = layoutView.findViewById(R.id.contentList);

        return layoutView;
    }

    @Override
    public void setupContent(int action, Bundle bundle) {
        super.setupContent(action, bundle);

        Fragment f = getChildFragmentManager().findFragmentById(R.id.fragment_container_right);

        // Forwarding is skipped while the right pane is not resumed. showHome below forwards to
        // any BaseFragment child without that check.
        if (f instanceof BaseFragment && f.isResumed()) {
            ((BaseFragment) f).setupContent(action, bundle);
        }
    }

    @Override
    public void showHome() {
        super.showHome();

        Fragment f = getChildFragmentManager().findFragmentById(R.id.fragment_container_right);

        if (f instanceof BaseFragment) {
            ((BaseFragment) f).showHome();
        }

        // Arguments act as a one-time request to open a given settings page the first time home is
        // shown.
        BaseBundle extrasBundle = getArguments();

        if (extrasBundle != null) {
            if (extrasBundle.containsKey("open_settings")) {
                int openSettings = extrasBundle.getInt("open_settings");

                // Only the value 2 is acted on. PLAYBACK_QUALITY is always in the list, so its
                // itemCounts lookup cannot miss. checkedPosition is set too, so the choice
                // survives onSaveInstanceState.
                if (openSettings == 2) {
                    checkedPosition = itemCounts.get(ItemType.PLAYBACK_QUALITY);
                    listAdapter.setCheckedPosition(checkedPosition);
                    showRightFragment(PlaybackQualityFragment.Companion.newInstance());
                }
            }

            // Clearing the arguments makes the request one-shot: a later showHome finds no bundle
            // and only forwards to the child. A bundle with another value, or with no
            // open_settings key, is cleared the same way.
            setArguments(null);
        }
    }

    @Override
    protected SettingsListAdapter createListAdapter() {
        return new SettingsListAdapter(requireActivity(), 4);
    }

    /**
     * Returns the rows in display order, mixing SectionViews.HeaderItem titles with ItemType
     * constants for items and dividers. The profile section appears only when login is enabled and
     * the user is logged in. Its fuller form needs profiles enabled and a profile that is not
     * restricted; otherwise the section offers at most MY_DEVICES. The two MY_DEVICES additions
     * exclude each other, so that row appears at most once.
     */
    @Override
    protected ArrayList<Object> buildListItems() {
        ArrayList<Object> list = new ArrayList<>();

        if (AppConfig.isEnabled(Feature.LOGIN) && AccountUtils.isLoggedIn()) {
            list.add(new SectionViews.HeaderItem(getString(R.string.Profile)));

            list.add(ItemType.SWITCH_PROFILE_TAB);

            if (AppConfig.isEnabled(Feature.PROFILES) && !UserSession.isRestrictedProfile()) {
                list.add(ItemType.PROFILE_SETTINGS);
                list.add(ItemType.PROFILE_MANAGEMENT);

                if (AppConfig.isEnabled(Feature.MANAGE_DEVICES)) {
                    list.add(ItemType.MY_DEVICES);
                }

                list.add(ItemType.DIVIDER_SPACE);

                list.add(ItemType.MANAGE_TV_CHANNELS);

                if (AppConfig.isEnabled(Feature.RADIO)) {
                    list.add(ItemType.MANAGE_RADIO_CHANNELS);
                }

                // Here only when profiles are on and isAuthenticated is false. The Player section
                // takes the row only when profiles are off or isAuthenticated is true, so for one
                // isAuthenticated result the row is added at most once.
                if ((AppConfig.isEnabled(Feature.SUBTITLES_SELECTION) || AppConfig.isEnabled(Feature.AUDIO_TRACK_SELECTION) || AppConfig.isEnabled(Feature.TITLE_LANGUAGE_SELECTION)) && !ContentLanguageFragment.isAuthenticated()) {
                    list.add(ItemType.CONTENT_LANGUAGE_SETTINGS);
                }
            } else if (AppConfig.isEnabled(Feature.MANAGE_DEVICES)) {
                list.add(ItemType.MY_DEVICES);
            }

            list.add(ItemType.DIVIDER_SPACE);
            list.add(ItemType.DIVIDER_NAV);
        }

        list.add(new SectionViews.HeaderItem(getString(R.string.Application)));

        if (DeviceFlags.isLanguageSelectable()) {
            list.add(ItemType.LANGUAGE);
        }

        // Build.VERSION_CODES.Q is API level 29, so THEME is listed only on Android 10 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            list.add(ItemType.THEME);
        }

        // ABOUT is added unconditionally, so itemCounts is never empty after this method runs.
        list.add(ItemType.ABOUT);
        list.add(ItemType.DIVIDER_SPACE);
        list.add(ItemType.DIVIDER_NAV);
        list.add(new SectionViews.HeaderItem(getString(R.string.Player)));
        list.add(ItemType.PLAYBACK_QUALITY);
        list.add(ItemType.PLAYBACK_SETTINGS);

        if ((!AppConfig.isEnabled(Feature.PROFILES) || ContentLanguageFragment.isAuthenticated()) && (AppConfig.isEnabled(Feature.SUBTITLES_SELECTION) || AppConfig.isEnabled(Feature.AUDIO_TRACK_SELECTION) || AppConfig.isEnabled(Feature.TITLE_LANGUAGE_SELECTION))) {
            list.add(ItemType.CONTENT_LANGUAGE_SETTINGS);
        }

        list.add(ItemType.DIVIDER_SPACE);

        if (AppConfig.isEnabled(Feature.MY_CONTENT)) {
            list.add(ItemType.DIVIDER_NAV);
            list.add(new SectionViews.HeaderItem(getString(R.string.Reminders)));

            if (ScreenUtils2.hasReminderSoundSettings(getContext())) {
                list.add(ItemType.REMINDER_SOUND);
            }

            list.add(ItemType.REMINDER_TIME);
        }

        // Remember the list position of every item type except navigation dividers
        itemCounts = new HashMap<>();

        // Indices count headers and dividers too, so they are positions in the returned list.
        // Example, logged out, language selectable, SDK at Q or higher: 0 header, 1 LANGUAGE, 2
        // THEME, 3 ABOUT, 4 DIVIDER_SPACE, 5 DIVIDER_NAV, 6 header, 7 PLAYBACK_QUALITY, 8
        // PLAYBACK_SETTINGS. That gives LANGUAGE=1 and PLAYBACK_QUALITY=7. DIVIDER_SPACE occurs
        // several times and keeps only its last index, because put overwrites.
        int counter = 0;

        for (Object item : list) {
            if (item instanceof ItemType) {
                ItemType currentItem = (ItemType) item;

                if (currentItem != ItemType.DIVIDER_NAV) {
                    itemCounts.put(currentItem, counter);
                }
            }

            counter += 1;
        }

        return list;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Prefers the row stored by onResult or showHome and falls back to the adapter's row.
        // Example: checkedPosition -1 (INVALID_POSITION) with adapter row 5 saves 5. With no
        // adapter it saves 0, and with an adapter that has no checked row it saves -1.
        int position = checkedPosition;

        if (position == ListView.INVALID_POSITION) {
            position = listAdapter == null ? 0 : listAdapter.getCheckedPosition();
        }

        outState.putInt("selected_position_tag", position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A saved -1 is ignored, keeping the current checkedPosition. Bundle.getInt yields 0 for a
        // missing key, so a bundle without the key restores row 0.
        if (savedInstanceState != null && savedInstanceState.getInt("selected_position_tag") != ListView.INVALID_POSITION) {
            checkedPosition = savedInstanceState.getInt("selected_position_tag");
        }

        // When the adapter does not exist yet, the position is only held in checkedPosition until
        // openFirstItem applies it.
        if (listAdapter != null && checkedPosition != ListView.INVALID_POSITION) {
            listAdapter.setCheckedPosition(checkedPosition);
        }
    }

    @Override
    protected void submitPendingProfile() {
        // Opens profile management for pendingProfileName straight away and marks its row. This
        // path does not go through the retry dialog that a click on that row shows.
        listAdapter.setCheckedPosition(itemCounts.get(ItemType.PROFILE_MANAGEMENT));
        showRightFragment(ProfileManagementFragment.newInstance(pendingProfileName));
    }

    /**
     * Handles list clicks with the same type-to-pane mapping as openSettingsTab, but reads the
     * type from the adapter's view type for the clicked position.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include header views, so they are removed to index the adapter's own
        // list.
        position -= listView.getHeaderViewsCount();
        Fragment channelEditFragment;

        channelEditFragment = getChildFragmentManager().findFragmentById(R.id.fragment_container_right);

        // While the channel editor has pending changes, it handles the click itself
        if (id != -1) {
            if (channelEditFragment instanceof ChannelEditFragment && ((ChannelEditFragment) channelEditFragment).hasPendingChanges()) {
                ((ChannelEditFragment) channelEditFragment).showAfterActionDialog(channelEditFragment, position);
                return;
            }
        }

        // For id -1 the pending-changes check above was skipped, and the row examined is the one
        // after the adjusted position.
        if (id == -1) {
            ++position;
        }

        // Types are compared with ItemType ordinals, so the adapter must report each item row's
        // ordinal as its view type. Rows matching no branch, such as headers or dividers, do
        // nothing.
        int type = listAdapter.getItemViewType(position);

        if (type == ItemType.SWITCH_PROFILE_TAB.ordinal()) {
            showProfileTab();
        } else if (type == ItemType.PROFILE_MANAGEMENT.ordinal()) {
            if (!ScreenUtils2.isRestricted(requireContext()) && !(getChildFragmentManager().findFragmentById(R.id.fragment_container_right) instanceof ProfileManagementFragment)) {
                MessageDialog.showRetryDialog(getParentFragmentManager(), this, 313, getString(R.string.ProfileManagement), 313);
            }
        } else if (type == ItemType.MY_DEVICES.ordinal()) {
            // The checked row comes from itemCounts, not from position. These types are each added
            // at most once, so it is the clicked row.
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.MY_DEVICES));
            showRightFragment(DevicesFragment.Companion.newInstance());
        } else if (type == ItemType.PROFILE_SETTINGS.ordinal()) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.PROFILE_SETTINGS));
            showRightFragment(ProfileSettingsFragment.newInstance());
        } else if (type == ItemType.ABOUT.ordinal()) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.ABOUT));
            showRightFragment(AboutFragment.newInstance());
        } else if (type == ItemType.LANGUAGE.ordinal()) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.LANGUAGE));
            showRightFragment(LanguageFragment.newInstance());
        } else if (type == ItemType.THEME.ordinal()) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.THEME));
            showRightFragment(ThemeFragment.Companion.newInstance());
        } else if (type == ItemType.MANAGE_TV_CHANNELS.ordinal()) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.MANAGE_TV_CHANNELS));
            showRightFragment(ChannelEditFragment.newInstance(ChannelType.TV));
        } else if (type == ItemType.MANAGE_RADIO_CHANNELS.ordinal()) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.MANAGE_RADIO_CHANNELS));
            showRightFragment(ChannelEditFragment.newInstance(ChannelType.RADIO));
        } else if (type == ItemType.CONTENT_LANGUAGE_SETTINGS.ordinal()) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.CONTENT_LANGUAGE_SETTINGS));
            showRightFragment(ContentLanguageFragment.newInstance());
        } else if (type == ItemType.PLAYBACK_SETTINGS.ordinal()) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.PLAYBACK_SETTINGS));
            showRightFragment(PlaybackSettingsFragment.newInstance());
        } else if (type == ItemType.PLAYBACK_QUALITY.ordinal()) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.PLAYBACK_QUALITY));
            showRightFragment(PlaybackQualityFragment.Companion.newInstance());
        } else if (type == ItemType.REMINDER_SOUND.ordinal()) {
            ScreenUtils2.openReminderSoundSettings(getActivity());
        } else if (type == ItemType.REMINDER_TIME.ordinal()) {
            listAdapter.setCheckedPosition(itemCounts.get(ItemType.REMINDER_TIME));
            showRightFragment(RemindersTimeFragment.Companion.newInstance());
        }
    }

    /**
     * Opens the item with the smallest recorded index, which needs itemCounts from buildListItems.
     * Example: logged in, SWITCH_PROFILE_TAB sits at 1 right after the Profile header and opens
     * the profile tab. Logged out, the first of LANGUAGE, THEME or ABOUT sits at 1. DIVIDER_SPACE
     * entries always come after those rows, so they never win.
     */
    public void openFirstItem() {
        if (checkedPosition == ListView.INVALID_POSITION) {
            ItemType firstItem = null;
            int firstValue = Integer.MAX_VALUE;

            for (Map.Entry<ItemType, Integer> entry : itemCounts.entrySet()) {
                if (entry.getValue() < firstValue) {
                    firstValue = entry.getValue();
                    firstItem = entry.getKey();
                }
            }

            // firstItem stays null only if itemCounts is empty, and openSettingsTab then does
            // nothing.
            openSettingsTab(firstItem);
        } else {
            // A row already chosen is only re-marked here, and no pane is opened for it.
            listAdapter.setCheckedPosition(checkedPosition);
        }
    }
}
