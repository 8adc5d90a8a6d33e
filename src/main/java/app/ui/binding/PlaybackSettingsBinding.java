/*
 * Gives typed, ready-made references to each widget of the settings_playback layout, so calling
 * code can read and set playback options without doing its own id lookups. inflate builds the view
 * tree from that layout without attaching it, optionally adds it to the given parent, and then
 * hands the root to bind. bind resolves every child by id in a fixed order and stops at the first
 * one it cannot find, throwing an exception that names it. Otherwise bind passes all the views to
 * the private constructor. The resulting object is immutable: each reference is final and is set
 * exactly once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.switchmaterial.SwitchMaterial;

import androidx.viewbinding.ViewBindings;
import tv.perception.android.elshasha.R;
import tv.perception.android.views.FormattedEditText;
import tv.perception.android.views.FormattedTextView;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private.
 * Holding one keeps every bound view reachable for as long as the binding itself is referenced.
 */
public final class PlaybackSettingsBinding {
  /**
   * The view handed to bind, cast to FrameLayout. It stays private and is reached only through
   * getRoot, while every child reference below is public.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Looked up separately from the switch and from the two text views that share its name. bind
   * fails if any of them is absent, so removing one from the layout also requires removing its
   * field, constructor parameter and lookup.
   */
  @NonNull
  public final RelativeLayout backgroundPlayback;

  @NonNull
  public final SwitchMaterial backgroundPlaybackSwitch;

  @NonNull
  public final Button buttonResetAllToDefaults;

  /**
   * First of the three audio adaptiveness checkboxes. Like the two video ones further down, they
   * are plain CheckBox references, so their checked state is read and written by callers, not by
   * this class.
   */
  @NonNull
  public final CheckBox cbAudioMixedChannelCountAdaptiveness;

  @NonNull
  public final CheckBox cbAudioMixedMimeTypeAdaptiveness;

  @NonNull
  public final CheckBox cbAudioMixedSampleRateAdaptiveness;

  /**
   * The six codec checkboxes, three audio and three video, are bound one by one rather than as a
   * group. No rule such as keeping at least one checked is enforced here.
   */
  @NonNull
  public final CheckBox cbCodecAudioAAC;

  @NonNull
  public final CheckBox cbCodecAudioAC3;

  @NonNull
  public final CheckBox cbCodecAudioMPEG2;

  @NonNull
  public final CheckBox cbCodecVideoH264;

  @NonNull
  public final CheckBox cbCodecVideoH265;

  @NonNull
  public final CheckBox cbCodecVideoMPEG2;

  /**
   * Five DRM checkboxes follow. The two whose names extend cbDrmWidevine are separate views, and
   * nothing in this class ties their states to it.
   */
  @NonNull
  public final CheckBox cbDrmClearkey;

  @NonNull
  public final CheckBox cbDrmPlayready;

  @NonNull
  public final CheckBox cbDrmWidevine;

  @NonNull
  public final CheckBox cbDrmWidevineCbcs;

  @NonNull
  public final CheckBox cbDrmWidevineCenc;

  @NonNull
  public final CheckBox cbHlsChunklessPreparation;

  @NonNull
  public final CheckBox cbRequestMixedCodecPlaylist;

  @NonNull
  public final CheckBox cbTunneling;

  @NonNull
  public final CheckBox cbVideoMixedMimeTypeAdaptiveness;

  @NonNull
  public final CheckBox cbVideoNonSeamlessAdaptiveness;

  /**
   * Typed as CheckBox like the cb fields despite its different prefix. The field name matches the
   * resource id used in bind, so a rename must change both together.
   */
  @NonNull
  public final CheckBox cdPlaylistDASH;

  @NonNull
  public final CheckBox cdPlaylistHLS;

  /**
   * Eleven entry fields of the project's own FormattedEditText type. The binding only stores them;
   * reading or checking their text happens outside this class.
   */
  @NonNull
  public final FormattedEditText editBandwidthFraction;

  @NonNull
  public final FormattedEditText editBufferForPlayback;

  @NonNull
  public final FormattedEditText editBufferForPlaybackAfterRebuffer;

  @NonNull
  public final FormattedEditText editMaxBuffer;

  @NonNull
  public final FormattedEditText editMaxDurationForQualityDecrease;

  @NonNull
  public final FormattedEditText editMinBuffer;

  @NonNull
  public final FormattedEditText editMinDurationForQualityIncrease;

  @NonNull
  public final FormattedEditText editMinDurationToRetainAfterDiscardMs;

  @NonNull
  public final FormattedEditText editNumberOfSegments;

