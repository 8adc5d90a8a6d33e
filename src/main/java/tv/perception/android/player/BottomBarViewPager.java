package tv.perception.android.player;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the player's bottom bar: one page per programme of the channel, page 2000 being
 * the programme that plays; content has a single page.
 */
public class BottomBarViewPager extends ViewPager {

    public static final int CENTER_PAGE = 2000;

    public BottomBarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page of what the controller plays. */
    public int getPageFor(PlayerController controller) {
        return controller.isChannel() ? CENTER_PAGE : 0;
    }
}
