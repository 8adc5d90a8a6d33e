/*
 * Maps a media key press to the PlayerController singleton. The key event is read from the
 * broadcast and ignored unless it is a key-down and playback is active; its key code then picks
 * play, pause, a toggle or stop.
 */
package media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import tv.perception.android.player.PlayerController;

/**
 * Media buttons (a headset, a remote) control the active playback: play, pause, play/pause and
 * stop.
 */
public class MediaKeyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        PlayerController player = PlayerController.getInstance();
        // Only the key-down half of a press counts, so one press acts once; with no active
        // playback every key is ignored.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || !player.isActive()) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            // A headset's single button toggles, just like play/pause.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                if (player.isPlaying()) {
                    player.pause(true);
                } else {
                    player.play();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.play();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.pause(true);
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                player.stopPlayback();
                break;
            default:
                break;
        }
    }
}
