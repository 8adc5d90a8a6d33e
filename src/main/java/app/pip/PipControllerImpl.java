/*
 * Drives Picture-in-Picture for a PopupActivity: entering the mode, checking the per-app
 * permission, and wiring the window's media buttons to the shared PlayerController. The support
 * flag is fixed at construction, and the builder, handler and host exist only when it is true;
 * every method that uses them checks that flag first. updatePipActions builds RemoteActions whose
 * PendingIntents broadcast "media_control" with a control_type extra. The receiver registered in
 * onPipModeChanged while in PiP turns those broadcasts back into player calls. Leaving PiP
 * unregisters the receiver and drops pending refreshes, and onDestroy releases everything, so the
 * controller must not be used afterwards.
 */
package app.pip;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import dialogs.MessageDialog;

import app.PopupActivity;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.player.PlayerController;

import app.util.Logger;
import app.util.ScreenUtils2;

/**
 * Picture-in-Picture controller that handles the PiP mode, its permission check
 * and the media control actions. Playback state is queried through a host.
 */
public class PipControllerImpl implements PipController {

    /**
     * Implemented by the activity itself: the constructor casts the activity to this type, so an
     * activity without it fails there with ClassCastException when PiP is supported.
     */
    public interface PipHost {
        boolean isPlaying();
        void pausePlayback();
    }
    /**
     * Non-null only between entering PiP and either leaving it or onDestroy; both paths unregister
     * it before clearing it.
     */
    private BroadcastReceiver mediaReceiver;
    private PipHost host;
    /**
     * Reused for every build, so actions set by updatePipActions stay in the params that enterPip
     * builds later.
     */
    private PictureInPictureParams.Builder paramsBuilder;
    private boolean supported;
    private Handler handler;
    private PopupActivity activity;

    @TargetApi(Build.VERSION_CODES.O)
    public PipControllerImpl(PopupActivity activity) {
        this.activity = activity;
        // Read once here; later support changes are not seen, and a false value leaves
        // paramsBuilder, handler and host null.
        this.supported = ScreenUtils2.isPipSupported();
        if (supported) {
            this.paramsBuilder = new PictureInPictureParams.Builder();
            this.handler = new Handler();
            this.host = (PipHost) activity;
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private boolean hasPipPermission() {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing, and only MODE_ALLOWED counts, so
        // ignored, errored or default modes all lead to the dialog in enterPip.
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                android.os.Process.myUid(), activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public boolean isSupported() {
        return supported;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void enterPip() {
        if (supported) {
            if (hasPipPermission()) {
                activity.enterPictureInPictureMode(paramsBuilder.build());
                // Playback is paused on entering. The refresh waits 1000 ms and then rebuilds the
                // buttons from the player state, which now shows Play instead of Pause. If nothing
                // was playing, no refresh is scheduled here.
                if (host.isPlaying()) {
                    host.pausePlayback();
                    handler.postDelayed(this::updatePipActions, 1000L);
                }
            } else {
                MessageDialog.showCodeData(activity.getSupportFragmentManager(), -105,
                        activity.getString(R.string.PictureInPicturePermissionTitle),
                        activity.getString(R.string.PictureInPicturePermissionMessage),
                        3);
            }
        }
    }

    @Override
    public void onPipModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        if (supported) {
            if (isInPictureInPictureMode) {
                mediaReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // control_type values match those given in updatePipActions: 1 play, 2
                        // pause, 3 seek +10000 ms, 4 seek -10000 ms. A missing extra reads as 0
                        // and matches no case.
                        if (intent != null && "media_control".equals(intent.getAction())) {
                            int controlType = intent.getIntExtra("control_type", 0);
                            switch (controlType) {
                                case 1:
                                    PlayerController.getInstance().play();
                                    break;
                                case 2:
                                    PlayerController.getInstance().pause(false);
                                    break;
                                case 3:
                                    PlayerController.getInstance().seekBy(10000L);
                                    break;
                                case 4:
                                    PlayerController.getInstance().seekBy(-10000L);
                                    break;
                            }
                        }
                    }
                };
                // Not exported, so only broadcasts sent by this app, such as the PendingIntents
                // made in createRemoteAction, reach it.
                ContextCompat.registerReceiver(activity, mediaReceiver, new IntentFilter("media_control"),
                        ContextCompat.RECEIVER_NOT_EXPORTED);
            } else {
                if (mediaReceiver != null) {
                    activity.unregisterReceiver(mediaReceiver);
                    mediaReceiver = null;
                }
                // Drops a still-pending delayed updatePipActions so it cannot rebuild params after
                // the window has left PiP.
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public void updatePipActions() {
        // Any IllegalStateException from building or applying the params is logged and reported,
        // not passed to the caller.
        try {
            if (supported) {
                PlayerController playerController = PlayerController.getInstance();
                ArrayList<RemoteAction> actions = new ArrayList<>();
                // Skip buttons need room for three actions. For example, with a limit of 2 only
                // the play/pause button is added, and the list runs back, play/pause, forward when
                // all fit.
                if (playerController.canSkipBack() && activity.getMaxNumPictureInPictureActions() >= 3) {
                    actions.add(createRemoteAction(
                            R.drawable.ic_notification_media_skip_back_dark,
                            "-10000", 4, 4));
                }
                // When the player reports it cannot pause, neither Play nor Pause is shown.
                if (playerController.canPause()) {
                    if (!playerController.isPlaying()) {
                        actions.add(createRemoteAction(
                                R.drawable.ic_notification_media_play_dark,
                                activity.getString(R.string.Play), 1, 1));
                    } else if (playerController.isPlaying()) {
                        actions.add(createRemoteAction(
                                R.drawable.ic_notification_media_pause_dark,
                                activity.getString(R.string.Pause), 2, 2));
                    }
                }
                if (playerController.canSkipForward() && activity.getMaxNumPictureInPictureActions() >= 3) {
                    actions.add(createRemoteAction(
                            R.drawable.ic_notification_media_skip_forward_dark,
                            "+10000", 3, 3));
                }
                paramsBuilder.setActions(actions);
                activity.setPictureInPictureParams(paramsBuilder.build());
            }
        } catch (IllegalStateException e) {
            Logger.logError(e);
            App.reportException(e);
        }
    }

    @Override
    public void onDestroy() {
        // Must run before activity is nulled, since unregistering goes through the activity.
        if (mediaReceiver != null) {
            activity.unregisterReceiver(mediaReceiver);
        }
        activity = null;
        mediaReceiver = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        host = null;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private RemoteAction createRemoteAction(@DrawableRes int iconResId, String title, int controlType, int requestCode) {
        if (iconResId != 0) {
            // Each action gets its own requestCode. Intents that differ only in extras would
            // otherwise resolve to the same PendingIntent, and every button would send one
            // control_type.
            PendingIntent actionIntent = PendingIntent.getBroadcast(activity, requestCode,
                    new Intent("media_control").putExtra("control_type", controlType),
                    PendingIntent.FLAG_IMMUTABLE);
            Icon icon = Icon.createWithResource(activity, iconResId);
            // The title also serves as the content description.
            return new RemoteAction(icon, title, title, actionIntent);
        }
        // Null only for icon id 0; updatePipActions passes real drawables, so no null enters the
        // action list.
        return null;
    }
}
