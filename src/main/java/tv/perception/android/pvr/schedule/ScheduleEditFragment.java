/*
 * Edits one recording schedule in a form and sends add, update or delete requests for it through a
 * loader. The working copy `schedule` is seeded from a passed schedule, from an EPG entry, or as a
 * two-hour slot at the next full hour. Every handler writes into that copy, and showHome redraws
 * all views from it. The clones oldSchedule and initialSchedule are kept to detect unsaved
 * changes, and editType decides which controls are locked and which request Save sends. On success
 * the fragment broadcasts an update, posts a content event and asks its listener to close it.
 */
package tv.perception.android.pvr.schedule;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.chip.Chip;

import channels.ChannelSelection;
import channels.SearchResults;

import org.greenrobot.eventbus.EventBus;

import events.ContentEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.settings.ChannelRepository;
import app.settings.UserSession;

import app.ui.binding.PvrScheduleDetailsBinding;

import dialogs.BaseDialogFragment;
import dialogs.DateSelectionListener;
import dialogs.DatePickerLauncher;
import dialogs.MessageDialog;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;
import tv.perception.android.model.PvrSchedule;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.net.PvrScheduleAddResponse;

import types.CategoryType;
import types.DayUtils;
import types.EditType;
import types.Feature;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.BaseFragment;

import app.util.CalendarUtil;
import app.util.CalendarUtils;
import app.util.DateTimeFormatUtil;
import app.util.DeviceFlags;
import app.util.DurationFormatter;
import app.util.ListLayoutHelper;
import app.util.ToastManager;
import app.util.ViewUtils;

