/*
 * Binds each control of the settings layout to one AppSettings getter and setter through
 * showSettings. showSettings runs when the view is made, after a reset and from setupContent.
 * Every rebuild first detaches the old listeners, then writes the stored values, then attaches new
 * listeners, so showing values never writes them back and repeated rebuilds do not stack watchers.
 * The player radio group is rebuilt from PlayerSettings, and a pick also shows or hides the
 * ExoPlayer-only sections. The binding lives between onCreateView and onDestroyView.
 */
package playback;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.List;

import app.settings.AppSettings;
import app.settings2.BaseMaxWidthFragment;
import app.ui.binding.PlaybackSettingsBinding;
import settings.PlayerSettings;
import tv.perception.android.elshasha.R;
import tv.perception.android.views.SimpleTextWatcher;

/**
 * The player's playback settings: the player, background playback, playlist types, DRM systems,
 * codecs, tunneling, adaptiveness and buffer tuning. Each change is stored in AppSettings at once;
 * an empty number field means the player's default.
 */
public class PlaybackSettingsFragment extends BaseMaxWidthFragment {

    /**
     * Takes the changed value of one setting.
     */
    private interface BooleanSetter {
        void set(boolean value);
    }

    /**
     * Takes a typed number, or -1 when the field was cleared.
     */
    private interface IntSetter {
        void set(int value);
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists.
     */
    private PlaybackSettingsBinding binding;

