/*
 * Shows the channel list as a focusable PopupWindow over the player and turns remote keys into
 * channel changes through PlayerActivity. Digit keys build typedNumber, and each one restarts a
 * 1.5 s timer on the main-thread handler. When the timer fires, applyTypedNumber plays that
 * position in ChannelRepository. A static flag carries the open state across a configuration
 * recreate: release on the old instance sets it, and restore on the new one reopens the list.
 */
package tv.perception.android.player;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import app.settings.ChannelRepository;
import app.util.ViewUtils;
import tv.perception.android.model.Channel;

/**
 * The player's channel list and its keys: the list opens over the player, a picked channel plays;
 * number keys pick a channel by its number, channel keys step through the list.
 */
public class KeyController {

    /**
     * Wait after the last digit before the number is applied. Each new digit restarts it.
     */
    private static final long NUMBER_DELAY_MS = 1500L;

    /** Set when the activity is recreated with the list open, so the new one opens it again. */
    private static boolean shownOnRecreate;

    private final PlayerActivity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final StringBuilder typedNumber = new StringBuilder();
    private final Runnable numberRunnable = this::applyTypedNumber;
    private PopupWindow popup;

    public KeyController(PlayerActivity activity) {
        this.activity = activity;
    }

    public void show() {
        if (isShown()) {
            return;
        }
        // Copied, so click positions stay matched to the names built from this same list.
        final List<Channel> channels = new ArrayList<>(ChannelRepository.getChannels());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            // Entries are numbered from 1, matching the digit keys: entry 3 is index 2.
            names.add((i + 1) + "  " + channels.get(i).getName(true));
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setBackgroundColor(0xE0000000);
        // indexOf gives -1 when the playing channel is not in the list, and then no row is
        // preselected.
        int current = channels.indexOf(ChannelRepository.getChannel(PlayerController.getInstance().getChannelId()));
        if (current >= 0) {
            list.setSelection(current);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            activity.applyTimeshiftOffset(channels.get(position).getId());
        });
        View root = ViewUtils.getRootView(activity);
        // A third of the root width. If the root has no width yet (0), the popup wraps its content
        // instead.
        int width = root.getWidth() > 0 ? root.getWidth() / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
        // The last argument makes the popup focusable, so the list receives key events while open.
        popup = new PopupWindow(list, width,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Clears the reference however the popup closes, so isShown and show see it as gone.
        popup.setOnDismissListener(() -> popup = null);
        popup.showAtLocation(root, Gravity.START | Gravity.TOP, 0, 0);
    }

    public boolean isShown() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /** The screen went to the background: a half typed number is dropped. */
    public void pause() {
        // Removes the pending timer so a stale number is not applied later.
        handler.removeCallbacks(numberRunnable);
        typedNumber.setLength(0);
    }

    public void release() {
        // Only a recreate with the list open sets the flag. Any other release clears it.
        shownOnRecreate = isShown() && activity.isChangingConfigurations();
        pause();
        dismiss();
    }

    public void restore(Bundle icicle) {
        if (icicle != null && shownOnRecreate) {
            // Cleared first, so a later recreate does not reopen the list unless release sets the
            // flag again.
            shownOnRecreate = false;
            // Posted to run later on the root view's queue rather than called here.
            ViewUtils.getRootView(activity).post(this::show);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (isShown()) {
            dismiss();
            // Reopened so show computes the width again for the new configuration.
            ViewUtils.getRootView(activity).post(this::show);
        }
    }

    /** Returns true when the key was used here. */
    public boolean onKeyDown(int keyCode) {
        // Keys are not used for content. Returning false leaves them to the caller.
        if (!PlayerController.getInstance().isChannel()) {
            return false;
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so the difference is the digit: pressing 1
            // then 2 gives "12".
            typedNumber.append(keyCode - KeyEvent.KEYCODE_0);
            handler.removeCallbacks(numberRunnable);
            handler.postDelayed(numberRunnable, NUMBER_DELAY_MS);
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_CHANNEL_UP:
                activity.seekChannel(false);
                return true;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                activity.seekChannel(true);
                return true;
            default:
                return false;
        }
    }

    private void applyTypedNumber() {
        int number;
        try {
            // A digit string too long for an int throws here and is then treated as 0, which
            // applies nothing.
            number = Integer.parseInt(typedNumber.toString());
        } catch (NumberFormatException e) {
            number = 0;
        }
        // Cleared before switching, so the next digit starts a new number.
        typedNumber.setLength(0);
        // Number 12 plays the channel at index 11. Zero and numbers above the channel count are
        // ignored.
        if (number > 0 && number <= ChannelRepository.getChannelCount()) {
            activity.applyTimeshiftOffset(ChannelRepository.getChannelAt(number - 1).getId());
        }
    }
}
