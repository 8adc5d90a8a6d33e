/*
 * Builds in code a vertical card for one Content, with an image, a horizontal progress bar and a
 * title, and turns binding into a timed auto-play. bind fills the views and cancels any running
 * countdown. When the Listener reports playback unlocked and the player fullscreen, bind then
 * animates the bar from empty to full. The end of that animation and a tap both go through play,
 * which asks the Listener to lock playback and then hands over the content, and the Listener's
 * lock keeps a second play from firing.
 */
package app.playerend.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import tv.perception.android.elshasha.R;
import tv.perception.android.model.Content;

/**
 * The card of the content that plays next: its image and title, and a bar that fills for 10
 * seconds while the player is fullscreen; when full, the content plays, unless playback is locked
 * (already started once) or the countdown was stopped. A tap plays it at once.
 */
public class PlaybackCardView extends LinearLayout {

    public interface Listener {
        boolean isPlaybackLocked();

        boolean isFullscreen();

        void lockPlayback();

        void onContentClicked(Content content, View view);
    }

    private static final long COUNTDOWN_MS = 10000L;

    private final ImageView image;
    private final TextView title;
    private final ProgressBar countdown;
    private ObjectAnimator animator;
    private Content content;
    private Listener listener;

    public PlaybackCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int space = getResources().getDimensionPixelSize(R.dimen.space_list);
        setPadding(space, 0, space, space);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setAdjustViewBounds(true);
        addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        countdown = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar has 1000 steps over the 10 second animation, so progress grows by 100 per
        // second; 2.5 seconds in, it reads 250.
        countdown.setMax(1000);
        addView(countdown, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title = new TextView(context);
        addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> play());
    }

    public void bind(Content content, Listener listener) {
        this.content = content;
        this.listener = listener;
        title.setText(content.getName());
        Glide.with(getContext()).load(content.getImageUrl()).into(image);
        // A recycled card may still be counting down for the content it showed before, and
        // cancelling first keeps that old countdown from playing the new content.
        stopAnimations();
        if (!listener.isPlaybackLocked() && listener.isFullscreen()) {
            animator = ObjectAnimator.ofInt(countdown, "progress", 0, countdown.getMax()).setDuration(COUNTDOWN_MS);
            animator.setInterpolator(new LinearInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                // ObjectAnimator.cancel also calls onAnimationEnd, so this flag is what stops a
                // cancelled countdown from playing the content.
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        play();
                    }
                }
            });
            animator.start();
        }
    }

    private void play() {
        // Before the first bind both fields are null, so an early tap does nothing, and once
        // playback is locked neither a tap nor the countdown plays again.
        if (content != null && listener != null && !listener.isPlaybackLocked()) {
            stopAnimations();
            listener.lockPlayback();
            listener.onContentClicked(content, this);
        }
    }

    /** Stops the countdown; the content then plays only on a tap. */
    public void stopAnimations() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        countdown.setProgress(0);
    }
}
