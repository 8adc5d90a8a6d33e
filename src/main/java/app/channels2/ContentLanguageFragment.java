/*
 * Settings screen for content languages: whether subtitles are on, the primary and secondary
 * subtitle and audio languages, the hearing- and visually-impaired preferences, and original
 * versus translated titles for local channels, foreign channels and VOD. loadSettings fills the
 * views from AppConfig, saved preferences, LanguagePrefs and the user profile, hides sections
 * whose feature is off, and wires the listeners. Each user change takes one of two routes
 * depending on isAuthenticated. When it is true, the value is written to local preferences.
 * Otherwise startUpdate runs an UpdateTask, which snapshots the screen, sends the change through
 * ApiClient in the background, mirrors a success into the cached Profile and then calls
 * loadSettings again. Language choices go through PickerDialog: onClick records the target slot in
 * pendingSlot, and onItemAction applies the picked language to that slot.
 */
package app.channels2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import types.Feature;
import app.language.LanguagePrefs;
import app.settings.AppConfig;
import app.settings.CacheManager;
import app.settings.ChannelRepository;
import app.settings.UserSession;
import app.settings2.BaseMaxWidthFragment;
import app.ui.binding.ContentLanguageBinding;
import app.util.DurationFormatter;
import app.util.PreferencesUtils;
import app.util.ScreenUtils2;
import app.util.ViewUtils;

import asynctask.AsyncTask;

import dialogs.DialogTypes;
import dialogs.MessageDialog;
import dialogs.PickerDialog;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.ApiTitleLanguages;
import tv.perception.android.model.ContentLanguage;
import tv.perception.android.model.DefaultContentLanguage;
import tv.perception.android.model.Profile;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.player.PlayerController;

