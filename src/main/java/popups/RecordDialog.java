/*
 * Offers to record what a channel is airing now and, on OK, asks the server to record it until
 * five minutes past the programme's end. onCreateDialog looks up the current programme once, and
 * the OK button hands that same programme to startRecording. That method calls the server on a
 * background thread and posts the outcome to the main thread. There, a toast reports the result,
 * and on success the channel is marked as recording.
 */
package popups;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.settings.CacheManager;
import app.settings.ChannelRepository;
import app.util.ToastManager;
import dialogs.BaseDialogFragment;
import recording.RecordingState;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;
import tv.perception.android.net.ApiClient;
import tv.perception.android.net.ApiResponse;

/**
 * Asks whether to record the programme now running on a channel, and starts the recording: it
 * runs until 5 minutes past the programme's end.
 */
public class RecordDialog extends BaseDialogFragment {

    private static final String TAG = "RecordDialog";
    private static final String EXTRA_CHANNEL_ID = "channel_id";
    /**
     * 5 * 60 * 1000 = 300000 ms added after the programme's end.
     */
    private static final long RECORD_AFTER_END_MS = 5 * 60 * 1000L;

    public static void show(FragmentManager fragmentManager, int channelId) {
        RecordDialog dialog = new RecordDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_CHANNEL_ID, channelId);
        dialog.setArguments(arguments);
        dialog.show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int channelId = requireArguments().getInt(EXTRA_CHANNEL_ID);
        // The programme is fixed when the dialog is built; if it ends while the dialog stays open,
        // the end check in startRecording catches it.
        final Epg epg = CacheManager.getEpgAt(channelId, System.currentTimeMillis());
        Channel channel = ChannelRepository.getChannelOrNull(channelId);
        // The message falls back from the programme name to the channel name, then to empty text
        // when neither is known.
        String title = epg != null ? epg.getName() : channel != null ? channel.getName(true) : "";
        return createDialogBuilder()
                .setTitle(R.string.Recording)
                .setMessage(title)
                .setPositiveButton(R.string.Ok, (dialog, which) -> startRecording(channelId, epg))
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }

    private static void startRecording(int channelId, Epg epg) {
        long now = System.currentTimeMillis();
        // Past this check the end lies after now, so the duration is always more than five
        // minutes; e.g. an end 10 minutes away gives 15 minutes.
        if (epg == null || epg.getEnd() <= now) {
            ToastManager.getInstance().show(R.string.RecordingNotAvailable, Toast.LENGTH_LONG);
            return;
        }
        final long duration = epg.getEnd() + RECORD_AFTER_END_MS - now;
        final String name = epg.getName();
        final Handler handler = new Handler(Looper.getMainLooper());
        // A new single-thread executor per recording; shutdown below still lets the queued request
        // run to the end, then lets the thread finish.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ApiResponse response = ApiClient.startRecordNow(channelId, duration, name, false);
            handler.post(() -> {
                // An error type of 0 counts as success; the recording is marked to end at now +
                // duration, which equals the programme end plus five minutes.
                if (response != null && response.getErrorType() == 0) {
                    RecordingState.setRecording(channelId, now + duration);
                    ToastManager.getInstance().show(R.string.NowRecStartedMessage, Toast.LENGTH_LONG);
                } else if (response != null && response.getError() != null) {
                    // A failed call with an error object shows the server's message; a null
                    // response or a missing error falls through to the generic toast.
                    ToastManager.getInstance().show(response.getError().getMessage(), Toast.LENGTH_LONG);
                } else {
                    ToastManager.getInstance().show(R.string.RecordingNotAvailable, Toast.LENGTH_LONG);
                }
            });
        });
        executor.shutdown();
    }
}
