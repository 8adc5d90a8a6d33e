/*
 * Gives typed, named access to every view of the pvr_schedule_details layout, either by inflating
 * that layout itself or by wrapping a root inflated elsewhere. inflate creates the view tree and
 * passes it to bind. bind resolves fifty-one required children by resource ID and hands them to
 * the private constructor in one call. Every reference is final, so a binding never changes after
 * creation. A missing child stops binding with a NullPointerException naming that ID, and a root
 * that is not a RelativeLayout fails at the final cast, so callers get either a complete binding
 * or none.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;

import tv.perception.android.elshasha.R;
import tv.perception.android.views.FormattedAutoCompleteTextView;
import tv.perception.android.views.FormattedEditText;
import tv.perception.android.widgets.FOTextView;

public final class PvrScheduleDetailsBinding {
    /**
     * Held privately and exposed only through getRoot; callers attach or show the whole tree
     * through it and reach the children through the public fields.
     */
    private final RelativeLayout rootView;

    public final Space additionalSpace;

    public final TextView automaticDeletionDescription;

    public final Spinner automaticDeletionSpinner;

    public final ImageButton buttonChannels;

    public final ImageView buttonDate;

    public final ImageView buttonKeep;

    public final MaterialButton buttonSave;

    public final FormattedAutoCompleteTextView channelEdit;

    public final TextView channelMessageText;

    public final FOTextView dateButton;

    /**
     * day1 through day7 are separate Chip fields, not an array, so code that needs a chip by day
     * number must map the number to the field itself.
     */
    public final Chip day1;

    public final Chip day2;

    public final Chip day3;

    public final Chip day4;

    public final Chip day5;

    public final Chip day6;

    public final Chip day7;

    public final ImageButton imageTitleRemove;

    public final LinearLayout layoutChannel;

    public final LinearLayout layoutContainer;

    public final LinearLayout layoutDate;

    public final LinearLayout layoutDeleteSchedule;

    public final LinearLayout layoutDuration;

    public final LinearLayout layoutKeep;

    public final LinearLayout layoutName;

    /**
     * This container and rlRecordingInProgressInner are typed RelativeLayout, while the other
     * layout_ fields are LinearLayout; the layout must declare each ID on a view of the matching
     * class.
     */
    public final RelativeLayout layoutRecordingInProgress;

    public final LinearLayout layoutSchedule;

    public final LinearLayout layoutSharing;

    public final FormattedEditText nameInput;

    /**
     * The ChipGroup is bound alongside the seven individual chips, and binding does not check
     * whether those chips actually sit inside this group.
     */
    public final ChipGroup periodicDays;

    public final SwitchMaterial periodicSwitch;

    public final RelativeLayout rlRecordingInProgressInner;

    public final ScrollView scrollViewDesc;

    public final TextView switchEnabled;

    public final SwitchMaterial switchShare;

    public final TextView textDeleteSchedule;

    public final TextView textSharing;

    public final TextView textTitleChannel;

    public final TextView textTitleDate;

    public final TextView textTitleDuration;

    public final TextView textTitleKeep;

    public final TextView textTitleName;

    public final TextView textTitlePeriodic;

    public final TextView textTitleSchedule;

    public final TextView textTitleSharing;

    public final FOTextView timeFromButton;

    public final FOTextView timeToButton;

    public final TextView tvRecordingInProgress;

    public final ImageView tvRecordingInProgressIcon;

    public final TextView tvTimeFrom;

    public final TextView tvTimeTo;

    /**
     * Private, so bind is the only route in. Many neighbouring parameters share a type, so
     * swapping two TextView arguments at the call in bind would still compile but wire the wrong
     * views to the fields.
     */
    private PvrScheduleDetailsBinding(RelativeLayout rootView,
            Space additionalSpace, TextView automaticDeletionDescription,
            Spinner automaticDeletionSpinner, ImageButton buttonChannels,
            ImageView buttonDate, ImageView buttonKeep,
            MaterialButton buttonSave, FormattedAutoCompleteTextView channelEdit,
            TextView channelMessageText, FOTextView dateButton,
            Chip day1, Chip day2, Chip day3, Chip day4,
            Chip day5, Chip day6, Chip day7,
            ImageButton imageTitleRemove, LinearLayout layoutChannel,
            LinearLayout layoutContainer, LinearLayout layoutDate,
            LinearLayout layoutDeleteSchedule, LinearLayout layoutDuration,
            LinearLayout layoutKeep, LinearLayout layoutName,
            RelativeLayout layoutRecordingInProgress, LinearLayout layoutSchedule,
            LinearLayout layoutSharing, FormattedEditText nameInput,
            ChipGroup periodicDays, SwitchMaterial periodicSwitch,
            RelativeLayout rlRecordingInProgressInner,
            ScrollView scrollViewDesc, TextView switchEnabled,
            SwitchMaterial switchShare, TextView textDeleteSchedule,
            TextView textSharing, TextView textTitleChannel,
            TextView textTitleDate, TextView textTitleDuration,
            TextView textTitleKeep, TextView textTitleName, TextView textTitlePeriodic,
            TextView textTitleSchedule, TextView textTitleSharing,
            FOTextView timeFromButton, FOTextView timeToButton,
            TextView tvRecordingInProgress,
            ImageView tvRecordingInProgressIcon, TextView tvTimeFrom,
            TextView tvTimeTo) {
        // Plain assignment with no checks, because bind has already rejected every null before
        // calling.
        this.rootView = rootView;
        this.additionalSpace = additionalSpace;
        this.automaticDeletionDescription = automaticDeletionDescription;
        this.automaticDeletionSpinner = automaticDeletionSpinner;
        this.buttonChannels = buttonChannels;
        this.buttonDate = buttonDate;
        this.buttonKeep = buttonKeep;
        this.buttonSave = buttonSave;
        this.channelEdit = channelEdit;
        this.channelMessageText = channelMessageText;
        this.dateButton = dateButton;
        this.day1 = day1;
        this.day2 = day2;
        this.day3 = day3;
        this.day4 = day4;
        this.day5 = day5;
        this.day6 = day6;
        this.day7 = day7;
        this.imageTitleRemove = imageTitleRemove;
        this.layoutChannel = layoutChannel;
        this.layoutContainer = layoutContainer;
        this.layoutDate = layoutDate;
        this.layoutDeleteSchedule = layoutDeleteSchedule;
        this.layoutDuration = layoutDuration;
        this.layoutKeep = layoutKeep;
        this.layoutName = layoutName;
        this.layoutRecordingInProgress = layoutRecordingInProgress;
        this.layoutSchedule = layoutSchedule;
        this.layoutSharing = layoutSharing;
        this.nameInput = nameInput;
        this.periodicDays = periodicDays;
        this.periodicSwitch = periodicSwitch;
        this.rlRecordingInProgressInner = rlRecordingInProgressInner;
        this.scrollViewDesc = scrollViewDesc;
        this.switchEnabled = switchEnabled;
        this.switchShare = switchShare;
        this.textDeleteSchedule = textDeleteSchedule;
        this.textSharing = textSharing;
        this.textTitleChannel = textTitleChannel;
        this.textTitleDate = textTitleDate;
        this.textTitleDuration = textTitleDuration;
        this.textTitleKeep = textTitleKeep;
        this.textTitleName = textTitleName;
        this.textTitlePeriodic = textTitlePeriodic;
        this.textTitleSchedule = textTitleSchedule;
        this.textTitleSharing = textTitleSharing;
        this.timeFromButton = timeFromButton;
        this.timeToButton = timeToButton;
        this.tvRecordingInProgress = tvRecordingInProgress;
        this.tvRecordingInProgressIcon = tvRecordingInProgressIcon;
        this.tvTimeFrom = tvTimeFrom;
        this.tvTimeTo = tvTimeTo;
    }

    /**
     * Returns the same RelativeLayout that was passed to bind; this is the view to give to
     * setContentView or to add to a parent.
     */
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * parent may be null only when attachToParent is false, because the attach step calls
     * parent.addView directly.
     */
    public static PvrScheduleDetailsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching lets the inflater build layout parameters
        // for that parent, while the flag below still decides whether to attach.
        View root = inflater.inflate(R.layout.pvr_schedule_details, parent, false);
        // With true, the root is appended to parent's children; with false, the caller must add
        // getRoot() itself before the form can be shown.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after any attach, so a missing child raises its exception with the root
        // already added to parent.
        return bind(root);
    }

    /**
     * Accepts a tree inflated by any means, as long as the given view is a RelativeLayout with
     * every required ID among its descendants.
     */
    public static PvrScheduleDetailsBinding bind(View rootView) {
        // Each required child is looked up in turn; the first missing one is reported by its resource name.
        int id;
        missingId: {
            // Each step writes id before its lookup; on failure the break leaves that value for
            // the message at the end, so the assignment must stay ahead of its lookup.
            id = R.id.additional_space;
            // findChildViewById is generic, so the declared local type adds an implicit cast; a
            // view with this ID but another class fails with ClassCastException, not the
            // missing-view error.
            Space additionalSpace = ViewBindings.findChildViewById(rootView, R.id.additional_space);
            if (additionalSpace == null) {
                break missingId;
            }

            // Lookups run in the order written here, not by position in the layout, so which ID is
            // reported when several are missing depends only on this sequence.
            id = R.id.automaticDeletionDescription;
            TextView automaticDeletionDescription = ViewBindings.findChildViewById(rootView, R.id.automaticDeletionDescription);
            if (automaticDeletionDescription == null) {
                break missingId;
            }

            id = R.id.automaticDeletionSpinner;
            Spinner automaticDeletionSpinner = ViewBindings.findChildViewById(rootView, R.id.automaticDeletionSpinner);
            if (automaticDeletionSpinner == null) {
                break missingId;
            }

            id = R.id.button_channels;
            ImageButton buttonChannels = ViewBindings.findChildViewById(rootView, R.id.button_channels);
            if (buttonChannels == null) {
                break missingId;
            }

            id = R.id.button_date;
            ImageView buttonDate = ViewBindings.findChildViewById(rootView, R.id.button_date);
            if (buttonDate == null) {
                break missingId;
            }

            id = R.id.button_keep;
            ImageView buttonKeep = ViewBindings.findChildViewById(rootView, R.id.button_keep);
            if (buttonKeep == null) {
                break missingId;
            }

            id = R.id.button_save;
            MaterialButton buttonSave = ViewBindings.findChildViewById(rootView, R.id.button_save);
            if (buttonSave == null) {
                break missingId;
            }

            // channelEdit and nameInput use the app's own widget classes, so a layout declaring
            // these IDs on other widget classes fails at the cast implied by the local type.
            id = R.id.channelEdit;
            FormattedAutoCompleteTextView channelEdit = ViewBindings.findChildViewById(rootView, R.id.channelEdit);
            if (channelEdit == null) {
                break missingId;
            }

            id = R.id.channelMessageText;
            TextView channelMessageText = ViewBindings.findChildViewById(rootView, R.id.channelMessageText);
            if (channelMessageText == null) {
                break missingId;
            }

            id = R.id.dateButton;
            FOTextView dateButton = ViewBindings.findChildViewById(rootView, R.id.dateButton);
            if (dateButton == null) {
                break missingId;
            }

            // The chips are checked in numeric order; with day3 and day6 both absent, binding
            // stops at day3 and never looks up day6, so only day3 appears in the message.
            id = R.id.day1;
            Chip day1 = ViewBindings.findChildViewById(rootView, R.id.day1);
            if (day1 == null) {
                break missingId;
            }

            id = R.id.day2;
            Chip day2 = ViewBindings.findChildViewById(rootView, R.id.day2);
            if (day2 == null) {
                break missingId;
            }

            id = R.id.day3;
            Chip day3 = ViewBindings.findChildViewById(rootView, R.id.day3);
            if (day3 == null) {
                break missingId;
            }

            id = R.id.day4;
            Chip day4 = ViewBindings.findChildViewById(rootView, R.id.day4);
            if (day4 == null) {
                break missingId;
            }

            id = R.id.day5;
            Chip day5 = ViewBindings.findChildViewById(rootView, R.id.day5);
            if (day5 == null) {
                break missingId;
            }

            id = R.id.day6;
            Chip day6 = ViewBindings.findChildViewById(rootView, R.id.day6);
            if (day6 == null) {
                break missingId;
            }

            id = R.id.day7;
            Chip day7 = ViewBindings.findChildViewById(rootView, R.id.day7);
            if (day7 == null) {
                break missingId;
            }

            id = R.id.image_title_remove;
            ImageButton imageTitleRemove = ViewBindings.findChildViewById(rootView, R.id.image_title_remove);
            if (imageTitleRemove == null) {
                break missingId;
            }

            id = R.id.layout_channel;
            LinearLayout layoutChannel = ViewBindings.findChildViewById(rootView, R.id.layout_channel);
            if (layoutChannel == null) {
                break missingId;
            }

            id = R.id.layout_container;
            LinearLayout layoutContainer = ViewBindings.findChildViewById(rootView, R.id.layout_container);
            if (layoutContainer == null) {
                break missingId;
            }

            id = R.id.layout_date;
            LinearLayout layoutDate = ViewBindings.findChildViewById(rootView, R.id.layout_date);
            if (layoutDate == null) {
                break missingId;
            }

            id = R.id.layout_delete_schedule;
            LinearLayout layoutDeleteSchedule = ViewBindings.findChildViewById(rootView, R.id.layout_delete_schedule);
            if (layoutDeleteSchedule == null) {
                break missingId;
            }

            id = R.id.layout_duration;
            LinearLayout layoutDuration = ViewBindings.findChildViewById(rootView, R.id.layout_duration);
            if (layoutDuration == null) {
                break missingId;
            }

            id = R.id.layout_keep;
            LinearLayout layoutKeep = ViewBindings.findChildViewById(rootView, R.id.layout_keep);
            if (layoutKeep == null) {
                break missingId;
            }

            id = R.id.layout_name;
            LinearLayout layoutName = ViewBindings.findChildViewById(rootView, R.id.layout_name);
            if (layoutName == null) {
                break missingId;
            }

            id = R.id.layout_recording_in_progress;
            RelativeLayout layoutRecordingInProgress = ViewBindings.findChildViewById(rootView, R.id.layout_recording_in_progress);
            if (layoutRecordingInProgress == null) {
                break missingId;
            }

            id = R.id.layout_schedule;
            LinearLayout layoutSchedule = ViewBindings.findChildViewById(rootView, R.id.layout_schedule);
            if (layoutSchedule == null) {
                break missingId;
            }

            id = R.id.layout_sharing;
            LinearLayout layoutSharing = ViewBindings.findChildViewById(rootView, R.id.layout_sharing);
            if (layoutSharing == null) {
                break missingId;
            }

            // The field name is the ID in camel case, but IDs mix styles, such as nameInput here
            // against layout_name above, so check R.id rather than the field name when editing the
            // layout.
            id = R.id.nameInput;
            FormattedEditText nameInput = ViewBindings.findChildViewById(rootView, R.id.nameInput);
            if (nameInput == null) {
                break missingId;
            }

            id = R.id.periodicDays;
            ChipGroup periodicDays = ViewBindings.findChildViewById(rootView, R.id.periodicDays);
            if (periodicDays == null) {
                break missingId;
            }

            id = R.id.periodicSwitch;
            SwitchMaterial periodicSwitch = ViewBindings.findChildViewById(rootView, R.id.periodicSwitch);
            if (periodicSwitch == null) {
                break missingId;
            }

            id = R.id.rlRecordingInProgressInner;
            RelativeLayout rlRecordingInProgressInner = ViewBindings.findChildViewById(rootView, R.id.rlRecordingInProgressInner);
            if (rlRecordingInProgressInner == null) {
                break missingId;
            }

            id = R.id.scrollViewDesc;
            ScrollView scrollViewDesc = ViewBindings.findChildViewById(rootView, R.id.scrollViewDesc);
            if (scrollViewDesc == null) {
                break missingId;
            }

            // Bound as a TextView, unlike periodicSwitch and switchShare, so only TextView members
            // are reachable through this field even though its ID is switchEnabled.
            id = R.id.switchEnabled;
            TextView switchEnabled = ViewBindings.findChildViewById(rootView, R.id.switchEnabled);
            if (switchEnabled == null) {
                break missingId;
            }

            id = R.id.switch_share;
            SwitchMaterial switchShare = ViewBindings.findChildViewById(rootView, R.id.switch_share);
            if (switchShare == null) {
                break missingId;
            }

            id = R.id.text_delete_schedule;
            TextView textDeleteSchedule = ViewBindings.findChildViewById(rootView, R.id.text_delete_schedule);
            if (textDeleteSchedule == null) {
                break missingId;
            }

            id = R.id.text_sharing;
            TextView textSharing = ViewBindings.findChildViewById(rootView, R.id.text_sharing);
            if (textSharing == null) {
                break missingId;
            }

            id = R.id.text_title_channel;
            TextView textTitleChannel = ViewBindings.findChildViewById(rootView, R.id.text_title_channel);
            if (textTitleChannel == null) {
                break missingId;
            }

            id = R.id.text_title_date;
            TextView textTitleDate = ViewBindings.findChildViewById(rootView, R.id.text_title_date);
            if (textTitleDate == null) {
                break missingId;
            }

            id = R.id.text_title_duration;
            TextView textTitleDuration = ViewBindings.findChildViewById(rootView, R.id.text_title_duration);
            if (textTitleDuration == null) {
                break missingId;
            }

            id = R.id.text_title_keep;
            TextView textTitleKeep = ViewBindings.findChildViewById(rootView, R.id.text_title_keep);
            if (textTitleKeep == null) {
                break missingId;
            }

            id = R.id.text_title_name;
            TextView textTitleName = ViewBindings.findChildViewById(rootView, R.id.text_title_name);
            if (textTitleName == null) {
                break missingId;
            }

            id = R.id.text_title_periodic;
            TextView textTitlePeriodic = ViewBindings.findChildViewById(rootView, R.id.text_title_periodic);
            if (textTitlePeriodic == null) {
                break missingId;
            }

            id = R.id.text_title_schedule;
            TextView textTitleSchedule = ViewBindings.findChildViewById(rootView, R.id.text_title_schedule);
            if (textTitleSchedule == null) {
                break missingId;
            }

            id = R.id.text_title_sharing;
            TextView textTitleSharing = ViewBindings.findChildViewById(rootView, R.id.text_title_sharing);
            if (textTitleSharing == null) {
                break missingId;
            }

            // timeFromButton and timeToButton, like dateButton, are typed FOTextView, while
            // tvTimeFrom and tvTimeTo below are plain TextViews; each needs its own ID in the
            // layout.
            id = R.id.timeFromButton;
            FOTextView timeFromButton = ViewBindings.findChildViewById(rootView, R.id.timeFromButton);
            if (timeFromButton == null) {
                break missingId;
            }

            id = R.id.timeToButton;
            FOTextView timeToButton = ViewBindings.findChildViewById(rootView, R.id.timeToButton);
            if (timeToButton == null) {
                break missingId;
            }

            id = R.id.tvRecordingInProgress;
            TextView tvRecordingInProgress = ViewBindings.findChildViewById(rootView, R.id.tvRecordingInProgress);
            if (tvRecordingInProgress == null) {
                break missingId;
            }

            id = R.id.tvRecordingInProgressIcon;
            ImageView tvRecordingInProgressIcon = ViewBindings.findChildViewById(rootView, R.id.tvRecordingInProgressIcon);
            if (tvRecordingInProgressIcon == null) {
                break missingId;
            }

            id = R.id.tvTimeFrom;
            TextView tvTimeFrom = ViewBindings.findChildViewById(rootView, R.id.tvTimeFrom);
            if (tvTimeFrom == null) {
                break missingId;
            }

            // This is the last lookup; reaching the return below means all fifty-one children were
            // found.
            id = R.id.tvTimeTo;
            TextView tvTimeTo = ViewBindings.findChildViewById(rootView, R.id.tvTimeTo);
            if (tvTimeTo == null) {
                break missingId;
            }

            // The cast to RelativeLayout happens only here, after every lookup, so a root of
            // another type that contains all the children fails with ClassCastException instead of
            // the missing-view error.
            return new PvrScheduleDetailsBinding((RelativeLayout) rootView, additionalSpace,
                automaticDeletionDescription, automaticDeletionSpinner, buttonChannels, buttonDate,
                buttonKeep, buttonSave, channelEdit, channelMessageText, dateButton, day1, day2,
                day3, day4, day5, day6, day7, imageTitleRemove, layoutChannel, layoutContainer,
                layoutDate, layoutDeleteSchedule, layoutDuration, layoutKeep, layoutName,
                layoutRecordingInProgress, layoutSchedule, layoutSharing, nameInput, periodicDays,
                periodicSwitch, rlRecordingInProgressInner, scrollViewDesc, switchEnabled,
                switchShare, textDeleteSchedule, textSharing, textTitleChannel, textTitleDate,
                textTitleDuration, textTitleKeep, textTitleName, textTitlePeriodic, textTitleSchedule,
                textTitleSharing, timeFromButton, timeToButton, tvRecordingInProgress,
                tvRecordingInProgressIcon, tvTimeFrom, tvTimeTo);
        }
        // getResourceName converts the failed numeric ID into its package:type/entry name, so the
        // exception message points at the exact missing view in the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
