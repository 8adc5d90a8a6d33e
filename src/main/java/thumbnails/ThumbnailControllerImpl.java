/*
 * Builds the seek-preview strip and keeps it current. loadThumbnails resets the host, then adds
 * one item per interval from start to end, aligned to whole intervals. For a channel shown at the
 * current time, liveRunnable runs appendLive every interval on the main thread, adding the items
 * since lastTime. resolveThumbnailPosition picks the item for a scrub position and drives the
 * host's strip and hover. pause, reset and onDestroy cancel that timer.
 */
package thumbnails;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.SortedList;

import java.util.ArrayList;

import items.ListItem;
import tv.perception.android.model.ApiThumbnail;
import tv.perception.android.model.Content;
import tv.perception.android.model.Epg;
import tv.perception.android.model.Mask;
import tv.perception.android.player.PlayerController;
import types.ContentType;

/**
 * Builds the strip from the stream's thumbnail description: one image every interval, over the
 * content's duration, or for a channel over the timeshift window the server keeps (not before the
 * programme's start). While a channel plays live, the image of each new interval is appended.
 */
public class ThumbnailControllerImpl implements ThumbnailController {

    private final ThumbnailHost host;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending live append.
     */
    private final Runnable liveRunnable = this::appendLive;

    private ApiThumbnail thumbnail;
    private ArrayList<Mask> masks;
    private ContentType type;
    private Content content;
    private Epg epg;
    private StreamConfig streamConfig = new StreamConfig(0L);
    /**
     * Time of the newest item added; appendLive continues from it.
     */
    private long lastTime;

    public ThumbnailControllerImpl(ThumbnailHost host) {
        this.host = host;
    }

    private static boolean isChannel(ContentType type) {
        return type == ContentType.TV || type == ContentType.LIVE || type == ContentType.PLTV;
    }

    private String urlAt(long time) {
        String url = thumbnail.getUrl();
        // The {time} placeholder takes whole seconds, e.g. time 90500 ms gives "90".
        return url != null ? url.replace("{time}", String.valueOf(time / 1000L)) : null;
    }

    @Override
    public void loadThumbnails(ApiThumbnail thumbnail, ArrayList<Mask> masks, Long time, ContentType type,
                               Content content) {
        // A zero interval would make the modulus below throw and the loop never advance, so such a
        // description just clears the strip.
        if (thumbnail == null || thumbnail.getInterval() <= 0) {
            reset();
            return;
        }
        // The same stream again only brings new masks.
        if (this.thumbnail != null && String.valueOf(thumbnail.getUrl()).equals(String.valueOf(this.thumbnail.getUrl()))
                && type == this.type) {
            this.masks = masks;
            host.updateThumbnailMasks(masks);
            // Only the live timer is restarted here, since the strip itself is kept.
            if (isChannel(type) && time == null) {
                handler.removeCallbacks(liveRunnable);
                handler.postDelayed(liveRunnable, this.thumbnail.getInterval());
            }
            return;
        }
        // Clears the old strip and timer before the new one is built; epg is kept.
        reset();
        this.thumbnail = thumbnail;
        this.masks = masks;
        this.type = type;
        this.content = content;
        long interval = thumbnail.getInterval();
        long start;
        long end;
        if (isChannel(type)) {
            end = time != null ? time : System.currentTimeMillis();
            streamConfig = new StreamConfig(PlayerController.getInstance().getTimeshiftBufferMs());
            // A delay of 0 or less makes start equal end, giving at most one image.
            start = end - Math.max(0L, streamConfig.getServerMaxDelay());
            // A channel's strip never reaches before its programme's start.
            if (epg != null) {
                start = Math.max(start, epg.getStart());
            }
        } else {
            start = 0L;
            end = content != null ? content.getDuration() : 0L;
            streamConfig = new StreamConfig(0L);
        }
        // Start is rounded down to a multiple of interval; e.g. start 125000, interval 10000 gives
        // items at 120000, 130000 and onward while t is at or before end.
        for (long t = start - start % interval; t <= end; t += interval) {
            host.addThumbnailItem(new ThumbnailListItem(t, urlAt(t), masks));
            lastTime = t;
        }
        // A given time means a fixed past position, so only a strip ending now keeps growing.
        if (isChannel(type) && time == null) {
            handler.postDelayed(liveRunnable, interval);
        }
    }

    private void appendLive() {
        if (thumbnail == null) {
            return;
        }
        long interval = thumbnail.getInterval();
        long now = System.currentTimeMillis();
        // A loop rather than one step catches up every interval missed when the callback ran late.
        while (lastTime + interval <= now) {
            lastTime += interval;
            host.addThumbnailItem(new ThumbnailListItem(lastTime, urlAt(lastTime), masks));
        }
        // Reschedules itself; it stops only when callbacks are removed.
        handler.postDelayed(liveRunnable, interval);
    }

    @Override
    public long resolveThumbnailPosition(SortedList<ListItem> items, long position, boolean backwards,
                                         ContentType type, Content content) {
        if (items == null || items.size() == 0 || thumbnail == null) {
            return position;
        }
        // The last image at or before the position, else the first one.
        int index = 0;
        // Relies on the list being sorted by time: the scan stops at the first later or foreign
        // item.
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if (item instanceof ThumbnailListItem && ((ThumbnailListItem) item).getTime() <= position) {
                index = i;
            } else {
                break;
            }
        }
        // When even the first item is not a thumbnail, the position is returned unchanged.
        if (!(items.get(index) instanceof ThumbnailListItem)) {
            return position;
        }
        ThumbnailListItem item = (ThumbnailListItem) items.get(index);
        int width = thumbnail.getWidth();
        boolean tv = isChannel(type);
        host.showThumbnails(item, type, index, width, item.getTime(), position,
                width / (double) thumbnail.getInterval());
        // Channels are bounded by the timeshift window, content by its duration.
        long maxDuration = tv ? streamConfig.getServerMaxDelay() : content != null ? content.getDuration() : 0L;
        host.updateThumbnailHover(maxDuration, item, width, thumbnail.getHeight(), tv, type, item.getKind());
        return item.getTime();
    }

    @Override
    public StreamConfig getStreamConfig() {
        return streamConfig;
    }

    @Override
    public void setEpg(Epg epg) {
        this.epg = epg;
    }

    /** Stops appending live images (the stream is paused or in timeshift). */
    @Override
    public void pause() {
        handler.removeCallbacks(liveRunnable);
    }

    @Override
    public void reset() {
        handler.removeCallbacks(liveRunnable);
        thumbnail = null;
        masks = null;
        type = null;
        content = null;
        streamConfig = new StreamConfig(0L);
        host.onThumbnailClear();
    }

    @Override
    public void onDestroy() {
        // Removes every pending callback of this handler, not only the live append.
        handler.removeCallbacksAndMessages(null);
    }
}