public class ContentLanguageFragment extends BaseMaxWidthFragment
    implements View.OnClickListener, PickerDialog.PickerListener
{

  /**
   * Identifies the four language pickers. loadSettings stores one constant as the tag of each
   * language text view, and onClick, getDefaultLanguageId and setSlotIndex read that tag to know
   * which slot a view stands for.
   */
  public enum LanguageSlot
  {
    PRIMARY_SUBTITLE,
    SECONDARY_SUBTITLE,
    PRIMARY_AUDIO,
    SECONDARY_AUDIO
  }

  /**
   * Selects both the ApiClient call in doInBackground and the Profile field set in onPostExecute.
   * startUpdate receives the ordinal and maps it back through values(), so the two stay consistent
   * whatever order the constants are in.
   */
  public enum ChangeType
  {
    ORIGINAL_TITLE_CHANGE,
    SUBTITLES_ENABLE_CHANGE,
    PRIMARY_SUBTITLE_CHANGE,
    SECONDARY_SUBTITLE_CHANGE,
    PRIMARY_AUDIO_CHANGE,
    SECONDARY_AUDIO_CHANGE,
    HEARING_IMPAIRED_CHANGE,
    VISUALLY_IMPAIRED_CHANGE
  }

  /**
   * Sends one setting change to the server. The lifecycle order matters: onPreExecute copies the
   * switch states and the fragment's ids and title flags into the task on the UI thread,
   * doInBackground uses only these copies, and onPostExecute updates the profile and restores the
   * screen.
   */
  private static class UpdateTask extends AsyncTask<Void, ApiResponse>
  {
    /**
     * Held weakly so a pending request does not keep a closed fragment alive; every use goes
     * through getHost, which yields null once the fragment is gone.
     */
    private final WeakReference<ContentLanguageFragment> activityRef;
    private final ChangeType type;

    /**
     * Snapshot fields filled in onPreExecute; if the host is already gone at that point they keep
     * their Java defaults of false and 0.
     */
    private boolean subtitlesEnabled;
    private boolean hearingImpaired;
    private boolean visuallyImpaired;

    private int primarySubtitleId;
    private int secondarySubtitleId;
    private int primaryAudioId;
    private int secondaryAudioId;

    private boolean preferOriginalLocal;
    private boolean preferOriginalForeign;
    private boolean preferOriginalVod;

    UpdateTask(ContentLanguageFragment activity, ChangeType type)
    {
      this.activityRef = new WeakReference<>(activity);
      this.type = type;
    }

    private ContentLanguageFragment getHost()
    {
      return activityRef != null ? activityRef.get() : null;
    }

    @Override
    public ApiResponse doInBackground(Void... voids)
    {
      ApiResponse response = null;
      // Only the call that matches the change type is made. The two subtitle-language types share
      // one call that sends both subtitle ids, and the two audio types share another.
      switch (type)
      {
        case SUBTITLES_ENABLE_CHANGE:
          // The third argument gets the inverse of the switch, the same value that is stored with
          // setSubtitlesDisabled on success; for example, a switch turned on sends false.
          response = ApiClient.setSubtitleLanguage(primarySubtitleId, secondarySubtitleId, !subtitlesEnabled);
          break;
        case PRIMARY_SUBTITLE_CHANGE:
        case SECONDARY_SUBTITLE_CHANGE:
          // Choosing a subtitle language passes false in that position, whatever the switch shows.
          response = ApiClient.setSubtitleLanguage(primarySubtitleId, secondarySubtitleId, false);
          break;
        case PRIMARY_AUDIO_CHANGE:
        case SECONDARY_AUDIO_CHANGE:
          // Both audio ids are sent together, so changing one slot also resends the current value
          // of the other.
          response = ApiClient.setAudioLanguage(primaryAudioId, secondaryAudioId);
          break;
        case HEARING_IMPAIRED_CHANGE:
          response = ApiClient.setPreferHearingImpaired(hearingImpaired);
          break;
        case VISUALLY_IMPAIRED_CHANGE:
          response = ApiClient.setPreferVisuallyImpaired(visuallyImpaired);
          break;
        case ORIGINAL_TITLE_CHANGE:
          response = ApiClient.setPreferOriginalTitles(preferOriginalLocal, preferOriginalForeign, preferOriginalVod);
          // Error type 0 is the success value checked throughout this task. Only after the server
          // accepts the title preference are the cached content and channels dropped, a reload
          // flagged and the client reinitialised; all of this runs on the background thread.
          if (response.getErrorType() == 0)
          {
            CacheManager.clear();
            ChannelRepository.clear();
            AppConfig.setReloadRequired(true);
            ApiClient.initialize(true, false, false);
          }
          break;
      }

      return response;
    }

    @Override
    public void onPostExecute(ApiResponse response)
    {
      if (response == null)
        return;

      // May be null once the fragment is gone; the profile is still updated then, and only the UI
      // steps below are skipped.
      ContentLanguageFragment activity = getHost();

      if (response.getErrorType() == 0)
      {
        // Mirror the saved change in the cached profile
        Profile profile = UserSession.getProfile();

        // Subtitle changes also invalidate LanguagePrefs; the audio, accessibility and title types
        // only set the profile field.
        switch (type)
        {
          case SUBTITLES_ENABLE_CHANGE:
            profile.setSubtitlesDisabled(!subtitlesEnabled);
            LanguagePrefs.invalidate();
            break;

          case PRIMARY_SUBTITLE_CHANGE:
            profile.setPrimarySubtitleLanguageId(primarySubtitleId);
            LanguagePrefs.invalidate();
            break;

          case SECONDARY_SUBTITLE_CHANGE:
            profile.setSecondarySubtitleLanguageId(secondarySubtitleId);
            LanguagePrefs.invalidate();
            break;

          case PRIMARY_AUDIO_CHANGE:
            profile.setPrimaryAudioLanguageId(primaryAudioId);
            break;

          case SECONDARY_AUDIO_CHANGE:
            profile.setSecondaryAudioLanguageId(secondaryAudioId);
            break;

          case HEARING_IMPAIRED_CHANGE:
            profile.setPreferHearingImpaired(hearingImpaired);
            break;

          case VISUALLY_IMPAIRED_CHANGE:
            profile.setPreferVisuallyImpaired(visuallyImpaired);
            break;

          case ORIGINAL_TITLE_CHANGE:
            profile.setPreferOriginalTitles(preferOriginalLocal, preferOriginalForeign, preferOriginalVod);
            break;
        }
      } else
      {
        // Errors are shown only while the fragment is attached, because the dialog uses the host's
        // parent fragment manager.
        if (activity != null && activity.isAdded())
          MessageDialog.showApiError(getHost().getParentFragmentManager(), response);
      }

      // Runs on success and on failure alike: loadSettings redraws the stored values, then the
      // refresh indicator stops and all six title radios are re-enabled, whether or not
      // onPreExecute disabled them.
      if (activity != null && activity.isAdded())
      {
        getHost().onRequestFinished();

        activity.binding.swipeRefreshLayout.setRefreshing(false);
        activity.binding.localTranslatedRadio.setEnabled(true);
        activity.binding.localOriginalRadio.setEnabled(true);
        activity.binding.foreignTranslatedRadio.setEnabled(true);
        activity.binding.foreignOriginalRadio.setEnabled(true);
        activity.binding.vodTranslatedRadio.setEnabled(true);
        activity.binding.vodOriginalRadio.setEnabled(true);
      }
    }

    @Override
    public void onPreExecute()
    {
      // Without a host nothing is snapshotted or disabled, but the task still goes on to
      // doInBackground.
      ContentLanguageFragment activity = getHost();
      if (activity != null)
      {
        activity.binding.swipeRefreshLayout.setRefreshing(true);

        // Switch states are read here rather than taken from the listener argument, so the task
        // reports the state at the moment it starts.
        subtitlesEnabled = activity.binding.subtitlesSwitch.isChecked();
        hearingImpaired = activity.binding.hearingImpairedSwitch.isChecked();
        visuallyImpaired = activity.binding.visuallyImpairedSwitch.isChecked();

        primarySubtitleId = activity.primarySubtitleId;
        secondarySubtitleId = activity.secondarySubtitleId;
        primaryAudioId = activity.primaryAudioId;
        secondaryAudioId = activity.secondaryAudioId;

        preferOriginalLocal = activity.preferOriginalLocal;
        preferOriginalForeign = activity.preferOriginalForeign;
        preferOriginalVod = activity.preferOriginalVod;

        // The title radios stay disabled until onPostExecute, so the user cannot pick another
        // title option while this request and its cache reset are running.
        if (type == ChangeType.ORIGINAL_TITLE_CHANGE)
        {
          activity.binding.localTranslatedRadio.setEnabled(false);
          activity.binding.localOriginalRadio.setEnabled(false);
          activity.binding.foreignTranslatedRadio.setEnabled(false);
          activity.binding.foreignOriginalRadio.setEnabled(false);
          activity.binding.vodTranslatedRadio.setEnabled(false);
          activity.binding.vodOriginalRadio.setEnabled(false);
        }
      }
    }
  }

  /**
   * Decides where every change goes: true stores it in local preferences, false sends it to the
   * server through UpdateTask.
   */
  public static boolean isAuthenticated()
  {
    return UserSession.isAuthenticated();
  }

  /**
   * Iterating a LinkedHashMap keeps insertion order, so list positions stay the same for
   * showLanguageName and for the positions the picker reports in onItemAction.
   */
  private ArrayList<Object> toList(LinkedHashMap<Integer, ContentLanguage> map)
  {
    // Typed as Object to match the languageList field handed to PickerDialog; showLanguageName
    // casts the entries back to ContentLanguage.
    ArrayList<Object> list = new ArrayList<>();

    ContentLanguage domain;
    for (Map.Entry<Integer, ContentLanguage> entry : map.entrySet())
    {
      domain = entry.getValue();
      list.add(domain);
    }

    return list;
  }

  /**
   * Maps the slot held in the view's tag to the matching default id, so the tags must be set
   * before this is called, as loadSettings does. The trailing return is needed because Java does
   * not treat a switch over an enum as exhaustive.
   */
  private int getDefaultLanguageId(DefaultContentLanguage defaultLanguage, TextView textView)
  {
    LanguageSlot slot = (LanguageSlot) textView.getTag();
    switch (slot)
    {
      case PRIMARY_SUBTITLE:
        return defaultLanguage.getDefaultPrimarySubtitleLanguageId();
      case SECONDARY_SUBTITLE:
        return defaultLanguage.getDefaultSecondarySubtitleLanguageId();
      case PRIMARY_AUDIO:
        return defaultLanguage.getDefaultPrimaryAudioLanguageId();
      case SECONDARY_AUDIO:
        return defaultLanguage.getDefaultSecondaryAudioLanguageId();
    }

    return -1;
  }

  /**
   * Applies LanguagePrefs on top of what loadSettings has already set. The subtitle switch and
   * options panel follow isSubtitlesDisabled. Each language id is replaced only when LanguagePrefs
   * gives a value above -1; for example, if getPrimaryAudioLanguageId returns -1, the id from the
   * defaults or preferences stays, along with its shown name.
   */
  private void refreshToggles()
  {
    if (LanguagePrefs.isSubtitlesDisabled())
    {
      binding.subtitlesSwitch.setChecked(false);
      binding.subtitleOptions.setVisibility(View.GONE);
    } else
    {
      binding.subtitlesSwitch.setChecked(true);
      binding.subtitleOptions.setVisibility(View.VISIBLE);
    }

    if (LanguagePrefs.getPrimarySubtitleLanguageId() > -1)
    {
      primarySubtitleId = LanguagePrefs.getPrimarySubtitleLanguageId();
      showLanguageName(binding.primarySubtitleText, primarySubtitleId);
    }

    if (LanguagePrefs.getSecondarySubtitleLanguageId() > -1)
    {
      secondarySubtitleId = LanguagePrefs.getSecondarySubtitleLanguageId();
      showLanguageName(binding.secondarySubtitleText, secondarySubtitleId);
    }

    if (LanguagePrefs.getPrimaryAudioLanguageId() > -1)
    {
      primaryAudioId = LanguagePrefs.getPrimaryAudioLanguageId();
      showLanguageName(binding.primaryAudioText, primaryAudioId);
    }

    if (LanguagePrefs.getSecondaryAudioLanguageId() > -1)
    {
      secondaryAudioId = LanguagePrefs.getSecondaryAudioLanguageId();
      showLanguageName(binding.secondaryAudioText, secondaryAudioId);
    }

    // The accessibility switches are always overwritten from LanguagePrefs, with no check like the
    // one applied to the ids above.
    binding.hearingImpairedSwitch.setChecked(LanguagePrefs.isPreferHearingImpaired());
    binding.visuallyImpairedSwitch.setChecked(LanguagePrefs.isPreferVisuallyImpaired());
  }

  /**
   * Rebuilds the whole screen state. It is called when the view is created, from setupContent, and
   * after every server request. Order matters here: listeners are cleared first, the language list
   * is loaded before any name lookup, tags are set before default ids are read, and the title
   * listener is attached only at the end, after the radios are set.
   */
  private void loadSettings()
  {
    // Because these are cleared first and reattached only in the subtitle-selection branch, the
    // switches end up with no listener when that feature is off.
    binding.subtitlesSwitch.setOnCheckedChangeListener(null);
    binding.hearingImpairedSwitch.setOnCheckedChangeListener(null);
    binding.visuallyImpairedSwitch.setOnCheckedChangeListener(null);
    // Detached so that setting the original-title radios from the profile below does not send a
    // title change.
    applyTitleListener(null);

    // Must be filled before showLanguageName runs, since names and indices are looked up in this
    // list.
    languageList = toList(AppConfig.getContentLanguages());

    DefaultContentLanguage defaultLanguage = AppConfig.getDefaultContentLanguage();

    // The title section needs title language selection plus at least one of EPG or VOD. The local
    // and foreign groups follow EPG and the VOD group follows VOD; for example, EPG on and VOD off
    // shows only the two channel groups.
    if (AppConfig.isFeatureEnabled(Feature.TITLE_LANGUAGE_SELECTION)
        && (AppConfig.isFeatureEnabled(Feature.EPG) || AppConfig.isFeatureEnabled(Feature.VOD)))
    {
      if (AppConfig.isFeatureEnabled(Feature.TITLE_LANGUAGE_SELECTION))
      {
        binding.localChannelsTitleGroup.setVisibility(AppConfig.isFeatureEnabled(Feature.EPG) ? View.VISIBLE : View.GONE);
        binding.foreignChannelsTitleGroup.setVisibility(AppConfig.isFeatureEnabled(Feature.EPG) ? View.VISIBLE : View.GONE);
        binding.vodTitleGroup.setVisibility(AppConfig.isFeatureEnabled(Feature.VOD) ? View.VISIBLE : View.GONE);
      }
    } else
    {
      binding.titleLanguageSection.setVisibility(View.GONE);
    }

    // The subtitle toggle row, the two subtitle pickers and both accessibility switches are wired
    // only when subtitle selection is on.
    if (!AppConfig.isFeatureEnabled(Feature.SUBTITLES_SELECTION))
    {
      binding.subtitlesSection.setVisibility(View.GONE);
    } else
    {
      binding.subtitlesSection.setVisibility(View.VISIBLE);

      binding.subtitlesToggleRow.setOnClickListener(this::onToggleClicked);
      binding.subtitlesSwitch.setOnCheckedChangeListener(subtitlesSwitchListener);

      binding.primarySubtitleText.setOnClickListener(this);
      binding.secondarySubtitleText.setOnClickListener(this);

      binding.hearingImpairedSwitch.setOnCheckedChangeListener(hearingImpairedListener);
      binding.visuallyImpairedSwitch.setOnCheckedChangeListener(visuallyImpairedListener);
    }

    if (!AppConfig.isFeatureEnabled(Feature.AUDIO_TRACK_SELECTION))
    {
      binding.audioSection.setVisibility(View.GONE);
    } else
    {
      binding.audioSection.setVisibility(View.VISIBLE);

      binding.primaryAudioText.setOnClickListener(this);
      binding.secondaryAudioText.setOnClickListener(this);
    }

    // Set text view tags to identify the target text view onClick
    binding.primarySubtitleText.setTag(LanguageSlot.PRIMARY_SUBTITLE);
    binding.secondarySubtitleText.setTag(LanguageSlot.SECONDARY_SUBTITLE);
    binding.primaryAudioText.setTag(LanguageSlot.PRIMARY_AUDIO);
    binding.secondaryAudioText.setTag(LanguageSlot.SECONDARY_AUDIO);

    // Replaced by a new DefaultContentLanguage when the config has none, so getDefaultLanguageId
    // always receives an object.
    if (defaultLanguage == null)
      defaultLanguage = new DefaultContentLanguage();

    // Start from the default language ids
    primarySubtitleId = getDefaultLanguageId(defaultLanguage, binding.primarySubtitleText);
    secondarySubtitleId = getDefaultLanguageId(defaultLanguage, binding.secondarySubtitleText);

    primaryAudioId = getDefaultLanguageId(defaultLanguage, binding.primaryAudioText);
    secondaryAudioId = getDefaultLanguageId(defaultLanguage, binding.secondaryAudioText);

    // When authenticated, the locally saved ids are read, with the default ids passed as the
    // fallback values.
    if (isAuthenticated())
    {
      primarySubtitleId = PreferencesUtils.getIntPref("PRIMARY_SUBTITLES_PREF_KEY", primarySubtitleId, getContext());
      secondarySubtitleId = PreferencesUtils.getIntPref("SECONDARY_SUBTITLES_PREF_KEY", secondarySubtitleId, getContext());

      primaryAudioId = PreferencesUtils.getIntPref("PRIMARY_AUDIO_PREF_KEY", primaryAudioId, getContext());
      secondaryAudioId = PreferencesUtils.getIntPref("SECONDARY_AUDIO_PREF_KEY", secondaryAudioId, getContext());
    }

    // Show the names of the languages with these ids
    showLanguageName(binding.primarySubtitleText, primarySubtitleId);
    showLanguageName(binding.secondarySubtitleText, secondarySubtitleId);

    showLanguageName(binding.primaryAudioText, primaryAudioId);
    showLanguageName(binding.secondaryAudioText, secondaryAudioId);

    // Runs after the names above are shown, so any LanguagePrefs value above -1 replaces both the
    // id and the displayed name.
    refreshToggles();

    // The texts of the three translated radios come from DurationFormatter.format of the matching
    // title language values; without title languages, the layout's texts remain.
    ApiTitleLanguages titleLanguages = AppConfig.getTitleLanguages();
    if (titleLanguages != null)
    {
      binding.foreignTranslatedRadio.setText(DurationFormatter.format(titleLanguages.getEpgForeign()));
      binding.localTranslatedRadio.setText(DurationFormatter.format(titleLanguages.getEpgLocal()));
      binding.vodTranslatedRadio.setText(DurationFormatter.format(titleLanguages.getVod()));
    }

    // Without a profile there are no stored title preferences, so the section is hidden even when
    // the features allow it.
    Profile profile = UserSession.getProfile();
    if (profile != null)
    {
      if (AppConfig.isFeatureEnabled(Feature.TITLE_LANGUAGE_SELECTION)
          && (AppConfig.isFeatureEnabled(Feature.EPG) || AppConfig.isFeatureEnabled(Feature.VOD)))
        binding.titleLanguageSection.setVisibility(View.VISIBLE);

      // These flags are kept as the last accepted state, which onAlternate later uses to put the
      // radios back.
      preferOriginalLocal = profile.isPreferOriginalTitlesOnLocalChannels();
      preferOriginalForeign = profile.isPreferOriginalTitlesOnForeignChannels();
      preferOriginalVod = profile.isPreferOriginalTitlesOnVod();

      binding.localOriginalRadio.setChecked(preferOriginalLocal);
      binding.foreignOriginalRadio.setChecked(preferOriginalForeign);
      binding.vodOriginalRadio.setChecked(preferOriginalVod);
    } else
    {
      binding.titleLanguageSection.setVisibility(View.GONE);
    }

    // Reattached last, so only changes made after loading reach originalTitlesListener.
    applyTitleListener(originalTitlesListener);
  }

  /**
   * Called when the server answered a change: the page shows the stored settings again, so a
   * refused change is undone on screen.
   */
  private void onRequestFinished()
  {
    // Reloading also resets the id fields and, when a profile exists, the title flags, not just
    // the views.
    loadSettings();
  }

  private void onToggleClicked(View view)
  {
    // Clicking the row toggles the subtitles switch
    binding.subtitlesSwitch.toggle();
  }

  /**
   * Shows or hides the subtitle options at once, before the change is stored; the loadSettings
   * that follows a server request then redraws the stored state.
   */
  private final CompoundButton.OnCheckedChangeListener subtitlesSwitchListener = new CompoundButton.OnCheckedChangeListener()
  {
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean enabled)
    {
      binding.subtitleOptions.setVisibility(enabled ? View.VISIBLE : View.GONE);

      if (isAuthenticated())
        PreferencesUtils.putBooleanPref("SUBTITLES_ENABLED_PREF_KEY", enabled, getContext());
      else
        startUpdate(ChangeType.SUBTITLES_ENABLE_CHANGE.ordinal());
    }
  };

  /**
   * Same two-way rule as the subtitle switch. When not authenticated, the task reads the value
   * from the switch in onPreExecute rather than using the checked argument.
   */
  private void onHearingImpairedChanged(CompoundButton compoundButton, boolean checked)
  {
    if (isAuthenticated())
      PreferencesUtils.putBooleanPref("HEARING_IMPAIRED_PREF_KEY", checked, getContext());
    else
      startUpdate(ChangeType.HEARING_IMPAIRED_CHANGE.ordinal());
  }

  /**
   * Kept in a field so loadSettings attaches the same instance each time.
   */
  private final CompoundButton.OnCheckedChangeListener hearingImpairedListener = this::onHearingImpairedChanged;

  /**
   * Same as onHearingImpairedChanged, for the visually impaired switch and its own key and change
   * type.
   */
  private void onVisuallyImpairedChanged(CompoundButton compoundButton, boolean checked)
  {
    if (isAuthenticated())
      PreferencesUtils.putBooleanPref("VISUALLY_IMPAIRED_PREF_KEY", checked, getContext());
    else
      startUpdate(ChangeType.VISUALLY_IMPAIRED_CHANGE.ordinal());
  }

  private final CompoundButton.OnCheckedChangeListener visuallyImpairedListener = this::onVisuallyImpairedChanged;
  /**
   * Attached only to the three original radios, so it fires when one of them becomes checked or
   * unchecked. The boolean argument is ignored and all three radios are read again. When
   * authenticated, the listener returns at once, so the choice is neither sent nor saved.
   */
  private final CompoundButton.OnCheckedChangeListener originalTitlesListener = new CompoundButton.OnCheckedChangeListener()
  {
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
    {
      if (isAuthenticated())
        return;

      // Check if there is any active content playback
      PlayerController ctrl = PlayerController.getInstance();

      // A title change resets caches and reinitialises the client, so it runs directly only when
      // nothing is playing or pending; otherwise the user must first confirm stopping playback.
      if (ctrl.getCurrentPlayback() == null && ctrl.getPendingPlayback() == null)
      {
        ContentLanguageFragment activity = ContentLanguageFragment.this;

        // The fields are written only on this path or in onConfirm, so until then they still hold
        // the last loaded state.
        preferOriginalVod = activity.binding.vodOriginalRadio.isChecked();
        preferOriginalLocal = activity.binding.localOriginalRadio.isChecked();
        preferOriginalForeign = activity.binding.foreignOriginalRadio.isChecked();

        startUpdate(ChangeType.ORIGINAL_TITLE_CHANGE.ordinal());
      } else
      {
        // The dialog has three outcomes: confirm stops playback and sends the change, cancel does
        // nothing, and alternate puts the radios back to the stored flags.
        MessageDialog.showMessage(getChildFragmentManager(),
                                  -108,
                                  getString(R.string.Playback),
                                  getString(R.string.StopActivePlaybackToContinue),
                                  new MessageDialog.DialogCallback()
                                  {
                                    @Override
                                    public void onConfirm()
                                    {
                                      ContentLanguageFragment activity = ContentLanguageFragment.this;

                                      // Read from the radios only after confirmation, so the
                                      // stored flags stay at their previous values if the user
                                      // declines.
                                      preferOriginalVod = activity.binding.vodOriginalRadio.isChecked();
                                      preferOriginalLocal = activity.binding.localOriginalRadio.isChecked();
                                      preferOriginalForeign = activity.binding.foreignOriginalRadio.isChecked();

                                      // Playback is stopped before the request starts.
                                      PlayerController.getInstance().stopPlayback();

                                      startUpdate(ChangeType.ORIGINAL_TITLE_CHANGE.ordinal());
                                    }

                                    @Override
                                    public void onCancel()
                                    {
                                    }

                                    @Override
                                    public void onAlternate()
                                    {
                                      ContentLanguageFragment activity = ContentLanguageFragment.this;

                                      // The listener is detached while the radios are reset, so
                                      // restoring them does not fire another title change. Both
                                      // radios of each pair are set from the unchanged fields; for
                                      // example, preferOriginalVod false checks the VOD translated
                                      // radio and unchecks the VOD original one.
                                      applyTitleListener(null);

                                      activity.binding.vodOriginalRadio.setChecked(preferOriginalVod);
                                      activity.binding.vodTranslatedRadio.setChecked(!preferOriginalVod);

                                      activity.binding.localOriginalRadio.setChecked(preferOriginalLocal);
                                      activity.binding.localTranslatedRadio.setChecked(!preferOriginalLocal);

                                      activity.binding.foreignOriginalRadio.setChecked(preferOriginalForeign);
                                      activity.binding.foreignTranslatedRadio.setChecked(!preferOriginalForeign);

                                      applyTitleListener(originalTitlesListener);
                                    }
                                  });
      }
    }
  };

  /**
   * An active previous task is cancelled before a new one replaces it in updateTask. The int is an
   * ordinal of ChangeType; values()[type] throws for a number outside the enum's range.
   */
  private void startUpdate(int type)
  {
    if (updateTask != null && updateTask.isActive())
      updateTask.cancel();

    updateTask = new UpdateTask(this, ChangeType.values()[type]);
    updateTask.execute();
  }

  public static ContentLanguageFragment newInstance()
  {
    return new ContentLanguageFragment();
  }

  /**
   * Remembers which slot the open picker belongs to; onItemAction applies the picked value to this
   * slot.
   */
  private void setPendingSlot(LanguageSlot pendingSlot)
  {
    this.pendingSlot = pendingSlot;
  }

  /**
   * @param textView   text view which will show the found language name
   * @param languageId language id of the selected text view
   */
  private void showLanguageName(TextView textView, int languageId)
  {
    // A linear search in which index counts the entries passed over, so it ends as the position of
    // the match in languageList; for example, ids 5, 9, 2 with languageId 2 give index 2. When
    // nothing matches, the text and the stored index are left unchanged.
    int index = 0;
    // The double cast reinterprets the Object list as ContentLanguage entries. It is unchecked and
    // depends on toList having added only ContentLanguage values.
    for (ContentLanguage language : (ArrayList<ContentLanguage>) (ArrayList<?>) languageList)
    {
      if (language.getId() == languageId)
      {
        textView.setText(language.getName());
        setSlotIndex(textView, index);
        break;
      } else
      {
        ++index;
      }
    }
  }

  private void setSlotIndex(TextView textView, int index)
  {
    // Tags are compared by identity, which works because each enum constant is a single instance;
    // a view with any other tag changes nothing. The stored index is what onClick later hands to
    // the picker as the current selection.
    if (textView.getTag() == LanguageSlot.PRIMARY_SUBTITLE)
      primarySubtitleIndex = index;
    else if (textView.getTag() == LanguageSlot.SECONDARY_SUBTITLE)
      secondarySubtitleIndex = index;
    else if (textView.getTag() == LanguageSlot.PRIMARY_AUDIO)
      primaryAudioIndex = index;
    else if (textView.getTag() == LanguageSlot.SECONDARY_AUDIO)
      secondaryAudioIndex = index;
  }

  private void applyTitleListener(CompoundButton.OnCheckedChangeListener listener)
  {
    // Passing null detaches the listener from all three original radios; loadSettings and
    // onAlternate use this around programmatic changes.
    binding.localOriginalRadio.setOnCheckedChangeListener(listener);
    binding.foreignOriginalRadio.setOnCheckedChangeListener(listener);
    binding.vodOriginalRadio.setOnCheckedChangeListener(listener);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // binding stays valid from here until onDestroyView clears it; setupContent checks it because
    // it can be called outside that window.
    binding = ContentLanguageBinding.inflate(inflater, container, false);

    SwipeRefreshLayout rootView = binding.getRoot();
    applyMaxWidthOnPreDraw(rootView);
    return rootView;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();

    // Cleared so the views are not held after they are destroyed; setupContent then skips loading.
    binding = null;
  }

  @Override
  public void setupContent(int eventId, Bundle arguments)
  {
    // Reloads only while the view exists; before onCreateView, the first load happens in
    // onViewCreated instead.
    if (binding != null)
      loadSettings();
  }

  @Override
  public void onItemAction(Object value, int position)
  {
    // pendingSlot, set in onClick, says which slot the picked value is for. value is a
    // ContentLanguage from languageList and position is its index there. Each branch updates the
    // text, id and index, then either stores the value locally or sends the change.
    if (pendingSlot == LanguageSlot.PRIMARY_SUBTITLE)
    {
      binding.primarySubtitleText.setText(((ContentLanguage) value).getName());
      primarySubtitleId = ((ContentLanguage) value).getId();

      // Storing position keeps the picker's preselection in step with the shown language when the
      // picker opens again.
      setSlotIndex(binding.primarySubtitleText, position);

      if (isAuthenticated())
        PreferencesUtils.putIntPref("PRIMARY_SUBTITLES_PREF_KEY", primarySubtitleId, getContext());
      else
        startUpdate(ChangeType.PRIMARY_SUBTITLE_CHANGE.ordinal());
    } else if (pendingSlot == LanguageSlot.SECONDARY_SUBTITLE)
    {
      binding.secondarySubtitleText.setText(((ContentLanguage) value).getName());
      secondarySubtitleId = ((ContentLanguage) value).getId();

      setSlotIndex(binding.secondarySubtitleText, position);

      if (isAuthenticated())
        PreferencesUtils.putIntPref("SECONDARY_SUBTITLES_PREF_KEY", secondarySubtitleId, getContext());
      else
        startUpdate(ChangeType.SECONDARY_SUBTITLE_CHANGE.ordinal());
    } else if (pendingSlot == LanguageSlot.PRIMARY_AUDIO)
    {
      binding.primaryAudioText.setText(((ContentLanguage) value).getName());
      primaryAudioId = ((ContentLanguage) value).getId();

      setSlotIndex(binding.primaryAudioText, position);

      if (isAuthenticated())
        PreferencesUtils.putIntPref("PRIMARY_AUDIO_PREF_KEY", primaryAudioId, getContext());
      else
        startUpdate(ChangeType.PRIMARY_AUDIO_CHANGE.ordinal());
    } else if (pendingSlot == LanguageSlot.SECONDARY_AUDIO)
    {
      binding.secondaryAudioText.setText(((ContentLanguage) value).getName());
      secondaryAudioId = ((ContentLanguage) value).getId();

      setSlotIndex(binding.secondaryAudioText, position);

      if (isAuthenticated())
        PreferencesUtils.putIntPref("SECONDARY_AUDIO_PREF_KEY", secondaryAudioId, getContext());
      else
        startUpdate(ChangeType.SECONDARY_AUDIO_CHANGE.ordinal());
    }
  }

  @Override
  public String getTitle()
  {
    return getString(R.string.GaContentLanguageSettings);
  }

  @Override
  protected View getMaxWidthView()
  {
    return binding.maxWidthContainer;
  }

  @Override
  public void onResume()
  {
    super.onResume();

    setProgress(R.string.ContentLanguageSettings, 0);
  }

  @Override
  public void onStart()
  {
    super.onStart();

    // Screen tracking uses the same string as getTitle and happens only when ScreenUtils2 allows
    // it.
    if (ScreenUtils2.shouldTrackScreen(requireContext()))
      App.trackScreenName(getTitle());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    // The refresh indicator is only driven by update requests
    binding.swipeRefreshLayout.setEnabled(false);

    ViewUtils.setupRefreshLayout(binding.swipeRefreshLayout);

    // The first load happens here, after the view exists and the refresh layout is set up.
    loadSettings();
  }

  @Override
  public void onClick(View v)
  {
    // The tag set by loadSettings tells which slot was clicked. It is saved before the picker
    // opens because the picker's callback returns only the value and the position.
    setPendingSlot((LanguageSlot) v.getTag());

    int selectionIndex;
    String pickerTitle;
    // Primary and secondary titles are shared between subtitles and audio; a view without a slot
    // tag gets index -1 and no title.
    if (v.getTag() == LanguageSlot.PRIMARY_SUBTITLE)
    {
      selectionIndex = primarySubtitleIndex;
      pickerTitle = getString(R.string.Primary);
    } else if (v.getTag() == LanguageSlot.SECONDARY_SUBTITLE)
    {
      selectionIndex = secondarySubtitleIndex;
      pickerTitle = getString(R.string.Secondary);
    } else if (v.getTag() == LanguageSlot.PRIMARY_AUDIO)
    {
      selectionIndex = primaryAudioIndex;
      pickerTitle = getString(R.string.Primary);
    } else if (v.getTag() == LanguageSlot.SECONDARY_AUDIO)
    {
      selectionIndex = secondaryAudioIndex;
      pickerTitle = getString(R.string.Secondary);
    } else
    {
      selectionIndex = -1;
      pickerTitle = null;
    }

    DialogTypes.DialogType type = DialogTypes.DialogType.CONTENT_LANGUAGE_LIST;
    // Passing this as the listener routes the choice back to onItemAction; the dialog type's
    // string serves as the fragment tag.
    PickerDialog.newInstance(pickerTitle, type, languageList, selectionIndex, this).show(getParentFragmentManager(), type.toString());
  }

  /**
   * Non-null only between onCreateView and onDestroyView.
   */
  private ContentLanguageBinding binding;
  /**
   * Positions in languageList of the shown languages, used as the picker's preselection; they stay
   * 0 until showLanguageName finds a match or onItemAction sets them.
   */
  private int primarySubtitleIndex;
  private int secondarySubtitleIndex;
  private int primaryAudioIndex;
  private int secondaryAudioIndex;

  /**
   * Currently selected language id per slot; UpdateTask copies these in onPreExecute.
   */
  private int primarySubtitleId;
  private int secondarySubtitleId;
  private int primaryAudioId;
  private int secondaryAudioId;

  /**
   * Last original-title choices, loaded from the profile and rewritten just before a title update;
   * onAlternate restores the radios from them.
   */
  private boolean preferOriginalLocal;
  private boolean preferOriginalForeign;
  private boolean preferOriginalVod;

  /**
   * Built in loadSettings from AppConfig's content languages, in the map's iteration order.
   */
  private ArrayList<Object> languageList;
  private LanguageSlot pendingSlot;
  /**
   * The most recent task, kept so startUpdate can cancel it when a new change arrives.
   */
  private UpdateTask updateTask;
}