    public static PlaybackSettingsFragment newInstance() {
        return new PlaybackSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PlaybackSettingsBinding.inflate(inflater, container, false);
        View root = binding.getRoot();
        applyMaxWidthOnPreDraw(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showSettings();
        // Reset writes the defaults, then the controls are rebuilt to show them.
        binding.buttonResetAllToDefaults.setOnClickListener(v -> {
            AppSettings.resetSettings();
            showSettings();
        });
        // A tap anywhere on the row flips the switch, whose own listener stores the value.
        binding.backgroundPlayback.setOnClickListener(v -> binding.backgroundPlaybackSwitch.toggle());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set on each start, so it is back whenever the screen is started again.
        setTitleText(getTitle(), null);
    }

    @Override
    public void setupContent(int action, Bundle bundle) {
        // setupContent may come while no view exists; then there is nothing to fill.
        if (binding != null) {
            showSettings();
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.PlayerPlaybackSettings);
    }

    @Override
    protected View getMaxWidthView() {
        return binding.layoutContainer;
    }

    private void showSettings() {
        List<PlayerSettings> players = PlayerSettings.getPlayers();
        // The listener is detached first: adding a checked button to a RadioGroup makes the group
        // report a check, which would store the index again during the rebuild.
        binding.radioGroupPlayers.setOnCheckedChangeListener(null);
        binding.radioGroupPlayers.removeAllViews();
        for (int i = 0; i < players.size(); i++) {
            RadioButton button = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_button, binding.radioGroupPlayers, false);
            button.setId(View.generateViewId());
            // The tag holds the player's index in the list, which the group listener reads back
            // through the checked id; the generated ids carry no index.
            button.setTag(i);
            button.setText(players.get(i).name());
            // Only the button at the stored index starts checked; if the index is outside the
            // list, none does.
            button.setChecked(i == PlayerSettings.getPlayerIndex());
            binding.radioGroupPlayers.addView(button);
        }
        binding.radioGroupPlayers.setOnCheckedChangeListener((group, checkedId) -> {
            PlayerSettings.setPlayerIndex((int) group.findViewById(checkedId).getTag());
            // Runs after setPlayerIndex, so the sections follow the newly picked player.
            showExoPlayerOptions();
        });
        showExoPlayerOptions();

        // Detaching before setChecked keeps the restored value from being stored again.
        binding.backgroundPlaybackSwitch.setOnCheckedChangeListener(null);
        binding.backgroundPlaybackSwitch.setChecked(AppSettings.isBackgroundPlayback());
        binding.backgroundPlaybackSwitch.setOnCheckedChangeListener((button, checked) -> AppSettings.setBackgroundPlayback(checked));

        bind(binding.cdPlaylistHLS, AppSettings.isPlaylistHls(), AppSettings::setPlaylistHls);
        bind(binding.cdPlaylistDASH, AppSettings.isPlaylistDash(), AppSettings::setPlaylistDash);
        bind(binding.cbHlsChunklessPreparation, AppSettings.isHlsChunklessPreparation(), AppSettings::setHlsChunklessPreparation);
        bind(binding.cbRequestMixedCodecPlaylist, AppSettings.isMixedCodecPlaylist(), AppSettings::setMixedCodecPlaylist);
        bind(binding.cbDrmWidevine, AppSettings.isDrmWidevine(), AppSettings::setDrmWidevine);
        bind(binding.cbDrmWidevineCenc, AppSettings.isDrmWidevineCenc(), AppSettings::setDrmWidevineCenc);
        bind(binding.cbDrmWidevineCbcs, AppSettings.isDrmWidevineCbcs(), AppSettings::setDrmWidevineCbcs);
        bind(binding.cbDrmClearkey, AppSettings.isDrmClearkey(), AppSettings::setDrmClearkey);
        bind(binding.cbDrmPlayready, AppSettings.isDrmPlayready(), AppSettings::setDrmPlayready);
        bind(binding.cbCodecVideoH264, AppSettings.isCodecVideoH264(), AppSettings::setCodecVideoH264);
        bind(binding.cbCodecVideoH265, AppSettings.isCodecVideoH265(), AppSettings::setCodecVideoH265);
        bind(binding.cbCodecVideoMPEG2, AppSettings.isCodecVideoMpeg2(), AppSettings::setCodecVideoMpeg2);
        bind(binding.cbCodecAudioAAC, AppSettings.isCodecAudioAacEnabled(), AppSettings::setCodecAudioAac);
        bind(binding.cbCodecAudioAC3, AppSettings.isCodecAudioAc3Enabled(), AppSettings::setCodecAudioAc3);
        bind(binding.cbCodecAudioMPEG2, AppSettings.isCodecAudioMpeg2Enabled(), AppSettings::setCodecAudioMpeg2);
        bind(binding.cbTunneling, AppSettings.isTunnelingEnabled(), AppSettings::setTunnelingEnabled);
        // A missing value (null) shows as unchecked, the same as false.
        bind(binding.cbVideoMixedMimeTypeAdaptiveness, Boolean.TRUE.equals(AppSettings.getVideoMixedMimeTypeAdaptiveness()), AppSettings::setVideoMixedMimeTypeAdaptiveness);
        bind(binding.cbVideoNonSeamlessAdaptiveness, Boolean.TRUE.equals(AppSettings.getVideoNonSeamlessAdaptiveness()), AppSettings::setVideoNonSeamlessAdaptiveness);
        bind(binding.cbAudioMixedMimeTypeAdaptiveness, Boolean.TRUE.equals(AppSettings.getAudioMixedMimeTypeAdaptiveness()), AppSettings::setAudioMixedMimeTypeAdaptiveness);
        bind(binding.cbAudioMixedSampleRateAdaptiveness, Boolean.TRUE.equals(AppSettings.getAudioMixedSampleRateAdaptiveness()), AppSettings::setAudioMixedSampleRateAdaptiveness);
        bind(binding.cbAudioMixedChannelCountAdaptiveness, Boolean.TRUE.equals(AppSettings.getAudioMixedChannelCountAdaptiveness()), AppSettings::setAudioMixedChannelCountAdaptiveness);

        // Number fields: an unset value (-1) shows empty, and each keystroke stores the parsed
        // number.
        bind(binding.editSegmentDuration, AppSettings.getSegmentDuration(), AppSettings::setSegmentDuration);
        bind(binding.editNumberOfSegments, AppSettings.getNumberOfSegmentsForLive(), AppSettings::setNumberOfSegmentsForLive);
        bind(binding.editMinBuffer, AppSettings.getBufferMinMs(), AppSettings::setBufferMinMs);
        bind(binding.editMaxBuffer, AppSettings.getBufferMaxMs(), AppSettings::setBufferMaxMs);
        bind(binding.editBufferForPlayback, AppSettings.getBufferForPlaybackMs(), AppSettings::setBufferForPlaybackMs);
        bind(binding.editBufferForPlaybackAfterRebuffer, AppSettings.getBufferForPlaybackAfterRebufferMs(), AppSettings::setBufferForPlaybackAfterRebufferMs);
        bind(binding.editMinDurationForQualityIncrease, AppSettings.getMinDurationForQualityIncrease(), AppSettings::setMinDurationForQualityIncrease);
        bind(binding.editMaxDurationForQualityDecrease, AppSettings.getMaxDurationForQualityDecrease(), AppSettings::setMaxDurationForQualityDecrease);
        bind(binding.editMinDurationToRetainAfterDiscardMs, AppSettings.getMinDurationToRetainAfterDiscard(), AppSettings::setMinDurationToRetainAfterDiscard);
        bind(binding.editSlidingWindowMaxWeight, AppSettings.getSlidingWindowMaxWeight(), AppSettings::setSlidingWindowMaxWeight);

        EditText fraction = binding.editBandwidthFraction;
        // The previous watcher is kept in the tag so it can be removed before the new text is set;
        // otherwise setText would store the value again, and watchers would pile up on each
        // rebuild.
        if (fraction.getTag() instanceof SimpleTextWatcher) {
            fraction.removeTextChangedListener((SimpleTextWatcher) fraction.getTag());
        }
        // A negative stored fraction shows as empty; e.g. 0.7 shows as "0.7".
        fraction.setText(AppSettings.getBandwidthFraction() < 0 ? "" : String.valueOf(AppSettings.getBandwidthFraction()));
        SimpleTextWatcher fractionWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Clearing the field stores -1; text that does not parse as a float, such as a
                    // lone ".", throws and is skipped.
                    AppSettings.setBandwidthFraction(TextUtils.isEmpty(s) ? -1 : Float.parseFloat(s.toString()));
                } catch (NumberFormatException e) {
                    // Not a number yet: keep the stored value.
                }
            }
        };
        fraction.setTag(fractionWatcher);
        // Added after the text is set, so only the user's edits reach the watcher.
        fraction.addTextChangedListener(fractionWatcher);
    }

    /**
     * The adaptiveness and tunneling settings apply to ExoPlayer only.
     */
    private void showExoPlayerOptions() {
        // Only EXO_PLAYER_2 shows these sections; GONE also frees the space they take.
        int visibility = PlayerSettings.current() == PlayerSettings.EXO_PLAYER_2 ? View.VISIBLE : View.GONE;
        binding.layoutAdaptivenessSettings.setVisibility(visibility);
        binding.layoutTunnelingSettings.setVisibility(visibility);
    }

    private static void bind(CheckBox box, boolean value, BooleanSetter setter) {
        // Detached while the stored value is set, so binding never calls the setter; afterwards
        // every user toggle does.
        box.setOnCheckedChangeListener(null);
        box.setChecked(value);
        box.setOnCheckedChangeListener((button, checked) -> setter.set(checked));
    }

    /**
     * Shows a stored number (empty when unset, -1); typing stores it, clearing the field unsets it.
     */
    private static void bind(EditText field, int value, IntSetter setter) {
        // The watcher from the previous bind lives in the field's tag; removing it stops setText
        // from firing it.
        Object oldWatcher = field.getTag();
        if (oldWatcher instanceof SimpleTextWatcher) {
            field.removeTextChangedListener((SimpleTextWatcher) oldWatcher);
        }
        // A negative value shows as an empty field; e.g. 3000 shows as "3000".
        field.setText(value < 0 ? "" : String.valueOf(value));
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Each keystroke stores: typing "250" stores 2, 25, then 250, and clearing
                    // stores -1. Text that is not an int, such as "-" alone or eleven digits,
                    // throws and keeps the last stored value.
                    setter.set(TextUtils.isEmpty(s) ? -1 : Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    // Too long for an int: keep the stored value.
                }
            }
        };
        // Kept in the tag so the next bind of this field can remove it.
        field.setTag(watcher);
        field.addTextChangedListener(watcher);
    }
}
