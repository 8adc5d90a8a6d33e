/*
 * Shows one PVR recording's details and runs its edit actions, rebuilding the whole screen in
 * onContentReady after each change. onCreate takes the recording passed in the launch intent and
 * starts the LOAD_PVR_RECORDING_ID loader. When that fetch succeeds, the activity swaps in the
 * fresh copy, may open the player once, and then starts LOAD_ALBUM_LIST, whose success caches the
 * albums and draws the content. Delete, rename, share, unshare and keep go through
 * RecordingLoader, keyed by loader id. Album membership changes go through RecordingAlbumTask.
 * Both background workers read the activity's recording, recordingId, album and newName fields
 * through a weak reference, so callers set those fields before starting a load or task.
 */
package tv.perception.android.pvr.details;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.button.MaterialButton;

import app.cards.ItemAdapter;

import asynctask.AsyncTask;
import asynctask.EmptyResultCallback;
import asynctask.Result2;

import base.BaseActivity;
import items.ContentItem;

import app.bookmarks.BookmarkAdapter;

import app.cast.CastSession;
import app.cast.CastStateChangedEvent;

import app.settings.AccountUtils;
import app.settings.AppConfig;
import app.settings.ChannelRepository;
import app.settings.PlaybackPositions;
import app.settings.UserSession;

import databinding.RecordingDetailsBinding;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegatesManager;

import dialogs.MessageDialog;

import org.greenrobot.eventbus.Subscribe;

import types.Feature;

import com.bumptech.glide.Glide;

import images.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.PopupActivity;

import pvr.portal.PvrPortalFragment;

import recordingdialogs.DeleteRecordingDialog;
import recordingdialogs.ManageAlbumsDialog;
import recordingdialogs.RecordingInfoDialog;
import recordingdialogs.RenameRecordingDialog;

import spans.TagClickableSpan;
import android.text.method.LinkMovementMethod;

import analytics.AnalyticsTracker;

import tv.perception.android.App;
import tv.perception.android.bookmarks.BookmarksActivity;
import tv.perception.android.elshasha.R;
import tv.perception.android.epg.EpgViewer;
import tv.perception.android.model.Bookmark;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;
import tv.perception.android.model.PvrAlbum;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;
import tv.perception.android.net.GraphicsResponse;
import tv.perception.android.net.PvrAlbumAddResponse;
import tv.perception.android.net.PvrAlbumsResponse;
import tv.perception.android.net.PvrRecordingsResponse;
import tv.perception.android.player.PlayerController;
import tv.perception.android.views.ScrollViewEvent;
import tv.perception.android.views.expandable.MoreTextView;

import app.util.DateTimeFormatUtil;
import app.util.DurationFormatter;
import app.util.ScreenUtils2;
import app.util.ViewUtils;

/**
 * Shows the details of a PVR recording and the actions available for it.
 */