  @NonNull
  public final FormattedEditText editSegmentDuration;

  @NonNull
  public final FormattedEditText editSlidingWindowMaxWeight;

  /**
   * Nine ImageViews whose name suffixes match nine of the edit fields. editNumberOfSegments and
   * editSegmentDuration have no info counterpart, so code that pairs the two by name finds no
   * match for those two.
   */
  @NonNull
  public final ImageView infoBandwidthFraction;

  @NonNull
  public final ImageView infoBufferForPlayback;

  @NonNull
  public final ImageView infoBufferForPlaybackAfterRebuffer;

  @NonNull
  public final ImageView infoMaxBuffer;

  @NonNull
  public final ImageView infoMaxDurationForQualityDecrease;

  @NonNull
  public final ImageView infoMinBuffer;

  @NonNull
  public final ImageView infoMinDurationForQualityIncrease;

  @NonNull
  public final ImageView infoMinDurationToRetainAfterDiscardMs;

  @NonNull
  public final ImageView infoSlidingWindowMaxWeight;

  /**
   * Ten section containers. layoutContainer is the only one whose resource id differs in spelling
   * from its field, because it is looked up as R.id.layout_container.
   */
  @NonNull
  public final LinearLayout layoutAdaptivenessSettings;

  @NonNull
  public final LinearLayout layoutCodecs;

  @NonNull
  public final LinearLayout layoutContainer;

  @NonNull
  public final LinearLayout layoutDrm;

  @NonNull
  public final LinearLayout layoutExperimentalSettings;

  @NonNull
  public final LinearLayout layoutHlsOptions;

  @NonNull
  public final LinearLayout layoutPlayer;

  @NonNull
  public final LinearLayout layoutPlaylistType;

  @NonNull
  public final LinearLayout layoutTunnelingSettings;

  @NonNull
  public final LinearLayout layoutWidevineOptions;

  /**
   * Bound as the group only; its individual buttons get no fields, so callers reach them through
   * the group, for example through its checked button id.
   */
  @NonNull
  public final RadioGroup radioGroupPlayers;

  /**
   * Resolved from R.id.text_background_playback, so if either name changes, the snake_case id and
   * this camelCase field must be renamed together.
   */
  @NonNull
  public final TextView textBackgroundPlayback;

  /**
   * Uses the project's FormattedTextView rather than TextView. If the layout declared a different
   * view class under this id, the implicit cast in bind would fail with ClassCastException instead
   * of the missing-view error.
   */
  @NonNull
  public final FormattedTextView textBackgroundPlaybackDescription;

  /**
   * Resolved from R.id.title_background_playback, the second snake_case id among the text views.
   */
  @NonNull
  public final TextView titleBackgroundPlayback;

