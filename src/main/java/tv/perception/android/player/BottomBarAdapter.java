/*
 * Supplies the player's bottom-bar pages to a ViewPager and keeps the programme of the selected
 * page. Pages are created lazily by the pager and recorded in pages, so listener and enabled
 * changes reach those already built. After a channel or content switch, rebuild must run.
 * getItemPosition always returns POSITION_NONE, so notifyDataSetChanged makes the pager recreate
 * every page with the new count and programmes.
 */
package tv.perception.android.player;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.settings.CacheManager;
import tv.perception.android.elshasha.R;
import tv.perception.android.model.Epg;

/**
 * Pages of the player's bottom bar. For a channel page p shows the programme p - 2000 places
 * from the one at the playing position; content has one page with its own timeline.
 */
public class BottomBarAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    public interface Listener {

        void onEpgSelected(Epg programme);
    }

    /**
     * 4000 pages for a channel: page 0 is 2000 programmes back, and page 3999 is 1999 ahead.
     */
    private static final int CHANNEL_PAGES = BottomBarViewPager.CENTER_PAGE * 2;

    private final PlayerActivity activity;
    /**
     * Only pages added in instantiateItem and not yet removed in destroyItem.
     */
    private final List<BottomBarView> pages = new ArrayList<>();
    private BottomBarView.SeekListener seekListener;
    private Listener epgListener;
    private boolean enabled = true;
    /**
     * Set by onPageSelected and reset to the centre programme by rebuild.
     */
    private Epg epg;

    public BottomBarAdapter(PlayerActivity activity) {
        this.activity = activity;
    }

    public void setSeekListener(BottomBarView.SeekListener seekListener) {
        this.seekListener = seekListener;
        for (BottomBarView page : pages) {
            page.setSeekBarListener(seekListener);
        }
    }

    public void setEpgListener(Listener epgListener) {
        this.epgListener = epgListener;
    }

    /** While disabled the pages take no touches (during animations of the bars). */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (BottomBarView page : pages) {
            page.setEnabled(enabled);
        }
    }

    /** The programme of the selected page, null for content. */
    public Epg getEpg() {
        return epg;
    }

    /** Starts over after the channel or content changed. */
    public void rebuild() {
        // Resets to the centre page, which BottomBarViewPager.getPageFor gives for a channel. For
        // content this is null.
        epg = epgAt(BottomBarViewPager.CENTER_PAGE);
        // With POSITION_NONE from getItemPosition, the pager drops and recreates all pages.
        notifyDataSetChanged();
        refresh();
    }

    /** Redraws the timelines of the pages on screen. */
    public void refresh() {
        for (BottomBarView page : pages) {
            Object tag = page.getTag();
            // The tag is the page index set in instantiateItem. Each page is queried again since
            // the playing position may have moved to another programme.
            page.setEpg(tag instanceof Integer ? epgAt((Integer) tag) : null);
        }
        // The bookmarks of what plays are drawn over the bar.
        BookmarkViewOverlay overlay = activity.findViewById(R.id.bookmarkOverlay);
        // On a channel with no cached programme the overlay is left untouched. For content it gets
        // null for both arguments.
        if (overlay != null && (epg != null || !PlayerController.getInstance().isChannel())) {
            overlay.setEpgs(epg, epg != null ? new ArrayList<>(Collections.singletonList(epg)) : null);
        }
    }

    public void release() {
        pages.clear();
        seekListener = null;
        epgListener = null;
    }

    /**
     * Null for content. For a channel, page 2005 asks the cache for offset 5 from the programme at
     * the current position, and page 1998 for offset -2.
     */
    private Epg epgAt(int page) {
        PlayerController controller = PlayerController.getInstance();
        if (!controller.isChannel()) {
            return null;
        }
        return CacheManager.getEpg(controller.getChannelId(), page - BottomBarViewPager.CENTER_PAGE,
                controller.getPosition());
    }

    @Override
    public int getCount() {
        // The count decides the page set, so it must match what epgAt expects; a switch needs
        // rebuild.
        return PlayerController.getInstance().isChannel() ? CHANNEL_PAGES : 1;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Each new page gets the current listener and enabled state, so changes made before it
        // existed still apply.
        BottomBarView page = new BottomBarView(activity, null);
        page.setTag(position);
        page.setSeekBarListener(seekListener);
        page.setEnabled(enabled);
        page.setEpg(epgAt(position));
        container.addView(page);
        pages.add(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Keeps pages limited to views still in the container.
        pages.remove(object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Null when the cache has no programme for that offset, and then the listener is not
        // called.
        epg = epgAt(position);
        if (epgListener != null && epg != null) {
            epgListener.onEpgSelected(epg);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