public class ScheduleEditFragment extends BaseFragment
		implements View.OnClickListener, AutoCompleteTextView.Validator,
		androidx.loader.app.LoaderManager.LoaderCallbacks<ApiResponse>,
		DateSelectionListener,
		AdapterView.OnItemSelectedListener,
		SearchResults.ChannelListener,
		SearchResults.GroupPositionListener {

	/**
	 * Used as the fragment tag when showNew and showSchedule place this fragment in a container.
	 */
	public static final String TAG = "tv.perception.android.pvr.schedule.a";

	/**
	 * Chosen in onActivityCreated and kept across recreation: NEW for a fresh or EPG-based
	 * schedule, OLD for a stored one, CURRENT_EXISTING for one recording now; a successful add
	 * turns NEW into OLD.
	 */
	private EditType editType;
	/**
	 * The working copy the form edits; it is never the object passed in the arguments, which stays
	 * in oldSchedule.
	 */
	private PvrSchedule schedule;
	/**
	 * Last saved version, compared with isSameAs to enable Save and to decide whether closing
	 * needs confirmation; null for a new schedule until an add succeeds.
	 */
	private PvrSchedule oldSchedule;
	/**
	 * Baseline for a NEW schedule, cloned at the end of onActivityCreated and again when showHome
	 * fills in a default channel, so an auto-chosen channel is not counted as a user change.
	 */
	private PvrSchedule initialSchedule;
	/**
	 * While false, picking a start time drags the end time to start plus two hours; it becomes
	 * true once an end time is picked, and starts true for stored and EPG-based schedules.
	 */
	private boolean toTimeModified;

	/**
	 * Parent fragment or activity found in onAttach and cleared in onDetach; it is told when this
	 * screen should close.
	 */
	private ScheduleEditListener listener;

	/**
	 * Set only when opened from an EPG entry, otherwise null; the periodic switch restores epgName
	 * when turned on and epgNameSingleLine when turned off.
	 */
	private String epgName;
	private String epgNameSingleLine;

	private PvrScheduleDetailsBinding binding;

	private EditText nameInput;
	private AutoCompleteTextView channelInput;
	/**
	 * Snapshot of the channel repository taken in onActivityCreated; it feeds the autocomplete
	 * list, name validation and the default channel.
	 */
	private ArrayList<Channel> channels;

	/**
	 * Chip k (1 to 7) stands for the weekday DayUtils.fromIndex(firstDayOfWeek - 2 + k), so chip 1
	 * is the locale's first day of the week.
	 */
	private Chip day1Chip;
	private Chip day2Chip;
	private Chip day3Chip;
	private Chip day4Chip;
	private Chip day5Chip;
	private Chip day6Chip;
	private Chip day7Chip;

	/**
	 * Positions in the channel picker, passed back to SearchResults so it reopens at the last
	 * choice and saved across recreation; -1 means nothing chosen yet.
	 */
	private int groupPosition = -1;
	private int childPosition = -1;
	private int lastGroupPosition = -1;

	/**
	 * Runs only for user toggles, because showHome detaches it before calling setChecked and
	 * reattaches it afterwards.
	 */
	private final CompoundButton.OnCheckedChangeListener periodicListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			binding.switchEnabled.setText(isChecked ? R.string.Enabled : R.string.Disabled);
			schedule.setPeriodic(binding.periodicSwitch.isChecked());

			if (binding.periodicSwitch.isChecked()) {
				// A name the user typed is kept; otherwise the name is reset to the stored
				// schedule's name or to the EPG name that suits the new mode.
				if (!schedule.isNameChanged()) {
					String name;
					if (oldSchedule != null) {
						name = oldSchedule.getName();
					} else {
						name = epgName;
					}
					schedule.setName(name);
					// The tag tells the TextWatcher that the next text change comes from code, so
					// nameChanged stays false.
					nameInput.setTag("program");
					nameInput.setText(name);
				}

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(schedule.getStartTime());

				// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so minus one gives a
				// zero-based index; a start on a Wednesday gives 4 - 1 = 3, and that day is
				// marked.
				schedule.setDay(DayUtils.fromIndex(cal.get(Calendar.DAY_OF_WEEK) - 1), true);
			} else {
				if (!schedule.isNameChanged()) {
					String name;
					if (oldSchedule != null) {
						name = oldSchedule.getName();
					} else {
						name = epgNameSingleLine;
					}
					schedule.setName(name);
					nameInput.setTag("program");
					nameInput.setText(name);
				}
			}

			// Redraws so the day chips and keep spinner replace the single date row, or the
			// reverse.
			showHome();
		}
	};

	/**
	 * Hands the EPG entry to ScheduleDetailsActivity under the "Epg" key, with the video view as
	 * the shared element.
	 */
	public static void openFromEpg(Activity activity, Epg selectedEpg, View videoView) {
		ScheduleDetailsActivity.startWithSharedView(activity, epgArguments(selectedEpg), videoView);
	}

	/**
	 * Replaces the container with a blank new schedule and adds the transaction to the back stack,
	 * so Back returns to the previous screen.
	 */
	public static void showNew(FragmentManager fragmentManager, int containerId) {
		fragmentManager.beginTransaction()
				.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
				.addToBackStack(null)
				.replace(containerId, newInstance(), TAG)
				.commit();
	}

	/**
	 * Same transaction as showNew, but the fragment receives the schedule to edit under the
	 * "PvrSchedule" key.
	 */
	public static void showSchedule(FragmentManager fragmentManager, int containerId, PvrSchedule schedule) {
		fragmentManager.beginTransaction()
				.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
				.addToBackStack(null)
				.replace(containerId, newInstance(schedule), TAG)
				.commit();
	}

	public static ScheduleEditFragment newInstance() {
		return new ScheduleEditFragment();
	}

	public static ScheduleEditFragment newInstance(PvrSchedule schedule) {
		ScheduleEditFragment fragment = new ScheduleEditFragment();
		fragment.setArguments(scheduleArguments(schedule));
		return fragment;
	}

	/**
	 * Confirmation dialog for deleting a schedule; the confirm listener is held only in a field,
	 * not in the arguments bundle.
	 */
	public static class DeleteScheduleDialog extends BaseDialogFragment {

		private DialogInterface.OnClickListener confirmListener;

		public static DeleteScheduleDialog newInstance(
				PvrSchedule schedule,
				DialogInterface.OnClickListener listener) {
			DeleteScheduleDialog deleteDialog = new DeleteScheduleDialog();
			deleteDialog.setConfirmListener(listener);

			Bundle deleteArguments = new Bundle();
			deleteArguments.putSerializable("PvrSchedule", schedule);

			deleteDialog.setArguments(deleteArguments);
			return deleteDialog;
		}

		private void setConfirmListener(DialogInterface.OnClickListener listener) {
			this.confirmListener = listener;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);

			// Drops the listener on dismiss so the dialog no longer holds the fragment's callback.
			confirmListener = null;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return createDialogBuilder()
					.setTitle(R.string.DeleteScheduleTitle)
					.setMessage(R.string.DeleteScheduleMessage)
					.setPositiveButton(R.string.Delete, confirmListener)
					.setNegativeButton(R.string.Cancel, null)
					.create();
		}

	}

	/**
	 * Reuses a dialog already registered under the tag. Flushing pending transactions first makes
	 * isAdded reflect a show that is still queued, so a second tap does not open a second dialog.
	 */
	private void showDeleteDialog() {
		DeleteScheduleDialog deleteScheduleDialog =
				(DeleteScheduleDialog) getChildFragmentManager().findFragmentByTag("dialogPvrScheduleDelete");
		if (deleteScheduleDialog == null) {
			deleteScheduleDialog = DeleteScheduleDialog.newInstance(schedule,
					(dialog, which) -> onDeleteConfirmed(dialog, which));
			deleteScheduleDialog.setRetainInstance(false);
		}

		getChildFragmentManager().executePendingTransactions();
		if (!deleteScheduleDialog.isAdded()) {
			deleteScheduleDialog.show(getChildFragmentManager(), "dialogPvrScheduleDelete");
		}
	}

	/**
	 * Caps the content width at max_width_pvr with screen padding; it needs a measured view, so it
	 * runs from the pre-draw and layout-change listeners.
	 */
	private void applyMaxWidth() {
		ListLayoutHelper.applyMaxWidth(binding.layoutContainer, R.dimen.max_width_pvr,
				R.dimen.space_screen_padding);
	}

	/**
	 * With a channel chosen (id above zero), a channel that cannot record shows an error line,
	 * which takes priority over an info line for recordings that cannot be played; otherwise the
	 * line is hidden.
	 */
	private void updateChannelWarning() {
		if (schedule.getChannelId() > 0
				&& !ChannelRepository.getChannel(schedule.getChannelId()).isPvrEnabled()) {
			binding.channelMessageText.setVisibility(View.VISIBLE);
			TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(binding.channelMessageText, R.drawable.in_text_error, 0, 0, 0);
			binding.channelMessageText.setText(R.string.CanNotRecordChannel);
			binding.channelMessageText.setTextColor(ViewUtils.getAttrColor(R.attr.colorFontError, requireContext()));
		} else if (schedule.getChannelId() > 0
				&& !ChannelRepository.getChannel(schedule.getChannelId()).isPvrPlayable()) {
			binding.channelMessageText.setVisibility(View.VISIBLE);
			TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(binding.channelMessageText, R.drawable.in_text_info, 0, 0, 0);
			binding.channelMessageText.setText(R.string.RecordingNotPlayable);
			binding.channelMessageText.setTextColor(
					ViewUtils.getAttrColor(R.attr.colorFontSecondaryLight, requireContext()));
		} else {
			binding.channelMessageText.setVisibility(View.GONE);
		}
	}

	private void updateSharedLabel() {
		// Shared schedules get one label; unshared ones use a plural text when periodic and a
		// singular text for a one-off recording.
		binding.textSharing.setText(binding.switchShare.isChecked() ?
				R.string.SharedWithOtherProfiles :
				schedule.isPeriodic() ?
						R.string.NotSharedRecordings :
						R.string.NotSharedRecording);
	}

	/**
	 * Only Confirm closes the screen and discards edits; the alternate and cancel buttons leave
	 * the form open.
	 */
	private void confirmDiscard(final ScheduleEditListener closeListener) {
		MessageDialog.showMessage(getChildFragmentManager(),
				-106,
				getString(R.string.UnsavedChanges),
				getString(R.string.UnsavedScheduleMessage),
				new MessageDialog.DialogCallback() {
					@Override
					public void onConfirm() {
						closeListener.onScheduleClosed(ScheduleEditFragment.this);
					}

					@Override
					public void onAlternate() {
						// Nothing
					}

					@Override
					public void onCancel() {
						// Nothing
					}
				});
	}

	public interface ScheduleEditListener {
		void onScheduleClosed(Fragment fragment);
	}

	/**
	 * Prefers the parent fragment and falls back to the activity; if neither implements
	 * ScheduleEditListener the ClassCastException is rethrown with a clearer message.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			if (getParentFragment() != null) {
				listener = (ScheduleEditListener) getParentFragment();
			} else {
				listener = (ScheduleEditListener) getActivity();
			}
		} catch (ClassCastException e) {
			throw new ClassCastException("Parent must implement " +
					ScheduleEditListener.class.getSimpleName());
		}
	}

	/**
	 * Builds all state after onCreateView has bound the views: it restores or seeds `schedule`,
	 * labels the day chips, wires listeners and locks controls for editType. initialSchedule is
	 * cloned last, so this setup counts as the unchanged baseline.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		binding.additionalSpace.setVisibility(getActivity() instanceof ScheduleDetailsActivity ?
				View.GONE :
				View.VISIBLE);

		binding.layoutRecordingInProgress.setVisibility(View.GONE);
		nameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		binding.periodicSwitch.setTextOff(getString(R.string.No).toUpperCase(Locale.getDefault()));
		binding.periodicSwitch.setTextOn(getString(R.string.Yes).toUpperCase(Locale.getDefault()));
		binding.periodicSwitch.setTextColor(Color.WHITE);
		binding.automaticDeletionSpinner.setOnItemSelectedListener(this);

		channels = new ArrayList<Channel>();
		for (int i = 0; i < ChannelRepository.getChannelCount(); i++) {
			channels.add(ChannelRepository.getChannelAt(i));
		}

		// The schedule, old schedule and edit type are restored only when a working schedule was
		// saved; picker positions are restored in every case.
		if (savedInstanceState != null) {
			if (savedInstanceState.getSerializable("tv.perception.android.EXTRA_NEW_SCHEDULE") != null) {
				schedule = (PvrSchedule) savedInstanceState.getSerializable("tv.perception.android.EXTRA_NEW_SCHEDULE");

				if (savedInstanceState.getSerializable("tv.perception.android.EXTRA_OLD_SCHEDULE") != null) {
					oldSchedule = (PvrSchedule) savedInstanceState.getSerializable("tv.perception.android.EXTRA_OLD_SCHEDULE");
				}

				editType =(EditType) savedInstanceState.getSerializable("tv.perception.android.EXTRA_EDIT_TYPE");
				toTimeModified = savedInstanceState.getBoolean("tv.perception.android.EXTRA_TO_TIME_MODIFIED");
			}

			groupPosition = savedInstanceState.getInt("tv.perception.android.EXTRA_GROUP_POSITION");
			childPosition = savedInstanceState.getInt("tv.perception.android.EXTRA_CHILD_POSITION");
			lastGroupPosition = savedInstanceState.getInt("tv.perception.android.EXTRA_LAST_GROUP_POSITION");
		} else {
			Bundle arguments = getArguments();

			// Edits a clone so oldSchedule keeps the stored values for comparison; a schedule that
			// is recording now opens in CURRENT_EXISTING, which locks the whole form.
			if (arguments != null && arguments.getSerializable("PvrSchedule") != null) {
				oldSchedule = (PvrSchedule) arguments.getSerializable("PvrSchedule");
				schedule = oldSchedule.getClone();

				editType = oldSchedule.isRecordingNow() ? EditType.CURRENT_EXISTING : EditType.OLD;
				// Keeps the stored end time when only the start time is changed.
				toTimeModified  = true;
			} else {
				if (arguments != null && arguments.getSerializable("Epg") != null) {
					editType = EditType.NEW;

					Epg epg = (Epg) arguments.getSerializable("Epg");
					epgName = epg.getName();
					epgNameSingleLine = epg.getNameSingleLine();

					schedule = PvrSchedule.getPvrSchedule(requireContext(), epg);

					toTimeModified  = true;
				} else {
					editType = EditType.NEW;

					schedule = new PvrSchedule();

					// The start is the next full hour: at 14:37, adding an hour gives 15:37 and
					// zeroing the minutes gives 15:00; the end is 15:00 plus 7,200,000 ms, which
					// is 17:00.
					Calendar currentTime = Calendar.getInstance();
					currentTime.add(Calendar.HOUR, 1);
					currentTime.set(Calendar.MINUTE, 0);
					currentTime.set(Calendar.SECOND, 0);
					currentTime.set(Calendar.MILLISECOND, 0);
					schedule.setStartTime(currentTime.getTimeInMillis(), false);
					schedule.setEndTime(currentTime.getTimeInMillis() + 2 * 60L * 60L * 1000L, false);
					schedule.setFromEpg(false);
					schedule.setShared(true);
					schedule.setPeriodic(false);
					schedule.setName(getString(R.string.RecordingTitle));

					// Lets the first start-time pick move the end time along with it.
					toTimeModified = false;
				}
			}
		}

		// Each chip gets its label by setting the calendar's weekday to firstDayOfTheWeek plus the
		// chip's offset (mod 7) and formatting that date with CalendarUtils.formatDate.
		Calendar calendar = Calendar.getInstance(Locale.getDefault());

		int firstDayOfTheWeek = CalendarUtils.getFirstDayOfWeek(calendar);

		calendar.set(Calendar.DAY_OF_WEEK, firstDayOfTheWeek % 7);
		day1Chip.setText(CalendarUtils.formatDate(requireContext(), calendar.getTimeInMillis()));
		day1Chip.setOnClickListener(this);
		calendar.set(Calendar.DAY_OF_WEEK, (firstDayOfTheWeek + 1) % 7);
		day2Chip.setText(CalendarUtils.formatDate(requireContext(), calendar.getTimeInMillis()));
		day2Chip.setOnClickListener(this);
		calendar.set(Calendar.DAY_OF_WEEK, (firstDayOfTheWeek + 2) % 7);
		day3Chip.setText(CalendarUtils.formatDate(requireContext(), calendar.getTimeInMillis()));
		day3Chip.setOnClickListener(this);
		calendar.set(Calendar.DAY_OF_WEEK, (firstDayOfTheWeek + 3) % 7);
		day4Chip.setText(CalendarUtils.formatDate(requireContext(), calendar.getTimeInMillis()));
		day4Chip.setOnClickListener(this);
		calendar.set(Calendar.DAY_OF_WEEK, (firstDayOfTheWeek + 4) % 7);
		day5Chip.setText(CalendarUtils.formatDate(requireContext(), calendar.getTimeInMillis()));
		day5Chip.setOnClickListener(this);
		calendar.set(Calendar.DAY_OF_WEEK, (firstDayOfTheWeek + 5) % 7);
		day6Chip.setText(CalendarUtils.formatDate(requireContext(), calendar.getTimeInMillis()));
		day6Chip.setOnClickListener(this);
		calendar.set(Calendar.DAY_OF_WEEK, (firstDayOfTheWeek + 6) % 7);
		day7Chip.setText(CalendarUtils.formatDate(requireContext(), calendar.getTimeInMillis()));
		day7Chip.setOnClickListener(this);
		binding.buttonChannels.setOnClickListener(this);
		binding.periodicSwitch.setOnClickListener(this);
		binding.layoutDate.setOnClickListener(this);
		binding.timeFromButton.setOnClickListener(this);
		binding.timeToButton.setOnClickListener(this);
		binding.switchShare.setOnClickListener(this);
		binding.imageTitleRemove.setOnClickListener(this);
		binding.buttonSave.setOnClickListener(this);
		binding.textDeleteSchedule.setOnClickListener(this);

		// Each change sets nameChanged from the tag and then clears the tag, so only the one
		// change right after a code setText counts as programmatic. It also hides the clear icon
		// when the text is empty or the form is locked, and stores the trimmed name.
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The "program" tag marks text set by code; without it the user typed the name
				schedule.setNameChanged(nameInput.getTag() == null);
				nameInput.setTag(null);
				String value = s.toString().trim();
				binding.imageTitleRemove.setVisibility(editType == EditType.CURRENT_EXISTING ||
						value.isEmpty() ?
						View.GONE :
						View.VISIBLE);
				schedule.setName(value);
				updateSaveState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The display texts must stay in the same order as periodic_keep_values, because
		// onItemSelected and showHome match spinner positions to that array.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireContext(),
				R.layout.spinner_textview,
				periodicKeepTexts());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		binding.automaticDeletionSpinner.setAdapter(adapter);

		// Without the profiles feature, the sharing row is hidden and the shared flag keeps its
		// seeded value.
		if (!AppConfig.isFeatureEnabled(Feature.PROFILES)) {
			binding.layoutSharing.setVisibility(View.GONE);
		}

		int secondaryColor = ViewUtils.getAttrColor(R.attr.colorFontSecondaryLight, requireContext());
		// A recording in progress cannot be edited: every input is disabled and every title
		// greyed, and updateSaveState hides Save, leaving only delete.
		if (editType == EditType.CURRENT_EXISTING) {
			binding.layoutRecordingInProgress.setVisibility(View.VISIBLE);

			androidx.core.graphics.drawable.DrawableCompat.setTint(binding.buttonChannels.getDrawable(),
					ViewUtils.getAttrColor(R.attr.colorFontSecondaryLight, requireContext()));
			binding.buttonChannels.setEnabled(false);
			binding.imageTitleRemove.setEnabled(false);
			channelInput.setEnabled(false);
			binding.periodicSwitch.setEnabled(false);
			binding.dateButton.setEnabled(false);
			binding.timeFromButton.setEnabled(false);
			binding.timeToButton.setEnabled(false);
			binding.switchShare.setEnabled(false);
			nameInput.setEnabled(false);
			binding.automaticDeletionSpinner.setEnabled(false);
			binding.layoutDate.setEnabled(false);

			androidx.core.graphics.drawable.DrawableCompat.setTint(binding.buttonDate.getDrawable(),
					ViewUtils.getAttrColor(R.attr.colorFontSecondaryLight, requireContext()));

			day1Chip.setEnabled(false);
			day2Chip.setEnabled(false);
			day3Chip.setEnabled(false);
			day4Chip.setEnabled(false);
			day5Chip.setEnabled(false);
			day6Chip.setEnabled(false);
			day7Chip.setEnabled(false);

			binding.textTitleName.setTextColor(secondaryColor);
			binding.textTitleChannel.setTextColor(secondaryColor);
			binding.textTitlePeriodic.setTextColor(secondaryColor);
			binding.textTitleDate.setTextColor(secondaryColor);
			binding.textTitleDuration.setTextColor(secondaryColor);
			binding.textTitleSharing.setTextColor(secondaryColor);
			binding.textTitleKeep.setTextColor(secondaryColor);
		} else if (editType == EditType.OLD) {
			androidx.core.graphics.drawable.DrawableCompat.setTint(binding.buttonChannels.getDrawable(),
					ViewUtils.getAttrColor(R.attr.colorFontSecondaryLight, requireContext()));
			binding.buttonChannels.setEnabled(false);
			channelInput.setEnabled(false);
			binding.textTitlePeriodic.setTextColor(secondaryColor);
			binding.periodicSwitch.setEnabled(false);
			binding.textTitleChannel.setTextColor(secondaryColor);

			nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}

		// The autocomplete, validator and listeners are installed only when the channel field is
		// editable; a threshold of 1 shows suggestions after one typed character.
		if (channelInput.isEnabled()) {
			ArrayAdapter<Channel> channelsAdapter = new ArrayAdapter<Channel>(getContext(),
					R.layout.list_item_basic, channels);
			channelInput.setAdapter(channelsAdapter);
			channelInput.setValidator(this);
			channelInput.setThreshold(1);
			channelInput.setOnItemClickListener((adapterView, view, i, l) ->
					onChannelItemSelected(adapterView, view, i, l));
			channelInput.setOnFocusChangeListener((view, b) -> onChannelFocusChanged(view, b));
		}

		setProgress(editType == EditType.NEW ? R.string.NewSchedule : R.string.Schedule, 0);

		initialSchedule = schedule.getClone();
	}

	/**
	 * The item comes from the adapter, whose list may be filtered, so position i is not an index
	 * into channels.
	 */
	private void onChannelItemSelected(AdapterView adapterView, View view, int i, long l) {
		Channel selected = (Channel) adapterView.getAdapter().getItem(i);
		channelInput.setText(selected.toString());
		schedule.setChannelId(selected.getId());

		channelInput.clearFocus();
		ViewUtils.hideKeyboard(getActivity(), channelInput);

		updateSaveState();
	}

	/**
	 * When focus leaves, the typed text is matched to a channel name, ignoring case; if nothing
	 * matches, the previous channel id stays.
	 */
	private void onChannelFocusChanged(View view, boolean b) {
		if (!b) {
			for (int i = 0; i < channels.size(); i++) {
				if (channelInput.getText().toString().toUpperCase(Locale.getDefault())
						.equals(channels.get(i).toString().toUpperCase(Locale.getDefault()))) {
					schedule.setChannelId(channels.get(i).getId());
					break;
				}
			}

			ViewUtils.hideKeyboard(getActivity(), view);

			updateSaveState();
		}
	}

	/**
	 * Carries the EPG entry under the "Epg" key that onActivityCreated reads.
	 */
	private static Bundle epgArguments(Epg epg) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("Epg", epg);
		return arguments;
	}

	/**
	 * Carries the schedule under the "PvrSchedule" key that onActivityCreated reads.
	 */
	private static Bundle scheduleArguments(PvrSchedule schedule) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("PvrSchedule", schedule);
		return arguments;
	}

	/**
	 * Binds the fields the later callbacks use. The one-shot pre-draw listener applies the width
	 * cap and returns false, which cancels that frame so it is drawn again at the new width.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		binding = PvrScheduleDetailsBinding.inflate(inflater, container, false);
		View view = binding.getRoot();

		nameInput = binding.nameInput;
		channelInput = binding.channelEdit;

		day1Chip = binding.day1;
		day2Chip = binding.day2;
		day3Chip = binding.day3;
		day4Chip = binding.day4;
		day5Chip = binding.day5;
		day6Chip = binding.day6;
		day7Chip = binding.day7;

		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
								    @Override
									public boolean onPreDraw() {
										if (view.getViewTreeObserver().isAlive()) {
											view.getViewTreeObserver().removeOnPreDrawListener(this);
										}

										applyMaxWidth();
										return false;
									}
								}
		);

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		listener = null;
	}

	/**
	 * Builds the keep-spinner labels, one per entry in periodic_keep_texts, so positions line up
	 * with the values array. For an entry with the recording placeholder whose first
	 * space-separated token is 5, n is 5, the label is the formatted 5 plus the plural form with
	 * the placeholder filled in; other entries pass through.
	 */
	private String[] periodicKeepTexts() {
		String[] periodicTexts = getResources().getStringArray(R.array.periodic_keep_texts);
		String[] keepTexts = new String[periodicTexts.length];

		int i = 0;
		for (String text : periodicTexts) {
			if (text.contains("${recording}")) {
				int n = Integer.parseInt(text.split(" ")[0].trim());
				String unit = DurationFormatter.formatPlural("Recording", n, false)
						.replace("${recording}", getString(R.string.Recording));
				keepTexts[i] = DeviceFlags.formatNumber(String.valueOf(n)) + " " + unit;
			} else {
				keepTexts[i] = text;
			}
			i++;
		}

		return keepTexts;
	}

	/**
	 * restartLoader replaces any earlier loader with the same id, so every tap sends a fresh
	 * request.
	 */
	@Override
	public void setupContent(int which, Bundle arguments) {
		androidx.loader.app.LoaderManager.getInstance(this).restartLoader(which, arguments, this);
	}

	/**
	 * Redraws every control from `schedule`, so callers only need to update the model and call
	 * this. The periodic listener is detached first so that setChecked here does not rename the
	 * schedule or mark days.
	 */
	@Override
	public void showHome() {
		binding.periodicSwitch.setOnCheckedChangeListener(null);

		nameInput.setTag("program");
		nameInput.setText(schedule.getName());
		// With no channel chosen, the first channel becomes the default, and the baseline is
		// cloned again so this choice alone does not count as an edit.
		if (schedule.getChannelId() > 0) {
			channelInput.setText(ChannelRepository.getChannel(schedule.getChannelId()).getNameMedium(true));
		} else if (channels.size() > 0) {
			schedule.setChannelId(channels.get(0).getId());
			channelInput.setText(channels.get(0).getName(true));

			initialSchedule = schedule.getClone();
		} else {
			channelInput.setText(null);
		}
		channelInput.clearFocus();

		updateChannelWarning();

		if (schedule.isPeriodic()) {
			binding.periodicSwitch.setChecked(true);
			binding.switchEnabled.setText(R.string.Enabled);
			binding.periodicDays.setVisibility(View.VISIBLE);
			binding.layoutDate.setVisibility(View.GONE);
			binding.layoutKeep.setVisibility(View.VISIBLE);
			binding.automaticDeletionDescription.setVisibility(View.VISIBLE);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(schedule.getStartTime());
			int firstDayOfTheWeek = CalendarUtils.getFirstDayOfWeek(calendar);
			day1Chip.setChecked(schedule.isDaySet(DayUtils.fromIndex(firstDayOfTheWeek - 1)));
			day2Chip.setChecked(schedule.isDaySet(DayUtils.fromIndex(firstDayOfTheWeek)));
			day3Chip.setChecked(schedule.isDaySet(DayUtils.fromIndex(firstDayOfTheWeek + 1)));
			day4Chip.setChecked(schedule.isDaySet(DayUtils.fromIndex(firstDayOfTheWeek + 2)));
			day5Chip.setChecked(schedule.isDaySet(DayUtils.fromIndex(firstDayOfTheWeek + 3)));
			day6Chip.setChecked(schedule.isDaySet(DayUtils.fromIndex(firstDayOfTheWeek + 4)));
			day7Chip.setChecked(schedule.isDaySet(DayUtils.fromIndex(firstDayOfTheWeek + 5)));

			// Selects the spinner position whose value equals maxKeep; if no value matches, the
			// current selection stays.
			String[] keepValues = getResources().getStringArray(R.array.periodic_keep_values);
			for (int i = 0; i < keepValues.length; i++) {
				if (Integer.parseInt(keepValues[i]) == schedule.getMaxKeep()) {
					binding.automaticDeletionSpinner.setSelection(i);
				}
			}
		} else {
			binding.periodicSwitch.setChecked(false);
			binding.periodicDays.setVisibility(View.GONE);
			binding.layoutDate.setVisibility(View.VISIBLE);
			binding.automaticDeletionDescription.setVisibility(View.GONE);
			binding.layoutKeep.setVisibility(View.GONE);
			binding.dateButton.setText(DateTimeFormatUtil.formatLongWeekdayDate(requireContext(), schedule.getStartTime()));
		}

		binding.periodicSwitch.setOnCheckedChangeListener(periodicListener);

		binding.timeFromButton.setText(DateTimeFormatUtil.formatTime(schedule.getStartTime()));
		binding.timeToButton.setText(DateTimeFormatUtil.formatTime(schedule.getEndTime()));

		binding.switchShare.setChecked(schedule.isShared());
		updateSharedLabel();

		updateSaveState();
	}

	/**
	 * Save is enabled only when the schedule can be saved. A stored schedule must also differ from
	 * oldSchedule, and a recording in progress hides Save entirely. Delete is shown for every
	 * schedule that already exists.
	 */
	private void updateSaveState() {
		boolean canBeSaved = schedule.canBeSaved();
		binding.buttonSave.setEnabled(canBeSaved);
		binding.buttonSave.setText(R.string.Save);

		if (editType == EditType.NEW) {
			binding.buttonSave.setText(R.string.ScheduleStart);
			binding.layoutDeleteSchedule.setVisibility(View.GONE);
		} else if (editType == EditType.OLD) {
			binding.buttonSave.setEnabled(canBeSaved && !oldSchedule.isSameAs(schedule));
			binding.layoutDeleteSchedule.setVisibility(View.VISIBLE);
		} else if (editType == EditType.CURRENT_EXISTING) {
			binding.buttonSave.setVisibility(View.GONE);
			binding.layoutDeleteSchedule.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Saves everything onActivityCreated needs to rebuild the form as the user left it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putSerializable("tv.perception.android.EXTRA_OLD_SCHEDULE", oldSchedule);
		outState.putSerializable("tv.perception.android.EXTRA_NEW_SCHEDULE", schedule);
		outState.putSerializable("tv.perception.android.EXTRA_EDIT_TYPE", editType);
		outState.putBoolean("tv.perception.android.EXTRA_TO_TIME_MODIFIED", toTimeModified);
		outState.putInt("tv.perception.android.EXTRA_GROUP_POSITION", groupPosition);
		outState.putInt("tv.perception.android.EXTRA_CHILD_POSITION", childPosition);
		outState.putInt("tv.perception.android.EXTRA_LAST_GROUP_POSITION", lastGroupPosition);
	}

	/**
	 * Calls showHome on every start, so the views follow `schedule` after a restore or after
	 * returning from another screen.
	 */
	@Override
	public void onStart() {
		super.onStart();

		showHome();

		App.trackScreenName(getString(R.string.GaPvrSchedule));
	}

	/**
	 * Called by the channel picker; its positions are remembered so the picker reopens at this
	 * channel.
	 */
	@Override
	public void onChannelChosen(Channel channel, int group,
			int child) {
		groupPosition = group;
		childPosition = child;
		schedule.setChannelId(channel.getId());

		showHome();

		updateSaveState();
	}

	/**
	 * The loader id selects the request: 0 and 3 add, 1 and 4 update, 2 deletes, and any other id
	 * gives null, which onLoadFinished reports as ScheduleNotAdded. forceLoad is needed because an
	 * AsyncTaskLoader does not start on its own.
	 */
	@Override
	public Loader<ApiResponse> onCreateLoader(int id, Bundle arguments) {
		PvrSchedule pvrSchedule = (PvrSchedule) arguments.getSerializable("PvrSchedule");

		AsyncTaskLoader<ApiResponse> loader = new AsyncTaskLoader<ApiResponse>(requireContext()) {
			@Override
			public ApiResponse loadInBackground() {
				switch (id) {
				case 0:
					// add schedule
					return ApiClient.addSchedule(pvrSchedule);
				case 3:
					// add schedule
					return ApiClient.addSchedule(pvrSchedule);
				case 1:
					// update schedule
					return ApiClient.updateSchedule(pvrSchedule);
				case 4:
					// update schedule
					return ApiClient.updateSchedule(pvrSchedule);
				case 2:
					// delete schedule
					return ApiClient.deleteSchedule(pvrSchedule.getId());
				}
				return null;
			}
		};

		loader.forceLoad();

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse data) {
		// An error type of 0 means success. An add response carries the server's new id, which is
		// stored in the schedule and put into the broadcast.
		if (data != null) {
			if (data.getErrorType() == 0) {
				Intent intent = new Intent("update_pvr");

				if (data instanceof PvrScheduleAddResponse) {
					schedule.setId(((PvrScheduleAddResponse) data).getScheduleId());
					intent.putExtra("tv.perception.android.EXTRA_NEW_SCHEDULE_ID", schedule.getId());
				}

				switch (loader.getId()) {
				case 0:
					// After a successful add, the saved copy becomes the baseline and the type
					// becomes OLD, so the next Save sends an update instead of a second add.
					oldSchedule = schedule.getClone();
					editType = EditType.OLD;
					ToastManager.getInstance().show(R.string.ScheduleAdded, 0);
					break;
				case 1:
					oldSchedule = schedule.getClone();
					ToastManager.getInstance().show(R.string.ScheduleUpdated, 0);
					break;
				case 2:
					ToastManager.getInstance().show(R.string.ScheduleDeleted, 0);
					break;
				case 3:
					oldSchedule = schedule.getClone();
					editType = EditType.OLD;
					ToastManager.getInstance().show(R.string.ScheduleAdded, 0);
					break;
				case 4:
					oldSchedule = schedule.getClone();
					ToastManager.getInstance().show(R.string.ScheduleUpdated, 0);
					break;
				}

				// Other screens learn of the change through the "update_pvr" broadcast and the
				// RECENT_RECORDINGS content event.
				LocalBroadcastManager.getInstance(App.getAppContext()).sendBroadcast(intent);

				EventBus.getDefault()
						.post(new ContentEvent(CategoryType.RECENT_RECORDINGS.toString(),
								ScheduleDetailsActivity.class.getSimpleName()));

				if (listener != null) {
					listener.onScheduleClosed(this);
				}
				updateSaveState();
			} else if (!UserSession.isLoggingOut() && AccountUtils.isLoggedIn()) {
				if (data.getErrorType() == 1010) {
					ToastManager.getInstance().show(R.string.UpgradingServer, 0);
				} else if ((data.getErrorType() == 29)
						&& "startTime".equals(data.getError().getArgumentReference())) {
					ToastManager.getInstance().show(R.string.ScheduleStartPast, 0);
				} else if (data.getError().getMessage() != null) {
					ToastManager.getInstance().showText(data.getError().getMessage(), 0);
				} else {
					// General error
					ToastManager.getInstance().show(R.string.Unknown, 0);
				}

				// Loader ids 3 and 4 close the screen even when the request fails.
				if (loader.getId() == 3 || loader.getId() == 4) {
					listener.onScheduleClosed(this);
				}
			}
		} else {
			ToastManager.getInstance().show(R.string.ScheduleNotAdded, 0);
		}

		// Destroying the loader stops a recreated fragment from receiving the same result again.
		androidx.loader.app.LoaderManager.getInstance(this).destroyLoader(loader.getId());
	}

	@Override
	public void onLoaderReset(Loader<ApiResponse> loader) {
		// Nothing
	}

	/**
	 * The style says which picker answered, using the codes from onClick: 0 for the date, 1 for
	 * the start time, 2 for the end time.
	 */
	@Override
	public void onDateTimeSet(long ms, int style) {
		Calendar selectedDate = Calendar.getInstance();
		selectedDate.setTimeInMillis(ms);
		selectedDate.set(Calendar.SECOND, 0);
		selectedDate.set(Calendar.MILLISECOND, 0);

		// A new date moves both start and end to the chosen day and keeps their times of day.
		if (style == 0) {
			Calendar startDate = Calendar.getInstance();
			startDate.setTimeInMillis(schedule.getStartTime());

			startDate.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
			startDate.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
			startDate.set(Calendar.DAY_OF_MONTH, selectedDate.get(Calendar.DAY_OF_MONTH));
			startDate.set(Calendar.SECOND, 0);
			startDate.set(Calendar.MILLISECOND, 0);
			schedule.setStartTime(startDate.getTimeInMillis(), false);

			Calendar endDate = Calendar.getInstance();
			endDate.setTimeInMillis(schedule.getEndTime());
			endDate.set(Calendar.YEAR, selectedDate.get(Calendar.YEAR));
			endDate.set(Calendar.MONTH, selectedDate.get(Calendar.MONTH));
			endDate.set(Calendar.DATE, selectedDate.get(Calendar.DAY_OF_MONTH));
			endDate.set(Calendar.SECOND, 0);
			endDate.set(Calendar.MILLISECOND, 0);
			schedule.setEndTime(endDate.getTimeInMillis(), true);
		} else if (style == 1) {
			Calendar fromDate = Calendar.getInstance();
			fromDate.setTimeInMillis(schedule.getStartTime());

			fromDate.set(Calendar.HOUR_OF_DAY, selectedDate.get(Calendar.HOUR_OF_DAY));
			fromDate.set(Calendar.MINUTE, selectedDate.get(Calendar.MINUTE));
			fromDate.set(Calendar.SECOND, 0);
			fromDate.set(Calendar.MILLISECOND, 0);
			schedule.setStartTime(fromDate.getTimeInMillis(), true);

			// If the end was never picked, choosing a start of 20:30 sets the end to 22:30.
			if (!toTimeModified) {
				schedule.setEndTime(schedule.getStartTime() + (2 * 60L * 60L * 1000L), true);
			}
		} else if (style == 2) {
			Calendar toDate = Calendar.getInstance();
			toDate.setTimeInMillis(schedule.getEndTime());

			toDate.set(Calendar.HOUR_OF_DAY, selectedDate.get(Calendar.HOUR_OF_DAY));
			toDate.set(Calendar.MINUTE, selectedDate.get(Calendar.MINUTE));
			toDate.set(Calendar.SECOND, 0);
			toDate.set(Calendar.MILLISECOND, 0);
			schedule.setEndTime(toDate.getTimeInMillis(), true);

			// From now on the end time stays where the user put it.
			toTimeModified = true;
		}

		showHome();

		updateSaveState();
	}

	/**
	 * `update` is set by branches that change the schedule directly. The pickers report back
	 * through onDateTimeSet, and the channel picker through onChannelChosen.
	 */
	@Override
	public void onClick(View v) {
		boolean update = false;

		if (v.getId() == R.id.button_channels) {
			ViewUtils.hideKeyboard(getActivity(), channelInput);

			ChannelSelection.Mode mode = ChannelSelection.Mode.SELECT_PVR;
			SearchResults.newInstance(mode, groupPosition, childPosition, lastGroupPosition).show(getChildFragmentManager(),
					mode.toString());

			update = false;
		} else if (v.getId() == R.id.day1) {
			Calendar calendar = Calendar.getInstance();
			int firstDayOfTheWeek = CalendarUtils.getFirstDayOfWeek(calendar);
			// Each day chip writes its checked state to the weekday it stands for, using the same
			// mapping showHome uses to check the chips.
			schedule.setDay(DayUtils.fromIndex(firstDayOfTheWeek - 1), day1Chip.isChecked());

			update = true;
		} else if (v.getId() == R.id.day2) {
			Calendar calendar = Calendar.getInstance();
			int firstDayOfTheWeek = CalendarUtils.getFirstDayOfWeek(calendar);
			schedule.setDay(DayUtils.fromIndex(firstDayOfTheWeek), day2Chip.isChecked());

			update = true;
		} else if (v.getId() == R.id.day3) {
			Calendar calendar = Calendar.getInstance();
			int firstDayOfTheWeek = CalendarUtils.getFirstDayOfWeek(calendar);
			schedule.setDay(DayUtils.fromIndex(firstDayOfTheWeek + 1), day3Chip.isChecked());

			update = true;
		} else if (v.getId() == R.id.day4) {
			Calendar calendar = Calendar.getInstance();
			int firstDayOfTheWeek = CalendarUtils.getFirstDayOfWeek(calendar);
			schedule.setDay(DayUtils.fromIndex(firstDayOfTheWeek + 2), day4Chip.isChecked());

			update = true;
		} else if (v.getId() == R.id.day5) {
			Calendar calendar = Calendar.getInstance();
			int firstDayOfTheWeek = CalendarUtils.getFirstDayOfWeek(calendar);
			schedule.setDay(DayUtils.fromIndex(firstDayOfTheWeek + 3), day5Chip.isChecked());

			update = true;
		} else if (v.getId() == R.id.day6) {
			Calendar calendar = Calendar.getInstance();
			int firstDayOfTheWeek = CalendarUtils.getFirstDayOfWeek(calendar);
			schedule.setDay(DayUtils.fromIndex(firstDayOfTheWeek + 4), day6Chip.isChecked());

			update = true;
		} else if (v.getId() == R.id.day7) {
			Calendar calendar = Calendar.getInstance();
			int firstDayOfTheWeek = CalendarUtils.getFirstDayOfWeek(calendar);
			schedule.setDay(DayUtils.fromIndex(firstDayOfTheWeek + 5), day7Chip.isChecked());

			update = true;
		} else if (v.getId() == R.id.layout_date) {
			// The date picker opens at the current start and is given the end of the day 30 days
			// from now as its latest date.
			Calendar maxDate = Calendar.getInstance();
			maxDate.add(Calendar.DAY_OF_YEAR, 30);
			CalendarUtils.showDatePicker(requireContext(), getParentFragmentManager(),
					this, this, schedule.getStartTime(),
					CalendarUtil.toEndOfDay(maxDate.getTimeInMillis()),
					0);

			update = false;
		} else if (v.getId() == R.id.timeFromButton) {
			DatePickerLauncher.showTimePicker(requireContext(), getParentFragmentManager(),
					this, this, schedule.getStartTime(),
					1);

			update = false;
		} else if (v.getId() == R.id.timeToButton) {
			DatePickerLauncher.showTimePicker(requireContext(), getParentFragmentManager(),
					this, this, schedule.getEndTime(),
					2);

			update = false;
		} else if (v.getId() == R.id.switch_share) {
			schedule.setShared(binding.switchShare.isChecked());
			updateSharedLabel();
			update = true;
		} else if (v.getId() == R.id.image_title_remove) {
			// With no tag set, the TextWatcher marks the name as user-changed and stores an empty
			// name.
			nameInput.setText("");

			update = false;
		} else if (v.getId() == R.id.button_save) {
			// A NEW schedule is added with loader 0; any other type is updated with loader 1.
			Bundle arguments = new Bundle();
			arguments.putSerializable("PvrSchedule", schedule);

			if (editType == EditType.NEW) {
				setupContent(0, arguments);
			} else {
				setupContent(1, arguments);
			}

			update = false;
		} else if (v.getId() == R.id.text_delete_schedule) {
			showDeleteDialog();

			update = false;
		}

		if (update) {
			updateSaveState();
		}
	}

	/**
	 * Runs when Delete is confirmed: it starts loader 2 with the working schedule's id and closes
	 * the dialog.
	 */
	private void onDeleteConfirmed(DialogInterface dialog, int which) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("PvrSchedule", schedule);

		androidx.loader.app.LoaderManager.getInstance(this).restartLoader(2, arguments, this);

		dialog.dismiss();
	}

	/**
	 * A recording in progress closes at once. A stored schedule asks before closing only if it
	 * differs from oldSchedule. A new schedule asks only if it could be saved and differs from
	 * initialSchedule; otherwise it shows ScheduleNotAdded and closes.
	 */
	public void onCloseRequested(final ScheduleEditListener closeListener) {
		if (editType == EditType.CURRENT_EXISTING) {
			closeListener.onScheduleClosed(this);
		} else if (editType == EditType.OLD) {
			if (schedule.isSameAs(oldSchedule)) {
				closeListener.onScheduleClosed(this);
			} else {
				confirmDiscard(closeListener);
			}
		} else if (editType == EditType.NEW) {
			if (schedule.canBeSaved() && !schedule.isSameAs(initialSchedule)) {
				confirmDiscard(closeListener);
			} else {
				ToastManager.getInstance().show(R.string.ScheduleNotAdded, 0);
				closeListener.onScheduleClosed(this);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Reapplies the width cap once, after the first layout in the new configuration, and then
		// removes itself.
		requireView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				requireView().removeOnLayoutChangeListener(this);

				applyMaxWidth();
			}
		});
	}

	/**
	 * Sends this request through the close flow with the attached listener and reports it as
	 * handled.
	 */
	@Override
	public boolean getHasSearch() {
		onCloseRequested(listener);
		return true;
	}

	@Override
	public void setLastGroupPosition(int lastGroupPosition) {
		this.lastGroupPosition = lastGroupPosition;
	}

	/**
	 * Validator for the channel field: text is valid only if it matches a channel name, ignoring
	 * case, and a match refreshes the channel warning.
	 */
	@Override
	public boolean isValid(CharSequence text) {
		for (int i = 0; i < channels.size(); i++) {
			if (text.toString().toUpperCase(Locale.getDefault())
					.equals(channels.get(i).toString().toUpperCase(Locale.getDefault()))) {
				updateChannelWarning();
				return true;
			}
		}

		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		// Maps the spinner position to the value at the same index in periodic_keep_values.
		String[] periodicTexts = getResources().getStringArray(R.array.periodic_keep_values);

		schedule.setMaxKeep(Integer.parseInt(periodicTexts[i]));

		updateSaveState();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		// Nothing
	}

	/**
	 * Clears text that failed isValid, so an unknown channel name is not kept in the field.
	 */
	@Override
	public CharSequence fixText(CharSequence text) {
		return "";
	}

}