  /**
   * Receives views that bind has already checked for null, and must be called with its arguments
   * in exactly this order. Many neighbouring parameters share a type, such as the twenty-one
   * CheckBox parameters, so swapping two would still compile and would bind the wrong widget to a
   * field.
   */
  private PlaybackSettingsBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout backgroundPlayback, @NonNull SwitchMaterial backgroundPlaybackSwitch,
      @NonNull Button buttonResetAllToDefaults,
      @NonNull CheckBox cbAudioMixedChannelCountAdaptiveness,
      @NonNull CheckBox cbAudioMixedMimeTypeAdaptiveness,
      @NonNull CheckBox cbAudioMixedSampleRateAdaptiveness, @NonNull CheckBox cbCodecAudioAAC,
      @NonNull CheckBox cbCodecAudioAC3, @NonNull CheckBox cbCodecAudioMPEG2,
      @NonNull CheckBox cbCodecVideoH264, @NonNull CheckBox cbCodecVideoH265,
      @NonNull CheckBox cbCodecVideoMPEG2, @NonNull CheckBox cbDrmClearkey,
      @NonNull CheckBox cbDrmPlayready, @NonNull CheckBox cbDrmWidevine,
      @NonNull CheckBox cbDrmWidevineCbcs, @NonNull CheckBox cbDrmWidevineCenc,
      @NonNull CheckBox cbHlsChunklessPreparation, @NonNull CheckBox cbRequestMixedCodecPlaylist,
      @NonNull CheckBox cbTunneling, @NonNull CheckBox cbVideoMixedMimeTypeAdaptiveness,
      @NonNull CheckBox cbVideoNonSeamlessAdaptiveness, @NonNull CheckBox cdPlaylistDASH,
      @NonNull CheckBox cdPlaylistHLS, @NonNull FormattedEditText editBandwidthFraction,
      @NonNull FormattedEditText editBufferForPlayback,
      @NonNull FormattedEditText editBufferForPlaybackAfterRebuffer,
      @NonNull FormattedEditText editMaxBuffer,
      @NonNull FormattedEditText editMaxDurationForQualityDecrease,
      @NonNull FormattedEditText editMinBuffer,
      @NonNull FormattedEditText editMinDurationForQualityIncrease,
      @NonNull FormattedEditText editMinDurationToRetainAfterDiscardMs,
      @NonNull FormattedEditText editNumberOfSegments, @NonNull FormattedEditText editSegmentDuration,
      @NonNull FormattedEditText editSlidingWindowMaxWeight, @NonNull ImageView infoBandwidthFraction,
      @NonNull ImageView infoBufferForPlayback,
      @NonNull ImageView infoBufferForPlaybackAfterRebuffer, @NonNull ImageView infoMaxBuffer,
      @NonNull ImageView infoMaxDurationForQualityDecrease, @NonNull ImageView infoMinBuffer,
      @NonNull ImageView infoMinDurationForQualityIncrease,
      @NonNull ImageView infoMinDurationToRetainAfterDiscardMs,
      @NonNull ImageView infoSlidingWindowMaxWeight,
      @NonNull LinearLayout layoutAdaptivenessSettings, @NonNull LinearLayout layoutCodecs,
      @NonNull LinearLayout layoutContainer, @NonNull LinearLayout layoutDrm,
      @NonNull LinearLayout layoutExperimentalSettings, @NonNull LinearLayout layoutHlsOptions,
      @NonNull LinearLayout layoutPlayer, @NonNull LinearLayout layoutPlaylistType,
      @NonNull LinearLayout layoutTunnelingSettings, @NonNull LinearLayout layoutWidevineOptions,
      @NonNull RadioGroup radioGroupPlayers, @NonNull TextView textBackgroundPlayback,
      @NonNull FormattedTextView textBackgroundPlaybackDescription,
      @NonNull TextView titleBackgroundPlayback) {
    // Plain field stores with no checks of their own; the non-null guarantee comes entirely from
    // the lookups in bind.
    this.rootView = rootView;
    this.backgroundPlayback = backgroundPlayback;
    this.backgroundPlaybackSwitch = backgroundPlaybackSwitch;
    this.buttonResetAllToDefaults = buttonResetAllToDefaults;
    this.cbAudioMixedChannelCountAdaptiveness = cbAudioMixedChannelCountAdaptiveness;
    this.cbAudioMixedMimeTypeAdaptiveness = cbAudioMixedMimeTypeAdaptiveness;
    this.cbAudioMixedSampleRateAdaptiveness = cbAudioMixedSampleRateAdaptiveness;
    this.cbCodecAudioAAC = cbCodecAudioAAC;
    this.cbCodecAudioAC3 = cbCodecAudioAC3;
    this.cbCodecAudioMPEG2 = cbCodecAudioMPEG2;
    this.cbCodecVideoH264 = cbCodecVideoH264;
    this.cbCodecVideoH265 = cbCodecVideoH265;
    this.cbCodecVideoMPEG2 = cbCodecVideoMPEG2;
    this.cbDrmClearkey = cbDrmClearkey;
    this.cbDrmPlayready = cbDrmPlayready;
    this.cbDrmWidevine = cbDrmWidevine;
    this.cbDrmWidevineCbcs = cbDrmWidevineCbcs;
    this.cbDrmWidevineCenc = cbDrmWidevineCenc;
    this.cbHlsChunklessPreparation = cbHlsChunklessPreparation;
    this.cbRequestMixedCodecPlaylist = cbRequestMixedCodecPlaylist;
    this.cbTunneling = cbTunneling;
    this.cbVideoMixedMimeTypeAdaptiveness = cbVideoMixedMimeTypeAdaptiveness;
    this.cbVideoNonSeamlessAdaptiveness = cbVideoNonSeamlessAdaptiveness;
    this.cdPlaylistDASH = cdPlaylistDASH;
    this.cdPlaylistHLS = cdPlaylistHLS;
    this.editBandwidthFraction = editBandwidthFraction;
    this.editBufferForPlayback = editBufferForPlayback;
    this.editBufferForPlaybackAfterRebuffer = editBufferForPlaybackAfterRebuffer;
    this.editMaxBuffer = editMaxBuffer;
    this.editMaxDurationForQualityDecrease = editMaxDurationForQualityDecrease;
    this.editMinBuffer = editMinBuffer;
    this.editMinDurationForQualityIncrease = editMinDurationForQualityIncrease;
    this.editMinDurationToRetainAfterDiscardMs = editMinDurationToRetainAfterDiscardMs;
    this.editNumberOfSegments = editNumberOfSegments;
    this.editSegmentDuration = editSegmentDuration;
    this.editSlidingWindowMaxWeight = editSlidingWindowMaxWeight;
    this.infoBandwidthFraction = infoBandwidthFraction;
    this.infoBufferForPlayback = infoBufferForPlayback;
    this.infoBufferForPlaybackAfterRebuffer = infoBufferForPlaybackAfterRebuffer;
    this.infoMaxBuffer = infoMaxBuffer;
    this.infoMaxDurationForQualityDecrease = infoMaxDurationForQualityDecrease;
    this.infoMinBuffer = infoMinBuffer;
    this.infoMinDurationForQualityIncrease = infoMinDurationForQualityIncrease;
    this.infoMinDurationToRetainAfterDiscardMs = infoMinDurationToRetainAfterDiscardMs;
    this.infoSlidingWindowMaxWeight = infoSlidingWindowMaxWeight;
    this.layoutAdaptivenessSettings = layoutAdaptivenessSettings;
    this.layoutCodecs = layoutCodecs;
    this.layoutContainer = layoutContainer;
    this.layoutDrm = layoutDrm;
    this.layoutExperimentalSettings = layoutExperimentalSettings;
    this.layoutHlsOptions = layoutHlsOptions;
    this.layoutPlayer = layoutPlayer;
    this.layoutPlaylistType = layoutPlaylistType;
    this.layoutTunnelingSettings = layoutTunnelingSettings;
    this.layoutWidevineOptions = layoutWidevineOptions;
    this.radioGroupPlayers = radioGroupPlayers;
    this.textBackgroundPlayback = textBackgroundPlayback;
    this.textBackgroundPlaybackDescription = textBackgroundPlaybackDescription;
    this.titleBackgroundPlayback = titleBackgroundPlayback;
  }

  /**
   * Returns the same FrameLayout that was given to bind, which is the view a caller adds to its
   * hierarchy. Its children are already reachable through the public fields.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * parent lets the inflated root pick up layout parameters from it. When attachToParent is true,
   * parent must also be non-null, because it is then used for addView.
   */
  @NonNull
  public static PlaybackSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout's own root rather than
    // parent. With true, LayoutInflater would return parent, and bind would receive parent instead
    // of the layout root.
    View root = inflater.inflate(R.layout.settings_playback, parent, false);
    if (attachToParent) {
      // Attaching happens after inflation through a plain addView, so the layout parameters that
      // inflation derived from parent stay on the view.
      parent.addView(root);
    }
    // When attachToParent is true, a failed lookup in bind throws after the root has already been
    // added to parent. The parent then keeps the new view even though no binding is returned.
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere. rootView must be a FrameLayout, but that cast runs
   * only after all lookups succeed, so a wrong root type surfaces as ClassCastException rather
   * than as the missing-view error.
   */
  @NonNull
  public static PlaybackSettingsBinding bind(@NonNull View rootView) {
    // The id of each view is recorded before its lookup so a missing one can be named in the error.
    int id;
    // Labeled block: each failed lookup breaks out of it, which skips the return and falls through
    // to the throw below. Only a run in which every view is present reaches the constructor call.
    missingId: {
      // Lookups run in a fixed order, and the first null ends the search, so only one missing id
      // is ever reported. If both cbTunneling and layoutDrm were absent, the error would name
      // cbTunneling, because it is checked earlier.
      id = R.id.backgroundPlayback;
      // findChildViewById is generic, so assigning its result to RelativeLayout inserts a cast. A
      // view of another type under this id throws ClassCastException here instead of returning
      // null.
      RelativeLayout backgroundPlayback = ViewBindings.findChildViewById(rootView, R.id.backgroundPlayback);
      if (backgroundPlayback == null) {
        break missingId;
      }

      id = R.id.backgroundPlaybackSwitch;
      SwitchMaterial backgroundPlaybackSwitch = ViewBindings.findChildViewById(rootView, R.id.backgroundPlaybackSwitch);
      if (backgroundPlaybackSwitch == null) {
        break missingId;
      }

      id = R.id.buttonResetAllToDefaults;
      Button buttonResetAllToDefaults = ViewBindings.findChildViewById(rootView, R.id.buttonResetAllToDefaults);
      if (buttonResetAllToDefaults == null) {
        break missingId;
      }

      // Audio adaptiveness checkboxes. Each block repeats the same three steps: record the id,
      // look the view up, break on null. A new view added to the binding needs those same steps
      // plus a field and a constructor parameter.
      id = R.id.cbAudioMixedChannelCountAdaptiveness;
      CheckBox cbAudioMixedChannelCountAdaptiveness = ViewBindings.findChildViewById(rootView, R.id.cbAudioMixedChannelCountAdaptiveness);
      if (cbAudioMixedChannelCountAdaptiveness == null) {
        break missingId;
      }

      id = R.id.cbAudioMixedMimeTypeAdaptiveness;
      CheckBox cbAudioMixedMimeTypeAdaptiveness = ViewBindings.findChildViewById(rootView, R.id.cbAudioMixedMimeTypeAdaptiveness);
      if (cbAudioMixedMimeTypeAdaptiveness == null) {
        break missingId;
      }

      id = R.id.cbAudioMixedSampleRateAdaptiveness;
      CheckBox cbAudioMixedSampleRateAdaptiveness = ViewBindings.findChildViewById(rootView, R.id.cbAudioMixedSampleRateAdaptiveness);
      if (cbAudioMixedSampleRateAdaptiveness == null) {
        break missingId;
      }

      // Codec checkboxes, audio first and then video, each checked on its own in the same pattern.
      id = R.id.cbCodecAudioAAC;
      CheckBox cbCodecAudioAAC = ViewBindings.findChildViewById(rootView, R.id.cbCodecAudioAAC);
      if (cbCodecAudioAAC == null) {
        break missingId;
      }

      id = R.id.cbCodecAudioAC3;
      CheckBox cbCodecAudioAC3 = ViewBindings.findChildViewById(rootView, R.id.cbCodecAudioAC3);
      if (cbCodecAudioAC3 == null) {
        break missingId;
      }

      id = R.id.cbCodecAudioMPEG2;
      CheckBox cbCodecAudioMPEG2 = ViewBindings.findChildViewById(rootView, R.id.cbCodecAudioMPEG2);
      if (cbCodecAudioMPEG2 == null) {
        break missingId;
      }

      id = R.id.cbCodecVideoH264;
      CheckBox cbCodecVideoH264 = ViewBindings.findChildViewById(rootView, R.id.cbCodecVideoH264);
      if (cbCodecVideoH264 == null) {
        break missingId;
      }

      id = R.id.cbCodecVideoH265;
      CheckBox cbCodecVideoH265 = ViewBindings.findChildViewById(rootView, R.id.cbCodecVideoH265);
      if (cbCodecVideoH265 == null) {
        break missingId;
      }

      id = R.id.cbCodecVideoMPEG2;
      CheckBox cbCodecVideoMPEG2 = ViewBindings.findChildViewById(rootView, R.id.cbCodecVideoMPEG2);
      if (cbCodecVideoMPEG2 == null) {
        break missingId;
      }

      // DRM checkboxes; cbDrmWidevine and its two longer-named variants are resolved as unrelated
      // views.
      id = R.id.cbDrmClearkey;
      CheckBox cbDrmClearkey = ViewBindings.findChildViewById(rootView, R.id.cbDrmClearkey);
      if (cbDrmClearkey == null) {
        break missingId;
      }

      id = R.id.cbDrmPlayready;
      CheckBox cbDrmPlayready = ViewBindings.findChildViewById(rootView, R.id.cbDrmPlayready);
      if (cbDrmPlayready == null) {
        break missingId;
      }

      id = R.id.cbDrmWidevine;
      CheckBox cbDrmWidevine = ViewBindings.findChildViewById(rootView, R.id.cbDrmWidevine);
      if (cbDrmWidevine == null) {
        break missingId;
      }

      id = R.id.cbDrmWidevineCbcs;
      CheckBox cbDrmWidevineCbcs = ViewBindings.findChildViewById(rootView, R.id.cbDrmWidevineCbcs);
      if (cbDrmWidevineCbcs == null) {
        break missingId;
      }

      id = R.id.cbDrmWidevineCenc;
      CheckBox cbDrmWidevineCenc = ViewBindings.findChildViewById(rootView, R.id.cbDrmWidevineCenc);
      if (cbDrmWidevineCenc == null) {
        break missingId;
      }

      id = R.id.cbHlsChunklessPreparation;
      CheckBox cbHlsChunklessPreparation = ViewBindings.findChildViewById(rootView, R.id.cbHlsChunklessPreparation);
      if (cbHlsChunklessPreparation == null) {
        break missingId;
      }

      id = R.id.cbRequestMixedCodecPlaylist;
      CheckBox cbRequestMixedCodecPlaylist = ViewBindings.findChildViewById(rootView, R.id.cbRequestMixedCodecPlaylist);
      if (cbRequestMixedCodecPlaylist == null) {
        break missingId;
      }

      id = R.id.cbTunneling;
      CheckBox cbTunneling = ViewBindings.findChildViewById(rootView, R.id.cbTunneling);
      if (cbTunneling == null) {
        break missingId;
      }

      id = R.id.cbVideoMixedMimeTypeAdaptiveness;
      CheckBox cbVideoMixedMimeTypeAdaptiveness = ViewBindings.findChildViewById(rootView, R.id.cbVideoMixedMimeTypeAdaptiveness);
      if (cbVideoMixedMimeTypeAdaptiveness == null) {
        break missingId;
      }

      id = R.id.cbVideoNonSeamlessAdaptiveness;
      CheckBox cbVideoNonSeamlessAdaptiveness = ViewBindings.findChildViewById(rootView, R.id.cbVideoNonSeamlessAdaptiveness);
      if (cbVideoNonSeamlessAdaptiveness == null) {
        break missingId;
      }

      // Id spelled with the same cd prefix as its field. R.id.cdPlaylistDASH must exist in the
      // generated R class, or this line does not compile.
      id = R.id.cdPlaylistDASH;
      CheckBox cdPlaylistDASH = ViewBindings.findChildViewById(rootView, R.id.cdPlaylistDASH);
      if (cdPlaylistDASH == null) {
        break missingId;
      }

      id = R.id.cdPlaylistHLS;
      CheckBox cdPlaylistHLS = ViewBindings.findChildViewById(rootView, R.id.cdPlaylistHLS);
      if (cdPlaylistHLS == null) {
        break missingId;
      }

      // The FormattedEditText lookups. The declared type must match the layout element; otherwise
      // the implicit cast throws ClassCastException before the null check runs.
      id = R.id.editBandwidthFraction;
      FormattedEditText editBandwidthFraction = ViewBindings.findChildViewById(rootView, R.id.editBandwidthFraction);
      if (editBandwidthFraction == null) {
        break missingId;
      }

      id = R.id.editBufferForPlayback;
      FormattedEditText editBufferForPlayback = ViewBindings.findChildViewById(rootView, R.id.editBufferForPlayback);
      if (editBufferForPlayback == null) {
        break missingId;
      }

      id = R.id.editBufferForPlaybackAfterRebuffer;
      FormattedEditText editBufferForPlaybackAfterRebuffer = ViewBindings.findChildViewById(rootView, R.id.editBufferForPlaybackAfterRebuffer);
      if (editBufferForPlaybackAfterRebuffer == null) {
        break missingId;
      }

      id = R.id.editMaxBuffer;
      FormattedEditText editMaxBuffer = ViewBindings.findChildViewById(rootView, R.id.editMaxBuffer);
      if (editMaxBuffer == null) {
        break missingId;
      }

      id = R.id.editMaxDurationForQualityDecrease;
      FormattedEditText editMaxDurationForQualityDecrease = ViewBindings.findChildViewById(rootView, R.id.editMaxDurationForQualityDecrease);
      if (editMaxDurationForQualityDecrease == null) {
        break missingId;
      }

      id = R.id.editMinBuffer;
      FormattedEditText editMinBuffer = ViewBindings.findChildViewById(rootView, R.id.editMinBuffer);
      if (editMinBuffer == null) {
        break missingId;
      }

      id = R.id.editMinDurationForQualityIncrease;
      FormattedEditText editMinDurationForQualityIncrease = ViewBindings.findChildViewById(rootView, R.id.editMinDurationForQualityIncrease);
      if (editMinDurationForQualityIncrease == null) {
        break missingId;
      }

      id = R.id.editMinDurationToRetainAfterDiscardMs;
      FormattedEditText editMinDurationToRetainAfterDiscardMs = ViewBindings.findChildViewById(rootView, R.id.editMinDurationToRetainAfterDiscardMs);
      if (editMinDurationToRetainAfterDiscardMs == null) {
        break missingId;
      }

      id = R.id.editNumberOfSegments;
      FormattedEditText editNumberOfSegments = ViewBindings.findChildViewById(rootView, R.id.editNumberOfSegments);
      if (editNumberOfSegments == null) {
        break missingId;
      }

      id = R.id.editSegmentDuration;
      FormattedEditText editSegmentDuration = ViewBindings.findChildViewById(rootView, R.id.editSegmentDuration);
      if (editSegmentDuration == null) {
        break missingId;
      }

      id = R.id.editSlidingWindowMaxWeight;
      FormattedEditText editSlidingWindowMaxWeight = ViewBindings.findChildViewById(rootView, R.id.editSlidingWindowMaxWeight);
      if (editSlidingWindowMaxWeight == null) {
        break missingId;
      }

      // Info icon lookups, nine in all, one for each info field.
      id = R.id.infoBandwidthFraction;
      ImageView infoBandwidthFraction = ViewBindings.findChildViewById(rootView, R.id.infoBandwidthFraction);
      if (infoBandwidthFraction == null) {
        break missingId;
      }

      id = R.id.infoBufferForPlayback;
      ImageView infoBufferForPlayback = ViewBindings.findChildViewById(rootView, R.id.infoBufferForPlayback);
      if (infoBufferForPlayback == null) {
        break missingId;
      }

      id = R.id.infoBufferForPlaybackAfterRebuffer;
      ImageView infoBufferForPlaybackAfterRebuffer = ViewBindings.findChildViewById(rootView, R.id.infoBufferForPlaybackAfterRebuffer);
      if (infoBufferForPlaybackAfterRebuffer == null) {
        break missingId;
      }

      id = R.id.infoMaxBuffer;
      ImageView infoMaxBuffer = ViewBindings.findChildViewById(rootView, R.id.infoMaxBuffer);
      if (infoMaxBuffer == null) {
        break missingId;
      }

      id = R.id.infoMaxDurationForQualityDecrease;
      ImageView infoMaxDurationForQualityDecrease = ViewBindings.findChildViewById(rootView, R.id.infoMaxDurationForQualityDecrease);
      if (infoMaxDurationForQualityDecrease == null) {
        break missingId;
      }

      id = R.id.infoMinBuffer;
      ImageView infoMinBuffer = ViewBindings.findChildViewById(rootView, R.id.infoMinBuffer);
      if (infoMinBuffer == null) {
        break missingId;
      }

      id = R.id.infoMinDurationForQualityIncrease;
      ImageView infoMinDurationForQualityIncrease = ViewBindings.findChildViewById(rootView, R.id.infoMinDurationForQualityIncrease);
      if (infoMinDurationForQualityIncrease == null) {
        break missingId;
      }

      id = R.id.infoMinDurationToRetainAfterDiscardMs;
      ImageView infoMinDurationToRetainAfterDiscardMs = ViewBindings.findChildViewById(rootView, R.id.infoMinDurationToRetainAfterDiscardMs);
      if (infoMinDurationToRetainAfterDiscardMs == null) {
        break missingId;
      }

      id = R.id.infoSlidingWindowMaxWeight;
      ImageView infoSlidingWindowMaxWeight = ViewBindings.findChildViewById(rootView, R.id.infoSlidingWindowMaxWeight);
      if (infoSlidingWindowMaxWeight == null) {
        break missingId;
      }

      // Section container lookups, in the same order as the constructor parameters.
      id = R.id.layoutAdaptivenessSettings;
      LinearLayout layoutAdaptivenessSettings = ViewBindings.findChildViewById(rootView, R.id.layoutAdaptivenessSettings);
      if (layoutAdaptivenessSettings == null) {
        break missingId;
      }

      id = R.id.layoutCodecs;
      LinearLayout layoutCodecs = ViewBindings.findChildViewById(rootView, R.id.layoutCodecs);
      if (layoutCodecs == null) {
        break missingId;
      }

      // The id here is layout_container, not layoutContainer, which is why the local name and the
      // recorded id differ in spelling.
      id = R.id.layout_container;
      LinearLayout layoutContainer = ViewBindings.findChildViewById(rootView, R.id.layout_container);
      if (layoutContainer == null) {
        break missingId;
      }

      id = R.id.layoutDrm;
      LinearLayout layoutDrm = ViewBindings.findChildViewById(rootView, R.id.layoutDrm);
      if (layoutDrm == null) {
        break missingId;
      }

      id = R.id.layoutExperimentalSettings;
      LinearLayout layoutExperimentalSettings = ViewBindings.findChildViewById(rootView, R.id.layoutExperimentalSettings);
      if (layoutExperimentalSettings == null) {
        break missingId;
      }

      id = R.id.layoutHlsOptions;
      LinearLayout layoutHlsOptions = ViewBindings.findChildViewById(rootView, R.id.layoutHlsOptions);
      if (layoutHlsOptions == null) {
        break missingId;
      }

      id = R.id.layoutPlayer;
      LinearLayout layoutPlayer = ViewBindings.findChildViewById(rootView, R.id.layoutPlayer);
      if (layoutPlayer == null) {
        break missingId;
      }

      id = R.id.layoutPlaylistType;
      LinearLayout layoutPlaylistType = ViewBindings.findChildViewById(rootView, R.id.layoutPlaylistType);
      if (layoutPlaylistType == null) {
        break missingId;
      }

      id = R.id.layoutTunnelingSettings;
      LinearLayout layoutTunnelingSettings = ViewBindings.findChildViewById(rootView, R.id.layoutTunnelingSettings);
      if (layoutTunnelingSettings == null) {
        break missingId;
      }

      id = R.id.layoutWidevineOptions;
      LinearLayout layoutWidevineOptions = ViewBindings.findChildViewById(rootView, R.id.layoutWidevineOptions);
      if (layoutWidevineOptions == null) {
        break missingId;
      }

      id = R.id.radioGroupPlayers;
      RadioGroup radioGroupPlayers = ViewBindings.findChildViewById(rootView, R.id.radioGroupPlayers);
      if (radioGroupPlayers == null) {
        break missingId;
      }

      // Snake_case id for textBackgroundPlayback. The id variable records this spelling, so an
      // error for this view would name text_background_playback.
      id = R.id.text_background_playback;
      TextView textBackgroundPlayback = ViewBindings.findChildViewById(rootView, R.id.text_background_playback);
      if (textBackgroundPlayback == null) {
        break missingId;
      }

      id = R.id.textBackgroundPlaybackDescription;
      FormattedTextView textBackgroundPlaybackDescription = ViewBindings.findChildViewById(rootView, R.id.textBackgroundPlaybackDescription);
      if (textBackgroundPlaybackDescription == null) {
        break missingId;
      }

      // Last lookup; passing this check means all fifty-eight child views were found.
      id = R.id.title_background_playback;
      TextView titleBackgroundPlayback = ViewBindings.findChildViewById(rootView, R.id.title_background_playback);
      if (titleBackgroundPlayback == null) {
        break missingId;
      }

      // Every local is non-null at this point. The only failure left is the FrameLayout cast of
      // rootView, which throws ClassCastException for any other root type.
      return new PlaybackSettingsBinding((FrameLayout) rootView, backgroundPlayback,
          backgroundPlaybackSwitch, buttonResetAllToDefaults, cbAudioMixedChannelCountAdaptiveness,
          cbAudioMixedMimeTypeAdaptiveness, cbAudioMixedSampleRateAdaptiveness, cbCodecAudioAAC,
          cbCodecAudioAC3, cbCodecAudioMPEG2, cbCodecVideoH264, cbCodecVideoH265,
          cbCodecVideoMPEG2, cbDrmClearkey, cbDrmPlayready, cbDrmWidevine, cbDrmWidevineCbcs,
          cbDrmWidevineCenc, cbHlsChunklessPreparation, cbRequestMixedCodecPlaylist, cbTunneling,
          cbVideoMixedMimeTypeAdaptiveness, cbVideoNonSeamlessAdaptiveness, cdPlaylistDASH,
          cdPlaylistHLS, editBandwidthFraction, editBufferForPlayback,
          editBufferForPlaybackAfterRebuffer, editMaxBuffer, editMaxDurationForQualityDecrease,
          editMinBuffer, editMinDurationForQualityIncrease, editMinDurationToRetainAfterDiscardMs,
          editNumberOfSegments, editSegmentDuration, editSlidingWindowMaxWeight,
          infoBandwidthFraction, infoBufferForPlayback, infoBufferForPlaybackAfterRebuffer,
          infoMaxBuffer, infoMaxDurationForQualityDecrease, infoMinBuffer,
          infoMinDurationForQualityIncrease, infoMinDurationToRetainAfterDiscardMs,
          infoSlidingWindowMaxWeight, layoutAdaptivenessSettings, layoutCodecs, layoutContainer,
          layoutDrm, layoutExperimentalSettings, layoutHlsOptions, layoutPlayer,
          layoutPlaylistType, layoutTunnelingSettings, layoutWidevineOptions, radioGroupPlayers,
          textBackgroundPlayback, textBackgroundPlaybackDescription, titleBackgroundPlayback);
    }
    // Converts the recorded id into its full resource name for the message. id still holds the
    // value set just before the failed lookup, because each block assigns it before looking the
    // view up.
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the entry name of the missing view, such as id/cbTunneling in the
    // earlier example. A NullPointerException is thrown even though the cause is a layout that
    // lacks the view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
