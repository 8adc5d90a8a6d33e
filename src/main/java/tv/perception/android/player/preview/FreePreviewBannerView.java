package tv.perception.android.player.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.stream.StreamQuality;
import app.util.DateTimeFormatUtil;
import tv.perception.android.elshasha.R;
import tv.perception.android.player.PlayerController;

/**
 * The banner over the player while a free preview plays: the time left, counted down each
 * second until the preview expires.
 */
public class FreePreviewBannerView extends TextView {

    private static final long TICK_MS = 1000L;

    private boolean showing;
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (running) {
                postDelayed(this, TICK_MS);
            }
        }
    };

    public FreePreviewBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the banner belongs to what plays now; off hides it. */
    public void setShowing(boolean showing) {
        this.showing = showing;
        if (!showing) {
            stop();
            setVisibility(View.GONE);
        }
    }

    /** Shows the banner for a running free preview and starts the count down. */
    public void show() {
        if (!PlayerController.getInstance().isFreePreview()) {
            setVisibility(View.GONE);
            return;
        }
        showing = true;
        setVisibility(View.VISIBLE);
        running = true;
        removeCallbacks(tick);
        post(tick);
    }

    /** Writes the time left again. */
    public void refresh() {
        StreamQuality quality = PlayerController.getInstance().getStreamQuality();
        if (!showing || quality == null || !PlayerController.getInstance().isFreePreview()) {
            return;
        }
        long left = Math.max(0L, quality.getExpiryTime() - System.currentTimeMillis());
        setText(getContext().getString(R.string.FreePreviewTimeLeft)
                .replace("${time}", DateTimeFormatUtil.formatDurationLong(left)));
        if (left == 0L) {
            onPreviewExpired(false);
        }
    }

    /** Keeps the banner but stops counting, while playback is paused. */
    public void pause() {
        running = false;
        removeCallbacks(tick);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
    }

    /** The preview has run out; hide is true to take the banner away at once. */
    public void onPreviewExpired(boolean hide) {
        stop();
        if (hide) {
            showing = false;
            setVisibility(View.GONE);
        }
    }
}
