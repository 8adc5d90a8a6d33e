/*
 * Draws the player's bottom seek bar and turns touch drags on its playhead into seek requests. For
 * live channels the track spans the current programme's EPG window, and the timeshift buffer
 * limits how far back the playhead can go. For other content the track spans the whole duration
 * between two time labels. onDraw recomputes the pixel-per-millisecond scale and playhead position
 * on each draw. onTouchEvent reuses those values to map finger x to a time and calls SeekListener,
 * BookmarkViewOverlay.PositionListener and PlayerController. A static map shared by all instances
 * records which bar is dragging its slider, so the others hide their idle playhead meanwhile.
 */
package tv.perception.android.player;

import static tv.perception.android.player.BottomBarView.DragTarget.SLIDER;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import player.audio.ScrubMath;

import app.settings.AppConfig;
import app.settings.ChannelRepository;
import app.util.DateTimeFormatUtil;
import app.util.ViewUtils;

import types.ContentType;

import text.ThemedTextPaint;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Content;
import tv.perception.android.model.Epg;

/**
 * The bottom bar of the player with the scrubber (seek bar).
 */
public class BottomBarView extends RelativeLayout {
    /**
     * Shared by every instance. Each bar stores true here after a touch event only while its
     * slider is being dragged, anyScrubbing reads it during drawing, and resetScrubbers empties
     * it.
     */
    private static final ConcurrentHashMap<BottomBarView, Boolean> sScrubbers = new ConcurrentHashMap<>();

    /**
     * Handles appearance of scrub bar
     */

    private int mBarTop;
    /**
     * Diameter of the pressed playhead. It also sets the vertical offset between mTimelineY and
     * the timeline's centre.
     */
    private int mScrubberHitSize;
    private int mScrubberRadius;
    private int mScrubberPressedRadius;
    private int mTimeLabelWidth;
    private int mTimelineHeight;
    /**
     * mTimelineY plus half of mScrubberHitSize gives the row that touch-down must be near to grab
     * the playhead.
     */
    private int mTimelineY;
    private int mTvTotalHeight;
    private int mTvBarHeight;
    private int mVodTotalHeight;
    private int mVodBarHeight;
    private int mThumbWidth;
    private int mThumbHeight;

    private float mListSpace;
    private float mAroundSpace;
    private float mElementSpace;
    private float mSmallFontSize;
    private float mMediumFontSize;
    private float mMicroFontSize;
    /**
     * How far in pixels the finger sits above the timeline centre during a drag, never negative.
     * ScrubMath turns it into a scrub speed.
     */
    private float mDragLift;

    /**
     * Scale applied to horizontal finger movement, recomputed from mDragLift on each move.
     */
    private double mScrubRatio;
    /**
     * Track pixels per second of media divided by 8dp, capped at 1. It is recomputed in every
     * onDraw.
     */
    private double mMaxSpeedRatio;

    private Paint mLiveBufferedPaint;
    private Paint mBackgroundPaint;
    private Paint mPlayedPaint;
    private BitmapDrawable mTvScrubberIcon;
    private BitmapDrawable mVodScrubberIcon;
    private ThemedTextPaint mTimeTextPaint;
    private ThemedTextPaint mSubtitleTextPaint;

    /**
     * Finger-driven playhead x, not clamped to the track. -1 means no scrub is in progress, and
     * any value of 0 or more means a drag or pending seek is being shown.
     */
    private float mScrubX = -1;
    /**
     * Clamped x where the playhead was last drawn. Integer.MIN_VALUE hides it and makes the
     * touch-down hit test fail.
     */
    private float mScrubberX;
    /**
     * Right end of the buffered bar in pixels. For channels this is "now" on the EPG track, and
     * for other content it is the right label edge.
     */
    float mBufferedEndX;
    /**
     * Width in pixels covered by the timeshift buffer. mBufferedEndX minus this value is the
     * earliest x the channel playhead may reach.
     */
    float mLiveX = 0;

    private final Rect mTimeTextBounds = new Rect();
    private final Rect mSubtitleTextBounds = new Rect();
    private final List<Rect> mTvGestureExclusionRects = new ArrayList<>();

    /**
     * Played-bar end from the previous channel draw, used to damp small moves.
     */
    private float mPreviousScrubberX = 0;
    /**
     * Speed label resource from the last move, compared against each new move to count speed
     * changes.
     */
    private int mSegment;

    /**
     * Handles scrubbing
     */

    private long mStartMs;

    /**
     * Span of the track in ms: the EPG duration for channels, otherwise the player duration.
     */
    private long mTotalDurationMs;

