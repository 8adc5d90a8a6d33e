/*
 * Handles clicks on the next-content card in the end screen's list. Restricted content first shows
 * a message dialog, and confirming that dialog replays the click through RestrictionCallback.
 * Video-on-demand items try to play with their first pricing option and fall back to the details
 * screen. Recordings play full screen from the start. Lock state and the player mode come from the
 * owning PlayerEndFragment.
 */
package app.playerend;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.playerend.list.PlaybackCardView;
import app.vod.VodPlayback;

import dialogs.MessageDialog;

import tv.perception.android.model.Content;
import tv.perception.android.model.PvrRecording;
import tv.perception.android.model.vod.VodContent;
import tv.perception.android.model.vod.VodPricingOption;
import tv.perception.android.player.PlayerActivity;
import tv.perception.android.player.PlayerController;
import tv.perception.android.vod.content.details.mvp.details.VodDetails;

class EndScreenListener implements PlaybackCardView.Listener {

    final PlayerEndFragment fragment;

    EndScreenListener(PlayerEndFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Static entry point that lets RestrictionCallback reach the private playContent after the
     * user confirms the dialog.
     */
    static void handleContentClick(EndScreenListener listener, Content content, View view) {
        listener.playContent(content, view);
    }

    @Override
    public boolean isPlaybackLocked() {
        return PlayerEndFragment.isPlaybackLocked(fragment);
    }

    @Override
    public boolean isFullscreen() {
        // A detached fragment, with a null activity, counts as full screen. Otherwise the activity
        // is cast to PlayerActivity, so the fragment must be hosted there.
        final FragmentActivity activity = fragment.getActivity();
        return activity == null || ((PlayerActivity) activity).getPlayerMode() == PlayerController.PlayerMode.FULLSCREEN;
    }

    @Override
    public void lockPlayback() {
        PlayerEndFragment.setPlaybackLocked(fragment, true);
    }

    @Override
    public void onContentClicked(Content content, View view) {
        if (fragment.getActivity() != null) {
            // Restricted content is not played straight away. The dialog gets a
            // RestrictionCallback that holds the same content and view and calls playContent on
            // confirm.
            if (content.isRestricted()) {
                MessageDialog.showDialogWithListener(fragment.getChildFragmentManager(), null,
                        501,
                        null, null, content, new RestrictionCallback(this, content, view));
            } else {
                playContent(content, view);
            }
        }
    }

    private void playContent(Content content, View view) {
        // Refreshes the whole list first, so every card redraws before playback or navigation
        // starts.
        PlayerEndFragment.getAdapter(fragment).notifyDataSetChanged();
        if (content instanceof VodContent) {
            final VodContent vodContent = (VodContent) content;
            final List<VodPricingOption> pricingOptions = vodContent.getPricingOptions();
            // Only the first pricing option is used. A null or empty list means nothing is played
            // or opened.
            if (pricingOptions != null && !pricingOptions.isEmpty()) {
                if (pricingOptions.get(0).isPurchased()) {
                    // Playback already running is stopped only when that option is purchased.
                    PlayerController.getInstance().stopPlayback();
                }
                // If tryPlay returns false, the details screen opens instead, with the clicked
                // view passed along.
                if (!VodPlayback.tryPlay((FragmentActivity) fragment.getContext(), vodContent, pricingOptions.get(0), vodContent.getPlaybackStartPosition())) {
                    VodDetails.open((FragmentActivity) fragment.getContext(), view, null, vodContent, null, 0);
                }
            }
        } else if (content instanceof PvrRecording) {
            // Recordings always start at position 0 in full-screen mode. Other content types get
            // only the list refresh above.
            PlayerController.playContent(fragment.requireActivity(), content,
                    0L, false, PlayerController.PlayerMode.FULLSCREEN);
        }
    }
}
