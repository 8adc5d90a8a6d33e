/*
 * Abstract settings screen that shows a list of settings and profile rows, creates profiles on
 * request and reloads profile data in the background. setupContent acts as the dispatcher: its
 * action code chooses between running a ProfileCreateTask, adding a named profile, or starting a
 * LoadProfilesTask, which replaces any load still running. The task copies the requested and
 * pending names when it is built, calls the API off the main thread, then stops the refresh
 * indicators. It rebuilds the list through showHome, updates the child fragments in the main and
 * right containers, and may reset the activity's home screen. Subclasses provide the adapter, the
 * list items and what happens to a pending profile.
 */
package app.settings2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.BaseFragment;
import app.HomeActivity;
import app.cast.CastSession;
import dialogs.MessageDialog;
import types.Feature;
import app.profiles.NewProfileDialog;
import app.selectprofile.ProfileCreateTask;
import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.settings.UserSession;
import asynctask.AsyncTask;
import app.util.ScreenUtils2;
import app.util.ViewUtils;

import home.HomeFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import profilemanagement.ProfileManagementFragment;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.net.ProfileAddResponse;
import tv.perception.android.net.ProfilesResponse;
import tv.perception.android.views.bottomNavigation.BottomNavigationController;

public abstract class ProfileListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

  protected SwipeRefreshLayout refreshLayout;
  protected ListView listView;
  protected SettingsListAdapter listAdapter;

  /**
   * The load started most recently; setupContent cancels it before starting a new one.
   */
  private LoadProfilesTask loadTask;
  /**
   * Name of the profile waiting to be created. Set from the "extra_bundle" key or after a
   * successful add, and cleared on failure.
   */
  protected String pendingProfileName;
  private String requestedName;
  protected int checkedPosition = -1;
  /**
   * Per-type counts kept for subclasses; nothing in this class reads or writes them.
   */
  protected HashMap<ItemType, Integer> itemCounts;

  /**
   * Kinds of list row; the adapter uses each ordinal as a view type id, so adding or reordering
   * constants changes those ids.
   */
  public enum ItemType {
    DIVIDER_SPACE,
    DIVIDER_NAV,
    SECTION_NAV,
    SWITCH_PROFILE_TAB,
    SWITCH_PROFILE_MOBILE,
    USER,
    PROFILE,
    PROFILE_SETTINGS,
    PROFILE_MANAGEMENT,
    PROFILE_MANAGEMENT_LOCK,
    MY_DEVICES,
    MANAGE_TV_CHANNELS,
    MANAGE_RADIO_CHANNELS,
    CONTENT_LANGUAGE_SETTINGS,
    LANGUAGE,
    THEME,
    ABOUT,
    PLAYBACK_QUALITY,
    PLAYBACK_SETTINGS,
    REMINDER_SOUND,
    REMINDER_TIME
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void setupMenu(Menu menu) {
    super.setupMenu(menu);
    CastSession.setupMenu(menu);
  }

  @Override
  public void setupContent(int action, Bundle bundle) {
    // Actions 304 and 313 never load. 313 with a bundle adds the profile named under
    // "extra_bundle"; 304 does nothing here.
    if (action != 304 && action != 313) {
      if (bundle != null) {
        if (bundle.containsKey("new_name")) {
          requestedName = bundle.getString("new_name");
        }
        if (bundle.containsKey("extra_bundle")) {
          pendingProfileName = bundle.getString("extra_bundle");
        }
      }
      // A create task runs only when a pending name exists and no new name was passed, e.g. 303
      // with "extra_bundle" = "Kids" and no "new_name".
      if (action == 303 && pendingProfileName != null && TextUtils.isEmpty(requestedName)) {
        new ProfileCreateTask(pendingProfileName, new ProfileCreateTask.TaskListener() {
          @Override
          public void onError(String errorMessage) {
            // The pending name is cleared before the dialog, so a confirm that calls
            // setupContent(303, null) takes the load branch, not another create task.
            pendingProfileName = null;
            MessageDialog.showMessage(getParentFragmentManager(), -100, getString(R.string.Oops), errorMessage,
                new MessageDialog.DialogCallback() {
                  @Override
                  public void onConfirm() {
                    setupContent(303, null);
                  }

                  @Override
                  public void onAlternate() {

                  }

                  @Override
                  public void onCancel() {

                  }
                });
          }

          @Override
          public void onResult(boolean success) {
            if (success) {
              // On success the new-profile dialog opens on the activity's fragment manager, with
              // the parent fragment as its target.
              NewProfileDialog.showDialog(requireActivity().getSupportFragmentManager(), getParentFragment());
            } else {
              clearPendingName();
            }
          }
        }).execute(new Void[0]);
      } else {
        if (bundle == null) {
          // LoadProfilesTask reads "action" from its first argument, so there must always be a
          // bundle to carry it.
          bundle = new Bundle();
        }
        bundle.putInt("action", action);
        // Only the newest load may deliver a result, so an unfinished one is cancelled first.
        if (loadTask != null && loadTask.isActive()) {
          loadTask.cancel();
        }
        loadTask = new LoadProfilesTask(this);
        if (action == 303) {
          // The task constructor has already copied requestedName, so clearing it here affects
          // only later calls, not this load.
          requestedName = null;
        }
        loadTask.execute(getLifecycleScope(), bundle);
      }
    } else if (action == 313 && bundle != null) {
      String name = bundle.getString("extra_bundle");
      addNewProfile(name);
    }
  }

  @Override
  public void onRefresh() {
    // With profiles on, a login and a current profile, action 3011 reloads that profile by guid
    // before listing. Otherwise action 0 skips the single-profile fetch.
    if (AppConfig.isFeatureEnabled(Feature.PROFILES) && AccountUtils.isLoggedIn() && !UserSession.hasNoCurrentProfile()) {
      Bundle bundle = new Bundle();
      bundle.putLong("profileGuid", UserSession.getCurrentProfile().getGuid());
      setupContent(3011, bundle);
    } else {
      setupContent(0, null);
    }
  }

  @Override
  public void showHome() {
    // Rebuilds every row from the subclass; the adapter replaces its whole contents.
    listAdapter.setItems(buildListItems());
  }

  /**
   * Used for action 313. Success stores the name and hands off to submitPendingProfile; an error
   * offers a retry dialog that again carries 313.
   */
  private void addNewProfile(String name) {
    new ProfileCreateTask(name, new ProfileCreateTask.TaskListener() {
      @Override
      public void onError(String errorMessage) {
        clearPendingName();
        MessageDialog.showMessage(getParentFragmentManager(), -100, getString(R.string.Oops), errorMessage,
            new MessageDialog.DialogCallback() {
              @Override
              public void onConfirm() {
                MessageDialog.showRetryDialog(getParentFragmentManager(), ProfileListFragment.this, 313, getString(R.string.ProfileManagement), 313);
              }

              @Override
              public void onAlternate() {

              }

              @Override
              public void onCancel() {

              }
            });
      }

      @Override
      public void onResult(boolean success) {
        if (success) {
          pendingProfileName = name;
          submitPendingProfile();
        } else {
          clearPendingName();
        }
      }
    }).execute(new Void[0]);
  }

  public void clearPendingName() {
    pendingProfileName = null;
  }

  /**
   * Returns true, after showing the editor's dialog, when a ChannelEditFragment with unsaved
   * changes sits in either container; the main container is checked before the right pane.
   */
  public boolean handleBack() {
    Fragment rightFragment = getChildFragmentManager().findFragmentById(R.id.fragment_container_right);
    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
    app.channels2.ChannelEditFragment channelFragment = null;
    if (fragment instanceof app.channels2.ChannelEditFragment) {
      channelFragment = (app.channels2.ChannelEditFragment) fragment;
    } else if (rightFragment instanceof app.channels2.ChannelEditFragment) {
      channelFragment = (app.channels2.ChannelEditFragment) rightFragment;
    }

    if (channelFragment != null && channelFragment.hasPendingChanges()) {
      channelFragment.showAfterActionDialog(this, -1);
      return true;
    }
    return false;
  }

  protected void showRightFragment(Fragment fragment) {
    showRightFragmentWithTag(fragment, null);
  }

  @Override
  public void onStart() {
    super.onStart();
    App.trackScreenName(getString(R.string.GaSettings));
  }

  protected void showRightFragmentWithTag(Fragment fragment, String tag) {
    getChildFragmentManager().beginTransaction().replace(R.id.fragment_container_right, fragment, tag).commit();
  }

  protected void showFragmentWithAnimation(Fragment fragment) {
    // Enter and exit animations swap for right-to-left layouts so the slide follows reading
    // direction.
    int enter = !ViewUtils.isRtl() ? R.anim.enter : R.anim.left_to_right;
    int exit = !ViewUtils.isRtl() ? R.anim.right_to_left : R.anim.exit;
    // The child back stack is emptied first, so after this transaction it holds at most the one
    // entry added below.
    getChildFragmentManager().popBackStackImmediate(null, 1);
    getChildFragmentManager().beginTransaction().setTransition(4097).setCustomAnimations(enter, exit, enter, exit).addToBackStack(null)
        .replace(R.id.fragment_container, fragment).commit();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (refreshLayout != null) {
      ViewUtils.styleRefreshLayout(refreshLayout);
      refreshLayout.setOnRefreshListener(this);
    }
    // The adapter lives on the fragment, so it is built and filled only once and then attached to
    // each new ListView.
    if (listAdapter == null) {
      listAdapter = createListAdapter();
      listAdapter.setItems(buildListItems());
    }
    listView.setAdapter(listAdapter);
    listView.setOnItemClickListener(this);
    // Only non-phone layouts keep one checked row, matching the adapter's selection highlight.
    if (!ScreenUtils2.isPhone(requireContext())) {
      listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }
    // The initial load runs only on a fresh start, not when state is being restored.
    if (savedInstanceState == null) {
      setupContent(0, null);
    }
  }

  protected abstract SettingsListAdapter createListAdapter();

  protected abstract ArrayList<Object> buildListItems();

  protected abstract void submitPendingProfile();

  /**
   * Holds the fragment through a WeakReference, so it does not keep a destroyed fragment
   * reachable; onPostExecute returns early if it is gone.
   */
  private static class LoadProfilesTask extends AsyncTask<Bundle, ApiResponse> {

    private final WeakReference<ProfileListFragment> fragmentRef;
    private final String newName;
    private final String profileName;
    /**
     * Set in doInBackground and read again in onPostExecute to decide about resetting the home
     * screen.
     */
    private int action;

    LoadProfilesTask(ProfileListFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
      newName = fragment.requestedName;
      profileName = fragment.pendingProfileName;
    }

    @Override
    public ApiResponse doInBackground(Bundle... params) {
      action = params[0].getInt("action");

      // For 303 the add call runs first; on error that response is returned at once, and on
      // success the new guid goes into the bundle for the fetch below.
      if (action == 303) {
        ProfileAddResponse response = ApiClient.addProfile(newName, profileName);

        if (response.getErrorType() != 0) {
          return response;
        }

        params[0].putLong("profileGuid", response.getProfileGuid());
      }

      if (action == 301 || action == 303 || action == 3011) {
        // A missing "profileGuid" key makes getLong return 0. On error the list call still runs,
        // but its result is discarded and the error response is returned.
        ApiResponse response = ApiClient.getProfile(params[0].getLong("profileGuid"));
        if (response.getErrorType() != 0) {
          ApiClient.listProfiles();
          return response;
        }
      }

      // Stays null when profiles are disabled or no one is logged in, so a plain action 0 can
      // finish with no response.
      ApiResponse response1 = null;
      if (AppConfig.isFeatureEnabled(Feature.PROFILES) && AccountUtils.isLoggedIn()) {
        response1 = ApiClient.listProfiles();
      }
      return response1;
    }

    @Override
    public void onPostExecute(ApiResponse response) {
      if (fragmentRef == null) {
        return;
      }
      ProfileListFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }
      // Refresh spinners stop even when the fragment can't take UI changes, both here and in a
      // nested app.profiles list.
      if (fragment.refreshLayout != null) {
        fragment.refreshLayout.setRefreshing(false);
      }
      Fragment containerFragment = null;
      if (fragment.isAdded()) {
        containerFragment = fragment.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (containerFragment instanceof app.profiles.ProfileListFragment) {
          ((app.profiles.ProfileListFragment) containerFragment).setRefreshing(false);
        }
      }
      // Fragment and UI work happens only while attached and before state is saved, since
      // transactions after onSaveInstanceState throw.
      if (!fragment.isStateSaved() && fragment.isAdded()) {
        fragment.showHome();
        Fragment rightFragment = fragment.getChildFragmentManager().findFragmentById(R.id.fragment_container_right);
        Fragment containerFrag = fragment.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (rightFragment instanceof ProfileManagementFragment || containerFrag instanceof ProfileManagementFragment) {
          ProfileManagementFragment management = (ProfileManagementFragment)
              (containerFrag instanceof ProfileManagementFragment ? containerFrag : rightFragment);
          // Any result that isn't a profile list, including null or an add or fetch error, makes
          // the management screen reset with action 100.
          if (!(response instanceof ProfilesResponse)) {
            management.setupContent(100, null);
          }
        } else if (fragment instanceof SettingsFragment) {
          ((SettingsFragment) fragment).openFirstItem();
        }

        androidx.fragment.app.FragmentActivity host = fragment.getActivity();
        if (host instanceof HomeActivity) {
          BottomNavigationController bottomNavigator = ((HomeActivity) host).bottomNavigation;
          if (bottomNavigator != null) {
            bottomNavigator.refreshAndEnable(true);
          }
        }

        // Actions 301 and 303 clear the activity's whole back stack and reload the home fragment
        // if it can still take changes.
        if (host != null && (action == 301 || action == 303)) {
          host.getSupportFragmentManager().popBackStack(null, 1);
          Fragment home = host.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
          if (home != null && !home.isStateSaved()) {
            ((BaseFragment) home).setupContent(0, null);
          }
        }

        // A nested profile list handles its own display, so the API error dialog appears only when
        // that list is absent.
        if (containerFragment instanceof app.profiles.ProfileListFragment) {
          ((app.profiles.ProfileListFragment) containerFragment).showHome();
        } else if (response != null && response.getErrorType() != 0) {
          MessageDialog.showApiError(fragment.getParentFragmentManager(), response);
        }
      }
    }

    @Override
    public void onPreExecute() {
      // With profiles disabled the task cancels itself before doing any work; otherwise the
      // spinner starts.
      if (AppConfig.isFeatureEnabled(Feature.PROFILES)) {
        ProfileListFragment fragment = fragmentRef.get();
        if (fragment.refreshLayout != null) {
          fragment.refreshLayout.setRefreshing(true);
        }
      } else {
        cancel();
      }
    }
  }
}