    /**
     * False until a drag has moved past the touch slop. Before that, the gesture is handled as a
     * tap on the playhead.
     */
    private boolean mHasSeeked;
    /**
     * Last processed averaged finger x and raw y. Each move updates them, so the scrub delta stays
     * incremental.
     */
    private float mDownX;
    private float mDownY;

    /**
     * Scale from the last onDraw. Touch handling reuses it, so the view must have drawn once
     * before drags map to correct times.
     */
    private double mPixelsPerMs;

    /**
     * Starts at -1 on grab, so the first speed label reached does not count as a change.
     */
    private int mSpeedDragCount;
    private int mTouchSlop;

    /**
     * Screen x at touch-down, compared with later raw x against the touch slop.
     */
    private float mRawDownX = 0;

    private SeekListener mSeekListener;

    private BookmarkViewOverlay.PositionListener mBookmarkListener;

    private final List<Float> mDragBuffer = new ArrayList<>(3);
    private Epg mEpg;
    private DragTarget mDragTarget;

    /**
     * Keeps the four most recent x values. At size four the oldest is dropped before the new one
     * is added, so getAverageFromBuffer smooths finger jitter over up to four samples.
     */
    private void addDown(float x) {
        if (mDragBuffer.size() > 3) {
            mDragBuffer.remove(0);
        }
        mDragBuffer.add(x);
    }

    /**
     * Forwards the drag target and the last drawn playhead x. The target may be null when nothing
     * is grabbed.
     */
    private void notifyBookmarkListener(DragTarget target, float bookmarkX) {
        if (mBookmarkListener != null) {
            mBookmarkListener.onPositionChanged(target, bookmarkX);
        }
    }

    /**
     * Clears the shared scrubbing state of all bottom bars.
     */
    public static void resetScrubbers() {
        sScrubbers.clear();
    }

    /**
     * Kind of element being dragged. Only SLIDER is assigned here, and null means nothing is
     * grabbed.
     */
    public enum DragTarget {
        BOOKMARK, SLIDER
    }

    /**
     * Receives scrub progress. onSeek and onScrubMove get an absolute time for channels and a
     * media position for other content, plus whether the drag is in speed-seek mode.
     */
    public interface SeekListener {
        void onSeek(long position, boolean speedSeek, ContentType contentType, Content content);

        void onScrubEnd();

        void onScrubCancel();

        void onScrubMove(long position, boolean speedSeek, ContentType contentType, Content content);
    }

