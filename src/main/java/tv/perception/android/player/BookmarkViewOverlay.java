/*
 * Draws bookmark markers on the player timeline and turns taps on them into seeks. setEpgs
 * collects bookmarks, either from every EPG entry on a channel or from a PVR recording, and starts
 * Glide icon loads into an LRU cache keyed by type id. onDraw derives scale, bookmarkY and
 * barHeight, which onTouchEvent and showBookmarkNear then reuse, so hit testing depends on an
 * earlier draw. The static selectedBookmark and bookmarkExpiry carry the selection: a press on an
 * icon sets the expiry to Long.MAX_VALUE, a release or cancel sets a deadline five seconds ahead,
 * and onDraw keeps showing the description until that deadline passes.
 */
package tv.perception.android.player;

import android.content.Context;
import android.graphics.Bitmap;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.settings.AppConfig;
import app.settings.ChannelRepository;
import app.settings.UserSession;

import app.util.ToastManager;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Bookmark;
import tv.perception.android.model.Epg;
import tv.perception.android.model.PvrRecording;

/**
 * The actual view overlay used to draw bookmarks
 */
public class BookmarkViewOverlay extends View {

    /**
     * Looked up lazily from the hosting PlayerActivity on the first showDescription, so it stays
     * null until a description is first shown.
     */
    private TextView descriptionView;
    private BitmapDrawable bubbleDrawable;
    private BitmapDrawable genericIcon;

    private ArrayList<Bookmark> bookmarks;
    private ArrayList<Epg> epgs;
    private Epg currentEpg;
    /**
     * Holds at most 10 entries. An evicted type id is fetched again on the next setEpgs, because
     * loadBookmarkIcons only skips ids still in the cache.
     */
    private LruCache<Integer, BitmapDrawable> iconCache;

    /**
     * Pixels per timeline unit, recomputed on every onDraw. Touch handling uses the value from the
     * most recent draw.
     */
    private double scale;
    private long duration;
    /**
     * Timeline origin: the current EPG start on a channel, 0 for other content.
     */
    private long start;
    /**
     * Subtracted only from the x of channel bookmarks, which shifts them with the scrolled
     * timeline.
     */
    private int scrollOffset;
    private int bookmarkY;
    /**
     * Horizontal inset of the VOD timeline. onDraw subtracts it from both sides when it computes
     * scale, and it is added back to each VOD x.
     */
    private int labelWidth = 0;
    private int barHeight;
    private int timelineHeight;
    private int iconSize;

    /**
     * Static, so the selection is shared by every instance of this overlay.
     */
    public static Bookmark selectedBookmark;
    /**
     * 0 means no pending expiry and Long.MAX_VALUE means a bookmark is being held. Any other value
     * is the wall-clock millisecond after which onDraw drops the selection.
     */
    public static long bookmarkExpiry;

    /**
     * This class only ever sets it to BOOKMARK or null. A non-null value makes onTouchEvent claim
     * the gesture.
     */
    private BottomBarView.DragTarget touchMode;
    /**
     * Set when a description is displayed, and cleared by resetDescription.
     */
    private boolean descriptionShown;

    public BookmarkViewOverlay(Context context, AttributeSet atts) {
        super(context, atts);
        initResources();
    }

