/*
 * Draws a programme grid whose horizontal position is a time, leftTime, and whose vertical
 * position is a pixel offset, rowOffset. xOf turns a time into an x through pxPerMinute, and taps
 * convert back the same way. Drags and flings feed moveBy, which shifts both, clamps the rows and
 * calls onMoved, which reports a new calendar day and redraws. Each onDraw walks the cached
 * programmes row by row and collects channels whose cache ends before the right edge, and
 * requestMissing then asks the host for 6-hour blocks once per channel until setChannels clears
 * the record.
 */
package epg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.settings.CacheManager;
import app.settings.ChannelRepository;

import tv.perception.android.model.Channel;
import tv.perception.android.model.Epg;

/**
 * The TV guide grid: one row per channel (its name in a fixed column on the left) and the
 * channel's programmes laid out along time, with a time ruler on top and a line at the current
 * time. It scrolls and flings both ways; programmes missing from CacheManager are asked of the
 * fragment, which redraws the view when they arrive. Tapping a channel name or a programme opens
 * it, tapping the channel column's header opens the group selector, and a scroll onto another day
 * tells the fragment.
 */
public class TimelineView extends View {

    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /** Programmes are requested in blocks of this length. */
    private static final long LOAD_BLOCK = 6 * HOUR;

    /**
     * Receives load requests, day changes and the open calls made by taps.
     */
    private final EpgTimelineFragment host;
    private final List<Integer> channelIds = new ArrayList<>();
    /** Per channel, the blocks already asked for, keyed by channel id then block start. */
    private final Map<Integer, List<Long>> requested = new HashMap<>();

    private final float channelColumnWidth;
    private final float rulerHeight;
    private final float rowHeight;
    /**
     * Four dp per minute, e.g. 12 px per minute or 720 px per hour at a density of 3.
     */
    private final float pxPerMinute;
    private final float padding;

    private final Paint linePaint = new Paint();
    private final Paint blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint nowPaint = new Paint();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private final GestureDetector gestures;
    private final OverScroller scroller;

    /** The time at the left edge of the programme area. */
    private long leftTime;
    /** How far the rows are scrolled up, in px. */
    private float rowOffset;
    /**
     * -1 never matches a real key, so the first onMoved always reports the day.
     */
    private int shownDay = -1;
    /**
     * Last scroller position seen by computeScroll, so each frame applies only the step since
     * then.
     */
    private int lastFlingX;
    private int lastFlingY;