public class RecordingDetailsActivity extends BaseActivity implements View.OnClickListener,
    LoaderManager.LoaderCallbacks<ApiResponse>, ScrollViewEvent.ScrollListener,
    TagClickableSpan.OnTagClickListener, RenameRecordingDialog.Listener, ManageAlbumsDialog.Listener,
    RecordingInfoDialog.Listener, DeleteRecordingDialog.Listener {

  /**
   * Loader ids, each also the key of the switch in loadInBackground and onLoadFinished; they must
   * stay distinct because restartLoader replaces any running loader with the same id.
   */
  private static final int KEEP_FOREVER = 6;
  private static final int LOAD_UPDATE_NAME = 3;
  private static final int LOAD_SHARE = 4;
  private static final int LOAD_UNSHARE = 5;
  private static final int LOAD_PVR_RECORDING_ID = 1;
  private static final int LOAD_DELETE = 2;
  private static final int LOAD_ALBUM_LIST = 10;

  /**
   * Runs the single API call selected by the loader id on a background thread and hands its
   * response to onLoadFinished. It reads the activity's fields when the load runs rather than when
   * the loader is built. A WeakReference keeps the loader from holding the activity alive.
   */
  private static class RecordingLoader extends AsyncTaskLoader<ApiResponse> {
    private final int type;
    private final WeakReference<RecordingDetailsActivity> activityRef;

    RecordingLoader(RecordingDetailsActivity activity, int type) {
      super(activity);
      this.type = type;
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public ApiResponse loadInBackground() {
      // Check for nulls on background thread before processing data.
      if (activityRef == null || activityRef.get() == null) {
        return null;
      }
      ApiResponse response = null;
      RecordingDetailsActivity activity = activityRef.get();
      switch (type) {
        case LOAD_ALBUM_LIST:
          // onLoadFinished casts this result to PvrAlbumsResponse and stores its albums in the
          // UserSession cache.
          response = ApiClient.listAlbums(null);
          break;
        case LOAD_PVR_RECORDING_ID:
          // getRecordings takes a list of ids, so the single recordingId is wrapped in a
          // one-element list; image size limits come from dimension resources.
          ArrayList<Integer> ids = new ArrayList<>();
          ids.add(activity.recordingId);
          response = ApiClient.getRecordings(ids,
              ViewUtils.getDimensionPixels(R.dimen.content_image_max_width)
              , ViewUtils.getDimensionPixels(R.dimen.content_image_max_height));
          break;

        case LOAD_DELETE:
          // Only the deletion's own response is returned, so onLoadFinished sees whether the
          // recording was deleted. The album cleanup below can fail without being reported. An
          // error type of 0 means success everywhere in this activity.
          response = ApiClient.deleteRecording(activity.recording.getId());
          if (response.getErrorType() == 0) {
            // Remove album if no recordings remain.
            List<PvrAlbum> albums = activity.recording.getAlbums();
            if (albums != null) {
              for (PvrAlbum album : albums) {
                PvrRecordingsResponse recordingsResponse = ApiClient.listRecordings(album.getId(),
                    album.getOwnerProfileGuid(),
                    ViewUtils.getDimensionPixels(R.dimen.content_image_max_width),
                    ViewUtils.getDimensionPixels(R.dimen.content_image_max_height));
                if (recordingsResponse.getErrorType() == 0) {
                  List<PvrRecording> resultRecordings = recordingsResponse.getRecordings();
                  if ((resultRecordings == null || resultRecordings.isEmpty())) {
                    if (ApiClient.deleteAlbum(album.getId()).getErrorType() == 0) {
                      UserSession.removeAlbum(album.getId());
                    }
                  }
                }
              }
            }
          }
          break;
        case LOAD_UPDATE_NAME:
          // The fourth updateRecording argument is !isPeriodic for rename, share and unshare, and
          // a fixed true for KEEP_FOREVER. The name comes from newName, which onRenameConfirmed
          // sets before this loader starts; the current shared flag is kept.
          response = ApiClient.updateRecording(activity.recording.getId(),
              activity.newName, activity.recording.isShared(), !activity.recording.isPeriodic());
          // The rename press is tracked after the request returns, while share, unshare and keep
          // are tracked before their requests; all are tracked whatever the outcome.
          App.trackButtonPress(R.string.GaPvrRecordingRename, 0L);
          break;

        case LOAD_SHARE:
          App.trackButtonPress(R.string.GaPvrRecordingShare, 0L);
          // Same update as rename but with the current name and shared forced to true;
          // LOAD_UNSHARE below differs only in passing false.
          response = ApiClient.updateRecording(activity.recording.getId(),
              activity.recording.getName(), true, !activity.recording.isPeriodic());
          break;

        case LOAD_UNSHARE:
          App.trackButtonPress(R.string.GaPvrRecordingUnshare, 0L);
          response = ApiClient.updateRecording(activity.recording.getId(),
              activity.recording.getName(), false, !activity.recording.isPeriodic());
          break;

        case KEEP_FOREVER:
          App.trackButtonPress(R.string.GaPvrRecordingKeep, 0L);
          // Passes true as the last argument; on success onLoadFinished marks the recording
          // non-periodic, which switches the album UI from the albums view to the album button.
          response = ApiClient.updateRecording(activity.recording.getId(),
              activity.recording.getName(), activity.recording.isShared(), true);
          break;

        // Any other id falls through and the loader returns null.
        default:
      }

      return response;
    }
  }

  /**
   * The passed recording is not used; the dialog is created without arguments.
   */
  @Override
  public void onInfoRequested(PvrRecording recording) {
    RecordingInfoDialog.newInstance().show(getSupportFragmentManager(), RecordingInfoDialog.TAG);
  }

  /**
   * Background task to manage adding/removing recordings to albums.
   */
  private static class RecordingAlbumTask extends AsyncTask<Void, ApiResponse> {

    /**
     * recording and album are captured when the task is built and onPostExecute updates these
     * copies, while doInBackground reads the activity's album and recording fields at the moment
     * it runs.
     */
    private final PvrRecording recording;
    private final PvrAlbum album;
    private final AlbumAction action;
    /**
     * Not final because onPostExecute clears it after one use, so the task drops its callback once
     * finished.
     */
    private AlbumActionListener listener;
    private final WeakReference<RecordingDetailsActivity> activityRef;

    /**
     * ADD_NEW creates an album on the server and then chains ADD_EXISTING to put the recording
     * into it; REMOVE takes the recording out and deletes the album if it is left empty.
     */
    private enum AlbumAction {
      ADD_NEW,
      ADD_EXISTING,
      REMOVE
    }

    /**
     * Interface to notify callers about the result of the action.
     */
    interface AlbumActionListener {
      /**
       * Called on success only, after the local model has been updated for the given action.
       */
      void onAlbumAction(AlbumAction action);
    }

    RecordingAlbumTask(RecordingDetailsActivity activity, AlbumAction action,
                       PvrRecording recording, PvrAlbum album, AlbumActionListener listener) {
      activityRef = new WeakReference<>(activity);
      this.action = action;
      this.recording = recording;
      this.album = album;
      this.listener = listener;
    }

    @Override
    public ApiResponse doInBackground(Void... params) {
      // Check for nulls on background thread before processing data.
      if (activityRef == null || activityRef.get() == null) {
        return null;
      }

      ApiResponse response = null;
      RecordingDetailsActivity activity = activityRef.get();
      switch (action) {
        case ADD_NEW:
          // The server response is a PvrAlbumAddResponse; onPostExecute casts it to read the new
          // album id.
          return ApiClient.addAlbum(activity.album.getName());
        case ADD_EXISTING:
          return ApiClient.addRecordingToAlbum(activity.album.getId(), activity.recording.getId());
        case REMOVE:
          response = ApiClient.removeRecordingFromAlbum(activity.album.getId(),
              activity.recording.getId());
          // Mirrors the delete cleanup in RecordingLoader: if the album has no recordings left
          // after the removal, it is deleted on the server and removed from the UserSession cache.
          if (response.getErrorType() == 0) {
            // When last recording is removed, remove album.
            PvrRecordingsResponse recordingsResponse = ApiClient.listRecordings(activity.album.getId(),
                activity.album.getOwnerProfileGuid(),
                ViewUtils.getDimensionPixels(R.dimen.content_image_max_width),
                ViewUtils.getDimensionPixels(R.dimen.content_image_max_height));
            if (recordingsResponse.getErrorType() == 0) {
              List<PvrRecording> recordings = recordingsResponse.getRecordings();
              if (recordings == null || recordings.isEmpty()) {
                if (ApiClient.deleteAlbum(activity.album.getId()).getErrorType() == 0) {
                  UserSession.removeAlbum(activity.album.getId());
                }
              }
            }
          }
          break;
        default:
          return null;
      }

      return response;
    }

    @Override
    public void onPostExecute(ApiResponse response) {
      // The activity may be gone by now; ADD_EXISTING and REMOVE still update the captured
      // recording, and every UI step checks for null.
      RecordingDetailsActivity activity = activityRef.get();
      if (response != null) {
        if (response.getErrorType() == 0) {
          switch (action) {
            case ADD_NEW:
              if (activity == null) {
                break;
              }
              // The server-assigned id is written into the activity's album before the chained
              // ADD_EXISTING task links the recording to it. The chained task has no listener. The
              // ADD_NEW listener below therefore runs right away, before that link finishes.
              activity.album.setId(((PvrAlbumAddResponse) response).getAlbumId());
              // Add the newly created album to the selected recording.
              new RecordingAlbumTask(activity, AlbumAction.ADD_EXISTING,
                  recording, activity.album, null).execute();
              break;
            case ADD_EXISTING:
              // Records the membership on the captured recording once the server confirms it.
              recording.addAlbum(album);
              break;
            case REMOVE:
              // After removing the album by id, an open ManageAlbumsDialog, found by its tag, is
              // refreshed with the activity's recording so the removed album disappears from it.
              recording.removeAlbum(album.getId());
              Fragment fragment = activity == null ? null
                  : activity.getSupportFragmentManager().findFragmentByTag(ManageAlbumsDialog.TAG);
              if (fragment instanceof ManageAlbumsDialog) {
                ((ManageAlbumsDialog) fragment).update(activity.recording);
              }
              break;
            default:
          }
          if (listener != null) {
            listener.onAlbumAction(action);
          }
          // A full onContentReady rebuild redraws the Albums row in the details table from the
          // updated recording.
          if (activity != null) {
            activity.onContentReady();
          }
          AnalyticsTracker.trackAlbumsChanged();
        } else {
          // Server errors are shown only while the activity is resumed; otherwise they are
          // dropped.
          if (activity != null && activity.isResumed()) {
            MessageDialog
                .showApiError(activity.getSupportFragmentManager(), response);
          }
        }
      }
      // Cleared on every path, including a null response, so the callback is used at most once.
      listener = null;
    }
  }

  /**
   * Inflates one label/value row; the layout must have the label TextView as child 0 and the value
   * as child 1. Spannable rows get LinkMovementMethod so the clickable spans built in
   * onContentReady, such as channel and album tags, react to taps.
   */
  private View createDetailRow(String label, CharSequence info,
                               final TextView.BufferType bufferType, ViewGroup parent) {
    TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.content_show_detail_row, parent, false);

    // Set label text.
    TextView rowLabel = (TextView) row.getChildAt(0);
    rowLabel.setText(label);

    // Set info text.
    TextView rowInfo = (TextView) row.getChildAt(1);
    rowInfo.setText(info, bufferType);
    if (bufferType == TextView.BufferType.SPANNABLE) {
      rowInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    return row;
  }

  /**
   * Shows the unavailable message only when the user is not signed in and AccountUtils reports
   * availability; in every other case nothing is shown. It runs through unavailableRunnable,
   * posted from onLoadFinished.
   */
  private void showRecordingUnavailable() {
    if (!UserSession.isSignedIn() && AccountUtils.isAvailable()) {
      MessageDialog
          .showDialogWithData(getSupportFragmentManager(), null, 17,
              getString(R.string.Sorry),
              getString(R.string.RecordingNotAvailable), null);
    }
  }

  // Views.
  private RecordingDetailsBinding binding;
  private View loadingView;
  private ScrollViewEvent scrollView;
  private View contentContainer;
  private View headerBackground;
  private ImageView headerImage;
  private TextView titleText;
  private TextView subtitleView;
  private TextView unavailableText;
  /**
   * Progress and time-left views, shown only when a resume position is offered.
   */
  private View progressContainer;
  private TextView timeLeftText;
  private ProgressBar progressBar;
  /**
   * playableView and unavailableText are shown in turn, depending on recording.getPlayable().
   */
  private View playableView;
  private View playButton;
  private View resumeContainer;
  private Button resumeButton;
  private View highlightsContainer;
  private Button highlightsButton;
  /**
   * Up to three bookmark cards; seeAllView appears when there are more.
   */
  private LinearLayout bookmarksSection;
  private View seeAllView;
  private View epgSection;
  private TextView epgTitle;
  private TextView epgDescription;
  private TextView epgStart;
  private TextView epgEnd;
  private MoreTextView descriptionText;
  private View descriptionToggle;

  private View renameView;
  private TableLayout detailsTable;
  private View detailsSection;
  private View actionsSection;
  /**
   * Holds the action buttons; actionsSection is hidden when none of its children are visible.
   */
  private ViewGroup actionsContainer;
  private MaterialButton shareButton;
  private MaterialButton albumButton;
  private MaterialButton keepButton;

  private View albumsView;

  // Data.
  private ItemAdapter<Bookmark> bookmarkAdapter;
  /**
   * Starts as the copy passed in the intent and is replaced by the server copy after
   * LOAD_PVR_RECORDING_ID succeeds; when the intent carried none, onContentReady only hides the
   * loading view.
   */
  private PvrRecording recording;
  /**
   * -1 when no recording was passed; read by RecordingLoader for the fetch.
   */
  private int recordingId;
  /**
   * The album being created, added to or removed from; set by the ManageAlbumsDialog callbacks
   * before runAlbumTask and read by RecordingAlbumTask in the background.
   */
  private PvrAlbum album;
  /**
   * Set by onRenameConfirmed before LOAD_UPDATE_NAME starts; applied to recording only once the
   * server accepts it.
   */
  private String newName;
  /**
   * Taken from the intent's recording and set again on the fetched recording, so the parent album
   * link survives the replacement.
   */
  private String parentAlbumId;
  private String parentAlbumOwnerGuid;


  /**
   * True on first creation. When the activity is recreated it comes from saved state, so a player
   * open that has already happened is not repeated.
   */
  private boolean pendingPlayerOpen;
  /**
   * Restored across recreation; it picks between showing every line and four lines when the
   * description text is set.
   */
  private boolean descriptionExpanded;
  /**
   * Created on the thread that builds the activity; unavailableRunnable is a field so the same
   * instance is posted.
   */
  private Handler handler = new Handler();
  private Runnable unavailableRunnable = () -> showRecordingUnavailable();

  /**
   * Starts RecordingDetailsActivity for the given recording.
   * @param activity
   *          activity to start from
   * @param recording
   *          PvrRecording object
   * @param intent
   *          extras for the started activity
   */
  public static void start(FragmentActivity activity, PvrRecording recording,
                           Bundle intent) {
    // Plain launch with no shared-element transition and no close listener.
    startWithView(activity, recording, intent, null);
  }

  public static void startWithView(FragmentActivity activity, PvrRecording recording,
                                   Bundle intent, View sharedView) {
    startWithListener(activity, recording, intent, sharedView, null);
  }

  public static void startWithListener(FragmentActivity activity, PvrRecording recording,
                                       Bundle intent, View sharedView, MessageDialog.DialogCallback onCloseListener) {
    // Restricted recordings show a dialog instead.
    if (recording != null && recording.isRestricted()) {
      // A restricted recording never opens the details screen; a dialog with code 501 is shown
      // instead, given the recording and the close listener.
      MessageDialog.showDialogWithListener(activity.getSupportFragmentManager(), null,
          501, null,
          null, recording, onCloseListener);
    } else {
      Intent pvrRecordingDetailsIntent = new Intent(activity,
          RecordingDetailsActivity.class);
      // onCreate reads the recording back under this key. Extras passed by the caller are merged
      // afterwards, so they can add player options such as OPEN_PLAYER_MODE and POSITION, and an
      // entry under the same key would replace these.
      pvrRecordingDetailsIntent.putExtra("PvrRecording", recording);
      pvrRecordingDetailsIntent.putExtra("popup_opened_from_popupable_tag", PopupActivity.isPopupShowing(activity));

      if (intent != null) {
        pvrRecordingDetailsIntent.putExtras(intent);
      }

        // When makeRevealOptions gives no options the activity starts without an animation bundle.
        ActivityOptionsCompat options =
            PopupActivity.makeRevealOptions(sharedView);
        if (options == null) {
          activity.startActivity(pvrRecordingDetailsIntent);
        } else {
          ContextCompat.startActivity(activity, pvrRecordingDetailsIntent, options.toBundle());
        }
    }

  }

  /**
   * Starts RecordingDetailsActivity for the given recording and player mode.
   *
   * @param activity
   *          activity to start from
   * @param recording
   *          PVRRecording object
   * @param modeToLaunch
   *          Player mode to open
   * @param position
   *          seek position
   */
  public static void startWithPlayer(FragmentActivity activity, PvrRecording recording,
                                         PlayerController.PlayerMode modeToLaunch, long position) {
    // These keys are read back in onLoadFinished, so the player opens only after the recording has
    // been fetched from the server.
    Bundle intent = new Bundle();
    intent.putSerializable("OPEN_PLAYER_MODE", modeToLaunch);
    intent.putLong("POSITION", position);

    start(activity, recording, intent);
  }

  /**
   * Dialog code 2 opens delete, 3 rename and 11 album management; any other code shows nothing.
   * Each dialog is shown under its own TAG so it can be found later, as refreshAlbumFragment and
   * RecordingAlbumTask do for ManageAlbumsDialog.
   */
  private void showActionDialog(int dialogType) {
    String tag = "dialog";
    DialogFragment dialogFragment = null;
    switch (dialogType) {
      case 2:
        dialogFragment = DeleteRecordingDialog.newInstance(recording);
        tag = DeleteRecordingDialog.TAG;
        break;
      case 3:
        dialogFragment = RenameRecordingDialog.newInstance(recording);
        tag = RenameRecordingDialog.TAG;
        break;
      case 11:
        dialogFragment = ManageAlbumsDialog.newInstance(recording);
        tag = ManageAlbumsDialog.TAG;
        break;
      default:
    }

    if (dialogFragment != null) {
      dialogFragment.show(getSupportFragmentManager(), tag);
    }
  }

  /**
   * Passes the current recording and album fields, so the album field must already be set for the
   * action.
   */
  private void runAlbumTask(RecordingAlbumTask.AlbumAction action,
                            RecordingAlbumTask.AlbumActionListener listener) {
    RecordingAlbumTask task = new RecordingAlbumTask(this, action, recording, album, listener);
    task.execute();
  }

  /**
   * Like the other show*Error helpers below, this passes its own code to MessageDialog and does
   * nothing while the activity is not resumed.
   */
  private void showPeriodicError(ApiResponse response) {
    if (isResumed()) {
      MessageDialog.showResponseError(getSupportFragmentManager(), 6, response);
    }
  }

  private void showAlbumsError(ApiResponse response) {
    if (isResumed()) {
      MessageDialog.showResponseError(getSupportFragmentManager(), 10, response);
    }
  }

  private void showRecordingError(ApiResponse response) {
    if (isResumed()) {
      MessageDialog.showResponseError(getSupportFragmentManager(), 1, response);
    }
  }

  private void showDeleteError(ApiResponse response) {
    if (isResumed()) {
      MessageDialog.showResponseError(getSupportFragmentManager(), 2,
          response);
    }
  }

  private void showRenameError(ApiResponse response) {
    if (isResumed()) {
      MessageDialog.showResponseError(getSupportFragmentManager(), 3,
          response);
    }
  }

  private void showShareError(ApiResponse response) {
    if (isResumed()) {
      MessageDialog.showResponseError(getSupportFragmentManager(), 4,
          response);
    }
  }

  private void showUnshareError(ApiResponse response) {
    if (isResumed()) {
      MessageDialog.showResponseError(getSupportFragmentManager(), 5,
          response);
    }
  }

  /**
   * Only ADD_NEW refreshes the dialog here; REMOVE refreshes it itself in onPostExecute, and
   * ADD_EXISTING refreshes nothing.
   */
  private void refreshAlbumFragment(RecordingAlbumTask.AlbumAction action) {
    Fragment fragment = getSupportFragmentManager()
        .findFragmentByTag(ManageAlbumsDialog.TAG);
    if (fragment instanceof ManageAlbumsDialog &&
        action == RecordingAlbumTask.AlbumAction.ADD_NEW) {
      ((ManageAlbumsDialog) fragment).update(recording);
    }
  }

  /**
   * The new album goes into the session cache and onto the recording locally before the server
   * call. ADD_NEW then creates it on the server from its name and, on success, chains the
   * ADD_EXISTING link.
   */
  @Override
  public void onAlbumCreated(PvrAlbum album) {
    this.album = album;
    UserSession.addAlbum(this.album);

    // Add album to recording.
    this.recording.addAlbum(this.album);

    RecordingAlbumTask.AlbumActionListener listener =
        action -> refreshAlbumFragment(action);
    runAlbumTask(RecordingAlbumTask.AlbumAction.ADD_NEW, listener);
  }

  /**
   * A fresh PvrAlbum is built with the chosen album's id, name and type, and the current profile
   * id as its owner. The recording argument is not used; the task works on the activity's
   * recording.
   */
  @Override
  public void onAlbumSelected(PvrAlbum album, PvrRecording recording) {
    this.album = new PvrAlbum();
    this.album.setId(album.getId());
    this.album.setName(album.getName());
    this.album.setType(album.getType());
    this.album.setOwnerProfileGuid(String.valueOf(UserSession.getProfileId()));

    runAlbumTask(RecordingAlbumTask.AlbumAction.ADD_EXISTING, null);
  }

  /**
   * The album object is used as given, including its owner GUID, which REMOVE needs to list the
   * album's remaining recordings.
   */
  @Override
  public void onAlbumRemoved(PvrAlbum album, PvrRecording recording) {
    // Remove selected recording from the selected album.
    this.album = album;
    runAlbumTask(RecordingAlbumTask.AlbumAction.REMOVE, null);
  }

    /**
     * Receives the payload of a tapped clickable span. An album opens the PVR portal with the
     * cached album of the same id and closes this screen. A recording opens the EPG viewer on its
     * channel. The MANAGE_ALBUMS marker string, the same one attached in onContentReady, opens the
     * album dialog.
     */
    @Override
    public void onTagClick(Object data) {
        if (data instanceof PvrAlbum) {
            PvrAlbum album = UserSession.getAlbum(((PvrAlbum) data).getId());
            PvrPortalFragment.Companion
                .open(this, album);
            finish();
        } else if (data instanceof PvrRecording) {
            EpgViewer.start(this, ((PvrRecording) data).getChannelId(), 0);
        } else if (data instanceof String && data.equals("tv.perception.android.MANAGE_ALBUMS")) {
            showActionDialog(11);
        }
    }

    /**
     * The argument is not used; LOAD_DELETE deletes the activity's recording.
     */
    @Override
    public void onDeleteConfirmed(PvrRecording recording) {
    getSupportLoaderManager().restartLoader(LOAD_DELETE, null, this);
  }

  @Override
  public void onRenameConfirmed(String newName) {
    // Must be stored before the restart because the loader reads newName on its background thread.
    this.newName = newName;
    getSupportLoaderManager().restartLoader(LOAD_UPDATE_NAME, null, this);
  }

  @Override
  protected boolean isOpenedFromSharedView() {
    return true;
  }

  @Override
  protected boolean isPopup() {
    return false;
  }

  @Override
  public boolean usesCustomTitle() {
    return true;
  }

  /**
   * Handles clicks on the recording's buttons.
   */
  @Override
  public void onClick(View view) {
    // Dispatches by view id. Rename, delete and album management open confirmation dialogs, while
    // keep starts its loader at once.
    if (view.getId() == R.id.button_rename) {
      showActionDialog(3);
    } else if (view.getId() == R.id.buttonAlbum) {
      showActionDialog(11);
    } else if (view.getId() == R.id.button_keep) {
      getSupportLoaderManager().restartLoader(KEEP_FOREVER, null, this);
    } else if (view.getId() == R.id.button_play) {
      PlayerController.playContent(this, recording, 0L, false, PlayerController.PlayerMode.FULLSCREEN, view);
    } else if (view.getId() == R.id.button_share) {
      // The button's tag holds the state it currently shows. Example: tag true gives share false
      // and unshare; a tag that is null or false gives share true. The button flips at once, and a
      // loader starts only when the wanted state differs from recording.isShared().
      boolean share = !(shareButton.getTag() != null
          && shareButton.getTag() instanceof Boolean && (Boolean) shareButton.getTag());
      shareButton.setTag(share);
      setSharedState(share);

      if (recording.isShared() && !share) {
        getSupportLoaderManager().restartLoader(LOAD_UNSHARE, null, this);
      } else if (!recording.isShared() && share) {
        getSupportLoaderManager().restartLoader(LOAD_SHARE, null, this);
      }
    } else if (view.getId() == R.id.button_delete) {
      showActionDialog(2);
    } else if (view.getId() == R.id.button_all_shows) {
      RecordingEpgViewer.launch(this, recording.getEntries(), recording);
    } else if (view.getId() == R.id.buttonBookmarksSeeAll) {
      BookmarksActivity.launcher.start(this, recording.getHighlightedEpg(), recording);
    } else if (view.getId() == R.id.button_highlights) {
      PlayerController.playHighlights(this, recording, 0L, recording.getBookmarks(), false, PlayerController.PlayerMode.FULLSCREEN, view);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Assumes the launch intent has extras, as the start helpers always provide; a missing
    // recording leaves recording null and recordingId -1.
    recording = (PvrRecording) getIntent().getExtras().getSerializable("PvrRecording");
    recordingId = recording != null ? recording.getId() : -1;
    parentAlbumId = recording != null ? recording.getParentAlbumId() : null;
    parentAlbumOwnerGuid = recording != null ? recording.getParentAlbumOwnerGuid() : null;
    setContentItem(recording);

    binding = RecordingDetailsBinding.inflate(getLayoutInflater());
    RelativeLayout view = binding.getRoot();

    // Views.
    loadingView = binding.loading;
    scrollView = binding.scroll;
    contentContainer = binding.content;
    headerBackground = binding.headerBackground;
    headerImage = binding.headerImage;
    subtitleView = binding.subtitle;
    unavailableText = binding.unavailable;
    progressContainer = binding.progressLayout;
    timeLeftText = binding.timeLeft;
    progressBar = binding.progress;
    playableView = binding.playableLayout;
    playButton = binding.buttonPlay;
    resumeContainer = binding.resumeLayout.getRoot();
    resumeButton = binding.resumeLayout.button;
    highlightsContainer = binding.highlightsLayout.getRoot();
    highlightsButton = binding.highlightsLayout.button;
    titleText = binding.title;
    albumsView = binding.actionsLayout.albums;
    bookmarksSection = binding.bookmarks;
    seeAllView = binding.seeAll;
    epgSection = binding.epgLayout;
    epgTitle = binding.epgTitle;
    epgDescription = binding.epgDescription;
    epgStart = binding.epgStart;
    epgEnd = binding.epgEnd;
    descriptionText = binding.descriptionLayout.moreText;
    descriptionToggle = binding.descriptionLayout.getRoot();
    renameView = binding.rename;
    detailsSection = binding.detailsLayout.getRoot();
    detailsTable = binding.detailsLayout.table;
    actionsSection = binding.actionsLayout.section;
    actionsContainer = binding.actionsLayout.container;
    shareButton = binding.actionsLayout.buttonShare;
    albumButton = binding.actionsLayout.buttonAlbum;
    keepButton = binding.actionsLayout.buttonKeep;

    // Events.
    renameView.setOnClickListener(this);
    albumButton.setOnClickListener(this);
    albumsView.setOnClickListener(this);
    shareButton.setOnClickListener(this);
    keepButton.setOnClickListener(this);
    playButton.setOnClickListener(this);
    binding.seeAll.setOnClickListener(this);
    highlightsButton.setOnClickListener(this);
    scrollView.setOnScrollViewListener(this);

    // Views must be bound and wired before setContentView so the first layout pass already has its
    // listeners.
    setContentView(view);

    initToolbar(true);
    // The toolbar starts flat; onScrollChanged raises it once the content scrolls.
    toolbar.setElevation(0.0F);

    // Example: on first launch savedInstanceState is null, so this is true; after a rotation that
    // follows an opened player, the saved false is restored.
    pendingPlayerOpen = savedInstanceState == null ||
        savedInstanceState.getBoolean("tv.perception.android.EXTRA_CREATED");
    descriptionExpanded = savedInstanceState != null &&
        savedInstanceState.getBoolean("tv.perception.android.EXTRA_DESCRIPTION_EXPANDED");
    if (contentContainer != null) {
      // Posted so the padding is computed after the view hierarchy is attached.
      scrollView.post(() -> applyContentPadding());
    }

    LoaderManager loaderManager =
        getSupportLoaderManager();
    if (loaderManager.getLoader(0) != null) {
      loaderManager.initLoader(0, null, this);
    }

    updateStatusBarStyle(true);
    // Restarts the recording fetch on every creation, recreation included, so the screen always
    // shows server data.
    onPopupResult(LOAD_PVR_RECORDING_ID, null);
  }

  /**
   * On wide screens both sides get the same extra padding so the content stays centred within
   * max_width_epg; narrow screens keep the layout's padding. Example: a centre offset of 1600 and
   * a content width of 1000 give a margin of (1600 - 1000) / 2 = 300. With epg_time_width 60 and
   * screen padding 16, each side becomes max(16, 300 - 60 - 16) = 224.
   */
  private void applyContentPadding() {
    float screenWidth = ScreenUtils2.getScreenSize(this, true).first;
    int defaultPadding = getResources().getDimensionPixelSize(R.dimen.space_screen_padding);
    float maxContentWidth = getResources().getDimensionPixelSize(R.dimen.max_width_epg) - defaultPadding * 2;
    if ((int) ScreenUtils2.getMaxWidth(this, maxContentWidth) < screenWidth) {
      int margin = (int) (ScreenUtils2.getCenterOffset(this, screenWidth) - maxContentWidth) / 2;
      int leftPadding = Math.max(defaultPadding, margin - getResources()
          .getDimensionPixelSize(R.dimen.epg_time_width) - getResources()
          .getDimensionPixelSize(R.dimen.space_screen_padding));
      int rightPadding = Math.max(defaultPadding, margin - getResources()
          .getDimensionPixelSize(R.dimen.epg_time_width) - getResources()
          .getDimensionPixelSize(R.dimen.space_screen_padding));
      contentContainer.setPadding(leftPadding, contentContainer.getPaddingTop(),
          rightPadding, contentContainer.getPaddingBottom());
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    App.trackScreenName(getString(R.string.GaPvrRecordingDetails));
    // Rebuilding on every resume picks up changes made elsewhere, such as a new playback position
    // after returning from the player.
    onContentReady();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // The expanded state is read from the view itself, so a toggle by the user is kept as well as
    // a tap on more.
    savedInstanceState.putBoolean("tv.perception.android.EXTRA_CREATED", pendingPlayerOpen);
    savedInstanceState.putBoolean("tv.perception.android.EXTRA_DESCRIPTION_EXPANDED", descriptionText.isExpanded());
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onScrollChanged(ScrollViewEvent view, int l, int t, int oldl, int oldt) {
    // The title moves into the toolbar once the bottom of the in-page title rises above the
    // toolbar's bottom edge. Example: title top 100 plus height 50 is 150, against toolbar 0 plus
    // 56, so the title is still visible and the toolbar title is cleared. It is only set or
    // cleared when it differs, which avoids redundant updates while scrolling.
    toolbar.setElevation(t > 0 ? getDimen(R.dimen.elevation_toolbar): 0.0F);

    int[] titlePosition = new int[2];
    titleText.getLocationOnScreen(titlePosition);
    int[] toolbarPosition = new int[2];
    toolbar.getLocationOnScreen(toolbarPosition);

    if (titlePosition[1] + titleText.getHeight() < toolbarPosition[1] + toolbar.getHeight()) {
      if (TextUtils.isEmpty(toolbar.getTitle())) {
        setTitleText(titleText.getText(), null);
      }
    } else {
      if (!TextUtils.isEmpty(toolbar.getTitle())) {
        toolbar.setTitle(null);
      }
    }
  }

  @Override
  public Loader<ApiResponse> onCreateLoader(int loaderId, Bundle args) {
    // Show progress bar while loading.
    if (loaderId != LOAD_SHARE && loaderId != LOAD_UNSHARE &&
        loaderId != KEEP_FOREVER && loaderId != LOAD_UPDATE_NAME) {
      loadingView.setVisibility(View.VISIBLE);
    }

    RecordingLoader loader = new RecordingLoader(this, loaderId);
    // The loader does not override onStartLoading, so forceLoad is what starts the background
    // call.
    loader.forceLoad();

    return loader;
  }

  @Override
  public void onLoaderReset(Loader<ApiResponse> loader) {}

  @Override
  public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse data) {
    // Every case treats an error type of 0 as success. Errors are posted to a new Handler so the
    // dialog is shown after this loader callback returns rather than inside it.
    switch (loader.getId()) {
      case LOAD_ALBUM_LIST:
        if (data.getErrorType() == 0) {
          // Store albums in cache.
          UserSession.setAlbums(((PvrAlbumsResponse) data).getAlbums());
          // This ends the initial load chain: the albums are cached first, so the Albums row and
          // tag clicks can find them in UserSession.
          onContentReady();
        } else {
          new Handler().post(() -> showAlbumsError(data));
        }
        break;
      case LOAD_PVR_RECORDING_ID:
        if (data.getErrorType() == 0) {
          if (data instanceof PvrRecordingsResponse) {
            ArrayList<PvrRecording> recordings = ((PvrRecordingsResponse) data).getRecordings();
            // Only the first returned recording is used; the parent album fields from the intent
            // copy are set on it and recordingId follows its id.
            if (recordings != null && !recordings.isEmpty() && recordings.get(0) != null) {
              recording = recordings.get(0);
              recording.setParentAlbumId(parentAlbumId);
              recording.setParentAlbumOwnerGuid(parentAlbumOwnerGuid);
              recordingId = recording.getId();

              // Open recording when requested.
              if (pendingPlayerOpen && getIntent() != null &&
                  getIntent().getExtras() != null) {
                pendingPlayerOpen = false;
                Bundle bundle = getIntent().getExtras();
                if (bundle.getSerializable("OPEN_PLAYER_MODE")
                    instanceof PlayerController.PlayerMode) {
                  PlayerController.playContent(this, recording, bundle.getLong("POSITION"),
                      false, (PlayerController.PlayerMode) bundle.getSerializable("OPEN_PLAYER_MODE"));
                }
              }
            } else {
              // An empty result leaves the intent's copy in place and posts the unavailable
              // message.
              handler.post(unavailableRunnable);
            }
            // Album loading follows whether or not a recording came back, so onContentReady runs
            // at the end of the chain in both cases.
            onPopupResult(LOAD_ALBUM_LIST, null);
          }

        } else {
          new Handler().post(() -> showRecordingError(data));
        }
        break;

      case LOAD_DELETE:
        if (data.getErrorType() == 0) {
          // The screen closes before the change is reported to analytics.
          finish();
          AnalyticsTracker.trackRecordingChanged(this, recording);
        } else {
          new Handler().post(() -> showDeleteError(data));
        }
        break;

      case LOAD_UPDATE_NAME:
        if (data.getErrorType() == 0) {
          recording.setName(newName);
          onContentReady();
          AnalyticsTracker.trackRecordingChanged(this, recording);
        } else {
          new Handler().post(() -> showRenameError(data));
        }
        break;

      case LOAD_SHARE:
        if (data.getErrorType() == 0) {
          // Local state changes only after the server confirms, so a failed share keeps
          // recording.isShared() as it was.
          recording.setShared(true);
          onContentReady();
          AnalyticsTracker.trackRecordingChanged(this, recording);
        } else {
          new Handler().post(() -> showShareError(data));
        }
        break;

      case LOAD_UNSHARE:
        if (data.getErrorType() == 0) {
          recording.setShared(false);
          onContentReady();
          AnalyticsTracker.trackRecordingChanged(this, recording);
        } else {
          new Handler().post(() -> showUnshareError(data));
        }
        break;

      case KEEP_FOREVER:
        if (data.getErrorType() == 0) {
          // Keeping the recording makes it non-periodic locally, matching the true that
          // KEEP_FOREVER sent.
          recording.setPeriodic(false);
          onContentReady();
          AnalyticsTracker.trackRecordingChanged(this, recording);
        } else {
          new Handler().post(() -> showPeriodicError(data));
        }
        break;

      default:
    }
  }

  @Override
  public void onPopupResult(int id, Bundle args) {
    // args is ignored; restartLoader discards any earlier loader with the same id and starts a new
    // one.
    getSupportLoaderManager().restartLoader(id, null, this);
  }

  @Override
  public ContentItem getContentItem() {
    return recording;
  }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The player reports a deleted recording's id under this extra, with 0 as the default;
        // when it matches this recording the details screen closes.
        if (resultCode == RESULT_OK &&
            recording != null &&
            data != null &&
            data.getIntExtra("tv.perception.android.player.RECORDING_DELETED", 0) == recording.getId()) {
            // Close when this recording was deleted in the player.
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe
    public void onCastStateChangedEvent(CastStateChangedEvent event) {
        // Highlights are hidden while a cast session is connected or connecting; otherwise the
        // bookmarks decide.
        highlightsContainer.setVisibility(Bookmark.hasHighlights(recording.getBookmarks()) && !CastSession.isConnected()
            && !CastSession.isConnecting() ? View.VISIBLE : View.GONE);
    }

  /**
   * Rebuilds every section from the current recording and can run any number of times: on resume,
   * after the album list loads, and after each successful action. It hides the loading view at the
   * end, or at once when there is no recording.
   */
  @Override
  public void onContentReady() {
    if (recording == null) {
      loadingView.setVisibility(View.GONE);
      return;
    }

    Channel channel = ChannelRepository.findChannel(recording.getChannelId());

    // Without a recording image the channel's average colour and logo are used if the channel is
    // known; otherwise the recording's own colour and image are used.
    if (recording.getImageUrl() == null && channel != null) {
      headerBackground.setBackgroundColor(channel.getImageAverageColor(false, true));
      Glide.with(this).load(channel.getImageUrl(ViewUtils.getImageSize(this), true)).centerCrop().into(headerImage);
    } else {
      headerBackground.setBackgroundColor(recording.getImageAverageColor());
      ImageLoader.of(null, headerImage)
          .crossFade(true)
          .type(ImageLoader.ImageType.EPG_DETAIL)
          .load(recording.getImageUrl());
    }

    titleText.setText(recording.getName());
    // The toolbar title is refreshed only while it is showing, so a rename appears there too; an
    // empty title stays empty.
    if (toolbar.getTitle() != null && !toolbar.getTitle().toString().isEmpty()) {
      setTitleText(recording.getName(), null);
    }

    List<Bookmark> bookmarks = recording.getBookmarks();
    if (bookmarks != null && !bookmarks.isEmpty()) {
      // At most three bookmarks are shown. Example: five bookmarks give subList(0, 3), and see-all
      // becomes visible because 5 > 3.
      final List<Bookmark> displayBookmarks = bookmarks.subList(0, Math.min(3, bookmarks.size()));

      AdapterDelegatesManager<List<Bookmark>> adapterDelegatesManager = new AdapterDelegatesManager<>();
      adapterDelegatesManager.addDelegate(new BookmarkAdapter(
          (position, payload, view) -> onBookmarkClick(position, payload, view), displayBookmarks.size()));
      bookmarkAdapter = new ItemAdapter<Bookmark>(displayBookmarks, adapterDelegatesManager);
      binding.bookmarksList.setLayoutManager(new LinearLayoutManager(this,
          LinearLayoutManager.VERTICAL, false));
      binding.bookmarksList.setAdapter(bookmarkAdapter);

      // Download image graphics for bookmark cards.
      List<Integer> typeIds = new ArrayList<>();
      for (Bookmark bookmark : bookmarks) {
        typeIds.add(bookmark.getTypeId());
      }

      ApiClient.getBookmarkGraphics(typeIds, new EmptyResultCallback<GraphicsResponse>() {
        @Override
        public void onSuccess(Result2.Success<? extends GraphicsResponse> result) {
          bookmarkAdapter.refreshItems();
        }
      });

      bookmarksSection.setVisibility(View.VISIBLE);

      seeAllView.setVisibility(bookmarks.size() > 3 ? View.VISIBLE : View.GONE);
      highlightsContainer.setVisibility(Bookmark.hasHighlights(bookmarks) && !CastSession.isConnected()
          && !CastSession.isConnecting() ? View.VISIBLE : View.GONE);
    } else {
      bookmarksSection.setVisibility(View.GONE);
      highlightsContainer.setVisibility(View.GONE);
    }

    // When getPlayable() is null neither branch runs, so both views keep their current visibility.
    if (recording.getPlayable() != null) {
      if (recording.getPlayable()) {
        playableView.setVisibility(View.VISIBLE);
        unavailableText.setVisibility(View.GONE);
        long position = PlaybackPositions.getPosition(recording);
        // Resume is offered only when the feature is on, a position above 0 is stored and no
        // password is required. Example: duration 3600 and position 900 give a bar at 900 of 3600
        // and a time left formatted from 2700.
        if (AppConfig.isEnabled(Feature.PLAYBACK_POSITIONS)
            && position > 0L && !recording.needsPassword()) {
          String resumeLabel = getString(R.string.ResumePlayback);
          String formattedPosition = DateTimeFormatUtil.formatClock(position, this).toString();
          // Produces a label such as the resume text followed by the clock-formatted position in
          // brackets.
          resumeButton.setText(String.format("%s (%s)", resumeLabel, formattedPosition));
          resumeButton.setOnClickListener(v -> resumePlayback(position, v));
          resumeContainer.setVisibility(View.VISIBLE);

          progressContainer.setVisibility(View.VISIBLE);
          progressBar.setMax((int) recording.getDuration());
          progressBar.setProgress((int) position);
          timeLeftText.setText(getString(R.string.TimeLeft)
              .replace("${time}",
                  DateTimeFormatUtil.formatDuration(recording.getDuration() - position)));
        } else {
          // The resume button's listener is set again on each rebuild, while the container's
          // listener is cleared when resume is hidden.
          resumeContainer.setOnClickListener(null);
          resumeContainer.setVisibility(View.GONE);
          progressContainer.setVisibility(View.GONE);
        }
      } else {
        playableView.setVisibility(View.GONE);
        unavailableText.setVisibility(View.VISIBLE);

        // Display a message stating why the recording cannot be played.
        if (recording.getErrorMessage() != null &&
            !recording.getErrorMessage().isEmpty()) {
          unavailableText.setText(recording.getErrorMessage());
        } else {
          if (!ChannelRepository.getChannel(recording.getChannelId())
              .isPlayable()) {
            unavailableText.setText(R.string.UnavailableOnDevicePvrReasonChannelNotPlayable);
          } else {
            unavailableText.setText(R.string.UnavailableOnDevicePvr);
          }
        }
      }
    }

    // Subtitle built as channel name, date, then start and end times.
    String info = String.format("%s, %s, %s - %s",
        recording.getChannelName(true),
        DateTimeFormatUtil.formatDate(this, recording.getStartTime()),
        DateTimeFormatUtil.formatTime(recording.getStartTime()),
        DateTimeFormatUtil.formatTime(recording.getEndTime()));
    subtitleView.setText(info);

    // Cleared first so repeated rebuilds don't stack duplicate rows.
    detailsTable.removeAllViews();
    detailsTable.addView(createDetailRow(DurationFormatter.formatLabel(getString(R.string.Channel)),
        recording.getChannelSpannable(this, this),
        TextView.BufferType.SPANNABLE, detailsTable));

    detailsTable.addView(createDetailRow(getString(R.string.RecordedOn),
        DateTimeFormatUtil.formatDate(this, recording.getStartTime()).toString(),
        TextView.BufferType.NORMAL, detailsTable));

    detailsTable.addView(createDetailRow(getString(R.string.Time),
        String.format("%s - %s", DateTimeFormatUtil.formatTime(recording.getStartTime()),
            DateTimeFormatUtil.formatTime(recording.getEndTime())),
            TextView.BufferType.NORMAL, detailsTable));

    detailsTable.addView(createDetailRow(getString(R.string.Duration),
        DateTimeFormatUtil.formatDuration(recording.getDuration()),
        TextView.BufferType.NORMAL, detailsTable));

    if (recording.isHasFileSize()) {
      detailsTable.addView(createDetailRow(getString(R.string.Size),
          recording.getFileSizeGbOrMb(),
          TextView.BufferType.NORMAL, detailsTable));
    }

    detailsSection.setVisibility(View.VISIBLE);

    // Recordings from another profile get no album UI. Periodic ones show only albumsView. All
    // others get an Albums row in the details table, and albumsView is hidden.
    if (!recording.isFromCurrentProfile()) {
      albumButton.setVisibility(View.GONE);
      albumsView.setVisibility(View.GONE);
    } else {
      if (recording.isPeriodic()) {
        albumButton.setVisibility(View.GONE);
        albumsView.setVisibility(View.VISIBLE);
      } else {
        albumButton.setVisibility(View.VISIBLE);

        SpannableStringBuilder albumsString = new SpannableStringBuilder();
        int index = 0;
        // Example: albums A and B give "A, B", then a newline, then the manage-albums link; with
        // no albums only the link is added.
        for (PvrAlbum recordingAlbum : recording.getAlbums()) {
          albumsString.append(recordingAlbum.getAlbumNameTextSpannable(this, this));
          if (index < recording.getAlbums().size() - 1) {
            albumsString.append(", ");
          }
          index++;
        }
        if (albumsString.length() > 0) {
          albumsString.append("\n");
        }

        SpannableString addToAlbum = ViewUtils.createIconText(this,
            18, String.format("@@ %s", getString(R.string.ManageAlbums)),
            R.drawable.ic_button_album_add_light, R.color.skincolor);
        // The whole link text carries a clickable span with the MANAGE_ALBUMS marker, which
        // onTagClick matches to open the album dialog.
        addToAlbum.setSpan(DurationFormatter.createClickableSpan(this, this, "tv.perception.android.MANAGE_ALBUMS"), 0,
            addToAlbum.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        albumsString.append(addToAlbum);

        detailsTable.addView(createDetailRow(getString(R.string.Albums),
            albumsString, TextView.BufferType.SPANNABLE, detailsTable));

        albumsView.setVisibility(View.GONE);
      }
    }

    // Sharing is offered only with the profiles feature on and for the current profile's
    // recordings; setSharedState also resets the tag that onClick toggles.
    if (!AppConfig.isEnabled(Feature.PROFILES)
        || !recording.isFromCurrentProfile()) {
      shareButton.setVisibility(View.GONE);
    } else {
      shareButton.setVisibility(View.VISIBLE);
      setSharedState(recording.isShared());
    }

    keepButton.setVisibility(recording.isFromCurrentProfile() ? View.VISIBLE : View.GONE);

    List<Epg> epgEntries = recording.getEntries();
    if (epgEntries != null && !epgEntries.isEmpty()) {
      // The highlighted entry is preferred, falling back to the first entry.
      Epg epg = recording.getHighlightedEpg();
      if (epg == null) {
        epg = epgEntries.get(0);
      }
      if (epg != null) {
        epgSection.setVisibility(View.VISIBLE);

        epgStart.setText(DateTimeFormatUtil.formatTime(epg.getStart()));
        epgEnd.setText(DateTimeFormatUtil.formatTime(epg.getEnd()));

        if (epg.isRestricted()) {
          // Restricted shows get a placeholder title and no descriptions.
          epgTitle.setText(getString(R.string.ProtectedShowTitle));

          epgDescription.setVisibility(View.GONE);
          descriptionText.setVisibility(View.GONE);
        } else {
          epgTitle.setText(epg.getName());
          epgDescription.setText(epg.getDescription());

          // The content is reset only when the full description changed. Otherwise refreshText() keeps
          // the current display across refreshes. Expanded shows all lines, collapsed shows 4.
          if (!TextUtils.equals(epg.getFullDescription(), descriptionText.getExpandedText())) {
            descriptionText.setCollapsedText(epg.getFullDescription(), descriptionExpanded ? Integer.MAX_VALUE : 4);
          } else {
            descriptionText.refreshText();
          }
          // Tapping the description toggles it; only onMoreClicked records an expanded state for
          // recreation.
          descriptionText.setOnClickListener(view -> onDescriptionClick(view));
          descriptionText.setOnMoreClickListener(new MoreTextView.MoreListener() {
            @Override
            public void onMoreVisibilityChanged(boolean expanded) {
              // Do nothing.
            }

            @Override
            public void onMoreClicked(int drawable) {
              descriptionExpanded = true;
            }
          });

          epgDescription.setVisibility(epg.getDescription() != null &&
              !epg.getDescription().isEmpty() ? View.VISIBLE : View.GONE);
          descriptionToggle.setVisibility(epg.getFullDescription() != null &&
              !epg.getFullDescription().isEmpty() ? View.VISIBLE : View.GONE);
        }
      } else {
        epgSection.setVisibility(View.GONE);
      }
    } else {
      epgSection.setVisibility(View.GONE);
    }

    // Counts the visible action buttons after the steps above set them; with none visible the
    // whole actions section is hidden.
    int visibleActions = 0;
    for (int i = 0; i < actionsContainer.getChildCount(); i++) {
      if (actionsContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
        visibleActions++;
      }
    }
    actionsSection.setVisibility(visibleActions == 0 ? View.GONE : View.VISIBLE);

    refreshToolbar(false);

    loadingView.setVisibility(View.GONE);
  }

  /**
   * Only bookmarks whose timestamp is earlier than the current time start playback, from that
   * timestamp; later ones do nothing beyond the tracked press.
   */
  private void onBookmarkClick(int position, Object payload, View view) {
    App.trackButtonPress(R.string.GaPvrBookmarkToStartPlayback, 0L);
    Bookmark bookmark = bookmarkAdapter.getItem(position);
    if (bookmark != null && bookmark.getTimestamp() < System.currentTimeMillis()) {
      PlayerController.playContent(this, recording, bookmark.getTimestamp(), bookmark, true, PlayerController.PlayerMode.FULLSCREEN, view);
    }
  }

  private void resumePlayback(long seekPosition, View view) {
    PlayerController.playContent(this, recording, seekPosition, false, PlayerController.PlayerMode.FULLSCREEN, view);
    App.trackButtonPress(R.string.GaPvrResumePlayback, 0L);
  }

  private void onDescriptionClick(View view) {
    descriptionText.toggle();
  }

  /**
   * Stores the state in the tag as well as the icon and text, so the next tap in onClick knows
   * what is currently shown.
   */
  private void setSharedState(boolean isShared) {
    shareButton.setTag(isShared);
    shareButton.setIconResource(isShared ? R.drawable.ic_button_shared_light
        : R.drawable.ic_button_not_shared_light);
    shareButton.setText(isShared ? R.string.Shared : R.string.NotShared);
  }
}