    /**
     * Resources are loaded in the constructor, so onDraw and onTouchEvent can rely on every paint,
     * size and icon being set.
     */
    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initResources();
    }

    /**
     * Loads dimensions, paints and drawables used for drawing the bar.
     */
    private void initResources() {
        setWillNotDraw(false); // ensure onDraw method is called

        // Dimensions come in both float and whole-pixel forms. Bar and playhead sizes are ints
        // because they feed integer rect and circle math.
        Resources r = getResources();
        mSmallFontSize = r.getDimension(R.dimen.font_small);
        mMicroFontSize = r.getDimension(R.dimen.font_micro);
        mMediumFontSize = r.getDimension(R.dimen.font_medium);
        mElementSpace = r.getDimension(R.dimen.space_element);
        mListSpace = r.getDimension(R.dimen.space_list);
        mAroundSpace = r.getDimension(R.dimen.space_around);
        mScrubberPressedRadius = r.getDimensionPixelSize(R.dimen.player_scrubber_pressed_radius);
        mScrubberRadius = r.getDimensionPixelSize(R.dimen.player_scrubber_radius);
        mVodTotalHeight = r.getDimensionPixelSize(R.dimen.player_bar_bottom_vod_total_height);
        mVodBarHeight = r.getDimensionPixelSize(R.dimen.player_bar_bottom_vod_bar_height);
        mTvTotalHeight = r.getDimensionPixelSize(R.dimen.player_bar_bottom_tv_total_height);
        mTvBarHeight = r.getDimensionPixelSize(R.dimen.player_bar_bottom_tv_bar_height);

        // background
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(false);
        mBackgroundPaint.setColor(ContextCompat.getColor(getContext(), R.color.player_bars_background));

        // live + buffered
        mLiveBufferedPaint = new Paint();
        mLiveBufferedPaint.setAntiAlias(true);
        mLiveBufferedPaint.setColor(ViewUtils.getThemeColor(R.attr.colorFontSecondaryOnBackground, getContext()));

        // played
        mPlayedPaint = new Paint();
        mPlayedPaint.setAntiAlias(true);
        mPlayedPaint.setColor(ContextCompat.getColor(getContext(), R.color.skincolor));

        // scrubber
        mTvScrubberIcon = (BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_player_seek_tv);
        mVodScrubberIcon = (BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_player_seek_content);

        // time text
        mTimeTextPaint = new ThemedTextPaint(getContext());
        mTimeTextPaint.setAntiAlias(true);
        mTimeTextPaint.setColor(ViewUtils.getThemeColor(R.attr.colorFontPrimary, getContext()));
        mTimeTextPaint.setTextSize(mMediumFontSize);
        mTimeTextPaint.setTextAlign(Paint.Align.CENTER);

        // subtitle text
        mSubtitleTextPaint = new ThemedTextPaint(getContext());
        mSubtitleTextPaint.setAntiAlias(true);
        mSubtitleTextPaint.setColor(ViewUtils.getThemeColor(R.attr.colorFontSecondary, getContext()));
        mSubtitleTextPaint.setTextSize(mSmallFontSize);
        mSubtitleTextPaint.setTextAlign(Paint.Align.CENTER);

        String maxTime = "88:88:88"; // widest possible time string
        // Each time label column is the text width plus a list space on both sides and one element
        // space. Both ends of the non-channel track are inset by this width.
        mTimeLabelWidth = (int) (mTimeTextPaint.measureText(maxTime) + (2 * mListSpace) + mElementSpace);

        mTimelineHeight = r.getDimensionPixelSize(R.dimen.player_timeline_height);
        // The thumb size comes from the TV icon and is used for both scrub icons.
        mThumbWidth = mTvScrubberIcon.getBitmap().getWidth();
        mThumbHeight = mTvScrubberIcon.getBitmap().getHeight();

        mScrubberHitSize = (mScrubberPressedRadius * 2);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Mean of the buffered x samples. It is NaN when the buffer is empty, which cannot happen
     * inside onTouchEvent because addDown runs before any read.
     */
    private float getAverageFromBuffer() {
        float sum = 0;
        for (float f : mDragBuffer) {
            sum += f;
        }
        return sum / mDragBuffer.size();
    }

    /**
     * True if any bar last reported an active slider drag.
     */
    private static boolean anyScrubbing() {
        for (Map.Entry<BottomBarView, Boolean> entry : sScrubbers.entrySet()) {
            if (entry.getValue()) {
                return true;
            }
        }
        return false;
    }

    public boolean isSliderDragging() {
        return mDragTarget == SLIDER;
    }


    /**
     * Updates the timeline from the current epg or the player duration.
     */
    public void updateTimeline() {
        PlayerController player = PlayerController.getInstance();
        if (player.isChannel() && mEpg != null) {
            mTotalDurationMs = mEpg.getDuration();
            mStartMs = mEpg.getStart();
        } else {
            mTotalDurationMs = player.getDurationMs();
            mStartMs = 0;
        }
        invalidate();
    }

    /**
     * @param epg Sets the epg
     */
    public void setEpg(Epg epg) {
        mEpg = epg;
        updateTimeline();
    }

    /**
     * @param c The canvas
     */
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        PlayerController player = PlayerController.getInstance();

        // 18dp line from the top, near which the channel scrub time is drawn.
        int space20px = (int) App.dpToPx(18);
        // vertical center time text correction
        float textMiddleCorrection = (mTimeTextPaint.descent() - mTimeTextPaint.ascent()) / 2f - mTimeTextPaint.descent();

        float playedEndX;
        int timelineTop;

        if (player.isChannel()) {
            // For channels the timeline sits at the top edge of the bar area. Player position and
            // "now" are absolute times placed against mStartMs.
            mBarTop = (mTvTotalHeight - mTvBarHeight);
            timelineTop = mBarTop;
            mTimelineY = (mBarTop - (mScrubberHitSize / 2)) + (mTimelineHeight / 2);
            // Example: a 1000 px wide view and a one-hour programme give about 0.000278 px/ms.
            // Thirty minutes after the start, mBufferedEndX is about 500, and with a ten-minute
            // timeshift buffer mLiveX is about 167, so the playhead cannot go left of about 333.
            mPixelsPerMs = (double) getWidth() / mTotalDurationMs;
            playedEndX = Math.round(((player.getPosition() - mStartMs) * mPixelsPerMs));
            mBufferedEndX = Math.round(((System.currentTimeMillis() - mStartMs) * mPixelsPerMs));
            // While playing, moves under 5 px keep the previous x, so the played bar advances in
            // steps of at least 5 px instead of flickering.
            if (player.isPlaying() && !player.isPaused() && Math.abs(mPreviousScrubberX - playedEndX) < 5) {
                playedEndX = mPreviousScrubberX;
            }
            mPreviousScrubberX = playedEndX;
            mLiveX = (float) (player.getTimeshiftBufferMs() * mPixelsPerMs);

        } else {
            // For other content the timeline is centred vertically in the area from mBarTop to the
            // bottom of the view, and the track lies between the two time labels.
            mBarTop = (mVodTotalHeight - mVodBarHeight);
            int halfBar = (getHeight() - mBarTop) / 2;
            int centerY = mBarTop + halfBar;
            timelineTop = centerY - (mTimelineHeight / 2);
            mTimelineY = timelineTop + (mTimelineHeight / 2) - (mScrubberHitSize / 2);
            mPixelsPerMs = (double) (getWidth() - (2 * mTimeLabelWidth)) / mTotalDurationMs;
            // The played end is capped at the right label edge, so a position past the duration
            // stays on the track.
            playedEndX = (float) Math.min(mTimeLabelWidth + (player.getPosition() * mPixelsPerMs), getWidth() - mTimeLabelWidth);
            // The whole track counts as buffered for non-channel content.
            mBufferedEndX = getWidth() - mTimeLabelWidth;
        }

        // Example: at 0.000278 px/ms a second of media spans 0.278 px. With 8dp equal to 16 px,
        // the ratio is about 0.017, well under the cap of 1.
        mMaxSpeedRatio = Math.min((1000 * mPixelsPerMs) / App.dpToPx(8), 1);

        int scrubberRadius = mScrubberRadius;
        int scrubberPressedRadius = mScrubberPressedRadius;

        // A pending seek puts the playhead where it will land. Channels start from the player
        // position and other content from the last drawn playhead. Clearing mDragTarget stops this
        // bar from being treated as being dragged.
        if (player.getPendingSeekMs() > 0) {
            if (player.isChannel())
                mScrubX = (float) ((player.getPosition() - mStartMs) * mPixelsPerMs + player.getPendingSeekMs() * mPixelsPerMs);
            else
                mScrubX = (float) (mScrubberX + player.getPendingSeekMs() * mPixelsPerMs);

            mDragTarget = null;

        }

        // background bars
        c.drawRect(0, mBarTop, getWidth(), getHeight(), mBackgroundPaint);

        // The played bar starts at 0 for channels and after the left label otherwise. Both ends
        // are clamped and rounded up to whole pixels.
        int playedStart = (int) Math.ceil(clampToWidth(player.isChannel() ? 0 : mTimeLabelWidth));
        int playedEnd = (int) Math.ceil(clampToWidth(playedEndX));
        // played bar
        c.drawRect(playedStart, timelineTop, playedEnd, timelineTop + mTimelineHeight, mPlayedPaint);
        // buffered bar
        float bufferStart = (float) Math.ceil(clampToWidth(playedEndX));
        mBufferedEndX = (float) Math.ceil(clampToWidth(mBufferedEndX));
        c.drawRect(bufferStart, timelineTop, mBufferedEndX, timelineTop + mTimelineHeight, mLiveBufferedPaint);

        // times
        if (!player.isChannel()) {
            long ms = 0;
            String left = "";

            // During a scrub the left label shows the time under the last drawn playhead, not the
            // player position. Negative offsets are floored at 0.
            if (mScrubX >= 0) {
                double px = mScrubberX - mTimeLabelWidth;
                // ms w/o time label width
                double playHeadDurationMs = Math.max(0, px / mPixelsPerMs);
                ms = (long) playHeadDurationMs;
                left = DateTimeFormatUtil.formatClock(ms, getContext()).toString();
            } else {
                ms = player.getPosition();
                left = DateTimeFormatUtil.formatClock(ms, getContext()).toString();
            }

            // Each label is centred in its column, shifted half an element space toward the outer
            // edge.
            float leftTimeX = mTimeLabelWidth / 2 - (mElementSpace / 2f);
            c.drawText(left, leftTimeX, mTimelineHeight / 2 + timelineTop + textMiddleCorrection, mTimeTextPaint);

            // right time label
            ms = mTotalDurationMs;
            String right = DateTimeFormatUtil.formatClock(ms, getContext()).toString();
            float rightTimeX = getWidth() - mTimeLabelWidth / 2 + (mElementSpace / 2f);

            c.drawText(right, rightTimeX, mTimelineHeight / 2 + timelineTop + textMiddleCorrection, mTimeTextPaint);
        }

        // draw playhead
        if (player.isSeekEnabled()) {

            int scrubberY = Math.round(mTimelineHeight / 2 + timelineTop);
            int scrubber = scrubberPressedRadius;

            // While the slider is held, the playhead is hidden if seeking is blocked and no scrub
            // x exists. Otherwise it follows mScrubX, clamped between the played start and the
            // buffered end. Channels without timeshift are pinned to live, and other channels
            // cannot go left of the oldest buffered point.
            if (mDragTarget == SLIDER) {
                if (player.isSeekBlocked() && mScrubX < 0) {
                    mScrubberX = Integer.MIN_VALUE;
                    mDragTarget = null;
                } else {
                    mScrubberX = Math.max(playedStart, Math.min(mScrubX, mBufferedEndX));

                    if (player.isChannel()) {
                        if (player.getTimeshiftBufferMs() == 0) {
                            mScrubberX = mBufferedEndX;
                        } else if (mScrubberX < mBufferedEndX - mLiveX) {
                            mScrubberX = mBufferedEndX - mLiveX;
                        }
                    }

                    // Raising the view keeps the enlarged playhead above its sibling views.
                    bringToFront();
                    c.drawCircle(mScrubberX, scrubberY, scrubberPressedRadius, mPlayedPaint);
                }
            } else if (!anyScrubbing()) {
                if (mEpg == null || mEpg.isCurrentlyPlaying()) {
                    if (mScrubX < 0) {
                        mScrubberX = bufferStart;
                        scrubber = scrubberRadius;
                    } else {
                        mScrubberX = Math.max(playedStart, Math.min(mScrubX, mBufferedEndX));

                        if (player.isChannel()) {
                            if (player.getTimeshiftBufferMs() == 0) {
                                mScrubberX = mBufferedEndX;
                            } else if (mScrubberX < mBufferedEndX - mLiveX) {
                                mScrubberX = mBufferedEndX - mLiveX;
                            }
                        }
                    }
                    bringToFront();
                    c.drawCircle(mScrubberX, scrubberY, scrubber, mPlayedPaint);
                }
                // Built on the first such draw and reused. It covers the full width and a band of
                // the pressed radius plus 10dp above and below the playhead, so system back
                // gestures there do not take the drag (API 29 and above).
                if (mTvGestureExclusionRects.isEmpty()) {
                    mTvGestureExclusionRects.add(new Rect(0, (int) (scrubberY - mScrubberPressedRadius - App.dpToPx(10)), getWidth(), (int) (scrubberY + mScrubberPressedRadius + App.dpToPx(10))));
                }

                if (Build.VERSION.SDK_INT >= 29) {
                    setSystemGestureExclusionRects(mTvGestureExclusionRects);
                }
            }
        } else {
            // Hiding the playhead when seeking is disabled also makes touch-down miss it.
            mScrubberX = Integer.MIN_VALUE;
        }

        //tv scrub
        if (player.isChannel()
                && (!player.isTrickPlayRestricted() || !player.isRestrictionActive())
                && mScrubX >= 0 && mDragTarget == SLIDER) {
            if (player.getTimeshiftBufferMs() > 0) {
                // Passing 0 as the label width is harmless here, because the channel branch of
                // scrubTimeAt ignores it.
                long ms = scrubTimeAt(player, mStartMs, mScrubX, mPixelsPerMs, 0);
                if (ScrubMath.isSpeedSeek(mScrubRatio, mMaxSpeedRatio, mDragLift)) {
                    mVodScrubberIcon.setBounds((int) (mScrubberX - mThumbWidth / 2), 0, (int) (mScrubberX + mThumbWidth / 2), mThumbHeight);
                    mVodScrubberIcon.draw(c);
                    float verticalCenter = space20px - (mTimeTextPaint.descent() + mTimeTextPaint.getFontMetrics().top) / 2f;
                    c.drawText(DateTimeFormatUtil.formatTimeWithSeconds(ms), mScrubberX, verticalCenter, mTimeTextPaint);
                } else {
                    mTvScrubberIcon.setBounds((int) (mScrubberX - mThumbWidth / 2), 0, (int) (mScrubberX + mThumbWidth / 2), mThumbHeight);
                    mTvScrubberIcon.draw(c);
                    float verticalCenter = space20px - (mTimeTextPaint.descent() + mTimeTextPaint.getFontMetrics().top) / 2f;
                    c.drawText(DateTimeFormatUtil.formatTime(ms), mScrubberX, verticalCenter, mTimeTextPaint);
                }
            } else {
                // Without a timeshift buffer, the channel's own message, or a default string when
                // it is empty, is shown through the player instead of a thumb.
                String message = ChannelRepository.getChannel(player.getChannelId()).getPltvDisabledMessage();
                if (TextUtils.isEmpty(message)) {
                    message = getContext().getString(R.string.PltvChannelNotEnabled);
                }
                player.showMessage(13, message, 3500);
            }
        }

        // The speed hint and cancel hint appear during any non-channel scrub, and during channel
        // drags only when timeshift is available.
        if (mScrubX >= 0 && (!player.isChannel() || (mDragTarget == SLIDER && player.getTimeshiftBufferMs() > 0))) {
            // available width for the scrub text
            float v = player.isChannel() ? (getWidth() - findViewById(R.id.EpgStartButton).getWidth() -
                    findViewById(R.id.EpgEndButton).getWidth() - mListSpace * 2) : (getWidth() - mListSpace * 2);

            int code = ScrubMath.getSpeedLabelRes(mDragLift, mMaxSpeedRatio, mScrubRatio);
            String speed = getContext().getString(code);
            String cancel = getResources().getString(R.string.ScrubbingInfoText);

            // If the speed text gets truncated at medium size, it is retried at small and then at
            // micro size. The last attempt may still be ellipsized.
            speed = TextUtils.ellipsize(speed, mTimeTextPaint, v, TextUtils.TruncateAt.END).toString();
            if (!speed.equals(getContext().getString(code))) {
                mTimeTextPaint.setTextSize(mSmallFontSize);
                speed = TextUtils.ellipsize(getContext().getString(code), mTimeTextPaint, v, TextUtils.TruncateAt.END).toString();
            }
            if (!speed.equals(getContext().getString(code))) {
                mTimeTextPaint.setTextSize(mMicroFontSize);
                speed = TextUtils.ellipsize(getContext().getString(code), mTimeTextPaint, v, TextUtils.TruncateAt.END).toString();
            }

            // The cancel hint drops from small to micro size if it does not fit.
            cancel = TextUtils.ellipsize(cancel, mSubtitleTextPaint, v, TextUtils.TruncateAt.END).toString();
            if (!cancel.equals(getResources().getString(R.string.ScrubbingInfoText))) {
                mSubtitleTextPaint.setTextSize(mMicroFontSize);
                cancel = TextUtils.ellipsize(getResources().getString(R.string.ScrubbingInfoText), mSubtitleTextPaint, v, TextUtils.TruncateAt.END).toString();
            }
            if (player.isChannel()) {
                // For channels the text is placed at the positions of the FakeTitle and
                // FakeSubtitle views, offset from the bar top by their parent's top plus 3dp.
                View f = (View) findViewById(R.id.FakeTitle).getParent();

                float centerY = mBarTop + f.getTop() + App.dpToPx(3);
                c.drawText(speed, getWidth() / 2, centerY + findViewById(R.id.FakeTitle).getTop() - mTimeTextPaint.ascent(), mTimeTextPaint);
                c.drawText(cancel, getWidth() / 2, centerY + findViewById(R.id.FakeSubtitle).getTop() - mSubtitleTextPaint.ascent(), mSubtitleTextPaint);
            } else {
                mTimeTextPaint.getTextBounds(speed, 0, speed.length(), mTimeTextBounds);
                mSubtitleTextPaint.getTextBounds(cancel, 0, cancel.length(), mSubtitleTextBounds);

                // For other content a background strip is painted from above both text lines down
                // to the bar top, so the hints stay readable over the video.
                c.drawRect(0, mTimelineHeight / 2 + timelineTop - (mScrubberHitSize / 2) - mTimeTextBounds.height() - mSubtitleTextBounds.height() - (5 * mAroundSpace), getWidth(), mBarTop, mBackgroundPaint);

                c.drawText(speed, getWidth() / 2, mTimelineHeight / 2 + timelineTop - (mScrubberHitSize / 2) - mTimeTextBounds.height() / 2 - mSubtitleTextBounds.height() - (3 * mAroundSpace) + textMiddleCorrection, mTimeTextPaint);
                float textMiddleCorrection2 = (mSubtitleTextPaint.descent() - mSubtitleTextPaint.ascent()) / 2f - mSubtitleTextPaint.descent();
                c.drawText(cancel, getWidth() / 2, timelineTop + mTimelineHeight / 2 - (mScrubberHitSize / 2) - mSubtitleTextBounds.height() / 2 - (2 * mAroundSpace) + textMiddleCorrection2, mSubtitleTextPaint);
            }
            // The paints are shared with the time labels, so their default sizes are restored
            // after any shrinking.
            mTimeTextPaint.setTextSize(mMediumFontSize);
            mSubtitleTextPaint.setTextSize(mSmallFontSize);
        }
    }

    /**
     * Clamps to [0, width].
     */
    private float clampToWidth(float v) {
        if (v < 0) v = 0;
        else if (v > getWidth()) v = getWidth();
        return v;
    }

    /**
     * Maps a track x to a time. Channels return an absolute time capped at now, or now itself when
     * there is no timeshift. Other content clamps to 0 or the duration outside the labels.
     * Example: a 1000 px view, 100 px labels and a duration of 800000 ms give 0.001 px/ms, so x =
     * 500 maps to 400000 ms.
     */
    private long scrubTimeAt(PlayerController player, long startMs, float localX, double pixelsPerMs, int timeLabelWidth) {
        if (player.isChannel()) {
            if (player.getTimeshiftBufferMs() == 0) {
                return System.currentTimeMillis();
            }
            return (long) Math.min(startMs + localX / pixelsPerMs, System.currentTimeMillis());
        }
        if (localX < timeLabelWidth) {
            return 0;
        }
        if (localX > getWidth() - timeLabelWidth) {
            return player.getDurationMs();
        }
        return (long) Math.min((localX - timeLabelWidth) / pixelsPerMs, System.currentTimeMillis());
    }

    /**
     * True for a channel when the playhead is at or left of the oldest point in the timeshift
     * buffer.
     */
    private boolean isAtLiveEdge(PlayerController player) {
        return player.isChannel() && mScrubberX <= (mBufferedEndX - mLiveX);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PlayerController player = PlayerController.getInstance();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDragBuffer.clear();
        }
        // Each event adds its x, including the down event, so averages always have at least one
        // sample.
        addDown(event.getX());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mHasSeeked = false;

            int seekHitSize = getResources().getDimensionPixelSize(R.dimen.player_bar_bottom_scrubber_touch_width);

            if (mDragTarget == null) {
                mRawDownX = event.getRawX();
                if (Math.abs(event.getX() - mScrubberX) < seekHitSize / 2
                        && Math.abs(event.getY() - (mTimelineY + (mScrubberHitSize / 2))) < seekHitSize / 2) {
                    mSpeedDragCount = -1;
                    mDownY = event.getY();
                    mDownX = event.getX();

                    mScrubX = (int) event.getX();
                    mDragTarget = SLIDER;
                    player.setControlsAutoHide(false);

                    App.trackEvent(R.string.GaActionDrag, R.string.GaActionPlayerDragSeekButton, 0);

                    if (mSeekListener != null) {
                        long ms = scrubTimeAt(player, mStartMs, mScrubX, mPixelsPerMs, mTimeLabelWidth);
                        boolean speedSeek = ScrubMath.isSpeedSeek(mScrubRatio, mMaxSpeedRatio, mDragLift);
                        mSeekListener.onScrubMove(ms, speedSeek, player.getContentType(), player.getContent());
                    }
                } else {
                    mScrubX = -1;
                }
            }
            // The listener is notified on every down, even a miss, which sends a null target.
            notifyBookmarkListener(mDragTarget, mScrubberX);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mDragTarget == SLIDER) {
                // Until the finger passes the touch slop the gesture counts as a tap. onSeek gets
                // the time at the grab point and false is returned without redrawing or updating
                // the shared map.
                if (!mHasSeeked) {
                    if ((int) Math.abs(event.getRawX() - mRawDownX) <= mTouchSlop) {
                        if (mSeekListener != null) {
                            long ms = scrubTimeAt(player, mStartMs, mScrubX, mPixelsPerMs, mTimeLabelWidth);
                            mSeekListener.onSeek(ms, false, player.getContentType(), player.getContent());
                        }
                        return false;
                    }
                    mHasSeeked = true;
                }
                if (player.isChannel()) {
                    // Lift is measured from the timeline centre for channels and from the bar
                    // centre otherwise. Dragging below that point gives 0.
                    mDragLift = Math.max(0, mBarTop + mTimelineHeight / 2 - event.getY());
                } else {
                    int centerY = mBarTop + ((getHeight() - mBarTop) / 2);
                    mDragLift = Math.max(0, centerY - event.getY());
                }

                mScrubRatio = ScrubMath.computeScrubRatio(mDragLift, mMaxSpeedRatio);
                // Horizontal movement since the last event is scaled by the scrub ratio, so more
                // lift moves the playhead at a different rate than the finger.
                double vec = (getAverageFromBuffer() - mDownX) * mScrubRatio;

                // Outside speed-seek mode, moving down adds a pull toward the finger, weighted by
                // the sine of the move's angle and reduced by (lift/50)^3 + 1. Example: playhead
                // 300, finger at 400 with no horizontal move, zero lift: sine 1, divisor 1, so the
                // playhead jumps to 400. The y check keeps h above zero.
                if (!ScrubMath.isSpeedSeek(mScrubRatio, mMaxSpeedRatio, mDragLift) && mDownY < event.getY()) {
                    double a = Math.abs(mDownX - getAverageFromBuffer());
                    double o = Math.abs(mDownY - event.getY());
                    double h = Math.sqrt(Math.pow(a, 2) + Math.pow(o, 2));
                    double sin = o / h;
                    vec += sin * (getAverageFromBuffer() - mScrubX) / (Math.pow(mDragLift / 50, 3) + 1);
                }

                mScrubX += vec;
                mDownX = getAverageFromBuffer();
                mDownY = event.getY();

                // No seek is reported while the playhead sits at or left of the oldest buffered
                // point.
                if (!isAtLiveEdge(player)) {
                    long ms = scrubTimeAt(player, mStartMs, mScrubX, mPixelsPerMs, mTimeLabelWidth);
                    boolean speedSeek = ScrubMath.isSpeedSeek(mScrubRatio, mMaxSpeedRatio, mDragLift);
                    if (mSeekListener != null) {
                        mSeekListener.onSeek(ms, speedSeek, player.getContentType(), player.getContent());
                    }
                }

                int currentSegment = ScrubMath.getSpeedLabelRes(mDragLift, mMaxSpeedRatio, mScrubRatio);

                // A change of speed label during the drag counts as one speed change for
                // analytics.
                if (mSegment != currentSegment) {
                    mSpeedDragCount++;
                }

                mSegment = currentSegment;

                notifyBookmarkListener(mDragTarget, mScrubberX);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mHasSeeked = false;
            notifyBookmarkListener(mDragTarget, mScrubberX);

            if (mDragTarget == SLIDER) {
                if (player.isChannel()) {
                    // How far behind now, in ms, the playhead ended up, using the clamped drawn x.
                    long liveOffsetMs = (long) (System.currentTimeMillis() - (mStartMs + mScrubberX / mPixelsPerMs));

                    // The seek happens only when the offset fits within the configured maximum
                    // timeshift and a buffer exists. The playhead then maps to live, the oldest
                    // buffered point, or its own offset.
                    if (liveOffsetMs <= AppConfig.getMaxTimeshiftMs() && player.getTimeshiftBufferMs() != 0) {
                        // a release at the live point seeks to live (offset 0)
                        long seekOffsetMs = 0;
                        // Within 2dp of the now position counts as live.
                        if (!((System.currentTimeMillis() - mStartMs) * mPixelsPerMs - App.dpToPx(2) <= mScrubberX)) {
                            if (isAtLiveEdge(player)) {
                                seekOffsetMs = player.getTimeshiftBufferMs();
                            } else {
                                seekOffsetMs = liveOffsetMs;
                            }
                        }

                        // Skips the seek when the player is already at that offset.
                        if (player.getCurrentOffset() != seekOffsetMs) {
                            player.seekTo(seekOffsetMs, true, true);
                        }
                    }
                } else {
                    // Releasing past the right label edge seeks to the end. Otherwise the time
                    // comes from the clamped drawn playhead.
                    if (mScrubX > getWidth() - mTimeLabelWidth) {
                        player.seekTo(player.getDurationMs(), true, true);
                    } else {
                        long ms = (long) ((mScrubberX - mTimeLabelWidth) / mPixelsPerMs);
                        player.seekTo(ms, true, true);
                    }
                }

                if (mSpeedDragCount > 0) {
                    App.trackEvent(R.string.GaActionDrag, R.string.GaActionPlayerScrubbingSpeedChange, mSpeedDragCount);
                }

                if (mSeekListener != null) {
                    mSeekListener.onScrubEnd();
                }
                mSpeedDragCount = 0;
                mSegment = 0;
            }

            // Reset on every up, so the next down starts a new grab test.
            mDragTarget = null;
            mScrubX = -1;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            notifyBookmarkListener(mDragTarget, mScrubberX);
            mDragTarget = null;
            mScrubX = -1;
            mHasSeeked = false;
            if (mSeekListener != null) {
                mSeekListener.onScrubCancel();
            }
        }

        invalidate();
        if (getParent() != null) {
            // The parent may intercept touches again as soon as nothing is grabbed.
            getParent().requestDisallowInterceptTouchEvent(mDragTarget != null);
        }

        if (sScrubbers.contains(this)) {
            sScrubbers.remove(this);
        }
        // Records whether this bar is dragging its slider, so other bars hide their idle playhead
        // while it does.
        sScrubbers.put(this, mDragTarget != null && mDragTarget == SLIDER);

        return mDragTarget != null;
    }

    public void setBookmarkListener(BookmarkViewOverlay.PositionListener bookmarkListener) {
        mBookmarkListener = bookmarkListener;
    }

    public void setSeekBarListener(SeekListener seekListener) {
        mSeekListener = seekListener;
    }
}