    private void initResources() {
        setWillNotDraw(false);

        //Calculate the playback timeline label size as we offset the entire timeline by that amount
        Paint labelPaint = new text.ThemedTextPaint(getContext());
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_color_secondary));
        labelPaint.setTextSize(getResources().getDimension(R.dimen.font_medium));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // Measured on the widest clock label plus two list spacings and one element spacing, so
        // the inset fits any HH:MM:SS label.
        labelWidth = (int) (labelPaint.measureText("88:88:88") + getResources().getDimension(R.dimen.space_list) * 2 + getResources().getDimension(R.dimen.space_element));

        timelineHeight = getResources().getDimensionPixelSize(R.dimen.player_timeline_height);
        iconSize = getResources().getDimensionPixelSize(R.dimen.bookmark_icon_size);
        bubbleDrawable = (BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_player_bookmark_bubble);
        // Bubble alpha is 221 of 255, so the bubble is partly transparent over the video.
        bubbleDrawable.setAlpha(221);
        // Count-based capacity, so each type id uses one slot whatever its bitmap size.
        iconCache = new LruCache<>(10);
        genericIcon = (BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_list_bookmark_generic_light);
    }

    /**
     * Tries to load the passed bookmark icons into the cache.
     */
    public void loadBookmarkIcons(ArrayList<Bookmark> bookmarks, LruCache<Integer, BitmapDrawable> cache) {
        // Each uncached type id starts two requests that can finish in any order. Calling this
        // again before they finish starts them again, since the cache is only checked when a
        // request is issued.
        for (Bookmark bookmark : bookmarks) {
            final int typeId = bookmark.getTypeId();
            if (cache.get(typeId) == null) {
                //Load the icon the first time
                Glide.with(getContext())
                        .load(AppConfig.getBookmarkIconUrl(typeId, false))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Redraws once the bitmap arrives. Until then drawBookmarkIcon
                                // draws the bubble without an icon. This variant only fills the
                                // slot until the light icon arrives, which always replaces it.
                                if (cache.get(typeId) == null) {
                                    // The guard keeps this variant from overwriting an icon that
                                    // is already stored.
                                    cache.put(typeId, new BitmapDrawable(BookmarkViewOverlay.this.getResources(), resource));
                                    BookmarkViewOverlay.this.invalidate();
                                }
                            }
                        });

                //Load the second variant of the icon the first time
                Glide.with(getContext())
                        .load(AppConfig.getBookmarkIconUrl(typeId, true))
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The light variant, like the generic icon, is the one kept
                                // under the type id.
                                cache.put(typeId, new BitmapDrawable(BookmarkViewOverlay.this.getResources(), resource));
                                // Stored without a guard, so this bitmap wins whichever request
                                // finishes first.
                                BookmarkViewOverlay.this.invalidate();
                            }
                        });
            }
        }
    }

    public void setScrollOffset(int offset) {
        scrollOffset = offset;
        // postInvalidate lets callers off the UI thread request the redraw.
        postInvalidate();
    }

    /**
     * Updates the timeline data and the bookmarks to draw
     *
     * @param currentEpg The epg at the currently playing time
     * @param epgs       The list of epgs which includes currentEpg
     */
    public void setEpgs(Epg currentEpg, ArrayList<Epg> epgs) {
        // In channel mode currentEpg and epgs must be non-null: both are dereferenced without a
        // check.
        PlayerController controller = PlayerController.getInstance();
        if (controller.isChannel()) {
            duration = currentEpg.getDuration();
            start = currentEpg.getStart();

            this.currentEpg = currentEpg;
            this.epgs = epgs;
            // A fresh list each time, so bookmarks from an earlier programme set are dropped. Null
            // EPG entries and EPGs without bookmarks are skipped.
            bookmarks = new ArrayList<>();
            for (Epg epg : epgs) {
                if (epg != null && epg.getBookmarks() != null) {
                    bookmarks.addAll(epg.getBookmarks());
                }
            }
            loadBookmarkIcons(bookmarks, iconCache);

        } else {
            // VOD and recordings span the whole content, starting at 0 and lasting the
            // controller's duration in ms.
            duration = controller.getDurationMs();
            start = 0;

            //Parse PVR recording data
            if (controller.getContent() instanceof PvrRecording) {
                PvrRecording recording = (PvrRecording) controller.getContent();
                bookmarks = new ArrayList<>();
                if (recording != null && recording.getBookmarks() != null) {
                    bookmarks.addAll(recording.getBookmarks());
                }
                loadBookmarkIcons(bookmarks, iconCache);
            } else {
                //no bookmarks for other content
                bookmarks = null;
            }
        }
        postInvalidate();
    }

    /**
     * Draw the icon of the passed typeId at x, y
     */
    private void drawBookmarkIcon(Canvas canvas, int typeId, int x, int y) {
        //Draw bookmark bg
        bubbleDrawable.setBounds(x - iconSize / 2, y, x + iconSize / 2, y + iconSize);
        bubbleDrawable.draw(canvas);

        // Restricted mode always draws the generic icon. Otherwise a type whose bitmap has not
        // arrived draws only the empty bubble.
        BitmapDrawable bmp = UserSession.isRestrictedMode() ? genericIcon : iconCache.get(typeId);

        if (bmp != null) {
            // The icon is half the bubble size and centred in it. With iconSize 48, x 600 and y
            // 10, the bubble covers 576..624 by 10..58 and the icon 588..612 by 22..46.
            bmp.setBounds(x - iconSize / 4, y + iconSize / 4, x + iconSize / 4, y + iconSize / 2 + iconSize / 4);
            bmp.draw(canvas);
        }
    }

    /**
     * The search only runs for a SLIDER target. onTouchEvent passes touchMode, which is BOOKMARK
     * or null, so from there the call only updates the expiry and may hide the description.
     */
    public void showBookmarkNear(boolean lost, BottomBarView.DragTarget targetTouch,float ignoredX) {
        //Show a description -if- we are near a bookmark
        int currentTx = Integer.MIN_VALUE;
        Bookmark bookmark = null;


        if (bookmarks != null && targetTouch == BottomBarView.DragTarget.SLIDER) {
            for (Bookmark b : bookmarks) {

                double rx;
                PlayerController controller = PlayerController.getInstance();
                if (controller.isChannel()) {
                    rx = scale * (b.getTimestampWithServerDiff(controller.isChannel()) - start);
                } else {
                    // VOD positions are shifted right by labelWidth to match the inset timeline
                    // drawn in onDraw.
                    rx = scale * (b.getTimestamp() - start) + labelWidth;
                }

                //Pick the bookmark within reach that is closest to x
                if (ignoredX >= rx - iconSize / 4 && ignoredX <= rx + iconSize / 4) {
                    // The hit window is only a quarter icon either side of the marker, half as
                    // wide as a tap. currentTx is read only once a bookmark has been found, so its
                    // MIN_VALUE start never reaches the distance test.
                    if (bookmark == null || Math.abs(rx - ignoredX) < Math.abs(currentTx - ignoredX)) {
                        bookmark = b;
                        currentTx = (int) rx;
                    }
                }
            }
        }
        // Turns a held selection (Long.MAX_VALUE) into a five second deadline. A deadline that is
        // already finite is left unchanged.
        if (lost && bookmarkExpiry == Long.MAX_VALUE) {
            bookmarkExpiry = System.currentTimeMillis() + 5000;
        }
        if (bookmark != null) {
            showDescription(bookmark.getDescription());
        } else if (descriptionView != null && descriptionView.getVisibility() == View.VISIBLE) {
            //If we have no visible bookmark and the description is shown, then hide it
            //unless the currentBookmark is selected
            if (selectedBookmark == null) {
                hideDescription();
            }
        }
    }

    /**
     * Hides the bookmark description, unless force is false while a description was just shown for a bookmark that has not expired yet.
     */
    public void resetDescription(boolean force) {

        // A non-forced call only clears the flag and leaves the view visible, so a second
        // non-forced call, or a forced one, is needed to hide it and reset the expiry.
        if (!force && descriptionShown && bookmarkExpiry != 0) {
            descriptionShown = false;
        } else if (descriptionView != null) {
            hideDescription();
            bookmarkExpiry = 0;
            descriptionShown = false;
        }
    }

    private void hideDescription() {
        if (descriptionView != null) {
            descriptionView.setVisibility(View.GONE);
        }
    }

    private void showDescriptionView() {
        // Stays hidden while the player UI is hidden, but showDescription still sets
        // descriptionShown.
        if (descriptionView != null && !PlayerController.getInstance().isUiHidden()) {
            descriptionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the description text and makes sure it is at the right position
     *
     * @param description
     */
    private void showDescription(String description) {
        // In restricted mode nothing is shown and descriptionShown keeps its old value.
        if(UserSession.isRestrictedMode()){
            return;
        }
        // The view must be hosted by a PlayerActivity, or this cast throws.
        PlayerActivity ca = (PlayerActivity) getContext();

        if (descriptionView == null) {
            descriptionView = (TextView) ca.findViewById(R.id.bookmarkDescription);
        }

        //Place the description below the toolbar area
        int contentOffset = getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material) * (ca.isToolbarActionsHidden() ? 1 : 2) + getResources().getDimensionPixelSize(R.dimen.space_list);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
        params.setMargins(params.leftMargin, contentOffset, params.rightMargin, params.bottomMargin);
        requestLayout();
        descriptionView.setText(description);
        showDescriptionView();
        descriptionShown = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        PlayerController controller = PlayerController.getInstance();
        //Calculate tv timeline metrics
        if (controller.isChannel()) {
            barHeight = getResources().getDimensionPixelSize(R.dimen.player_bar_bottom_tv_total_height) - getResources().getDimensionPixelSize(R.dimen.player_bar_bottom_tv_bar_height);
            // Both divisions are in double, so a zero duration gives an infinite or NaN scale
            // instead of throwing.
            scale = (double) getWidth() / duration;
            bookmarkY = barHeight - timelineHeight - iconSize - (getResources().getDimensionPixelSize(R.dimen.player_scrubber_radius) + getResources().getDimensionPixelSize(R.dimen.space_around_small));
        } else {//Given the vod bar height
            barHeight = getResources().getDimensionPixelSize(R.dimen.player_bar_bottom_vod_bar_height);
            // The usable width excludes a label inset on each side. With width 1200, labelWidth
            // 100 and duration 3,600,000, a bookmark at 1,800,000 lands at x 500 + 100 = 600.
            scale = (double) (getWidth() - labelWidth*2) / duration;
            bookmarkY = barHeight / 2 - timelineHeight / 2 - getResources().getDimensionPixelSize(R.dimen.space_around_small);
        }

        //If we currently have a selected bookmark and it's still valid
        if(selectedBookmark!=null) {
            // A held selection (Long.MAX_VALUE) always passes this test, so its description is
            // redrawn on every frame until it is released.
            if (bookmarkExpiry >= System.currentTimeMillis()) {
                showDescription(selectedBookmark.getDescription());
            } else {
                //Selected bookmark expired, hide its description
                selectedBookmark = null;
                bookmarkExpiry = 0;
                hideDescription();
            }
        }

        // Draw bookmarks, if there are any
        if (bookmarks != null) {
            for (Bookmark bookmark : bookmarks) {
                int typeId = bookmark.getTypeId();

                if (controller.isChannel()) {
                    Epg bpe = findEpgForBookmark(bookmark, epgs);
                    // A channel bookmark is drawn only if its server-adjusted time falls inside
                    // the current EPG and its raw timestamp matches some EPG in the list.
                    if (bpe != null && isInEpg(currentEpg, bookmark.getTimestampWithServerDiff(controller.isChannel()))) {
                        //offset within epg duration
                        long epgDur = bpe.getDuration();
                        // Each bookmark is scaled against its own EPG, not the current one, and
                        // shifted by scrollOffset.
                        double epgScale = (double) getWidth() / epgDur;
                        long epgStart = bpe.getStart();
                        int x = (int) (epgScale * (bookmark.getTimestampWithServerDiff(controller.isChannel()) - epgStart) - scrollOffset);
                        drawBookmarkIcon(canvas, typeId, x, bookmarkY);
                    }
                } else {
                    int x = (int) (scale * (bookmark.getTimestampWithServerDiff(controller.isChannel()) - start)) + labelWidth;
                    drawBookmarkIcon(canvas, typeId, x, bookmarkY);
                }
            }
        }
    }


    /**
     * Given an epg and a timestamp, returns if the event is in that epg or not
     */
    private boolean isInEpg(Epg epg, long timestamp) {
        // Start is exclusive and end inclusive. For an EPG from 100 to 200, 100 is outside and 200
        // is inside.
        return timestamp > epg.getStart() && timestamp <= epg.getEnd();
    }

    private Epg findEpgForBookmark(Bookmark bookmark, ArrayList<Epg> epgs) {
        if (epgs != null) {
            for (Epg epg : epgs) {
                // Uses the raw timestamp with the same exclusive-start rule as isInEpg. The first
                // matching EPG in list order wins.
                if (bookmark.getTimestamp() > epg.getStart() && bookmark.getTimestamp() <= epg.getEnd()) {
                    return epg;
                }
            }
        }
        return null;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PlayerController controller = PlayerController.getInstance();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The row bounds come from the last onDraw. A bookmark is hit anywhere on its full
            // bubble width, unlike the narrower window in showBookmarkNear.
            if(bookmarks!=null && event.getY() >= bookmarkY && event.getY() <= bookmarkY+iconSize){
                //we are in the bookmark row. Check if we touched a bookmark
                for (int i = bookmarks.size() - 1; i >= 0; i--) {
                    Bookmark bookmark = bookmarks.get(i);
                    double rx;
                    if (controller.isChannel()) {
                        rx = scale * (bookmark.getTimestampWithServerDiff(controller.isChannel()) - start);
                    } else {
                        rx = scale * (bookmark.getTimestamp() - start) + labelWidth;
                    }
                    if (event.getX() >= rx - iconSize / 2 && event.getX() <= rx + iconSize / 2) {
                        selectedBookmark = bookmark;
                        bookmarkExpiry = Long.MAX_VALUE;
                        touchMode = BottomBarView.DragTarget.BOOKMARK;
                        // Controls stay up while a bookmark is held, so the row does not disappear
                        // under the finger.
                        controller.setControlsAutoHide(false);

                    }
                }
            }
            showBookmarkNear(false,touchMode,0);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            //If moved and outside of the icon reset the selection
            if(touchMode== BottomBarView.DragTarget.BOOKMARK && selectedBookmark!=null){

                double rx;
                if (controller.isChannel()) {
                    rx = scale * (selectedBookmark.getTimestampWithServerDiff(controller.isChannel()) - start);
                } else {
                    rx = scale * (selectedBookmark.getTimestamp() - start) + labelWidth;
                }
                //check intersection
                if(!(event.getY() >= bookmarkY && event.getY() <= bookmarkY+iconSize && event.getX()>=rx-iconSize/2 && event.getX()<=rx+iconSize/2)){
                    touchMode =null;
                    // Expiring now, rather than setting 0, lets the next onDraw clear the
                    // selection and hide the description.
                    bookmarkExpiry = System.currentTimeMillis();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            //start playback at the selected bookmark
            showBookmarkNear(true,touchMode,0);
            if(touchMode== BottomBarView.DragTarget.BOOKMARK){
                //check if user can start playback
                long currentTs = System.currentTimeMillis();

                if (selectedBookmark != null) {
                    if (controller.isChannel()) {
                        long ts = selectedBookmark.getTimestampWithServerDiff(controller.isChannel());
                        if (ts < currentTs) {
                            App.trackButtonPress(R.string.GaPlayerBookmarkToStartPlayback, 0L);
                            //Bookmarks in the past
                            long offset = currentTs - ts;
                            if (offset > AppConfig.getMaxPltvOffset()) {
                                ToastManager.getInstance().show(R.string.PltvNotAvailableAtDate, Toast.LENGTH_SHORT);
                            } else if (offset > ChannelRepository.getChannel(controller.getChannelId()).getPltvTimespan()) {
                                ToastManager.getInstance().show(R.string.PltvChannelNotEnabled, Toast.LENGTH_SHORT);
                            } else {
                                descriptionShown = true; // Keep the description visible
                                controller.hideBottomControls();
                                controller.seekTo(offset, true, true);
                            }
                        } else if (ts > currentTs) {
                            ToastManager.getInstance().show(R.string.EventNotAvailableYet, Toast.LENGTH_SHORT);
                        }
                    } else {
                        controller.hideBottomControls();

                        // Recordings seek straight to the bookmark's raw timestamp.
                        controller.seekTo(selectedBookmark.getTimestamp(), true, true);
                    }
                }
            }
            touchMode=null;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            showBookmarkNear(true,touchMode,0);
            touchMode=null;
        }
        // The redraw lets onDraw re-check the selection against its expiry.
        invalidate();

        // While a bookmark is held, the parent may not intercept the drag. Returning false on a
        // press that misses every icon stops the rest of the gesture from reaching this view.
        getParent().requestDisallowInterceptTouchEvent(touchMode!=null);
        return touchMode != null;
    }

    public interface PositionListener {
        void onPositionChanged(BottomBarView.DragTarget target, float position);
    }

    public List<Bookmark> getBookmarks() {
        // Returns the field itself, which is null before setEpgs or for content that is neither a
        // channel nor a PVR recording.
        return bookmarks;
    }
}