    public TimelineView(Context context, AttributeSet attrs, int defStyleAttr, EpgTimelineFragment host) {
        super(context, attrs, defStyleAttr);
        this.host = host;
        channelColumnWidth = dp(96);
        rulerHeight = dp(32);
        rowHeight = dp(64);
        pxPerMinute = dp(4);
        padding = dp(8);
        linePaint.setColor(Color.argb(0x40, 0x80, 0x80, 0x80));
        blockPaint.setColor(Color.argb(0x30, 0x80, 0x80, 0x80));
        nowPaint.setColor(Color.RED);
        nowPaint.setStrokeWidth(dp(2));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new Gestures());
        // The grid starts half an hour before the moment of creation.
        leftTime = System.currentTimeMillis() - HOUR / 2;
    }

    /**
     * @param ids the channels to show, in order
     */
    public void setChannels(Collection<Integer> ids) {
        // Clearing requested makes the new channel list ask for its blocks afresh, and the rows
        // return to the top.
        channelIds.clear();
        channelIds.addAll(ids);
        requested.clear();
        rowOffset = 0;
        invalidate();
    }

    /**
     * @return the time at the left edge of the programmes
     */
    public long getCurrentTimestamp() {
        return leftTime;
    }

    /**
     * Puts the current time a quarter of the way into the visible programmes.
     */
    public void scrollToNow() {
        // Example: a 1440 px programme area at 12 px per minute shows 120 minutes, so leftTime
        // becomes now minus 30 minutes.
        scrollToTime(System.currentTimeMillis() - visibleDuration() / 4);
    }

    public void scrollToPreviousDay() {
        scrollToTime(leftTime - DAY);
    }

    public void scrollToNextDay() {
        scrollToTime(leftTime + DAY);
    }

    /**
     * @param time the time to show at the left edge
     */
    public void scrollToTime(long time) {
        // Stopping a running fling keeps computeScroll from carrying the view away from the time
        // just set.
        scroller.forceFinished(true);
        leftTime = time;
        onMoved();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onDown returns true, so the detector takes the whole gesture.
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Flings start at (0, 0), so the change since the last frame acts like one drag step
            // in moveBy.
            moveBy(scroller.getCurrX() - lastFlingX, scroller.getCurrY() - lastFlingY);
            lastFlingX = scroller.getCurrX();
            lastFlingY = scroller.getCurrY();
            // Requests the next frame for as long as the scroller is running.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        long rightTime = leftTime + visibleDuration();
        List<Integer> missing = new ArrayList<>();

        // Programmes
        int first = Math.max(0, (int) (rowOffset / rowHeight));
        for (int row = first; row < channelIds.size(); row++) {
            float top = rulerHeight + row * rowHeight - rowOffset;
            if (top > height) {
                break;
            }
            int channelId = channelIds.get(row);
            long time = leftTime;
            // Programmes are chained: look up the one at time, draw it, jump to its end. A miss,
            // or a programme that does not move time forward, stops the row and marks the channel
            // as missing once.
            while (time < rightTime) {
                Epg epg = CacheManager.getEpg(channelId, time);
                if (epg == null || epg.getEnd() <= time) {
                    missing.add(channelId);
                    break;
                }
                // Blocks are clipped to the programme area, and titles start at the clipped edge
                // so they stay visible for programmes that began earlier.
                float left = Math.max(channelColumnWidth, xOf(epg.getStart()));
                float right = Math.min(width, xOf(epg.getEnd()));
                rect.set(left + 1, top + 1, right - 1, top + rowHeight - 1);
                canvas.drawRect(rect, blockPaint);
                drawText(canvas, epg.getName(), left + padding, top, right - left - 2 * padding);
                time = epg.getEnd();
            }
            canvas.drawLine(0, top + rowHeight, width, top + rowHeight, linePaint);
        }

        // The current time
        float now = xOf(System.currentTimeMillis());
        // The now line is drawn only inside the programme area.
        if (now >= channelColumnWidth && now <= width) {
            canvas.drawLine(now, rulerHeight, now, height, nowPaint);
        }

        // Channel names, over the programmes that scrolled under them
        canvas.save();
        // The clip limits the opaque fill to the column, which covers programme blocks scrolled
        // beneath it.
        canvas.clipRect(0, rulerHeight, channelColumnWidth, height);
        canvas.drawColor(Color.argb(0xff, 0x20, 0x20, 0x20));
        for (int row = first; row < channelIds.size(); row++) {
            float top = rulerHeight + row * rowHeight - rowOffset;
            if (top > height) {
                break;
            }
            Channel channel = ChannelRepository.getChannel(channelIds.get(row));
            // An unknown channel draws no name, since drawText returns on null.
            drawText(canvas, channel != null ? channel.getNameShort(true) : null, padding, top,
                    channelColumnWidth - 2 * padding);
        }
        canvas.restore();

        // Ruler: a mark and the time at every half hour
        canvas.drawRect(0, 0, width, rulerHeight, blockPaint);
        // The first half-hour mark after leftTime in epoch terms: leftTime 17 minutes past a half
        // hour gives a mark 13 minutes later, and an exact half hour skips to the next.
        long mark = leftTime - leftTime % (HOUR / 2) + HOUR / 2;
        for (; mark < rightTime; mark += HOUR / 2) {
            float x = xOf(mark);
            canvas.drawLine(x, rulerHeight / 2, x, rulerHeight, linePaint);
            canvas.drawText(android.text.format.DateFormat.getTimeFormat(getContext()).format(mark),
                    x + padding / 2, rulerHeight / 2 + textPaint.getTextSize() / 3, textPaint);
        }

        // Loads are asked only after the frame is drawn, with the channels this frame found
        // lacking.
        requestMissing(missing, rightTime);
    }

    private void drawText(Canvas canvas, String text, float x, float rowTop, float maxWidth) {
        // A null text or no room draws nothing.
        if (text == null || maxWidth <= 0) {
            return;
        }
        CharSequence shown = TextUtils.ellipsize(text, textPaint, maxWidth, TextUtils.TruncateAt.END);
        // The baseline sits a third of the text size below the row centre, roughly centring the
        // glyphs vertically.
        canvas.drawText(shown, 0, shown.length(), x, rowTop + rowHeight / 2 + textPaint.getTextSize() / 3, textPaint);
    }

    /**
     * Asks the fragment for the load blocks around the visible time of channels without
     * programmes there, each block once.
     */
    private void requestMissing(List<Integer> channels, long rightTime) {
        // floorMod aligns blocks to multiples of six hours since the epoch, also for negative
        // times; blocks are walked until one starts at or after the right edge.
        for (long block = leftTime - Math.floorMod(leftTime, LOAD_BLOCK); block < rightTime; block += LOAD_BLOCK) {
            List<Integer> ids = new ArrayList<>();
            for (Integer channelId : channels) {
                List<Long> blocks = requested.get(channelId);
                if (blocks == null) {
                    blocks = new ArrayList<>();
                    requested.put(channelId, blocks);
                }
                // Each block is asked at most once per channel, even if its answer never arrives.
                if (!blocks.contains(block)) {
                    blocks.add(block);
                    ids.add(channelId);
                }
            }
            if (!ids.isEmpty()) {
                // One host call per block, covering every channel that still needs it.
                host.addPositions(ids, block, block + LOAD_BLOCK);
            }
        }
    }

    private long visibleDuration() {
        // Before layout the width is 0, giving duration 0 and the 3-hour fallback.
        float programmeWidth = Math.max(0, getWidth() - channelColumnWidth);
        long duration = (long) (programmeWidth / pxPerMinute * MINUTE);
        return duration > 0 ? duration : 3 * HOUR;
    }

    private float xOf(long time) {
        // Example: 30 minutes after leftTime at 12 px per minute lands 360 px right of the channel
        // column.
        return channelColumnWidth + (time - leftTime) / (float) MINUTE * pxPerMinute;
    }

    private void moveBy(int dx, int dy) {
        // A positive dx, such as a drag to the left, moves to later times.
        leftTime += (long) (dx / pxPerMinute * MINUTE);
        // The rows can scroll up to the content height past the view; with 20 rows of 192 px, a 96
        // px ruler and a 2000 px view, maxOffset is 1936, and 0 when everything fits.
        float maxOffset = Math.max(0, rulerHeight + channelIds.size() * rowHeight - getHeight());
        rowOffset = Math.max(0, Math.min(maxOffset, rowOffset + dy));
        onMoved();
    }

    private void onMoved() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(leftTime);
        // The key is unique per day because DAY_OF_YEAR never exceeds 366, e.g. day 45 of year Y
        // gives 1000·Y + 45.
        int day = calendar.get(Calendar.DAY_OF_YEAR) + 1000 * calendar.get(Calendar.YEAR);
        if (day != shownDay) {
            shownDay = day;
            host.selectDay(leftTime);
        }
        invalidate();
    }

    private float dp(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Touching down stops any running fling.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            moveBy(Math.round(distanceX), Math.round(distanceY));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastFlingX = 0;
            lastFlingY = 0;
            // The velocities are negated so a fling moves the grid the same way as the drag before
            // it. The limits are unbounded because time has no ends, and rowOffset is clamped in
            // moveBy.
            scroller.fling(0, 0, -Math.round(velocityX), -Math.round(velocityY),
                    Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (e.getY() < rulerHeight && e.getX() < channelColumnWidth) {
                host.openGroupSelector();
                return true;
            }
            // Taps on the rest of the ruler are not handled.
            if (e.getY() < rulerHeight) {
                return false;
            }
            // The row comes from y shifted by the scroll offset, e.g. y 500, ruler 96, offset 400
            // and 192 px rows give row 4.
            int row = (int) ((e.getY() - rulerHeight + rowOffset) / rowHeight);
            if (row < 0 || row >= channelIds.size()) {
                return false;
            }
            int channelId = channelIds.get(row);
            if (e.getX() < channelColumnWidth) {
                host.openChannel(channelId);
                return true;
            }
            // The tapped x converts back to a time, and the programme at that time opens; a tap on
            // an uncached gap is consumed without opening anything.
            long time = leftTime + (long) ((e.getX() - channelColumnWidth) / pxPerMinute * MINUTE);
            Epg epg = CacheManager.getEpg(channelId, time);
            if (epg != null) {
                host.openProgram(channelId, epg.getId());
            }
            return true;
        }
    }
}
