/*
 * ArrayAdapter behind the settings and profile lists, holding mixed items: ItemType constants,
 * section header items and Profile objects. getItemViewType maps each item to an ItemType ordinal,
 * getView builds the row for that type, and isEnabled decides which rows respond to clicks. The
 * listType given at construction changes profile rows: 32 highlights the current profile and
 * passes an extra flag, and 8 makes the current profile row unclickable. setCheckedPosition marks
 * one generic row as selected on non-phone layouts. The listeners must be set before rows are
 * built, since rows take whichever listener is stored at that moment.
 */
package app.settings2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.selectprofile.ProfileNavigator;
import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.settings.UserSession;
import app.util.ScreenUtils2;
import app.util.ViewUtils;

import tv.perception.android.elshasha.R;
import tv.perception.android.model.Profile;
import tv.perception.android.views.ListViewFactory;
import tv.perception.android.views.ProfileViews;
import tv.perception.android.views.RowViews;
import tv.perception.android.views.SectionViews;

public class SettingsListAdapter extends ArrayAdapter<Object> {

  private final FragmentActivity host;
  private final int listType;
  /**
   * Position highlighted by styleItem; -1 means no row is highlighted.
   */
  private int selectedPosition = -1;

  private CompoundButton.OnCheckedChangeListener checkedChangeListener;
  private View.OnClickListener clickListener;

  public SettingsListAdapter(FragmentActivity host, int listType) {
    // Resource id 0 because getView builds every row itself and never uses ArrayAdapter's default
    // inflation.
    super(host, 0, new ArrayList<>());
    this.host = host;
    this.listType = listType;
  }

  public int getCheckedPosition() {
    return selectedPosition;
  }

  public void setItems(ArrayList<Object> items) {
    // Replaces the whole contents; the old items are dropped before the new ones are added.
    clear();
    addAll(items);
    notifyDataSetChanged();
  }

