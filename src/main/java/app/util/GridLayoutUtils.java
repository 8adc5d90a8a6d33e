/*
 * Sizes image grids and rows. It picks a column count from the available width in dp and the image
 * aspect, then works out each item's pixel width after edge offsets and gaps, and from that a row
 * or column pitch. It also builds CenterSnapHelper layout managers whose start alignment follows
 * layout direction, and sets a view's aspect ratio inside a ConstraintLayout. Edge offset and
 * spacing arguments are dimension resource ids, where 0 means none.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import tv.perception.android.App;
import tv.perception.android.elshasha.R;

public class GridLayoutUtils {

    public static CenterSnapHelper createLayoutManager(int horizontalItemAlignment,int horizontalOffsetPx) {
        CenterSnapHelper layoutManager = new CenterSnapHelper(horizontalItemAlignment);
        // An offset of 0 selects the manager's default offset rather than a literal zero offset.
        if (horizontalOffsetPx == 0) {
            layoutManager.setUseDefaultOffset(true);
        } else {
            layoutManager.setOffsetPx(horizontalOffsetPx);
        }
        return layoutManager;

    }

    /**
     * Example: a width of 1080 px, offsets of 16 and 16, a gap of 8 and 4 columns give (1080 - 32
     * - 24) / 4 = 256. Integer division drops any remainder, so items plus gaps can fall a few
     * pixels short of the width.
     */
    private static int computeItemWidth(Context context, int totalWidth, int leftEdgeOffset, int rightEdgeOffset, int spaceBetween, int columns) {
        Resources resources = context.getResources();
        int leftOffset  = leftEdgeOffset!=0?resources.getDimensionPixelSize(leftEdgeOffset):0;
        int rightOffset = rightEdgeOffset!=0?resources.getDimensionPixelSize(rightEdgeOffset):0;
        int spaceAround = spaceBetween!=0?resources.getDimensionPixelSize(spaceBetween):0;
        return (totalWidth - leftOffset - rightOffset - (spaceAround * (columns - 1))) / columns;
    }

    /**
     * Item width divided by the aspect ratio gives the image height, and the small gap is added to
     * it. Example: width 256 at 16:9 gives 144 plus the gap.
     */
    public static float computeHorizontalSpacing(Context context, int screenWidth, ImageAspect imageAspect, int leftEdgeOffset, int rightEdgeOffset, int spaceVisible) {
        float arp = imageAspect.getAspectRatio(context);
        int columnWidth = GridLayoutUtils.computeGridLayout(context, screenWidth, imageAspect, leftEdgeOffset, rightEdgeOffset, spaceVisible).second;
        float spaceBetween = (float) context.getResources().getDimensionPixelSize(R.dimen.space_around_small);
        return (float) columnWidth / arp + spaceBetween;
    }


    /**
     * Same formula as computeHorizontalSpacing, but the item width comes from
     * computeGridLayoutWithPadding over the screen.
     */
    public static float computeVerticalSpacing(Context context, ImageAspect imageAspect, int topEdgeOffset, int bottomEdgeOffset, int spaceVisible) {
        float arp = imageAspect.getAspectRatio(context);
        int columnWidth = GridLayoutUtils.computeGridLayoutWithPadding(context, imageAspect, topEdgeOffset, bottomEdgeOffset, spaceVisible).second;
        float spaceBetween = (float) context.getResources().getDimensionPixelSize(R.dimen.space_around_small);
        return (float) columnWidth / arp + spaceBetween;
    }

    /**
     * Returns the column count as first and the item width in px as second. The column count uses
     * the width left after the edge offsets, converted to dp. computeItemWidth subtracts the
     * offsets from totalWidth again, with getDimensionPixelSize instead of getDimension, so the
     * two can differ by rounding.
     */
    public static Pair<Integer, Integer> computeGridLayout(Context context, int totalWidth, ImageAspect imageAspect, int leftEdgeOffset, int rightEdgeOffset, int spaceVisible) {
        Resources resources = context.getResources();
        float leftEdgeOffsetPx = leftEdgeOffset!=0?resources.getDimension(leftEdgeOffset):0;
        float rightEdgeOffsetPx = rightEdgeOffset!=0?resources.getDimension(rightEdgeOffset):0;
        int availableWidthPx = (int) (totalWidth - (leftEdgeOffsetPx+ rightEdgeOffsetPx));
        int columns = getColumnCount(imageAspect,ScreenUtils2.pxToDp(context,availableWidthPx));
        int width = computeItemWidth(context, totalWidth, leftEdgeOffset, rightEdgeOffset, spaceVisible, columns);
        return new Pair<>(columns,width);
    }

    /**
     * Like computeGridLayout, but it measures the screen itself. The result of
     * getScreenSize(context, true) is compared against the dp thresholds, while the result of
     * getScreenSize(context, false) is passed on as the total width in pixels.
     */
    public static Pair<Integer, Integer> computeGridLayoutWithPadding(Context context, ImageAspect imageAspect, int leftEdgeOffset, int rightEdgeOffset, int spaceVisible) {
        Resources resources = context.getResources();
        float leftEdgeOffsetPx = leftEdgeOffset!=0?resources.getDimension(leftEdgeOffset):0;
        float rightEdgeOffsetPx = rightEdgeOffset!=0?resources.getDimension(rightEdgeOffset):0;
        float edgeOffsetsDp = ScreenUtils2.pxToDp(context,leftEdgeOffsetPx+ rightEdgeOffsetPx);
        float totalWidthDp = ScreenUtils2.getScreenSize(context,true).first;
        int columns = getColumnCount(imageAspect, totalWidthDp - edgeOffsetsDp);
        int totalWidth = ScreenUtils2.getScreenSize(context,false).first.intValue();
        int width = computeItemWidth(context, totalWidth, leftEdgeOffset, rightEdgeOffset, spaceVisible, columns);
        return new Pair<>(columns,width);
    }

    /**
     * screenWidth is in dp. Example: WIDE at 600 dp is below 840 and gives 3 columns. In the first
     * ladder, both 960 to 1280 and 1280 to 1600 give 7.
     */
    public static int getColumnCount(ImageAspect imageAspect, float screenWidth) {
        switch (imageAspect) {
            case SQUARE:
            case NARROW:
            case VOD_ROOT_CATEGORY:
                // Special case 16:10
                if (screenWidth < 480){
                    return 3;
                } else if (screenWidth < 600) {
                    return 4;
                } else if (screenWidth< 960) {
                    return 5;
                } else if (screenWidth < 1280) {
                    return  7;
                } else if (screenWidth < 1600) {
                    return 7;
                } else {
                    return 8;
                }
            case WIDE:
                if (screenWidth < 480){
                    return 2;
                }
                else if (screenWidth < 840) {
                    return 3;
                }
                else if (screenWidth< 1280) {
                    return 4;
                }
                else if (screenWidth < 1600) {
                    return 5;
                }
                else {
                    return 6;
                }
            case PROMOTION:
                // A promotion always fills a single column.
                return 1;
            default:
                // Any other aspect, such as RECOMMENDATION, grows linearly: 480 dp gives
                // round((1440 + 1152) / 704) = round(3.68) = 4.
                return Math.round((screenWidth*3 + 1152) /704);
        }
    }

    /**
     * Clones the layout's current constraints, changes only this view's dimension ratio to the
     * width:height label, and applies the set back. The view's id must belong to the layout.
     */
    public static void applyAspectRatio(ImageAspect imageAspect, ConstraintLayout layout, View view) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);
        String label = imageAspect.getRatioLabel();
        constraintSet.setDimensionRatio(view.getId(),label);
        constraintSet.applyTo(layout);
    }


    public static CenterSnapHelper createStartLayout(RecyclerView recyclerView) {
        // In RTL the start edge is on the right, so END is passed; offset 0 selects the default
        // offset.
        int alignment = ViewUtils.isRtl()?Gravity.END:Gravity.START;
        return GridLayoutUtils.attachLayoutManager(recyclerView, alignment,0);
    }

    public static CenterSnapHelper createStartLayoutWithOffset(RecyclerView recyclerView,int offset) {
        int alignment = ViewUtils.isRtl()?Gravity.END:Gravity.START;
        return GridLayoutUtils.attachLayoutManager(recyclerView, alignment,offset);
    }

    public static CenterSnapHelper attachLayoutManager(RecyclerView recyclerView, int horizontalItemAlignment,int horizontalOffsetPx) {
        CenterSnapHelper layoutManager = createLayoutManager(horizontalItemAlignment,horizontalOffsetPx);
        layoutManager.attachToRecyclerView(recyclerView);
        return layoutManager;
    }

    /**
     * WIDE and RECOMMENDATION share the EPG image size and NARROW uses the VOD one. These are read
     * from integer resources through the app context when the enum class first loads, so the app
     * context must exist by then.
     */
    public enum ImageAspect {
        WIDE(App.getAppContext().getResources().getInteger(R.integer.epg_image_width_px),App.getAppContext().getResources().getInteger(R.integer.epg_image_height_px)),
        NARROW(App.getAppContext().getResources().getInteger(R.integer.vod_image_width_px),App.getAppContext().getResources().getInteger(R.integer.vod_image_height_px)),
        SQUARE(1, 1),
        RECOMMENDATION(App.getAppContext().getResources().getInteger(R.integer.epg_image_width_px),App.getAppContext().getResources().getInteger(R.integer.epg_image_height_px)),
        PROMOTION(-1, -1),
        VOD_ROOT_CATEGORY(16, 10);

        private int width;
        private int height;

        ImageAspect(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * PROMOTION starts at -1:-1 and gets its ratio here by overwriting the shared enum fields:
         * 16:9 on small screens and 28:13 otherwise. Until this runs, getRatioLabel gives "-1:-1"
         * for it.
         */
        public float getAspectRatio(Context context) {
            if (this == PROMOTION) {
                if (ScreenUtils2.isSmallScreen(context)) {
                    this.width = 16;
                    this.height = 9;
                } else {
                    this.width = 28;
                    this.height = 13;
                }
            }

            return (float) this.width / (float) this.height;
        }

        public String getRatioLabel(){
            return this.width + ":" + this.height;
        }
    }
}