  @Override
  public int getItemViewType(int pos) {
    Object item = getItem(pos);
    // A Profile maps to PROFILE (ordinal 6) and a header item to SECTION_NAV (ordinal 2). Any
    // other object gives -1 and later gets an empty generic row.
    if (item instanceof ProfileListFragment.ItemType) {
      return ((ProfileListFragment.ItemType) item).ordinal();
    } else if (item instanceof SectionViews.HeaderItem) {
      return ProfileListFragment.ItemType.SECTION_NAV.ordinal();
    } else if (item instanceof Profile) {
      return ProfileListFragment.ItemType.PROFILE.ordinal();
    }
    return -1;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    int type = getItemViewType(position);
    if (type == ProfileListFragment.ItemType.DIVIDER_NAV.ordinal()) {
      view = ListViewFactory.createDivider(getContext(), parent, convertView, false);
    } else if (type == ProfileListFragment.ItemType.DIVIDER_SPACE.ordinal()) {
      // A new spacer is made on each call and convertView is ignored; its height comes from
      // list_view_empty_height.
      view = new View(getContext());
      view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.list_view_empty_height)));
    } else if (type == ProfileListFragment.ItemType.SECTION_NAV.ordinal()) {
      SectionViews.HeaderItem item = (SectionViews.HeaderItem) getItem(position);
      view = SectionViews.createHeader(1, getContext(), false, convertView, parent, item != null ? item.getTitle() : "");
    } else if (type == ProfileListFragment.ItemType.USER.ordinal()) {
      SubscriberViewHolder holder;
      // View holder pattern: a recycled view is assumed to carry the holder in its tag, which
      // holds as long as recycling stays within this view type.
      if (convertView == null) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_subscriber, parent, false);
        holder = new SubscriberViewHolder();
        holder.subscriberIdView = view.findViewById(R.id.SubscriberId);
        holder.logoutButton = view.findViewById(R.id.LogoutButton);
        holder.logoutButton.setOnClickListener(view2 -> logoutSubscriber(view2));
        view.setTag(holder);
      } else {
        holder = (SubscriberViewHolder) convertView.getTag();
      }
      holder.subscriberIdView.setText(AccountUtils.getSubscriberId());
    } else if (type == ProfileListFragment.ItemType.PROFILE.ordinal()) {
      Profile profile = (Profile) getItem(position);
      if (profile != null) {
        // The extra flag is true only in list type 32 and for a profile whose guid is not 0.
        view = ProfileViews.createProfileView(profile, position, getContext(), convertView, parent, false,
            listType == 32 && profile.getGuid() != 0, clickListener);
        if (listType == 32 && profile.getGuid() == UserSession.getCurrentProfileGuid()) {
          view.setBackgroundColor(ViewUtils.getAttrColor(R.attr.colorBackgroundItemSelection, getContext()));
          view.setSelected(true);
        } else {
          // A recycled view may still carry the highlight, so other rows reset to a transparent
          // background and unselected state.
          view.setBackgroundColor(0);
          view.setSelected(false);
        }
      }
    } else if (type == ProfileListFragment.ItemType.PROFILE_MANAGEMENT_LOCK.ordinal()) {
      // The lock row is always inflated fresh. The switch reflects the current setting and reports
      // changes to the stored listener.
      view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_profile_lock, parent, false);
      CompoundButton switchButton = (CompoundButton) view.findViewById(R.id.button_switch);
      switchButton.setChecked(AppConfig.isProfileLockEnabled());
      switchButton.setOnCheckedChangeListener(checkedChangeListener);
      // Tapping the label toggles the switch, which also fires checkedChangeListener.
      view.findViewById(R.id.text).setOnClickListener(view2 -> toggleButton(switchButton, view2));
    } else {
      String text = "";
      if (type == ProfileListFragment.ItemType.SWITCH_PROFILE_MOBILE.ordinal()) {
        Profile profile = UserSession.getCurrentProfile();
        // Shows the current profile's name as the value, or no value when there is no current
        // profile.
        view = RowViews.createRowWithValue(getContext(), convertView, parent, getContext().getString(R.string.SelectProfile), profile != null ? profile.getName() : null);
      } else {
        if (type == ProfileListFragment.ItemType.SWITCH_PROFILE_TAB.ordinal()) {
          // A current profile guid of 0 shows the user-profile label; any other guid shows the
          // switch label.
          text = UserSession.getCurrentProfileGuid() == 0 ? getContext().getString(R.string.UserProfile)
              : getContext().getString(R.string.SwitchProfile);
        } else if (type == ProfileListFragment.ItemType.PROFILE_MANAGEMENT.ordinal()) {
          text = getContext().getString(R.string.ProfileManagement);
        } else if (type == ProfileListFragment.ItemType.MY_DEVICES.ordinal()) {
          text = getContext().getString(R.string.MyDevices);
        } else if (type == ProfileListFragment.ItemType.CONTENT_LANGUAGE_SETTINGS.ordinal()) {
          text = getContext().getString(R.string.ContentLanguageSettings);
        } else if (type == ProfileListFragment.ItemType.MANAGE_RADIO_CHANNELS.ordinal()) {
          text = getContext().getString(R.string.RadioChannels);
        } else if (type == ProfileListFragment.ItemType.MANAGE_TV_CHANNELS.ordinal()) {
          text = getContext().getString(R.string.TvChannels);
        } else if (type == ProfileListFragment.ItemType.PROFILE_SETTINGS.ordinal()) {
          text = getContext().getString(R.string.ProfileSettings);
        } else if (type == ProfileListFragment.ItemType.ABOUT.ordinal()) {
          text = getContext().getString(R.string.About);
        } else if (type == ProfileListFragment.ItemType.LANGUAGE.ordinal()) {
          text = getContext().getString(R.string.Language);
        } else if (type == ProfileListFragment.ItemType.THEME.ordinal()) {
          text = getContext().getString(R.string.Appearance);
        } else if (type == ProfileListFragment.ItemType.PLAYBACK_QUALITY.ordinal()) {
          text = getContext().getString(R.string.PlayerQuality);
        } else if (type == ProfileListFragment.ItemType.PLAYBACK_SETTINGS.ordinal()) {
          text = getContext().getString(R.string.PlayerPlaybackSettings);
        } else if (type == ProfileListFragment.ItemType.REMINDER_SOUND.ordinal()) {
          text = getContext().getString(R.string.ReminderSound);
        } else if (type == ProfileListFragment.ItemType.REMINDER_TIME.ordinal()) {
          text = getContext().getString(R.string.ReminderTime);
        }

        // Types with no matching branch, including -1, fall through with empty text and still get
        // a row.
        view = RowViews.createRow(getContext(), convertView, parent, text);
        styleItem(view, position);
      }
    }

    // Every row gets the same left and right padding; top and bottom keep what the row builders
    // set.
    int horizontalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.space_screen_padding);
    view.setPadding(horizontalPadding, view.getPaddingTop(), horizontalPadding, view.getPaddingBottom());

    return view;
  }

  private void logoutSubscriber(View view2) {
    ProfileNavigator.show(host.getSupportFragmentManager());
  }

  private static void toggleButton(CompoundButton switchButton, View view1) {
    switchButton.toggle();
  }

  // Selection highlight is only shown when the list is not in phone layout
  private void styleItem(View row, int position) {
    if (!ScreenUtils2.isPhone(row.getContext())) {
      if (selectedPosition == position) {
        row.setBackgroundColor(ViewUtils.getAttrColor(R.attr.colorBackgroundItemSelection, getContext()));
        row.setSelected(true);
      } else {
        // Unselected rows get the platform selectable background so they still show touch
        // feedback.
        row.setBackground(ViewUtils.getAttrDrawable(android.R.attr.selectableItemBackground, getContext()));
        row.setSelected(false);
      }
    }
  }

  @Override
  public int getViewTypeCount() {
    // 21 view types, one for each ItemType, so every ordinal from 0 to 20 is a valid type.
    return ProfileListFragment.ItemType.values().length;
  }

  public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
    this.checkedChangeListener = checkedChangeListener;
  }

  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public boolean isEnabled(int position) {
    Object item = getItem(position);
    int type = getItemViewType(position);
    return type == ProfileListFragment.ItemType.PROFILE_SETTINGS.ordinal()
        || (type == ProfileListFragment.ItemType.PROFILE.ordinal() && (listType != 8 || (item instanceof Profile && ((Profile) item).getGuid() != UserSession.getCurrentProfileGuid())))
        || type == ProfileListFragment.ItemType.SWITCH_PROFILE_MOBILE.ordinal()
        || type == ProfileListFragment.ItemType.SWITCH_PROFILE_TAB.ordinal()
        || type == ProfileListFragment.ItemType.MY_DEVICES.ordinal()
        || type == ProfileListFragment.ItemType.MANAGE_TV_CHANNELS.ordinal()
        || type == ProfileListFragment.ItemType.MANAGE_RADIO_CHANNELS.ordinal()
        || type == ProfileListFragment.ItemType.CONTENT_LANGUAGE_SETTINGS.ordinal()
        || type == ProfileListFragment.ItemType.PROFILE_MANAGEMENT.ordinal()
        || type == ProfileListFragment.ItemType.ABOUT.ordinal()
        || type == ProfileListFragment.ItemType.LANGUAGE.ordinal()
        || type == ProfileListFragment.ItemType.THEME.ordinal()
        || type == ProfileListFragment.ItemType.PLAYBACK_SETTINGS.ordinal()
        || type == ProfileListFragment.ItemType.PLAYBACK_QUALITY.ordinal()
        || type == ProfileListFragment.ItemType.REMINDER_SOUND.ordinal()
        || type == ProfileListFragment.ItemType.REMINDER_TIME.ordinal();
  }

  public void setCheckedPosition(int position) {
    // Notifying redraws rows so styleItem moves the highlight to the new position.
    this.selectedPosition = position;
    notifyDataSetChanged();
  }

  @Override
  public boolean areAllItemsEnabled() {
    // Must be false because some rows report isEnabled as false.
    return false;
  }

  /**
   * Caches the subscriber row's views so a recycled row skips findViewById.
   */
  private static class SubscriberViewHolder {
    private TextView subscriberIdView;
    private View logoutButton;
  }
}
